/*
 * A three-way selector whose only state is currentIndex. Each panel's click listener holds a fixed
 * position. A tap on a different panel stores that position, redraws, then notifies the listener,
 * while a tap on the current panel does nothing. refreshButtonDisplay is the only drawing path: it
 * resets all three panels and then highlights the one that matches currentIndex. The constructor
 * calls it, so position 0 is highlighted from the start.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public class WidgetMainToolTriSelect extends LinearLayout {
	private Context mContext;
	private LinearLayout layWidgetMainToolInstallLock;
	private LinearLayout layWidgetMainToolRepairLock;
	private LinearLayout layWidgetMainToolOpenLock;
	private ImageView imgWidgetMainToolInstallLock;
	private ImageView imgWidgetMainToolRepairLock;
	private ImageView imgWidgetMainToolOpenLock;	
	private TextView txtWidgetMainToolInstallLock;
	private TextView txtWidgetMainToolRepairLock;	
	private TextView txtWidgetMainToolOpenLock;
	/**
	 * 0 is install lock, 1 is repair lock, 2 is open lock, as wired in the constructor; values
	 * other than 1 and 2 draw as install lock.
	 */
	private int currentIndex=0;
	private WidgetMainToolTriSelectListener myListener;
	
	/**
	 * Binds one fixed position per panel so a single handler can serve all three.
	 */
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
	 * Does not redraw; callers must follow with refreshButtonDisplay, as WidgetMainToolBar does.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	public void setOnWidgetMainToolTriSelectListener(WidgetMainToolTriSelectListener _listener){
		myListener=_listener;
	}
	
	public WidgetMainToolTriSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.widget_main_tool_tri_select, this);
        
        layWidgetMainToolInstallLock=(LinearLayout)findViewById(R.id.layWidgetMainToolInstallLock);
        layWidgetMainToolRepairLock=(LinearLayout)findViewById(R.id.layWidgetMainToolRepairLock);
        layWidgetMainToolOpenLock=(LinearLayout)findViewById(R.id.layWidgetMainToolOpenLock);
        
        imgWidgetMainToolInstallLock=(ImageView)findViewById(R.id.imgWidgetMainToolInstallLock);
        imgWidgetMainToolRepairLock=(ImageView)findViewById(R.id.imgWidgetMainToolRepairLock);
        imgWidgetMainToolOpenLock=(ImageView)findViewById(R.id.imgWidgetMainToolOpenLock);
        
        txtWidgetMainToolInstallLock=(TextView)findViewById(R.id.txtWidgetMainToolInstallLock);
        txtWidgetMainToolRepairLock=(TextView)findViewById(R.id.txtWidgetMainToolRepairLock);
        txtWidgetMainToolOpenLock=(TextView)findViewById(R.id.txtWidgetMainToolOpenLock);
        
        // These positions must match the switch cases in refreshButtonDisplay.
        layWidgetMainToolInstallLock.setOnClickListener(new layBtnClickListener(0));
        layWidgetMainToolRepairLock.setOnClickListener(new layBtnClickListener(1));
        layWidgetMainToolOpenLock.setOnClickListener(new layBtnClickListener(2));
		
        refreshButtonDisplay();
	}
	
	private void doLayBtnClicked(int _position){
		// A repeat tap on the selected panel neither redraws nor calls the listener.
		if (_position!=currentIndex){
			currentIndex=_position;
			refreshButtonDisplay();
			// Called after the redraw, so the listener sees the new highlight already shown.
			myListener.onWidgetMainToolTriSelected(_position);
		}
	}
	
	public void refreshButtonDisplay(){
		//由于歉和选中的时候不一样，因此全设置为默认值后，在修改当前值
		layWidgetMainToolInstallLock.setBackground(null);
		layWidgetMainToolOpenLock.setBackground(null);
		layWidgetMainToolRepairLock.setBackground(null);
		imgWidgetMainToolInstallLock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_fwx_zs));
		imgWidgetMainToolRepairLock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_fwx_xs));
		imgWidgetMainToolOpenLock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_fwx_ks));
		txtWidgetMainToolInstallLock.setTextAppearance(mContext, R.style.txtWidgetMainToolSelectTypeNormal);
		txtWidgetMainToolOpenLock.setTextAppearance(mContext, R.style.txtWidgetMainToolSelectTypeNormal);
		txtWidgetMainToolRepairLock.setTextAppearance(mContext, R.style.txtWidgetMainToolSelectTypeNormal);
		
		// For example, currentIndex 2 gives the open-lock panel the white corner background, its
		// focused icon and the focus text style; the default case covers 0 and any out-of-range
		// value.
		switch(currentIndex){
			case 1:
				layWidgetMainToolRepairLock.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_corner));
				imgWidgetMainToolRepairLock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_fwx_xsjd));
				txtWidgetMainToolRepairLock.setTextAppearance(mContext, R.style.txtWidgetMainToolSelectTypeFocus);
				break;
			case 2:
				layWidgetMainToolOpenLock.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_corner));
				imgWidgetMainToolOpenLock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_fwx_ksjd));
				txtWidgetMainToolOpenLock.setTextAppearance(mContext, R.style.txtWidgetMainToolSelectTypeFocus);
				break;
			default:
				layWidgetMainToolInstallLock.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_corner));
				imgWidgetMainToolInstallLock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_fwx_zs_jd));
				txtWidgetMainToolInstallLock.setTextAppearance(mContext, R.style.txtWidgetMainToolSelectTypeFocus);
				break;
		}
	}
	
	public interface WidgetMainToolTriSelectListener {    
		void onWidgetMainToolTriSelected(int _index);     
    }

}
