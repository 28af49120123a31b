/*
 * Shows nearby shops in a list: each map in the caller's list carries a CmdRespMetadata_shopinfo
 * under "shopinfo". getView binds its photo, name, id, distance, service count, star rating and an
 * order button into a recycled row. A default picture is set first, then the photo is loaded
 * through MyImageView.procImgLoader with the service binder, image loader and cache passed to the
 * constructor. The button's look depends on shopstatus, and taps on the button or on the row are
 * reported to MyListAdapter_ServiceRaderListener with the row position only.
 */
package com.rennenex.ngj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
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

/**
 * 附近店铺列表适配器
 * 
 */
public class MyListAdapter_ServiceRader extends BaseAdapter {

	/** 上下文对象 */
	private Context mContext;
	/** 数据来源 */
	private ArrayList<HashMap<String, Object>> mListItem;
	/** 布局装载器对象 */
	private LayoutInflater mLayoutInflater;
	/** 图片缓存管理类 */
	private ImgCacheManage mImgCacheManage;
	/** 图片加载器 */
	private ImgLoader mImgLoader;
	/** 通讯服务对象 */
	private CmdDataService.CmdDataBinder mCmdDataServiceBinder;

	/*********************************/
	// 事件回调声明
	/*********************************/
	private MyListAdapter_ServiceRaderListener myListener;

	/**
	 * 设置事件回调对象
	 * 
	 * @param _listener
	 */
	public void setOnMyListAdapter_ServiceRaderListener(
			MyListAdapter_ServiceRaderListener _listener) {
		// Needs to be set before a row or button is tapped, since both click classes call it
		// directly.
		myListener = _listener;
	}

	/*********************************/
	// 内部类定义区
	/*********************************/

	// ListView各项组件集合类
	private static class ViewHolder {
		MyImageView imgServiceRaderShopPhoto; // 店铺图片
		TextView tvShopName; // 店铺名称
		TextView tvShopID; // 服务商ID
		TextView tvShopDistance; // 店铺与定位点距离
		TextView tvShopServiceNum; // 店铺已服务单数
		WidgetFiveStarView widgetFiveStarView; // 店铺评分星体
		RelativeLayout layButtonRight; // 按钮部分
		TextView tvButtonRight; // 按钮字体
	}

	/*********************************/
	/* 构造函数 */
	/*********************************/
	public MyListAdapter_ServiceRader(Context _context,
			ArrayList<HashMap<String, Object>> _listItem,
			CmdDataService.CmdDataBinder _mCmdDataServiceBinder,
			ImgCacheManage _mImgCacheManage, ImgLoader _mImgLoader) {
		// The binder, loader and cache are stored only to be passed through to procImgLoader for
		// each row.
		mContext = _context;
		mListItem = _listItem;
		mLayoutInflater = LayoutInflater.from(_context);
		mCmdDataServiceBinder = _mCmdDataServiceBinder;
		mImgCacheManage = _mImgCacheManage;
		mImgLoader = _mImgLoader;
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
			converView = mLayoutInflater.inflate(
					R.layout._list_item_service_rader_shop_info, null);
			holder.imgServiceRaderShopPhoto = (MyImageView) converView
					.findViewById(R.id.imgServiceRaderShopPhoto);
			holder.tvShopName = (TextView) converView
					.findViewById(R.id.tvShopName);
			holder.tvShopID = (TextView) converView.findViewById(R.id.tvShopID);
			holder.tvShopDistance = (TextView) converView
					.findViewById(R.id.tvShopDistance);
			holder.tvShopServiceNum = (TextView) converView
					.findViewById(R.id.tvShopServiceNum);
			holder.widgetFiveStarView = (WidgetFiveStarView) converView
					.findViewById(R.id.widgetFiveStarView);
			holder.layButtonRight = (RelativeLayout) converView
					.findViewById(R.id.layButtonRight);
			holder.tvButtonRight = (TextView) converView
					.findViewById(R.id.tvButtonRight);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}

		// Out-of-range positions, and maps without a shop, skip binding but still get a row click
		// handler below.
		if (mListItem != null && mListItem.size() > position) {
			CmdRespMetadata_shopinfo shopinfo = (CmdRespMetadata_shopinfo) mListItem
					.get(position).get("shopinfo");
			if (shopinfo != null) {
				// 图片加载
				// The default picture is set first, also for a shop without a photo, so a
				// recycled view does not keep the previous shop's photo.
				holder.imgServiceRaderShopPhoto
						.setImageDrawable(mContext.getResources()
								.getDrawable(
										R.drawable.default_img_280_280));
				// A null or empty photo keeps the default picture and starts no load.
				if (!TextUtils.isEmpty(shopinfo.photo)) {
					holder.imgServiceRaderShopPhoto.procImgLoader(
							mCmdDataServiceBinder, mImgLoader, mImgCacheManage,
							shopinfo.photo, 1.0);
				}
				holder.tvShopName.setText(shopinfo.rz_name);
				holder.tvShopID.setText(shopinfo.jobid);
				holder.tvShopDistance.setText(MyCommanFunc
						.changeDistanceFormat(shopinfo.juli));
				// The count gets the 单 suffix, so 12 is shown as "12单".
				holder.tvShopServiceNum.setText(shopinfo.myservice_num + "单");
				holder.widgetFiveStarView
						.setMyRateStars(shopinfo.comment_stars);

				// 设置按钮
				if (shopinfo.shopstatus == 1) {
					holder.layButtonRight.setBackground(mContext.getResources()
							.getDrawable(R.drawable.bg_orange_corner));
					holder.tvButtonRight.setText(mContext.getResources()
							.getString(R.string.confirm_order));
					holder.tvButtonRight.setTextAppearance(mContext,
							R.style.tvRaderListWhite);
				} else {
					holder.layButtonRight.setBackground(mContext.getResources()
							.getDrawable(R.drawable.bg_white_corner));
					holder.tvButtonRight.setText(mContext.getResources()
							.getString(R.string.wait_for_order));

					holder.tvButtonRight.setTextAppearance(mContext,
							R.style.tvRaderListLight);
				}
				// Rebound on each bind so the button reports the position the row currently shows.
				holder.layButtonRight
						.setOnClickListener(new MyRightBtnClickListener(
								position));
			}
		}
		// 行事件处理
		converView.setOnClickListener(new MyRowClickListener(position));
		return converView;
	}

	class MyRightBtnClickListener implements View.OnClickListener {

		private int position;

		MyRightBtnClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View view) {
			myListener.onRightBtnClick(position);
		}
	}

	// 点击选中行
	class MyRowClickListener implements View.OnClickListener {
		private int position;

		MyRowClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View view) {
			myListener.onRowClick(position);
		}
	}

	/*********************************/
	// 事件回调接口声明
	/*********************************/
	public interface MyListAdapter_ServiceRaderListener {
		/**
		 * Called with the adapter position of the tapped row.
		 */
		public void onRowClick(int position);

		/**
		 * Called whatever shopstatus the button showed, so the handler must check the shop's
		 * status itself to tell the two button states apart.
		 */
		public void onRightBtnClick(int position);
	}
}
