/*
 * Image view that zooms with two fingers between 1x and 3x, pans with one finger, and on release
 * either settles back inside its pan limits or asks the listener for the previous or next picture.
 * onTouchEvent gives every event to the scale and gesture detectors first, then moves the view by
 * translation using raw screen coordinates. mScale, mLastX/mLastY and mResetLast carry state
 * between events. maxPan sets how far the scaled view may shift, and goBackToLeft, goBackToRight
 * and clampY animate back to those limits. Setting a new image resets the scale and translation.
 */
package com.rennenex.ngj.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的大图. 拖过左/右边缘超过屏宽的1/4时通知上一张/下一张, 单击通知 onPicSingleTap.
 */
public class DragImageView extends ImageView {
	/**
	 * Upper bound of the zoom: onScale clamps mScale into [1, 3], so the image never shrinks below
	 * its laid-out size.
	 */
	private static final float MAX_SCALE = 3f;

	public interface DragImageViewListener {
		void onPullToPre();

		void onPullToNext();

		void onPicSingleTap();
	}

	private int screen_W, screen_H;
	private DragImageViewListener mListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private float mScale = 1f;
	private float mLastX, mLastY;
	/**
	 * Set on DOWN and on pointer changes, so the next MOVE only records a fresh start point
	 * instead of jumping by the distance from a stale mLastX/mLastY.
	 */
	private boolean mResetLast;

	public DragImageView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Factors multiply and are then clamped: at 2.5 with a factor of 1.5 the product
				// 3.75 becomes 3.
				mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				setScaleX(mScale);
				setScaleY(mScale);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onPicSingleTap();
				}
				return true;
			}
		});
	}

	/** 所在的Activity; the view needs nothing from it. */
	public void setmActivity(Activity activity) {
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setOnDragImageViewListener(DragImageViewListener listener) {
		mListener = listener;
	}

	/** 新图片显示时复位缩放和位置 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetTransform();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetTransform();
	}

	/** 向右拖出后弹回(图片左边缘回到屏幕左边) */
	public void goBackToLeft() {
		animate().translationX(maxPan(screen_W, getWidth())).translationY(clampY()).setDuration(200);
	}

	/** 向左拖出后弹回(图片右边缘回到屏幕右边) */
	public void goBackToRight() {
		animate().translationX(-maxPan(screen_W, getWidth())).translationY(clampY()).setDuration(200);
	}

	private void resetTransform() {
		mScale = 1f;
		animate().cancel();
		setScaleX(1f);
		setScaleY(1f);
		setTranslationX(0f);
		setTranslationY(0f);
	}

	/** 放大后图片可向一侧移动的最大距离 */
	private float maxPan(int screenSize, int viewSize) {
		// Falls back to the screen size while the view has no laid-out size. At scale 2 a 1080 px
		// wide view may shift 1080*(2-1)/2 = 540 px each way; at scale 1 the limit is 0.
		return (viewSize > 0 ? viewSize : screenSize) * (mScale - 1f) / 2f;
	}

	private float clampY() {
		float max = maxPan(screen_H, getHeight());
		return Math.max(-max, Math.min(max, getTranslationY()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap-back so the finger takes the view from where it currently is.
			animate().cancel();
			// fall through
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			mResetLast = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// 用屏幕坐标, 不受本View自身位移和缩放的影响
			if (!mResetLast && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				// Horizontal moves are allowed even at scale 1 so the user can drag toward a
				// neighbour picture; vertical moves only happen when zoomed.
				setTranslationX(getTranslationX() + event.getRawX() - mLastX);
				if (mScale > 1f) {
					setTranslationY(getTranslationY() + event.getRawY() - mLastY);
				}
			}
			mResetLast = false;
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float tx = getTranslationX();
			// over is the distance past the pan limit. At scale 1 on a 1080 px screen, releasing
			// at tx=300 gives over 300 > 270, so onPullToPre fires. CANCEL never changes pictures;
			// it only springs back.
			float over = Math.abs(tx) - maxPan(screen_W, getWidth());
			int width = screen_W > 0 ? screen_W : getWidth();
			if (over <= 0) {
				animate().translationY(clampY()).setDuration(200);
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP && over > width / 4f && mListener != null) {
				if (tx > 0) {
					mListener.onPullToPre();
				} else {
					mListener.onPullToNext();
				}
			} else if (tx > 0) {
				goBackToLeft();
			} else {
				goBackToRight();
			}
			break;
		}
		return true;
	}
}
