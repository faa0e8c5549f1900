/*
 * Checks that the blur transformation softens a hard black-and-white boundary. A 64 by 64 bitmap,
 * black on its left half and white on its right, is blurred, and the two pixels either side of the
 * middle column are compared. Native graphics mode makes the pixel values really computed.
 */
package com.drarovex.koreatech.tools.fakecall.callutils;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTransformationTest {
    @Test
    public void aSharpEdgeBecomesAGradient() {
        Bitmap sharp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.WHITE);
        // Columns 0 to 31 turn black and 32 to 63 stay white, so the edge lies between columns 31
        // and 32.
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 64; y++) {
                sharp.setPixel(x, y, Color.BLACK);
            }
        }
        Bitmap blurred = new BlurTransformation(RuntimeEnvironment.getApplication())
                .transform(new BitmapPoolAdapter(), sharp, 64, 64);
        int y = blurred.getHeight() / 2;
        // With a width of 64 these read columns 31 and 32 on row 32, the last black and first
        // white pixels before blurring.
        int left = Color.red(blurred.getPixel(blurred.getWidth() / 2 - 1, y));
        int right = Color.red(blurred.getPixel(blurred.getWidth() / 2, y));
        // Beside the edge both sides are grey, darker on the black side.
        assertTrue(left > 20 && left < right && right < 235);
        // Blurring keeps the corner pixel fully opaque.
        assertTrue(Color.alpha(blurred.getPixel(0, 0)) == 255);
    }
}
