/*
 * Applies the width-to-height ratio rule to a RelativeLayout: when exactly one measure spec is
 * EXACTLY, the other dimension is derived from it. The ratio defaults to 0.688 and is read from
 * the same attribute set that SmartLinearLayout uses.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rennenex.ngj.StyleableAttrs;

public class SmartRelativeLayout extends RelativeLayout {
    private float ratio = 0.688F; // 宽高比

    public SmartRelativeLayout(Context context) {
        super(context);
    }

    public SmartRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Uses the SmartLinearLayout attribute set, reading index 0 as the ratio. Absent, zero or
        // negative values fall back to 0.688.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SmartLinearLayout);
        ratio = a.getFloat(0, 0.688F);
        if (ratio <= 0) {
            ratio = 0.688F;
        }

        a.recycle();
    }

    /**
     * Unlike the two-argument constructor, this one reads no attributes and keeps the default
     * ratio.
     */
    public SmartRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Example: an exact height of 500 px with a width that is not exact gives a width of
        // (int)(500 * 0.688 + 0.5) = 344. If both or neither spec is EXACTLY, nothing changes.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && this.ratio != 0) {
            // 修改高度.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((widthSize / this.ratio) + 0.5f), MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && this.ratio != 0) {
            // 修改宽度.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((heightSize * this.ratio) + 0.5f), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
