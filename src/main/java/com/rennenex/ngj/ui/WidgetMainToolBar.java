/*
 * A toolbar that holds a three-way selector and two buttons, and forwards each of their events to
 * one listener. The listener must be set before any tap, since every handler calls it directly.
 * setTriSelectCurrentFocus lets a caller move the selector without firing its callback.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.rennenex.ngj.R;

public class WidgetMainToolBar extends LinearLayout {
	private LinearLayout btnToolBarOrderList;
	private LinearLayout btnToolBarSeekLockServer;
	private WidgetMainToolTriSelect widgetMainToolTriSelect;
	private WidgetMainToolBarListener myListener;
	public WidgetMainToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.widget_main_tool_bar, this);
        
        widgetMainToolTriSelect=(WidgetMainToolTriSelect) findViewById(R.id.widgetMainToolTriSelect);
        widgetMainToolTriSelect.setOnWidgetMainToolTriSelectListener(new WidgetMainToolTriSelect.WidgetMainToolTriSelectListener(){
			@Override
			public void onWidgetMainToolTriSelected(int index) {
				// Passes the selector's index through unchanged.
				myListener.onWidgetMainToolTriSelect(index);
			}});
        btnToolBarOrderList=(LinearLayout)findViewById(R.id.btnToolBarOrderList);
        btnToolBarOrderList.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				myListener.onWidgetToolBarOrderListPressed();
			}});
        btnToolBarSeekLockServer=(LinearLayout)findViewById(R.id.btnToolBarSeekLockServer);
        btnToolBarSeekLockServer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				myListener.onWidgetToolBarSeekLockServerPressed();
			}});
	}
	
	public void setOnWidgetMainToolBarListener(WidgetMainToolBarListener _listener){
		myListener=_listener;
	}
	
	/**
	 * Indexes of 3 and above are ignored. Other values are stored and redrawn without calling the
	 * listener, and a negative value falls to the selector's default case, which highlights the
	 * first option.
	 */
	public void setTriSelectCurrentFocus(int _index){
		if (_index<3){
			widgetMainToolTriSelect.setCurrentIndex(_index);
			widgetMainToolTriSelect.refreshButtonDisplay();
		}
	}
	
	public interface WidgetMainToolBarListener {    
		void onWidgetToolBarOrderListPressed();   
		void onWidgetToolBarSeekLockServerPressed();
		void onWidgetMainToolTriSelect(int _index);
    }
}
