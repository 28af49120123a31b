/*
 * Wraps the widget_bottom_btn_view layout as a single button. The constructor inflates it and
 * makes the whole row clickable, initMyButtom then picks the background, icon and label, and each
 * tap is forwarded to the WidgetBottomBtnViewListener set by the caller.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public class WidgetBottomBtnView extends LinearLayout {

	private Context mContext;

	private LinearLayout layWidgetBottomBtn;
	private ImageView imgWidgetBottomBtn;
	private TextView txtWidgetBottomBtn;

	private WidgetBottomBtnViewListener myListener;
	
	public interface WidgetBottomBtnViewListener {
		public void onWidgetBottomBtnViewListenerClicked();
	}

	public void setOnWidgetBottomBtnViewListener(
			WidgetBottomBtnViewListener _listener) {
		myListener = _listener;
	}
	
	/**
	 * The only constructor takes an AttributeSet, so the view is meant to be declared in a layout
	 * file.
	 */
	public WidgetBottomBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.widget_bottom_btn_view, this);

		layWidgetBottomBtn = (LinearLayout) findViewById(R.id.layWidgetBottomBtn);

		imgWidgetBottomBtn = (ImageView) findViewById(R.id.imgWidgetBottomBtn);
		txtWidgetBottomBtn = (TextView) findViewById(R.id.txtWidgetBottomBtn);

		layWidgetBottomBtn.setOnClickListener(new WidgetBottomBtnViewClickListener());
	}

	/**
	 * Flag 1 gives the orange background; any other value, such as 0 or 2, gives the blue one. An
	 * icon id of 0 hides the icon. Only that branch changes visibility, so a later call with a
	 * real id sets the image but leaves the icon hidden. A null or empty label keeps the layout's
	 * text.
	 */
	public void initMyButtom(int _bgColorFlag, int _iconRes, String _txtStr) {
		switch (_bgColorFlag) {
		case 1:
			layWidgetBottomBtn.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_my_btn_orange_dark));
			break;
		default:
			layWidgetBottomBtn.setBackground(mContext.getResources()
					.getDrawable(R.drawable.bg_my_btn_blue_dark));
			break;
		}
		if (_iconRes == 0)
			imgWidgetBottomBtn.setVisibility(View.GONE);
		else
			imgWidgetBottomBtn.setImageResource(_iconRes);
		if (!TextUtils.isEmpty(_txtStr))
			txtWidgetBottomBtn.setText(_txtStr);
	}
	
	class WidgetBottomBtnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			doWidgetBottomBtnViewClick();
		}
	}
	
	private void doWidgetBottomBtnViewClick()
	{
		myListener.onWidgetBottomBtnViewListenerClicked();
	}
}
