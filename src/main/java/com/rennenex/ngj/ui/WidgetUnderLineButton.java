/*
 * A text label with an underline and two looks: orange with a visible underline, or gray with the
 * underline hidden. A tap on the text flips the isSelected flag, applies the matching look, then
 * calls the listener. setBtnSelected and setBtnNormal change only the look, never the flag.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public class WidgetUnderLineButton extends LinearLayout {
	private Context mContext;
	
	private TextView txtForButton;
	private View viewUnderLine;
	/**
	 * Changed only by the tap handler; starts false, so the first tap applies the selected look.
	 */
	private boolean isSelected;
	
	private WidgetUnderLineButtonListener myListener;
	
	class layBtnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View arg0) {
			doLayBtnClickListener();
		}
		
	}
	public void setOnWidgetUnderLineButtonListener(WidgetUnderLineButtonListener _listener){
		myListener=_listener;
	}
	public WidgetUnderLineButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.widget_under_line_button, this);
        txtForButton=(TextView)findViewById(R.id.txtForButton);
        viewUnderLine=(View)findViewById(R.id.viewUnderLine);
        
        // Only the text view takes taps, not the whole layout.
        txtForButton.setOnClickListener(new layBtnClickListener());
        
	}
	
	public void setBtnText(String _string){
		txtForButton.setText(_string);
	}
	
	public void setBtnSelected(){
		txtForButton.setTextAppearance(mContext, R.style.tvBtnUnderLineOrange);
		viewUnderLine.setVisibility(View.VISIBLE);
	}
	
	public void setBtnNormal(){
		txtForButton.setTextAppearance(mContext, R.style.tvBtnUnderLineGray);
		// INVISIBLE rather than GONE keeps the underline's space, so the text does not move
		// between states.
		viewUnderLine.setVisibility(View.INVISIBLE);
	}
	
	private void doLayBtnClickListener(){
		if (this.isSelected){
			setBtnNormal();
		}else{
			setBtnSelected();
		}
		this.isSelected=!this.isSelected;
		// Called after the look changes, so the listener can override it, as
		// WidgetUnderLineFourSelect does.
		myListener.onWidgetUnderLineButtonClicked();
	}
	
	public interface WidgetUnderLineButtonListener {    
		void onWidgetUnderLineButtonClicked();     
    }
}
