/*
 * A four-tab bar built from WidgetUnderLineButton children labeled all, waiting for service,
 * waiting for confirm and waiting for evaluation. A tap first runs the child's own toggle, then
 * the child's listener calls doLayBtnClicked with a fixed position. That method redraws every tab
 * from currentIndex, so the child's toggle is always overwritten. The listener hears only about
 * changes of tab.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rennenex.ngj.R;

public class WidgetUnderLineFourSelect extends LinearLayout {
	private WidgetUnderLineButton widgetUnderLineButton0;
	private WidgetUnderLineButton widgetUnderLineButton1;
	private WidgetUnderLineButton widgetUnderLineButton2;
	private WidgetUnderLineButton widgetUnderLineButton3;
	
	/**
	 * 0 to 3 follow the child order; any other value draws as tab 0.
	 */
	private int currentIndex=0;
	private WidgetUnderLineFourSelectListener myListener;
	private Context mContext;
	class layBtnClickListener implements View.OnClickListener{
		private int position=0;
		layBtnClickListener(int _position){
			position=_position;
		}
		@Override
		public void onClick(View arg0) {
			doLayBtnClicked(position);
		}
		
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
	
	/**
	 * Does not redraw; call refreshButtonDisplay afterwards.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	public void setOnWidgetUnderLineFourSelectListener(WidgetUnderLineFourSelectListener _listener){
		myListener=_listener;
	}
	
	public WidgetUnderLineFourSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.widget_under_line_four_select, this);
        
        widgetUnderLineButton0=(WidgetUnderLineButton)findViewById(R.id.widgetUnderLineButton0);
        widgetUnderLineButton1=(WidgetUnderLineButton)findViewById(R.id.widgetUnderLineButton1);
        widgetUnderLineButton2=(WidgetUnderLineButton)findViewById(R.id.widgetUnderLineButton2);
        widgetUnderLineButton3=(WidgetUnderLineButton)findViewById(R.id.widgetUnderLineButton3);
        widgetUnderLineButton0.setBtnText(mContext.getResources().getString(R.string.all_order));
        widgetUnderLineButton1.setBtnText(mContext.getResources().getString(R.string.wait_for_service));
        widgetUnderLineButton2.setBtnText(mContext.getResources().getString(R.string.wait_for_confirm));
        widgetUnderLineButton3.setBtnText(mContext.getResources().getString(R.string.wait_for_evaluate));
        
        // The child has already flipped its own look by the time this runs.
        widgetUnderLineButton0.setOnWidgetUnderLineButtonListener(new WidgetUnderLineButton.WidgetUnderLineButtonListener(){
			@Override
			public void onWidgetUnderLineButtonClicked() {
				doLayBtnClicked(0);
			}});
        widgetUnderLineButton1.setOnWidgetUnderLineButtonListener(new WidgetUnderLineButton.WidgetUnderLineButtonListener(){
			@Override
			public void onWidgetUnderLineButtonClicked() {
				doLayBtnClicked(1);
			}});
        widgetUnderLineButton2.setOnWidgetUnderLineButtonListener(new WidgetUnderLineButton.WidgetUnderLineButtonListener(){
			@Override
			public void onWidgetUnderLineButtonClicked() {
				doLayBtnClicked(2);
			}});
        widgetUnderLineButton3.setOnWidgetUnderLineButtonListener(new WidgetUnderLineButton.WidgetUnderLineButtonListener(){
			@Override
			public void onWidgetUnderLineButtonClicked() {
				doLayBtnClicked(3);
			}});
		
        refreshButtonDisplay();
	}
	
	private void doLayBtnClicked(int _position){
		// Only a new tab notifies the listener.
		if (_position!=currentIndex){
			currentIndex=_position;
			refreshButtonDisplay();
			myListener.onWidgetUnderLineFourSelected(_position);
		} else {
			// Redraws even with no change. The tapped child's own toggle just turned it gray, so
			// this restores the selected tab.
			refreshButtonDisplay();
		}
	}
	
	public void refreshButtonDisplay(){
		// Reset all four, then select one, so exactly one tab is drawn selected.
		widgetUnderLineButton0.setBtnNormal();
		widgetUnderLineButton1.setBtnNormal();
		widgetUnderLineButton2.setBtnNormal();
		widgetUnderLineButton3.setBtnNormal();
		// For example, tapping tab 2 when tab 0 is current: tab 2 toggles itself, all four reset,
		// tab 2 is selected, and the listener gets 2.
		switch(currentIndex){
			case 1:
				widgetUnderLineButton1.setBtnSelected();
				break;
			case 2:
				widgetUnderLineButton2.setBtnSelected();
				break;
			case 3:
				widgetUnderLineButton3.setBtnSelected();
				break;
			default:
				widgetUnderLineButton0.setBtnSelected();
				break;
		}
	}
	
	public interface WidgetUnderLineFourSelectListener {    
		void onWidgetUnderLineFourSelected(int _index);     
    }
}
