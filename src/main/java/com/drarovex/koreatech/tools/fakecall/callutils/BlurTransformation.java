/*
 * Blur step for Glide. transform shrinks the source image, box-blurs it in two transposed passes
 * that share the pixels and temp buffers, and copies the result into a bitmap taken from Glide's
 * pool. equals, hashCode and updateDiskCacheKey all depend on one fixed ID, so Glide treats every
 * instance as the same transformation in its memory and disk caches.
 */
package com.drarovex.koreatech.tools.fakecall.callutils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs a bitmap for Glide: scales it down by SAMPLING, then runs a box blur of RADIUS pixels
 * across the rows and down the columns.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.drarovex.koreatech.tools.fakecall.callutils.BlurTransformation";
    private static final int SAMPLING = 4;
    private static final int RADIUS = 6;

    public BlurTransformation(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 1080 by 1920 source becomes 270 by 480. Math.max keeps a side shorter than 4
        // pixels from shrinking to 0.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        // The two buffers swap roles between the passes, so no third array is needed.
        int[] temp = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        // Each pass blurs along rows and writes transposed, so two passes cover both directions.
        blurRows(pixels, temp, width, height);
        // temp holds the image transposed, width rows of height pixels each, hence the swapped
        // sizes. Writing transposed a second time puts pixels back in normal row order.
        blurRows(temp, pixels, height, width);

        // The result keeps the reduced width by height size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static void blurRows(int[] in, int[] out, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the edges. With RADIUS 6, x = 0 covers k = 0..6, which
                // is 7 pixels, while a middle pixel covers 13. Dividing by count keeps the edge
                // pixels from darkening.
                for (int k = Math.max(0, x - RADIUS); k <= Math.min(width - 1, x + RADIUS); k++) {
                    int color = in[y * width + k];
                    // The unsigned shift keeps alpha from being sign-extended. The other channels
                    // are masked to 0..255.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                // Integer division truncates. A channel sum is at most 13 × 255, which fits easily
                // in an int.
                out[x * height + y] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality by type alone matches the single constant ID used for hashing and the disk key.
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
    }
}
