/*
 * Sets one dimension of this ImageView from the other using a width-to-height ratio, 480/256 =
 * 1.875 by default. This happens when exactly one of the two measure specs is EXACTLY; when both
 * or neither are, the specs pass to ImageView unchanged.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用于管理ImageView的大小
 */
public class SmartImageView extends ImageView {
    private float ratio = 480 / 256F;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        // Example: an exact width of 375 px with no padding gives a height of (int)(375 / 1.875 +
        // 0.5) = 200; adding 0.5 rounds to nearest. Padding is subtracted from the known side but
        // not added to the computed one. A ratio of 0 skips both branches.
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
     * Takes effect at the next measure pass; it does not request one itself.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
