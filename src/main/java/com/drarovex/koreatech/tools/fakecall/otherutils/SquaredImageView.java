/*
 * Image view that stays square by forcing its height to equal its measured width.
 */
package com.drarovex.koreatech.tools.fakecall.otherutils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquaredImageView extends AppCompatImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height from the parent's spec is ignored: a width measured as 300 gives a 300 by 300
        // view, even when that exceeds the height offered.
        setMeasuredDimension(width,width);
    }
}
