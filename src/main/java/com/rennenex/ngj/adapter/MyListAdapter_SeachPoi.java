/*
 * Lists address choices for a POI search screen. Position 0 is the current location, read from an
 * AMapLocation stored under "getAMapLocation"; every later position is a PoiItem stored under
 * "poiItem". getView picks the row style by position alone, so the caller must keep the location
 * entry first.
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

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.PoiItem;
import com.rennenex.ngj.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter over the caller's list, which it holds by reference and only reads.
 */
public class MyListAdapter_SeachPoi extends BaseAdapter {

	/**
	 * Each map holds one entry: an AMapLocation at index 0 and a PoiItem at every other index.
	 */
	private ArrayList<HashMap<String, Object>> mListItem;

	// 布局装载器对象
	private LayoutInflater mLayoutInflater;

	// ListView各项组件集合类
	private static class ViewHolder {
		// 第一行的特殊控件
		View topDivLineForTopRow;
		/**
		 * Shown only on the location row, as spacing below it.
		 */
		View bottomEmptyViewForTopRow;

		ImageView listIcon;
		TextView listAddrName;
		TextView listAddrDiscript;
	}

	/*********************************/
	/* 构造函数 */
	/*********************************/
	public MyListAdapter_SeachPoi(Context _context,
			ArrayList<HashMap<String, Object>> _listItem) {
		mLayoutInflater = LayoutInflater.from(_context);
		mListItem = _listItem;
	}

	/*********************************/
	/** 实现基类函数 */
	/*********************************/
	@Override
	public int getCount() {
		return mListItem == null ? 0 : mListItem.size();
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
		if (converView == null) {
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout._list_item_user_addr,
					null);
			holder.topDivLineForTopRow = converView
					.findViewById(R.id.topDivLineForTopRow);
			holder.bottomEmptyViewForTopRow = converView
					.findViewById(R.id.bottomEmptyViewForTopRow);
			holder.listIcon = (ImageView) converView
					.findViewById(R.id.listIcon);
			holder.listAddrName = (TextView) converView
					.findViewById(R.id.listAddrName);
			holder.listAddrDiscript = (TextView) converView
					.findViewById(R.id.listAddrDiscript);

			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		// 用于区分显示的是定位点还是其他POI点，定位点作特殊处理
		if (position == 0) {
			holder.topDivLineForTopRow.setVisibility(View.VISIBLE);
			holder.bottomEmptyViewForTopRow.setVisibility(View.VISIBLE);
			holder.listIcon.setImageResource(R.drawable.icon_list_dqwz);

			if (mListItem != null && mListItem.size() > position) {
				AMapLocation getAMapLocation = (AMapLocation) mListItem
						.get(position).get("getAMapLocation");
				if (getAMapLocation != null) {
					holder.listAddrName.setText(getAMapLocation.getPoiName());
					// Falls back to the road name when the street is null or empty.
					if (!TextUtils.isEmpty(getAMapLocation.getStreet()))
						holder.listAddrDiscript.setText(getAMapLocation
								.getStreet());
					else
						holder.listAddrDiscript.setText(getAMapLocation
								.getRoad());
				}
			}
		} else {
			holder.topDivLineForTopRow.setVisibility(View.GONE);
			holder.bottomEmptyViewForTopRow.setVisibility(View.GONE);
			holder.listIcon.setImageResource(R.drawable.icon_list_ssdz);

			if (mListItem != null && mListItem.size() > position) {
				PoiItem poiItem = (PoiItem) mListItem.get(position).get(
						"poiItem");
				if (poiItem != null) {
					String strAddr = poiItem.getTitle();
					holder.listAddrName.setText(strAddr);
					holder.listAddrDiscript.setText(poiItem.getSnippet());
				}
			}
		}
		return converView;
	}
}
