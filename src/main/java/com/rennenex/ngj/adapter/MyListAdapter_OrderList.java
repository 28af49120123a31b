/*
 * Binds order records into rows of an order list: each map in the caller's list holds a
 * CmdRespMetadata_orderinfo under "orderinfo". getView turns its shop name, service type, fee,
 * status text, status colour, action button and status icon into a recycled row. The status
 * colour, the action button and the icon are each chosen from orderstatus, refundflag and
 * commentflag by separate rules. Taps on the whole row and on the action button are reported to
 * the registered MyListAdapter_OrderListListener as the row position only, so the listener
 * resolves the order from its own copy of the list.
 */
package com.rennenex.ngj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;
import com.rennenex.ngj.global.MyCommanFunc;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单列表功能页面列表适配器
 * 
 */
public class MyListAdapter_OrderList extends BaseAdapter {
	
	/** 上下文对象 */
	private Context mContext;
	/** 数据来源 */
	private ArrayList<HashMap<String, Object>> mListItem;
	/** 布局装载器对象 */
	private LayoutInflater mLayoutInflater;

	/*********************************/
	// 事件回调声明
	/*********************************/
	private MyListAdapter_OrderListListener myListener;

	/**
	 * 设置事件回调对象
	 * 
	 * @param _listener
	 */
	public void setOnMyListAdapter_OrderListListener(
			MyListAdapter_OrderListListener _listener) {
		// Must be set before any row or button is tapped, since both click classes call it without
		// a check.
		myListener = _listener;
	}

	/*********************************/
	// 内部类定义区
	/*********************************/

	// ListView各项组件集合类
	private static class ViewHolder {
		TextView tvLockerName;            
		TextView tvServiceType;   
		TextView tvServiceFee;              
		TextView tvServiceFeeLabel;         
		TextView tvServiceStatus;    
		RelativeLayout layBtnFunction;       
		TextView tvBtnListFunction;
		ImageView imgStatusIcon;
	}

	/*********************************/
	/* 构造函数 */
	/*********************************/
	public MyListAdapter_OrderList(Context _context,
			ArrayList<HashMap<String, Object>> _listItem) {
		// Kept for the resource and text-appearance lookups in getView.
		mContext = _context;
		mListItem = _listItem;
		mLayoutInflater = LayoutInflater.from(_context);
	}

