/*
 * Feeds a brand list whose row 0 is an advert gallery and whose later rows each show one brand in
 * one of two layouts. The caller's list holds one HashMap per row, under the key "adlist" for row
 * 0 and "brandinfo" for the rest. Logos load through MyImageView.procImgLoader using the binder,
 * loader and cache given to the constructor. Both tap paths, gallery and brand row, call
 * myListener directly, so it is set through setOnMyListAdapter_LockBrandListener before rows can
 * be tapped.
 */
package com.rennenex.ngj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_adinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_brandinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.ngj.ui.MyAdGallery;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.utils.ImgCacheManage;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter_LockBrand extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ArrayList<HashMap<String, Object>> mListItem;
	private CmdDataService.CmdDataBinder mCmdDataServiceBinder;
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;
	/**
	 * Receives ad and brand taps; read at tap time, not at bind time.
	 */
	private MyListAdapter_LockBrandListener myListener;

	public MyListAdapter_LockBrand(Context _context, ArrayList<HashMap<String, Object>> _listItem,
								   CmdDataService.CmdDataBinder _mCmdDataServiceBinder,ImgCacheManage _mImgCacheManage,ImgLoader _mImgLoader){
		mContext = _context;
		mListItem = _listItem;
		mLayoutInflater = LayoutInflater.from(_context);
		mCmdDataServiceBinder = _mCmdDataServiceBinder;
		mImgCacheManage = _mImgCacheManage;
		mImgLoader = _mImgLoader;
	}

	public void setOnMyListAdapter_LockBrandListener(MyListAdapter_LockBrandListener _listener){
		myListener = _listener;
	}

	@Override
	public int getCount() {
		return mListItem==null ? 0 : mListItem.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and view lookups run once per new row view; recycled views bring their
		// ViewHolder back through the tag, so every layout's visibility is set again below.
		if(converView == null){
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout._list_item_lock_brand, null);
			holder.myAdGallery = (MyAdGallery)converView.findViewById(R.id.myAdGallery);
			holder.layLockBrandTop = (ViewGroup)converView.findViewById(R.id.layLockBrandTop);
			holder.imgLockBrandTopLogo = (MyImageView)converView.findViewById(R.id.imgLockBrandTopLogo);
			holder.tvLockBrandTopName = (TextView)converView.findViewById(R.id.tvLockBrandTopName);
			holder.tvLockBrandTopNumber = (TextView)converView.findViewById(R.id.tvLockBrandTopNumber);
			holder.layLockBrandNormal = (ViewGroup)converView.findViewById(R.id.layLockBrandNormal);
			holder.imgLockBrandNormalLogo = (MyImageView)converView.findViewById(R.id.imgLockBrandNormalLogo);
			holder.tvLockBrandNormalName = (TextView)converView.findViewById(R.id.tvLockBrandNormalName);
			holder.tvLockBrandNormalNumber = (TextView)converView.findViewById(R.id.tvLockBrandNormalNumber);
			converView.setTag(holder);
		}else{
			holder = (ViewHolder)converView.getTag();
		}

		// The ad row shows only the gallery and hides both brand layouts, so a recycled brand view
		// loses them.
		if(position==0){//广告
			holder.myAdGallery.setVisibility(View.VISIBLE);
			holder.layLockBrandTop.setVisibility(View.GONE);
			holder.layLockBrandNormal.setVisibility(View.GONE);

            if(mListItem!=null && mListItem.size()>position){
                ArrayList<CmdRespMetadata_adinfo> adlist = (ArrayList<CmdRespMetadata_adinfo>) mListItem.get(position).get("adlist");
				// A missing or empty ad list leaves the gallery as it was; otherwise the gallery
				// is rebuilt and its listener replaced on each bind of row 0.
				if(adlist!=null && adlist.size()>0){
					holder.myAdGallery.initMyAdGallery(adlist, mCmdDataServiceBinder, mImgCacheManage, mImgLoader);
					holder.myAdGallery.setOnMyAdGalleryListener(new MyAdGallery.MyAdGalleryListener() {
						@Override
						public void onMyGalleryPicClicked(int position) {
							myListener.onMyAdRowClick(position);
						}
					});
				}
            }
		}else{//品牌

			// Both brand layouts start hidden, so a row whose entry has no brandinfo stays blank.
			holder.myAdGallery.setVisibility(View.GONE);
			holder.layLockBrandTop.setVisibility(View.GONE);
			holder.layLockBrandNormal.setVisibility(View.GONE);

            if(mListItem!=null && mListItem.size()>position){
                CmdRespMetadata_brandinfo brandinfo = (CmdRespMetadata_brandinfo) mListItem.get(position).get("brandinfo");
				if(brandinfo!=null){
					// tjflag 1 uses the top layout with the default_img_140_60 placeholder; any
					// other value uses the normal layout with default_img_100_40.
					if(brandinfo.tjflag==1){//首选品牌
						holder.layLockBrandTop.setVisibility(View.VISIBLE);
						holder.layLockBrandNormal.setVisibility(View.GONE);
						// The placeholder is set before procImgLoader is called, so a recycled row
						// does not keep the previous brand's logo, and a brand without brandimg_s
						// keeps the placeholder.
						holder.imgLockBrandTopLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img_140_60));
						if(!TextUtils.isEmpty(brandinfo.brandimg_s)){
							holder.imgLockBrandTopLogo.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, brandinfo.brandimg_s, 1.0f);
						}
						// Cleared first so a brand with no name does not show a recycled row's old
						// text.
						holder.tvLockBrandTopName.setText("");
						if(!TextUtils.isEmpty(brandinfo.brandname)){
							holder.tvLockBrandTopName.setText(brandinfo.brandname);
						}
						// String.valueOf turns the count into text; an int passed straight to
						// setText would be read as a string resource id.
						holder.tvLockBrandTopNumber.setText(String.valueOf(brandinfo.modelnum));
					}else{
						holder.layLockBrandTop.setVisibility(View.GONE);
						holder.layLockBrandNormal.setVisibility(View.VISIBLE);
						holder.imgLockBrandNormalLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img_100_40));
						if(!TextUtils.isEmpty(brandinfo.brandimg_s)){
							holder.imgLockBrandNormalLogo.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, brandinfo.brandimg_s, 1.0f);
						}
						holder.tvLockBrandNormalName.setText("");
						if(!TextUtils.isEmpty(brandinfo.brandname)){
							holder.tvLockBrandNormalName.setText(brandinfo.brandname);
						}
						holder.tvLockBrandNormalNumber.setText(String.valueOf(brandinfo.modelnum));
					}

					// The listener carries the adapter position, which is also the brand's index
					// in mListItem because row 0 holds the ads.
					converView.setOnClickListener(new MyBrandinfoRowClickListener(position));
				}
            }

		}

		return converView;
	}

	private static class ViewHolder{
		MyAdGallery myAdGallery;

		ViewGroup layLockBrandTop;
		MyImageView imgLockBrandTopLogo;
		TextView tvLockBrandTopName;
		TextView tvLockBrandTopNumber;

		ViewGroup layLockBrandNormal;
		MyImageView imgLockBrandNormalLogo;
		TextView tvLockBrandNormalName;
		TextView tvLockBrandNormalNumber;
	}

	/**
	 * Non-static, so onClick reads the adapter's current myListener when the row is tapped.
	 */
	class MyBrandinfoRowClickListener implements View.OnClickListener{
		private int position;

		MyBrandinfoRowClickListener(int pos){
			position = pos;
		}

		@Override
		public void onClick(View view) {
			myListener.onMyBrandinfoRowClick(position);
		}
	}

	/**
	 * Ad taps report the index in adlist; brand taps report the row position.
	 */
	public interface MyListAdapter_LockBrandListener{
		void onMyAdRowClick(int position);
		void onMyBrandinfoRowClick(int position);
	}
}
