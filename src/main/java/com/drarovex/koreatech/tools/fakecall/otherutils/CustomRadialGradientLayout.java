/*
 * Fills the layout with a radial gradient whose center sits above the top edge and that pulses by
 * scaling up and down every frame. The constructors load two color resources and a fill paint.
 * onSizeChanged builds the gradient, the matrix and the draw rectangle. onDraw advances the scale,
 * applies it to the gradient through the matrix, fills the rectangle and requests the next frame,
 * so it depends on onSizeChanged having run. setColors rebuilds the gradient with the current size
 * and asks for a redraw.
 */
package com.drarovex.koreatech.tools.fakecall.otherutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarovex.koreatech.tools.fakecall.R;

public class CustomRadialGradientLayout extends FrameLayout {

    private float width;
    private float height;
    private RadialGradient radialGradient;
    private Paint paint;
    private int[] colors;
    private Matrix matrix;
    private RectF rect;

    private float direction;
    private float scale;

    public CustomRadialGradientLayout(@NonNull Context context) {
        super(context);
        initColor();
    }

    public CustomRadialGradientLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initColor();
    }

    public CustomRadialGradientLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColor();
    }

    public CustomRadialGradientLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initColor();
    }

    // Scale bounces back and forth between 0.5 and 2.5
    private float calculateScale(float dt) {
        // scale and direction both start at 0, so the first call leaves scale at 0, clamps it to
        // 0.5 and sets direction to 1. With dt 0.01 it then takes 200 frames to climb to 2.5 and
        // 200 more to fall back.
        scale += direction * dt;
        if (scale <= 0.5f) {
            direction = 1;
            scale = 0.5f;
        } else if (scale >= 2.5f) {
            direction = -1;
            scale = 2.5f;
        }
        return scale;
    }

    private void initColor() {
        colors = new int[] {
                CustomMovingBGFrameLayoutNote9.getColor(getContext(), R.color.s10_start_color),
                CustomMovingBGFrameLayoutNote9.getColor(getContext(), R.color.s10_end_color)
        };
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float sx = calculateScale(0.01f);

        // Scaling pivots on the horizontal center, a quarter of the way down, so the glow grows
        // and shrinks around that point rather than around the view's origin.
        matrix.setScale(sx, sx, width/2, height/4);
        radialGradient.setLocalMatrix(matrix);

        canvas.drawRect(rect, paint);

        postInvalidateOnAnimation();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // The center is 200 px above the top edge. The radius is half the height but at least 250,
        // for example 800 for a 1600 px tall view. CLAMP paints the end color beyond the radius.
        radialGradient = new RadialGradient(
                width/2, -200,
                Math.max(height/2, 250),
                colors,
                null,
                Shader.TileMode.CLAMP
        );
        paint.setShader(radialGradient);

        matrix = new Matrix();
        rect = new RectF(0,0,width, height);
    }

    public void setColors(int[] newColor) {
        colors = newColor;
        radialGradient = new RadialGradient(
                width/2, -200,
                Math.max(height/2, 250),
                colors,
                null,
                Shader.TileMode.CLAMP
        );
        paint.setShader(radialGradient);
        postInvalidateOnAnimation();
    }
}
