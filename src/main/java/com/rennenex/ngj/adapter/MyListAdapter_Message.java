/*
 * Feeds a ListView with push-message rows: the caller supplies a list of maps whose "pushmsginfo"
 * entry holds each message, and getView binds its time and alert text into a recycled row. Rows
 * for a type-2 message with a non-empty data URL show a right arrow and, when tapped, hand that
 * URL to the registered MyListAdapter_MessageListener. All other rows hide the arrow and drop any
 * click handler. The listener must be registered before such a row is tapped, because the click
 * handler calls it directly.
 */
package com.rennenex.ngj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_pushmsginfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息通知页面列表适配器
 * 
 */
public class MyListAdapter_Message extends BaseAdapter {

	/**
	 * 数据来源
	 */
	private ArrayList<HashMap<String, Object>> mListItem;

	// 布局装载器对象
	private LayoutInflater mLayoutInflater;

	/*********************************/
	// 事件回调声明
	/*********************************/
	private MyListAdapter_MessageListener myListener;

	/**
	 * 设置事件回调对象
	 * 
	 * @param _listener
	 */
	public void setOnMyListAdapter_MessageListener(
			MyListAdapter_MessageListener _listener) {
		// Kept for MessageRowListener, which calls it on each tap of a linked row.
		myListener = _listener;
	}

	/*********************************/
	// 内部类定义区
	/*********************************/

	// ListView各项组件集合类
	private static class ViewHolder {
		TextView tvMsgTime;
		TextView tvMsgContent;
		ImageView imgRightArrow;
	}

	/*********************************/
	/* 构造函数 */
	/*********************************/
	public MyListAdapter_Message(Context _context,
			ArrayList<HashMap<String, Object>> _listItem) {
		mLayoutInflater = LayoutInflater.from(_context);
		// The list is held by reference, so entries the caller adds or removes show up after the
		// ListView is told to refresh.
		mListItem = _listItem;
	}

	/*********************************/
	/** 实现基类函数 */
	/*********************************/
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return (mListItem == null)?0:mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items; callers read their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row inflates the layout and looks up its child views; the holder is stored
		// as the tag so recycled rows skip the lookups.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout._list_item_message,
					null);
			holder.tvMsgTime = (TextView) converView
					.findViewById(R.id.tvMsgTime);
			holder.tvMsgContent = (TextView) converView
					.findViewById(R.id.tvMsgContent);
			holder.imgRightArrow = (ImageView) converView.findViewById(R.id.imgRightArrow);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// A position at or beyond the list size leaves the row as it was.
		if(mListItem != null && mListItem.size() > position){
			CmdRespMetadata_pushmsginfo pushmsginfo = (CmdRespMetadata_pushmsginfo)mListItem.get(position).get("pushmsginfo");
			if(pushmsginfo != null){
				holder.tvMsgTime.setText(pushmsginfo.pushtime);  
				holder.tvMsgContent.setText(pushmsginfo.alert);
				//根据推送消息指令来判断是链接还是长消息
				if(pushmsginfo.type == 2 && !TextUtils.isEmpty(pushmsginfo.dataurl)){
					holder.imgRightArrow.setVisibility(View.VISIBLE);
					converView.setOnClickListener(new MessageRowListener(pushmsginfo.dataurl));
				}
				else{
					holder.imgRightArrow.setVisibility(View.GONE); 
					// 复用的行不能保留上一条消息的点击事件
					converView.setOnClickListener(null);
				}
			}
		}
		return converView;
	}
	
	// 消息行点击事件
		class MessageRowListener implements View.OnClickListener{
			private String wapurl;
			public MessageRowListener(String _wapurl){
				wapurl = _wapurl;
			}
			@Override
			public void onClick(View view) {
				// Passes the URL captured when the row was bound, not one read at tap time.
				myListener.onMyMsgRowClick(wapurl);
			}		
		};

	/*********************************/
	// 事件回调接口声明
	/*********************************/
	public interface MyListAdapter_MessageListener {
		public void onMyMsgRowClick(String _wapurl);
	}
}
