/*
 * Fills a city picker list from maps holding CmdRespMetadata_cityinfo under "cityinfo". Positions
 * 0 and 2 are fixed group header rows whose cityname is used as the heading text; all other rows
 * show a city name. The row layout holds both text views, and getView makes one of them visible.
 */
package com.rennenex.ngj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_cityinfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter_SelectCity extends BaseAdapter {

	// 数据来源
	private ArrayList<HashMap<String, Object>> mListItem;

	// 布局装载器对象
	private LayoutInflater mLayoutInflater;

	// ListView各项组件集合类
	private static class ViewHolder {
		TextView tvGroupName;
		TextView tvCityName;
	}

	/*********************************/
	/* 构造函数 */
	/*********************************/
	public MyListAdapter_SelectCity(Context _context,
			ArrayList<HashMap<String, Object>> _listItem) {
		mLayoutInflater = LayoutInflater.from(_context);
		mListItem = _listItem;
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
		// Child views are looked up once per inflated row and reused through the holder tag.
		if (converView == null) {
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(
					R.layout._list_item_select_city, null);
			holder.tvGroupName = (TextView) converView
					.findViewById(R.id.tvGroupName);
			holder.tvCityName = (TextView) converView
					.findViewById(R.id.tvCityName);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		if (mListItem != null && mListItem.size() > position) {
			CmdRespMetadata_cityinfo cityinfo = (CmdRespMetadata_cityinfo) mListItem
					.get(position).get("cityinfo");
			//城市行
			if (cityinfo != null && !cityinfo.cityname.isEmpty()) {
				holder.tvGroupName.setVisibility(View.GONE);
				holder.tvCityName.setVisibility(View.VISIBLE);
				holder.tvCityName.setText(cityinfo.cityname);
			}
			//分组标题行
			if (position == 0 || position == 2) {
				holder.tvCityName.setVisibility(View.GONE);
				holder.tvGroupName.setVisibility(View.VISIBLE);
				holder.tvGroupName.setText(cityinfo.cityname);
			}
		}
		return converView;
	}
}
