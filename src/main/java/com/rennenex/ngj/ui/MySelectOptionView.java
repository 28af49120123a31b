/*
 * Builds a cancel-or-pick option sheet. After construction, initMySelectOptionView inflates the
 * my_select_option_dialog layout into this view. It wires both the cancel text and the outer page
 * to the cancel callback, and fills the options container with one tappable row per string. Taps
 * reach the caller only through MySelectOptionViewListener, either as cancel or as the zero-based
 * index of the chosen string, so the caller maps the index back to its own array.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public class MySelectOptionView extends LinearLayout {

	/**
	 * Kept from the constructor because initMySelectOptionView and the option rows need a Context
	 * after construction.
	 */
	private Context mContext;
	
	private LayoutInflater mInflater;
	private RelativeLayout layMySelectPage;
	private LinearLayout layForOptions;
	private TextView tvCancel;
	
	private String[] arrOptions;
	private String strCancelBtnText;
	
	private MySelectOptionViewListener mListener;
	public interface MySelectOptionViewListener
	{
		public void onCancelBtnPressed();
		public void onOptionBtnPressed(int option);
	}
	
	public void setOnMySelectOptionViewListener(MySelectOptionViewListener listener)
	{
		mListener=listener;
	}
	
	/**
	 * Call this after construction and before the view is shown. Both fields must be assigned
	 * before initCancelButton and initUserOptions run, because those methods read them.
	 */
	public void initMySelectOptionView(String[] _arrOptions,String _strCancelBtnText)
	{
		mInflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.my_select_option_dialog,this);
		layMySelectPage= (RelativeLayout)findViewById(R.id.layMySelectPage);
		
		// A tap on the outer page area counts as cancel, the same as a tap on the cancel text.
		layMySelectPage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mListener.onCancelBtnPressed();
			}
		});
		
		layForOptions= (LinearLayout)findViewById(R.id.layForOptions);
		
		tvCancel= (TextView)findViewById(R.id.tvCancel);
		
		arrOptions=_arrOptions;
		strCancelBtnText=_strCancelBtnText;
		
		initCancelButton();
		initUserOptions();
	}
	
	private void initCancelButton()
	{
		// A null or empty label leaves the cancel text that the layout already has.
		if(!TextUtils.isEmpty(strCancelBtnText))
		{
			tvCancel.setText(strCancelBtnText);
		}
		tvCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mListener.onCancelBtnPressed();
			}
		});
	}
	private void initUserOptions()
	{
		// Clears earlier rows so that the container holds only the current options.
		if(layForOptions!=null&&layForOptions.getChildCount()>0)
			layForOptions.removeAllViewsInLayout();
		if(arrOptions!=null&&arrOptions.length>0)
		{
			int getCount=arrOptions.length;
			// For three options the container ends up as option 0, divider, option 1, divider,
			// option 2: five children, with dividers only between rows.
			for(int i=0;i<getCount;i++)
			{
				TextView mTextView=new TextView(mContext);
				mTextView.setBackgroundResource(R.drawable.bg_white_corner);
				mTextView.setText(arrOptions[i]);
				mTextView.setTextAppearance(mContext, R.style.mySelectOptionText);
				mTextView.setPadding(getResources().getDimensionPixelSize(R.dimen.my_margin_25), getResources().getDimensionPixelSize(R.dimen.my_margin_25)
						, getResources().getDimensionPixelSize(R.dimen.my_margin_25), getResources().getDimensionPixelSize(R.dimen.my_margin_25));
				mTextView.setGravity(Gravity.CENTER);
				
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				mTextView.setLayoutParams(lp);
				
				layForOptions.addView(mTextView);
				
				// Copied into a final local so that each click handler reports its own row;
				// tapping the second row reports 1.
				final int getIndex=i;
				mTextView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						mListener.onOptionBtnPressed(getIndex);
						
					}
				});
				
				if(i<getCount-1)
				{
					View newView=new View(mContext);
					newView.setBackgroundColor(getResources().getColor(R.color.gray_dd));

					// A height of 1 here is in pixels, which gives a one-pixel gray divider.
					LinearLayout.LayoutParams lp_newView=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,1);
					newView.setLayoutParams(lp_newView);
					
					layForOptions.addView(newView);
				}
			}
			layForOptions.setVisibility(View.VISIBLE);
		}
	}
	
	public MySelectOptionView(Context context) {
		super(context);
		mContext=context;
	}

	public MySelectOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
	}

}
