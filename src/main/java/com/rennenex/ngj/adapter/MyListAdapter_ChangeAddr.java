/*
 * Backs an address-picking list where row 0 shows the device's current location from an
 * AMapLocation and every later row shows a saved address from a CmdRespMetadata_addrinfo. Each
 * row's data is the HashMap at the same index in the caller's list, read by key inside getView.
 * The adapter holds the caller's list itself, not a copy.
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
import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_addrinfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter_ChangeAddr extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<HashMap<String, Object>> mListItem;

	public MyListAdapter_ChangeAddr(Context _context, ArrayList<HashMap<String, Object>> _listItem){
		mLayoutInflater = LayoutInflater.from(_context);
		mListItem = _listItem;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list draws no rows.
		return mListItem==null ? 0 : mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed here; getView reads mListItem by position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled row gets its ViewHolder
		// back from the tag, so every visibility, icon and text below is set again on each bind.
		if(converView == null){
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout._list_item_user_addr, null);
			holder.topDivLineForTopRow = converView.findViewById(R.id.topDivLineForTopRow);
			holder.bottomEmptyViewForTopRow = converView.findViewById(R.id.bottomEmptyViewForTopRow);
			holder.listIcon = (ImageView)converView.findViewById(R.id.listIcon);
			holder.listAddrName = (TextView)converView.findViewById(R.id.listAddrName);
			holder.listAddrDiscript = (TextView)converView.findViewById(R.id.listAddrDiscript);
			converView.setTag(holder);
		}else{
			holder = (ViewHolder)converView.getTag();
		}

		// Only row 0 shows the top divider, the spacer and the location icon; other rows hide both
		// views, so a recycled first row drops them.
		if(position==0){
			holder.topDivLineForTopRow.setVisibility(View.VISIBLE);
			holder.bottomEmptyViewForTopRow.setVisibility(View.VISIBLE);
			holder.listIcon.setImageResource(R.drawable.icon_list_dqwz);

			// Guards against a position past the end of the list; the row then keeps whatever text
			// it last showed.
			if(mListItem!=null && mListItem.size()>position){
				AMapLocation getAMapLocation = (AMapLocation) mListItem.get(position).get("getAMapLocation");
				if(getAMapLocation!=null){
					holder.listAddrName.setText(getAMapLocation.getPoiName());

					// TextUtils.isEmpty is true for both null and "", so a location without a
					// street falls back to its road name.
					if(!TextUtils.isEmpty(getAMapLocation.getStreet())){
						holder.listAddrDiscript.setText(getAMapLocation.getStreet());
					}else{
						holder.listAddrDiscript.setText(getAMapLocation.getRoad());
					}
				}
			}
		}else{
			holder.topDivLineForTopRow.setVisibility(View.GONE);
			holder.bottomEmptyViewForTopRow.setVisibility(View.GONE);
			holder.listIcon.setImageResource(R.drawable.icon_list_cydz_1);

			if(mListItem!=null && mListItem.size()>position){
				// Saved-address rows take their title from note and their second line from addr.
				CmdRespMetadata_addrinfo addrinfo = (CmdRespMetadata_addrinfo) mListItem.get(position).get("addrinfo");
				if(addrinfo!=null){
					holder.listAddrName.setText(addrinfo.note);
					holder.listAddrDiscript.setText(addrinfo.addr);
				}
			}
		}

		return converView;
	}

	private static class ViewHolder{
		View topDivLineForTopRow;
		View bottomEmptyViewForTopRow;
		ImageView listIcon;
		TextView listAddrName;
		TextView listAddrDiscript;
	}
}
