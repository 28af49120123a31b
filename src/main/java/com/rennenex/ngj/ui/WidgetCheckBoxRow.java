/*
 * Shows a text row with a check image that flips on each tap. The row keeps its own checked state
 * and a caller-given index, and reports both to WidgetCheckBoxRowListener, so one listener can
 * serve several rows. initWidgetCheckBoxRow sets the starting state, the text and the divider
 * after construction.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public class WidgetCheckBoxRow extends LinearLayout {

	private boolean checkFlag;
	/**
	 * Stays 0 until initWidgetCheckBoxRow sets it, and is passed back unchanged on every tap.
	 */
	private int indexFlag;

	private ViewGroup layWidgetCheckBoxRow;
	private ImageView imgWidgetCheckBoxRow;
	private TextView tvWidgetCheckBoxRow;
	private View divWidgetCheckBoxRow;
	
	private WidgetCheckBoxRowListener myListener;

	public void setOnWidgetCheckBoxRowListener(
			WidgetCheckBoxRowListener _listener) {
		myListener = _listener;
	}

	public interface WidgetCheckBoxRowListener {
		/**
		 * @param changeFlag 自定义改变标志.
		 */
		public void onWidgetCheckBoxRowClicked(boolean checkStatus,
				int changeFlag);
	}

	/**
	 * Only a Context constructor exists, so rows are created in code rather than inflated from
	 * XML.
	 */
	public WidgetCheckBoxRow(Context context) {
		super(context);
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.widget_check_box_row, this);

		layWidgetCheckBoxRow = (ViewGroup) findViewById(R.id.layWidgetCheckBoxRow);
		imgWidgetCheckBoxRow = (ImageView) findViewById(R.id.imgWidgetCheckBoxRow);
		tvWidgetCheckBoxRow = (TextView) findViewById(R.id.tvWidgetCheckBoxRow);
		divWidgetCheckBoxRow = findViewById(R.id.divWidgetCheckBoxRow);

		checkFlag = false;

		layWidgetCheckBoxRow
				.setOnClickListener(new layWidgetCheckBoxRowListener());
	}

	/**
	 * The state goes through setCheckStatus so the image matches it from the start. A null or
	 * empty text keeps the layout's text.
	 */
	public void initWidgetCheckBoxRow(boolean _checkFlag, String _strContent,
			boolean _showDivLine,int _indexFlag) {
		indexFlag=_indexFlag;
		
		setCheckStatus(_checkFlag);

		if (!TextUtils.isEmpty(_strContent))
			tvWidgetCheckBoxRow.setText(_strContent);

		if (_showDivLine)
			divWidgetCheckBoxRow.setVisibility(View.VISIBLE);
		else
			divWidgetCheckBoxRow.setVisibility(View.GONE);
	}

	/**
	 * Changes the state and the image without calling the listener; only a tap notifies the
	 * listener.
	 */
	public void setCheckStatus(boolean _checkFlag) {
		checkFlag = _checkFlag;

		if (checkFlag)
			imgWidgetCheckBoxRow.setImageResource(R.drawable.button_list_xzjd);
		else
			imgWidgetCheckBoxRow.setImageResource(R.drawable.button_list_xz);
	}
	
	public boolean getCheckFlag()
	{
		return checkFlag;
	}
	
	public int getIndexFlag()
	{
		return indexFlag;
	}

	/**
	 * A tap flips the state, redraws the image, and then reports the new value. An unchecked row
	 * with index 2 reports (true, 2).
	 */
	class layWidgetCheckBoxRowListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			checkFlag = !checkFlag;
			
			setCheckStatus(checkFlag);

			myListener.onWidgetCheckBoxRowClicked(checkFlag, indexFlag);
		}

	}
}
