/*
 * Shows an address line that reacts to taps. The constructor inflates widget_main_addr and makes
 * its row clickable, showAddressString updates the text, and each tap is passed to the
 * WidgetMainAddrListener set by the caller.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public class WidgetMainAddr extends LinearLayout {

	private LinearLayout layWidgetMainAddr;
	private TextView txtWidgetMainAddr;
	
	private WidgetMainAddrListener myListener;
	public interface WidgetMainAddrListener {
		public void onWidgetMainAddrListenerClicked();
	}

	public void showAddressString(String strAddr)
	{
		// An empty string leaves the previous address on screen instead of clearing it.
		if(!strAddr.isEmpty())
			txtWidgetMainAddr.setText(strAddr);
	}
	
	public void setOnWidgetMainAddrListener(
			WidgetMainAddrListener _listener) {
		myListener = _listener;
	}
	
	public WidgetMainAddr(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.widget_main_addr, this);

		layWidgetMainAddr = (LinearLayout) findViewById(R.id.layWidgetMainAddr);

		txtWidgetMainAddr = (TextView) findViewById(R.id.txtWidgetMainAddr);

		layWidgetMainAddr.setOnClickListener(new WidgetMainAddrClickListener());
	}

	/**
	 * Each tap on the row calls the listener once through doWidgetMainAddrClick; no state is kept
	 * here.
	 */
	class WidgetMainAddrClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			doWidgetMainAddrClick();
		}
	}
	
	private void doWidgetMainAddrClick()
	{
		myListener.onWidgetMainAddrListenerClicked();
	}
}
