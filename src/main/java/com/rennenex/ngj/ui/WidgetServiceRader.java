/*
 * A waiting-screen view with a spinning image, a countdown label and a cancel button whose tap
 * goes to the listener. The spin starts in the constructor and runs with no further calls. The
 * owner sends remaining milliseconds to showTimeCountDown, which shows whole seconds.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public class WidgetServiceRader extends LinearLayout {
	private ImageView imgRader;
	private ViewGroup layTimer;
	private TextView tvTimer;
	private ViewGroup layCancel;
	private Context mContext;
	private WidgetServiceRaderListener myListener;
	public void setOnWidgetServiceRaderListener(WidgetServiceRaderListener _listener){
		myListener=_listener;
	}
	public WidgetServiceRader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.widget_service_rader, this);
        
        imgRader=(ImageView)findViewById(R.id.imgRader);
		// Started at construction, so the image spins as soon as the view is inflated; the linear
		// interpolator keeps the rotation speed constant.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		imgRader.startAnimation(anim);
		
		layTimer=(ViewGroup)findViewById(R.id.layTimer);
		tvTimer=(TextView)findViewById(R.id.tvTimer);
		
		layCancel=(ViewGroup)findViewById(R.id.layCancel);
		// The listener must be set before a tap, because it is called directly.
		layCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				myListener.onLayCancelClicked();
			}});
		
	}
	
	//显示剩余倒计时，传入毫秒数
	public void showTimeCountDown(long _remainTime){
		// Integer division truncates: 5999 shows "5" and 999 shows "0", and zero or a negative
		// value also shows "0".
		if (_remainTime>0){
			tvTimer.setText(String.valueOf(_remainTime/1000));
		}else{
			tvTimer.setText("0");
		}
		
	}
	public interface WidgetServiceRaderListener {
		  //点击取消按钮
		  void onLayCancelClicked();
	  }
}
