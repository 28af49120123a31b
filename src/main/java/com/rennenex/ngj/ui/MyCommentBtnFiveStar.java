/*
 * A row of five star images that works as a rating input. The constructor inflates the layout into
 * this LinearLayout, looks up the five stars and gives each one a click listener that carries its
 * 1-based position. A click repaints the stars through setMyRateStars and then reports the
 * position to the registered MyCommentBtnFiveStarListener. setMyRateStars can also be called on
 * its own to show a rating without firing the callback.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennenex.ngj.R;

public class MyCommentBtnFiveStar extends LinearLayout {
	private ImageView imgMyCommentBtnStar1;
	private ImageView imgMyCommentBtnStar2;
	private ImageView imgMyCommentBtnStar3;
	private ImageView imgMyCommentBtnStar4;
	private ImageView imgMyCommentBtnStar5;

	/**
	 * Stores the single callback, and a later call replaces it. It must be set before the first
	 * star click, because doCommentBtnClicked calls it without a check.
	 */
	public void setOnMyCommentBtnFiveStarListener(MyCommentBtnFiveStarListener _listener) {
		myListener = _listener;
	}

	public MyCommentBtnFiveStar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls below search them.
		inflater.inflate(R.layout.my_comment_btn_five_star, this);
		
		imgMyCommentBtnStar1 = (ImageView) findViewById(R.id.imgMyCommentBtnStar1);
		imgMyCommentBtnStar2 = (ImageView) findViewById(R.id.imgMyCommentBtnStar2);
		imgMyCommentBtnStar3 = (ImageView) findViewById(R.id.imgMyCommentBtnStar3);
		imgMyCommentBtnStar4 = (ImageView) findViewById(R.id.imgMyCommentBtnStar4);
		imgMyCommentBtnStar5 = (ImageView) findViewById(R.id.imgMyCommentBtnStar5);

		// Positions 1 to 5 follow the star order, so clicking the third star rates 3.
		imgMyCommentBtnStar1.setOnClickListener(new MyCommentBtnListener(1));
		imgMyCommentBtnStar2.setOnClickListener(new MyCommentBtnListener(2));
		imgMyCommentBtnStar3.setOnClickListener(new MyCommentBtnListener(3));
		imgMyCommentBtnStar4.setOnClickListener(new MyCommentBtnListener(4));
		imgMyCommentBtnStar5.setOnClickListener(new MyCommentBtnListener(5));
	}

	/**
	 * Repaints before notifying, so a listener that reads the stars, or calls setMyRateStars
	 * again, sees or overrides the clicked rating.
	 */
	private void doCommentBtnClicked(int position) {
		setMyRateStars(position);
		myListener.onCommentStarClicked(position);
	}

	/**
	 * Fills stars from the left: stars 1 up to the rating get button_lj_xj_2 and the rest get
	 * button_lj_xj_1. Values are clamped, so 0 or a negative value fills none and anything from 5
	 * up fills all five. For 3, stars 1 to 3 are filled and stars 4 and 5 are not.
	 */
	public void setMyRateStars(int _rateValue) {
		if (_rateValue < 1) {
			imgMyCommentBtnStar1.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar2.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar3.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar4.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar5.setImageResource(R.drawable.button_lj_xj_1);
		} else if (_rateValue >= 1 && _rateValue < 2) {
			imgMyCommentBtnStar1.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar2.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar3.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar4.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar5.setImageResource(R.drawable.button_lj_xj_1);
		} else if (_rateValue >= 2 && _rateValue < 3) {
			imgMyCommentBtnStar1.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar2.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar3.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar4.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar5.setImageResource(R.drawable.button_lj_xj_1);
		} else if (_rateValue >= 3 && _rateValue < 4) {
			imgMyCommentBtnStar1.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar2.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar3.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar4.setImageResource(R.drawable.button_lj_xj_1);
			imgMyCommentBtnStar5.setImageResource(R.drawable.button_lj_xj_1);
		} else if (_rateValue >= 4 && _rateValue < 5) {
			imgMyCommentBtnStar1.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar2.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar3.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar4.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar5.setImageResource(R.drawable.button_lj_xj_1);
		}else{
			imgMyCommentBtnStar1.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar2.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar3.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar4.setImageResource(R.drawable.button_lj_xj_2);
			imgMyCommentBtnStar5.setImageResource(R.drawable.button_lj_xj_2);
		}
	}

	/**
	 * One instance per star, keeping that star's position so the shared click path knows which
	 * star was hit.
	 */
	class MyCommentBtnListener implements OnClickListener {
		private int position;

		MyCommentBtnListener(int _position) {
			position = _position;
		}

		@Override
		public void onClick(View arg0) {
			doCommentBtnClicked(position);
		}

	}

	private MyCommentBtnFiveStarListener myListener;

	/**
	 * Receives the 1-based position of the clicked star, after the stars have already been
	 * repainted.
	 */
	public interface MyCommentBtnFiveStarListener {
		public abstract void onCommentStarClicked(int position);
	}
}
