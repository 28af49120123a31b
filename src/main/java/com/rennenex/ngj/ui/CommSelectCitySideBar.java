/*
 * Draws a vertical index strip of the supplied strings and reports which entry a finger is over.
 * setShowString must supply the array before the first draw. onDraw then fixes the row height and
 * renders every entry once into a cached bitmap. onTouchEvent maps a touch's y coordinate through
 * that same row height to an index, which it passes to the listener.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennenex.ngj.R;

public class CommSelectCitySideBar extends View {
	private String[] letters;

	private Paint paint;
	/**
	 * Row height in pixels. The value -1 means not yet measured. It is set on the first draw that
	 * has letters, then kept for both drawing and touch mapping.
	 */
	private float itemHeight = -1;

	public CommSelectCitySideBar(Context context) {
		super(context);
		init(context);
	}

	public CommSelectCitySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommSelectCitySideBar(Context context, AttributeSet attrs,  int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(letters != null){
			 if(itemHeight == -1){
				 // Integer division of view height by entry count: 520 px with 26 entries gives
				 // 20, and any remainder is left blank at the bottom.
				 itemHeight = getHeight()/letters.length;
			 }

			 // Letters are rendered once into a cached bitmap
			 if (paint == null) {
				 paint = new Paint();
				 // Text is 6 px smaller than the row, so a 20 px row gives size 14.
				 paint.setTextSize(itemHeight - 6);
				 paint.setColor(getResources().getColor(R.color.pink_bg));
				 paint.setFlags(Paint.ANTI_ALIAS_FLAG);

				 Canvas mCanvas = new Canvas();

				 mBitmap = Bitmap.createBitmap(getMeasuredWidth(),getMeasuredHeight(),Bitmap.Config.ARGB_8888);
				 mCanvas.setBitmap(mBitmap);

				 float widthCenter = getMeasuredWidth()/2.0f ;
				 for(int i=0; i<letters.length; i++){
					 String getStr = letters[i];

					 if(getStr.equalsIgnoreCase("定位城市")){
						  getStr = "";
					 }

					 if(getStr.equalsIgnoreCase("热门城市")){
						 getStr = "#";
					 }


					 // Centred horizontally, with the baseline at the bottom of row i: for 20 px
					 // rows, entry 0 sits at y 20 and entry 2 at y 60.
					 mCanvas.drawText(getStr, widthCenter - paint.measureText(getStr)/2, itemHeight*i + itemHeight, paint);
				 }
			}

			if(mBitmap!=null){
				canvas.drawBitmap(mBitmap, 0, 0, paint);
			}

			super.onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		boolean flag = true;

		if (letterTouchListener != null && letters != null) {
			switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Truncates y by the row height, so y = 45 with 20 px rows selects index 2.
                // Positions outside the array are dropped.
                int position =  (int) (event.getY() / itemHeight);
                if (position >= 0 && position < letters.length) {
                	letterTouchListener.onLetterTouch(letters[position], position);
                }
                
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            	letterTouchListener.onActionUp();
                break;
            default:
                break;
			}
		} else {
			// Returning false leaves the gesture unconsumed when no listener or array is set.
			flag = false;
		}

		return flag;
	}

	public void setShowString(String[] letters) {
		this.letters = letters;
	}
	
	private OnLetterTouchListener letterTouchListener;

	public void setOnLetterTouchListener(OnLetterTouchListener letterTouchListener) {
		this.letterTouchListener = letterTouchListener;
	}
	
	private Bitmap mBitmap;
	
  static public interface OnLetterTouchListener
  {
	void onLetterTouch(String str, int i);
	void onActionUp();
  }
}
