/*
 * Draws a five-star rating from an integer. setMyRateStars decides how many of the five image
 * views, counted from the first, get the icon_dtsj_xj_1 drawable, and gives the rest
 * icon_dtsj_xj_2. The five star views are looked up once, in the constructor, from the
 * my_five_star_view layout.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennenex.ngj.R;

public class WidgetFiveStarView extends LinearLayout {

	/**
	 * Kept as fields so that each rating call can reset all five images without looking them up
	 * again.
	 */
	private ImageView imgMeiliShopInfoStar1;
	private ImageView imgMeiliShopInfoStar2;
	private ImageView imgMeiliShopInfoStar3;
	private ImageView imgMeiliShopInfoStar4;
	private ImageView imgMeiliShopInfoStar5;
	
	/**
	 * The constructor needs an AttributeSet, so the view is declared in a layout file.
	 */
	public  WidgetFiveStarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater mInflater=(LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.my_five_star_view, this);
		
		imgMeiliShopInfoStar1=(ImageView)findViewById(R.id.imgMeiliShopInfoStar1);
		imgMeiliShopInfoStar2=(ImageView)findViewById(R.id.imgMeiliShopInfoStar2);
		imgMeiliShopInfoStar3=(ImageView)findViewById(R.id.imgMeiliShopInfoStar3);
		imgMeiliShopInfoStar4=(ImageView)findViewById(R.id.imgMeiliShopInfoStar4);
		imgMeiliShopInfoStar5=(ImageView)findViewById(R.id.imgMeiliShopInfoStar5);
	}
	
	/**
	 * Values below 1, including 0 and negatives, show no counted stars, and any value of 5 or more
	 * shows all five. The argument is an int, so each middle range holds a single value: a rating
	 * of 3 sets stars 1 to 3 to the _1 drawable and stars 4 and 5 to _2. Every branch sets all
	 * five images, so a lower rating after a higher one clears the extra stars.
	 */
	public void setMyRateStars(int _rateValue)
	{
		if(_rateValue<1)
		{
			imgMeiliShopInfoStar1.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar2.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar3.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar4.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar5.setImageResource(R.drawable.icon_dtsj_xj_2);
		}
		else if(_rateValue>=1&&_rateValue<2)
		{
			imgMeiliShopInfoStar1.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar2.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar3.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar4.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar5.setImageResource(R.drawable.icon_dtsj_xj_2);
		}
		else if(_rateValue>=2&&_rateValue<3)
		{
			imgMeiliShopInfoStar1.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar2.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar3.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar4.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar5.setImageResource(R.drawable.icon_dtsj_xj_2);
		}
		else if(_rateValue>=3&&_rateValue<4)
		{
			imgMeiliShopInfoStar1.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar2.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar3.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar4.setImageResource(R.drawable.icon_dtsj_xj_2);
			imgMeiliShopInfoStar5.setImageResource(R.drawable.icon_dtsj_xj_2);
		}
		else if(_rateValue>=4&&_rateValue<5)
		{
			imgMeiliShopInfoStar1.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar2.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar3.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar4.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar5.setImageResource(R.drawable.icon_dtsj_xj_2);
		}
		else
		{
			imgMeiliShopInfoStar1.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar2.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar3.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar4.setImageResource(R.drawable.icon_dtsj_xj_1);
			imgMeiliShopInfoStar5.setImageResource(R.drawable.icon_dtsj_xj_1);
		}
	}
}
