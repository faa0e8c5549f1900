/*
 * Paints a linear gradient across the whole layout and slides it diagonally every frame. The
 * constructors load two color resources into the colors array and set up a fill paint.
 * onSizeChanged builds the gradient, the translation matrix and the draw rectangle from the view
 * size. onDraw shifts the gradient by a growing offset, fills the rectangle and schedules the next
 * frame, so it uses objects that only onSizeChanged creates and relies on a size pass having run
 * first. setColors swaps the palette and rebuilds the gradient for the current size.
 */
package com.drarovex.koreatech.tools.fakecall.otherutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drarovex.koreatech.tools.fakecall.R;

public class CustomMovingBGFrameLayoutNote9 extends FrameLayout {

    private float width = 0;
    private float height = 0;
    private LinearGradient linearGradient;
    private Paint paint;
    private int[] colors;
    private Matrix matrix;
    private RectF rect;
    private float offset;
    private float speed = 1.0f;

    public CustomMovingBGFrameLayoutNote9(Context context) {
        super(context);
        initAttrs();
    }

    public CustomMovingBGFrameLayoutNote9(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs();
    }

    public CustomMovingBGFrameLayoutNote9(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs();
    }

    /**
     * Chooses the color lookup by API level: Context.getColor from API 23 (M) on, and the older
     * Resources.getColor before it. CustomRadialGradientLayout reuses this helper.
     */
    public static int getColor(Context c, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return c.getColor(id);
        } else {
            return c.getResources().getColor(id);
        }
    }

    /**
     * The offset only grows: each call adds dt times speed, so with dt 60 and speed 1, three
     * frames give 60, 120 and 180.
     */
    private float calculateOffset(float dt) {
        offset += dt * speed;
        return offset;
    }

    private void initAttrs() {
        colors = new int[] {
                getColor(getContext(), R.color.note9_end_color),
                getColor(getContext(), R.color.note9_start_color)
        };
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float currentOffset = calculateOffset(60);

        // A negative translation on both axes moves the gradient toward the top-left. MIRROR
        // tiling reflects it past its ends, so the shift keeps showing new color bands instead of
        // one flat edge color.
        matrix.setTranslate(-currentOffset, -currentOffset);
        linearGradient.setLocalMatrix(matrix);

        canvas.drawRect(rect, paint);

        // Asks for another frame, so onDraw keeps running and the offset advances once per drawn
        // frame.
        postInvalidateOnAnimation();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;

        // The gradient runs from the bottom-left (0, height) to the top-right (width, 0) with the
        // end color listed first, so the end color sits in the bottom-left corner.
        linearGradient = new LinearGradient(
                0, height,
                width, 0,
                colors,
                null,
                Shader.TileMode.MIRROR
        );

        paint.setShader(linearGradient);

        matrix = new Matrix();
        rect = new RectF(0, 0, width, height);
    }

    /**
     * Keeps the current size, and later onSizeChanged rebuilds also use the new array. No redraw
     * is requested here, so the new shader shows on the next frame that onDraw draws.
     */
    public void setColors(int[] newColor) {
        colors = newColor;
        linearGradient = new LinearGradient(
                0, height,
                width, 0,
                colors,
                null,
                Shader.TileMode.MIRROR
        );
        paint.setShader(linearGradient);
    }
}
