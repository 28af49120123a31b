/*
 * A summary bar for a list of pending service records, built by inflating its own layout into this
 * LinearLayout. initWidgetMainServiceInfo resets the view, then shows one of two things: the type
 * and status of a single record, or the record count with a hidden list that has one tappable row
 * per record. The summary row and the dim overlay share one click handler. With exactly one record
 * it reports index 0 to the listener. Otherwise it opens or closes the list and the overlay
 * together. The listener must be set before any tap, because every handler calls it directly.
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
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.global.MyCommanFunc;

import java.util.ArrayList;

public class WidgetMainServiceInfo extends LinearLayout {
	private WidgetMainServiceInfoListener myListener;
	/**
	 * The list from the latest init call; the click handler reads its size to choose between
	 * reporting index 0 and toggling the list.
	 */
	private ArrayList<CmdRespMetadata_myserviceinfo> myservicelist;
	/**
	 * Whether the row list is open; init resets it to false, so the first tap after init opens the
	 * list.
	 */
	private boolean isListShowed=false;
	private Context mContext;

	private View viewServiceBlackAlpha;
	private LinearLayout layServiceList;
	private LinearLayout layServiceTotal;
	private TextView tvServiceTotalType;
	private TextView tvServiceTotalNum;
	private ImageView imgServiceTotalArrow;
	
	
	public void setOnWidgetMainServiceInfoListener(WidgetMainServiceInfoListener _listener){
		this.myListener=_listener;
	}
	
	public WidgetMainServiceInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.widget_main_service_info, this);
        
        
        viewServiceBlackAlpha=(View)findViewById(R.id.viewServiceBlackAlpha);
        // The overlay shares the summary handler, so a tap outside the open list closes it.
        viewServiceBlackAlpha.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				doLayServiceTotalClicked();
			}});
        
        layServiceList=(LinearLayout)findViewById(R.id.layServiceList);
        layServiceTotal=(LinearLayout)findViewById(R.id.layServiceTotal);
        layServiceTotal.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				doLayServiceTotalClicked();
			}});
        tvServiceTotalType=(TextView)findViewById(R.id.tvServiceTotalType);
        tvServiceTotalNum=(TextView)findViewById(R.id.tvServiceTotalNum);
        imgServiceTotalArrow=(ImageView)findViewById(R.id.imgServiceTotalArrow);
        
              
	}
	/**
	 * Only the list, overlay and open flag are reset here; with a null or empty list, the summary
	 * texts and arrow keep whatever an earlier call left.
	 */
	public void initWidgetMainServiceInfo(ArrayList<CmdRespMetadata_myserviceinfo> _myservicelist){
		myservicelist = _myservicelist;
		//重置
		viewServiceBlackAlpha.setVisibility(View.INVISIBLE);
		// Clears rows from earlier calls so they do not pile up.
		layServiceList.removeAllViews();
		layServiceList.setVisibility(View.GONE);
		isListShowed=false;
		
		//如果不为空，则进行初始化
		if (_myservicelist!=null && _myservicelist.size()>0){
			//如果只有一项中
			if (_myservicelist.size()==1){
				CmdRespMetadata_myserviceinfo getInfo=_myservicelist.get(0);
				// A null sole entry leaves the summary row unchanged.
				if (getInfo!=null){
					tvServiceTotalType.setText(MyCommanFunc.getServicType(getInfo.servicetype));
					// A shopflag of 0 gives orange wait_for_order text; any other value gives blue
					// wait_for_answer text.
					if (getInfo.shopflag==0){
						tvServiceTotalNum.setTextAppearance(mContext, R.style.tvServiceListStatusOrange);
						tvServiceTotalNum.setText(mContext.getResources().getString(R.string.wait_for_order));
					}else{
						tvServiceTotalNum.setTextAppearance(mContext, R.style.tvServiceListStatusBlue);
						tvServiceTotalNum.setText(mContext.getResources().getString(R.string.wait_for_answer));
					}
					//唯一的箭头隐掉
					imgServiceTotalArrow.setVisibility(View.GONE);
				}
			}else{
				//有两项以上添加列表点击更像
				//第一行总数
				tvServiceTotalType.setText(getResources().getString(R.string.order_waiting));
				// For example, three records show "3单".
				tvServiceTotalNum.setText(String.valueOf(_myservicelist.size())+"单");
				
				imgServiceTotalArrow.setVisibility(View.VISIBLE);
				
				// The loop index is passed as the row's reported position, and null entries are
				// skipped, so [a, null, c] makes two rows that report 0 and 2.
				for(int i=0;i<_myservicelist.size();i++){
					addRowToListView(_myservicelist.get(i),i);
				}
			}
		}
	}
	private void addRowToListView(CmdRespMetadata_myserviceinfo _myserviceinfo,final int _index){
		if (_myserviceinfo!=null){
			// Inflated with no parent; addView below attaches it to the list.
			View newView=View.inflate(mContext, R.layout._part_widget_main_service_info_row, null);
			ImageView imgLeftIcon=(ImageView)newView.findViewById(R.id.imgLeftIcon);
			TextView tvServiceType=(TextView)newView.findViewById(R.id.tvServiceType);
			TextView tvServiceStatus=(TextView)newView.findViewById(R.id.tvServiceStatus);
	
			if (_myserviceinfo.shopflag==0){
				imgLeftIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_dtgd_zt_1));
				tvServiceStatus.setTextAppearance(mContext, R.style.tvServiceListStatusOrange);
				tvServiceStatus.setText(mContext.getResources().getString(R.string.wait_for_order));
			}else{
				imgLeftIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_dtgd_zt_2));
				tvServiceStatus.setTextAppearance(mContext, R.style.tvServiceListStatusBlue);
				tvServiceStatus.setText(mContext.getResources().getString(R.string.wait_for_answer));
			}
			// Type 1 shows repair lock, 2 shows open lock, and any other value shows install lock.
			switch(_myserviceinfo.servicetype){
				case 1:tvServiceType.setText(mContext.getResources().getString(R.string.service_repair_lock));break;
				case 2:tvServiceType.setText(mContext.getResources().getString(R.string.service_open_lock));break;
				default:tvServiceType.setText(mContext.getResources().getString(R.string.service_install_lock));break;
			}
			newView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					myListener.onListRowClicked(_index);
				}});
			//加入
			layServiceList.addView(newView);
		}
	}
	//点击总计
	private void doLayServiceTotalClicked(){
		// A single record always reports 0, whether or not the list is open; a null list falls
		// through to the toggle branch.
		if (myservicelist!=null && myservicelist.size()==1){
			//传入唯一一项
			myListener.onListRowClicked(0);
		}else{
			if (isListShowed){
				layServiceList.setVisibility(View.GONE);
				viewServiceBlackAlpha.setVisibility(View.INVISIBLE);
			}else{
				layServiceList.setVisibility(View.VISIBLE);
				viewServiceBlackAlpha.setVisibility(View.VISIBLE);
			}
			// The flag flips after the visibility change, so it always matches what is on screen.
			isListShowed=!isListShowed;
		}
	}
	public interface WidgetMainServiceInfoListener {    
		//点击列表中的某一项，传出列表的序号，0为列表最上方的一项，如此类推
		void onListRowClicked(int _position);     
    }
}
