/*
 * Shows a list of shops, one per row, each read from the "shopinfo" entry of the caller's HashMap
 * at that position. getView recycles row views through a ViewHolder, fills the photo, name, id,
 * distance, order count and star rating, and attaches a click listener that reports the row
 * position through MyListAdapter_MainListListener. Photos load through MyImageView.procImgLoader
 * with the binder, loader and cache given to the constructor, which this adapter only passes on.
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
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.WidgetFiveStarView;
import com.rennenex.sdk.utils.ImgCacheManage;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter_MainList extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<HashMap<String, Object>> mListItem;
	private CmdDataService.CmdDataBinder mCmdDataServiceBinder;
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	private MyListAdapter_MainListListener myListener;

	public MyListAdapter_MainList(Context _context, ArrayList<HashMap<String, Object>> _listItem,
								  CmdDataService.CmdDataBinder _mCmdDataServiceBinder,ImgCacheManage _mImgCacheManage,ImgLoader _mImgLoader){
		mContext = _context;
		mListItem = _listItem;
		mLayoutInflater = LayoutInflater.from(_context);
		mCmdDataServiceBinder = _mCmdDataServiceBinder;
		mImgCacheManage = _mImgCacheManage;
		mImgLoader = _mImgLoader;
	}

	public void setOnMyListAdapter_MainListListener(MyListAdapter_MainListListener _listener){
		myListener = _listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return mListItem==null ? 0 : mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed here; callers map the reported position back onto their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are inflated and looked up only for a new row; a recycled one gets its holder back
		// from the tag, so every field below is set again on each bind.
		if(converView == null){
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout._list_item_main_list, null);
			holder.iconHasServed = (ImageView)converView.findViewById(R.id.iconHasServed);
			holder.imgServiceRaderShopPhoto = (MyImageView)converView.findViewById(R.id.imgServiceRaderShopPhoto);
			holder.tvShopName = (TextView)converView.findViewById(R.id.tvShopName);
			holder.tvShopID = (TextView)converView.findViewById(R.id.tvShopID);
			holder.tvShopDistance = (TextView)converView.findViewById(R.id.tvShopDistance);
			holder.tvShopServiceNum = (TextView)converView.findViewById(R.id.tvShopServiceNum);
			holder.widgetFiveStarView = (WidgetFiveStarView)converView.findViewById(R.id.widgetFiveStarView);
			converView.setTag(holder);
		}else{
			holder = (ViewHolder)converView.getTag();
		}

		// A position past the end, or an entry with no shopinfo, leaves the row showing whatever
		// it last displayed.
		if(mListItem!=null && mListItem.size()>position){
			CmdRespMetadata_shopinfo shopinfo = (CmdRespMetadata_shopinfo) mListItem.get(position).get("shopinfo");
			if(shopinfo!=null){
				// The served icon is hidden for every shop that has data.
				holder.iconHasServed.setVisibility(View.GONE);
				// The placeholder is set first, also for a shop without a photo, so a recycled row
				// does not show the previous shop's photo.
				holder.imgServiceRaderShopPhoto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img_280_280));
				if(!TextUtils.isEmpty(shopinfo.photo)){
					holder.imgServiceRaderShopPhoto.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, shopinfo.photo, 1.0f);
				}
				holder.tvShopName.setText(shopinfo.rz_name);
				holder.tvShopID.setText(shopinfo.jobid);
				holder.tvShopDistance.setText(MyCommanFunc.changeDistanceFormat(shopinfo.juli));
				// String concatenation turns the count into text with its suffix; an int passed
				// alone to setText would be read as a string resource id.
				holder.tvShopServiceNum.setText(shopinfo.myservice_num+"单");

				holder.widgetFiveStarView.setMyRateStars(shopinfo.comment_stars);
			}
		}
		// Attached on every bind, even without shopinfo, replacing the listener from the view's
		// earlier position so a tap reports the row now shown.
		converView.setOnClickListener(new MyRowClickListener(position));

		return converView;
	}

	private static class ViewHolder{
		ImageView iconHasServed;
		MyImageView imgServiceRaderShopPhoto;
		TextView tvShopName;
		TextView tvShopID;
		TextView tvShopDistance;
		TextView tvShopServiceNum;
		WidgetFiveStarView widgetFiveStarView;
	}

	/**
	 * Non-static, so onClick reads the adapter's current myListener at tap time; a listener set
	 * after binding still gets taps.
	 */
	class MyRowClickListener implements View.OnClickListener{
		private int position;

		MyRowClickListener(int pos){
			position = pos;
		}

		@Override
		public void onClick(View view) {
			myListener.onRowClick(position);
		}
	}

	/**
	 * Receives the adapter position of a tapped shop row, which is also its index in the caller's
	 * list.
	 */
	public interface MyListAdapter_MainListListener{
		void onRowClick(int position);
	}
}