	/*********************************/
	/** 实现基类函数 */
	/*********************************/
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (mListItem == null) ? 0 : mListItem.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row inflates the layout and caches its child views in the holder tag; a recycled
		// row reuses them.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout._list_item_order_list, null);
			holder.tvLockerName = (TextView) converView.findViewById(R.id.tvLockerName);
			holder.tvServiceStatus = (TextView) converView.findViewById(R.id.tvServiceStatus);
			holder.tvServiceType = (TextView) converView.findViewById(R.id.tvServiceType);    
			holder.tvServiceFeeLabel = (TextView) converView.findViewById(R.id.tvServiceFeeLabel); 
			holder.tvServiceFee = (TextView) converView.findViewById(R.id.tvServiceFee);
			holder.layBtnFunction = (RelativeLayout) converView.findViewById(R.id.layBtnFunction); 
			holder.tvBtnListFunction = (TextView) converView.findViewById(R.id.tvBtnListFunction);
			holder.imgStatusIcon = (ImageView) converView.findViewById(R.id.imgStatusIcon);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		
		// Positions at or beyond the list size leave the row untouched and get no new row click
		// handler.
		if(mListItem != null && mListItem.size() > position){
			CmdRespMetadata_orderinfo orderinfo = (CmdRespMetadata_orderinfo)mListItem.get(position).get("orderinfo");
			if(orderinfo != null){
				// A new listener is attached on every bind, so a recycled button reports the
				// position it currently shows.
				holder.layBtnFunction.setOnClickListener(new MyBtnFunctionClickListener(position));
				//共用部分--非状态相关
				holder.tvLockerName.setText(orderinfo.shopname);             
				holder.tvServiceType.setText(MyCommanFunc.getServicType(orderinfo.servicetype));   
				holder.tvServiceFeeLabel.setText(MyCommanFunc.getFeeType(orderinfo.servicetype)); 
				holder.tvServiceFee.setText(String.valueOf(orderinfo.usevouprice / 100));
				holder.tvServiceStatus.setText(MyCommanFunc.getServicStatus(orderinfo));
				//改变订单功状态颜色
				if(orderinfo.orderstatus <= 3){
					holder.tvServiceStatus.setTextAppearance(mContext, R.style.tvOrderListRowOrange);
				}
				else if(orderinfo.orderstatus == 4 && orderinfo.commentflag == 0){
					holder.tvServiceStatus.setTextAppearance(mContext, R.style.tvOrderListRowOrange);
				}
				else{
					holder.tvServiceStatus.setTextAppearance(mContext, R.style.tvOrderListRowGrayLight);
				}
				
				//根据退款标志判断是否显示功能按钮
				if(orderinfo.refundflag == 3 || orderinfo.refundflag == 0){
					// Each case sets visibility explicitly, since a recycled row may carry a
					// visible button from another order. Visible cases also reset background, text
					// and style for the same reason.
					switch(orderinfo.orderstatus){
					case 0:
						//未付款
						holder.layBtnFunction.setVisibility(View.VISIBLE);     
						holder.layBtnFunction.setBackground(mContext.getResources().getDrawable(R.drawable.bg_my_btn_orange_stroke_only));     
						holder.tvBtnListFunction.setText(mContext.getResources().getString(R.string.pay_now));
						holder.tvBtnListFunction.setTextAppearance(mContext, R.style.tvOrderListRowOrange);
						break;
					case 3:
						//已付款
						holder.layBtnFunction.setVisibility(View.VISIBLE);     
						holder.layBtnFunction.setBackground(mContext.getResources().getDrawable(R.drawable.bg_my_btn_orange_stroke_only));     
						holder.tvBtnListFunction.setText(mContext.getResources().getString(R.string.confirm_service));
						holder.tvBtnListFunction.setTextAppearance(mContext, R.style.tvOrderListRowOrange);
						break;
					case 4:
						//已完成
						if(orderinfo.commentflag == 0){
							holder.layBtnFunction.setVisibility(View.VISIBLE);     
							holder.layBtnFunction.setBackground(mContext.getResources().getDrawable(R.drawable.bg_my_btn_orange_stroke_only));    
							holder.tvBtnListFunction.setText(mContext.getResources().getString(R.string.evaluate_service));
							holder.tvBtnListFunction.setTextAppearance(mContext, R.style.tvOrderListRowOrange);
						}
						else{
							holder.layBtnFunction.setVisibility(View.GONE);
						}
						break;
					default:
						holder.layBtnFunction.setVisibility(View.GONE);
						break;
					}
				}
				else{
					holder.layBtnFunction.setVisibility(View.GONE);
				}
				
				//退款标志为2时，不论订单状态都显示该状态图标
				if(orderinfo.refundflag == 2){
					holder.imgStatusIcon.setVisibility(View.VISIBLE);
					holder.imgStatusIcon.setImageResource(R.drawable.pic_yz_ywc);
				}
				else{
					// Every branch of this switch sets the icon's visibility, so a recycled row
					// never keeps the previous order's icon. Example: status 4 with commentflag 0
					// hides it, and status 4 with commentflag 1 shows it.
					switch(orderinfo.orderstatus){
					case 4:
						//已完成订单，只有评价后才显示订单已完成图标
						if(orderinfo.commentflag == 1){
							holder.imgStatusIcon.setVisibility(View.VISIBLE);
							holder.imgStatusIcon.setImageResource(R.drawable.pic_yz_ywc);
						}						
						else{
							holder.imgStatusIcon.setVisibility(View.GONE);
						}
						break;	
					case 8:
						//未下单，显示未下单图标
						holder.imgStatusIcon.setVisibility(View.VISIBLE);
						holder.imgStatusIcon.setImageResource(R.drawable.pic_yz_wxdd);
						break;
					case 9:
						//已取消订单，显示订单已取消图标
						holder.imgStatusIcon.setVisibility(View.VISIBLE);
						holder.imgStatusIcon.setImageResource(R.drawable.pic_yz_yqx);
						break;
					default:
						//隐藏图标
						holder.imgStatusIcon.setVisibility(View.GONE);
						break;
					}
				}
			}
			
			// 行事件处理
			converView.setOnClickListener(new MyRowClickListener(position));	
		}
		
		return converView;
	}
	
	//点击功能按钮
	class MyBtnFunctionClickListener implements View.OnClickListener{
		/**
		 * Position captured at bind time; the listener receives this index, not the order object.
		 */
		private int position;	
		MyBtnFunctionClickListener(int pos){
			position = pos;
		}
		@Override
		public void onClick(View view) {
			myListener.onMyBtnFunctionClick(position);
		}		
	}

	//点击选中行
	class MyRowClickListener implements View.OnClickListener {
		private int position;

		MyRowClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View view) {
			myListener.onMyRowClick(position);
		}
	}

	/*********************************/
	// 事件回调接口声明
	/*********************************/
	public interface MyListAdapter_OrderListListener {
		/**
		 * Called with the row's adapter position when the row body is tapped.
		 */
		public void onMyRowClick(int position);
		/**
		 * Only the position is passed, so the handler must look up the order's state itself to
		 * know whether pay, confirm or evaluate was shown.
		 */
		public void onMyBtnFunctionClick(int position);
	}
}
