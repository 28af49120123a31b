/*
 * Gives this LinearLayout a fixed width-to-height ratio: when exactly one measure spec is EXACTLY,
 * the other dimension is computed from it. The ratio comes from XML, defaults to 0.688, and can be
 * changed with setRatio.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rennenex.ngj.StyleableAttrs;

/**
 * 按宽高比根据布局的宽度自动适应高度
 */
public class SmartLinearLayout extends LinearLayout {
    private float ratio = 0.688F; // 宽高比

    public SmartLinearLayout(Context context) {
        super(context);
    }

    public SmartLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the ratio from index 0 of this attribute set and falls back to 0.688 when it is
        // absent, zero or negative. Only this constructor reads attributes; the other two keep the
        // field default.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.SmartLinearLayout);
        ratio = a.getFloat(0, 0.688F);
        if (ratio <= 0) {
            ratio = 0.688F;
        }

        a.recycle();
    }

    public SmartLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Example: an exact width of 344 px with no padding gives a height of (int)(344 / 0.688 +
        // 0.5) = 500. Padding is subtracted from the known side only.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && this.ratio != 0) {
            // 修改高度.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((widthSize / this.ratio) + 0.5f), MeasureSpec.EXACTLY);
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && this.ratio != 0) {
            // 修改宽度.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((heightSize * this.ratio) + 0.5f), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * setRatio accepts any value: 0 turns the adjustment off, and the new ratio applies from the
     * next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
