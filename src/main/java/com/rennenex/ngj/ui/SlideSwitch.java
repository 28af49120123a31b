/*
 * Draws an on/off switch from three bitmaps: an on or off background, chosen from thumbX, and a
 * thumb drawn at thumbLeft. onTouch updates pressed, thumbX and checked, then invalidates. onDraw
 * turns that state into a thumb position: while pressed the thumb follows the finger, otherwise it
 * rests at one end, and it is always clamped inside the background. changeListener receives the
 * resulting state on every up.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennenex.ngj.R;

/**
 * 仿IOS滑动效果的开关控件
 */
public class SlideSwitch extends View implements View.OnTouchListener {
    // 开关按钮是否正在被按下
    private boolean pressed = false;

    // 开关按钮是否打开
    private boolean checked = false;

    // 每次初始化的坐标值
    private final int initialValue = 0;

    /**
     * downX is the X of the last down. thumbX is the finger X while pressed and a resting position
     * afterwards; it also chooses which background is drawn.
     */
    private float downX, thumbX;
    /**
     * Left edge of the thumb in pixels, recomputed on every draw.
     */
    float thumbLeft = 0;

    private Bitmap thumbBitmap;
    private Bitmap onBitmap;
    private Bitmap offBitmap;

    private OnSwitchChangedListener changeListener;
    private OnSlideSwitchClickListener clickListener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 加载开关按钮的图片
        this.loadBitmaps();
    }

    public SlideSwitch(Context context) {
        super(context);

        // 加载开关按钮的图片
        this.loadBitmaps();
    }

    /**
     * onDraw and onTouch both dereference these bitmaps, so they must be loaded first; both
     * constructors call this method. It also registers this view as its own touch listener.
     */
    public void loadBitmaps() {
        onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_list_sssk);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_list_sssg);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_list_sssan);
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        // 当手指滑动到按钮的一半以内的时候，图片会显示为关闭，否则为打开
        if (this.thumbX < this.onBitmap.getWidth() / 2) {
            canvas.drawBitmap(offBitmap, matrix, paint);// 画出关闭时的图片
        } else {
            canvas.drawBitmap(onBitmap, matrix, paint);// 画出打开时的图片
        }

        // 按下时滑动
        if (pressed) {// 如果手指正在点击开关，则活动块的坐标应该是移动的位置-1/2滑块的宽度
            // 超出右边界时
            if (thumbX >= onBitmap.getWidth()) {
                // While pressed, the thumb is centred on the finger. Example: with a 100 px
                // background and a 40 px thumb, a finger at 60 gives a left edge of 40. A finger
                // at 100 or beyond gives 80, which the clamp below cuts to 60.
                thumbLeft = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
            } else {
                thumbLeft = thumbX - thumbBitmap.getWidth() / 2;
            }
        }
        // 没有按下时的处理
        else {
            if (checked)// 原来的状态是开启的时候进入
            {
                thumbLeft = this.onBitmap.getWidth() - thumbBitmap.getWidth();
            } else {// 否则手指抬起的时候，开关是关闭的
                thumbLeft = initialValue;
            }
        }

        // 矫正
        if (thumbLeft < 0) {
            thumbLeft = initialValue;
        } else if (thumbLeft > onBitmap.getWidth() - thumbBitmap.getWidth()) {
            thumbLeft = onBitmap.getWidth() - thumbBitmap.getWidth();
        }
        // 画出活动快
        canvas.drawBitmap(thumbBitmap, thumbLeft, initialValue, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the off bitmap's bounds returns false and changes no state.
                if (event.getX() > offBitmap.getWidth() || event.getY() > offBitmap.getHeight()) {
                    return false;
                }
                pressed = true;
                downX = event.getX();
                thumbX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                thumbX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                // 在开关范围内抬起且原先关闭时打开，否则关闭
                if (event.getX() < onBitmap.getWidth() && !checked) {
                    checked = true;
                    thumbX = onBitmap.getWidth() - thumbBitmap.getWidth();
                } else {
                    checked = false;
                    thumbX = initialValue;
                }

                if (changeListener != null) {
                    changeListener.onChanged(this, checked);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // A cancel puts thumbX back at the resting end for the current state, without
                // calling the listener.
                thumbX = checked ? onBitmap.getWidth() - thumbBitmap.getWidth() : initialValue;
                break;
        }
        // 通知GUI更新
        invalidate();
        return true;
    }

    public void setChecked(boolean isChecked) {
        if (isChecked) {
            // When not pressed, thumbX only chooses the background, so any value at or past half
            // the width shows the on image. The change listener is not called from here.
            thumbX = offBitmap.getWidth();
        } else {
            thumbX = initialValue;
        }
        checked = isChecked;
        invalidate();
    }

    public void setOnChangedListener(OnSwitchChangedListener listener) {
        changeListener = listener;
    }

    public void setOnClickSlideSwitch(OnSlideSwitchClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置状态切换的背景图片
     */
    public void setPicture(int bkg_on, int bkg_off, int btn_slide) {
        // A 0 id keeps the current bitmap. Nothing is invalidated here, so new images appear at
        // the next redraw.
        if (bkg_on != 0) {
            onBitmap = BitmapFactory.decodeResource(getResources(), bkg_on);
        }
        if (bkg_off != 0) {
            offBitmap = BitmapFactory.decodeResource(getResources(), bkg_off);
        }
        if (btn_slide != 0) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), btn_slide);
        }
    }
}
