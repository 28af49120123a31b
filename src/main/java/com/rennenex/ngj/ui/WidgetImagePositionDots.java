/*
 * Shows a row of page dots with one dot highlighted. Each call to setCurrentSelectedPosition
 * rebuilds the row inside the dots container of the widget_image_position_dots layout.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennenex.ngj.R;

public class WidgetImagePositionDots extends LinearLayout {

	private LinearLayout layForDots;
	
	private Context mContext;
	
	public WidgetImagePositionDots(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.widget_image_position_dots, this);
		
		mContext=context;
		
		layForDots = (LinearLayout) findViewById(R.id.layForDots);
	}

	public void setCurrentSelectedPosition(int _intImgNumber,int _position)
	{
		// Removing the old dots first keeps the count equal to _intImgNumber instead of growing
		// with each call.
		if(layForDots.getChildCount()>0)
			layForDots.removeAllViews();
		
		if(_intImgNumber>0)
		{
			// With 4 images and position 2, four dots are added and only the third uses
			// icon_ym_jd. A position outside 0 to 3 highlights none, and a count of 0 or less
			// leaves the row empty.
			for (int i=0;i<_intImgNumber;i++)
			{
				ImageView img =new ImageView(mContext);
				LinearLayout.LayoutParams lp_img=new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp_img.rightMargin=mContext.getResources().getDimensionPixelOffset(R.dimen.my_margin_10);
				img.setLayoutParams(lp_img);
				
				if(_position==i)
					img.setImageResource(R.drawable.icon_ym_jd);
				else
					img.setImageResource(R.drawable.icon_ym);
				
				layForDots.addView(img);
			}
		}
		
	}
}
