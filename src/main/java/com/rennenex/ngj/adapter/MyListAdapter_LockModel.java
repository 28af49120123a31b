/*
 * Lays out a brand's models two per row, with an extra header row showing the brand itself when
 * its tjflag is 1. getCount turns the number of entries in mListItem into a row count, getView
 * maps each row to two indexes into that list, and initMySigleModel fills one cell from the
 * "modelinfo" entry at an index or hides the cell when the index is past the end. The brandinfo
 * given to the constructor decides both the header and the index offset, and cell taps report the
 * mListItem index through MyListAdapter_LockModelListener.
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
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_brandinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_modelinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.sdk.utils.ImgCacheManage;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter_LockModel extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private CmdRespMetadata_brandinfo brandinfo;
	private ArrayList<HashMap<String, Object>> mListItem;
	private CmdDataService.CmdDataBinder mCmdDataServiceBinder;
	private ImgCacheManage mImgCacheManage;
	private ImgLoader mImgLoader;

	private MyListAdapter_LockModelListener myListener;

	public MyListAdapter_LockModel(Context _context, CmdRespMetadata_brandinfo _brandinfo, ArrayList<HashMap<String, Object>> _listItem,
								   CmdDataService.CmdDataBinder _mCmdDataServiceBinder,ImgCacheManage _mImgCacheManage,ImgLoader _mImgLoader){
		mContext = _context;
		brandinfo = _brandinfo;
		mListItem = _listItem;
		mLayoutInflater = LayoutInflater.from(_context);
		mCmdDataServiceBinder = _mCmdDataServiceBinder;
		mImgCacheManage = _mImgCacheManage;
		mImgLoader = _mImgLoader;
	}

	public void setOnMyListAdapter_LockModelListener(MyListAdapter_LockModelListener _listener){
		myListener = _listener;
	}

	// Two models per row; a recommended brand takes one extra header row.
	@Override
	public int getCount() {
		int getSize = 0;
		if(mListItem!=null){
			getSize = mListItem.size();
			if(brandinfo!=null){
				if(brandinfo.tjflag==1){
					// With a header, element 0 of mListItem is not drawn as a model, so it is
					// dropped before pairing: 5 entries leave 4 models, 2 rows, plus the header, 3
					// rows.
					getSize = getSize - 1;
					if(getSize%2==0){
						getSize = getSize/2;
					}else {
						getSize = getSize/2 + 1;
					}
					getSize = getSize + 1;
				}else{
					// Without a header every entry is a model and odd counts round up: 5 entries
					// give 3 rows, 4 give 2.
					if(getSize%2==0){
						getSize = getSize/2;
					}else {
						getSize = getSize/2 + 1;
					}
				}
			}else{
				if(getSize%2==0){
					getSize = getSize/2;
				}else {
					getSize = getSize/2 + 1;
				}
			}
		}
		return getSize;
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
		if(converView == null){
			holder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout._list_item_lock_model, null);
			holder.layLockModelTop = (ViewGroup)converView.findViewById(R.id.layLockModelTop);
			holder.imgModelBg = (MyImageView)converView.findViewById(R.id.imgModelBg);
			holder.imgBrandLogo = (MyImageView)converView.findViewById(R.id.imgBrandLogo);
			holder.tvBrandName = (TextView)converView.findViewById(R.id.tvBrandName);
			holder.layLockModelNormal = (ViewGroup)converView.findViewById(R.id.layLockModelNormal);
			holder.layRowLeft = (ViewGroup)converView.findViewById(R.id.layRowLeft);
			holder.imgModelPicLeft = (MyImageView)converView.findViewById(R.id.imgModelPicLeft);
			holder.tvModelNameLeft = (TextView)converView.findViewById(R.id.tvModelNameLeft);
			holder.layRowRight = (ViewGroup)converView.findViewById(R.id.layRowRight);
			// The right cell starts invisible; each bind of a model row sets its visibility again
			// through initMySigleModel.
			holder.layRowRight.setVisibility(View.INVISIBLE);
			holder.imgModelPicRight = (MyImageView)converView.findViewById(R.id.imgModelPicRight);
			holder.tvModelNameRight = (TextView)converView.findViewById(R.id.tvModelNameRight);
			converView.setTag(holder);
		}else{
			holder = (ViewHolder)converView.getTag();
		}

		// Header mode draws row 0 from brandinfo itself, not from mListItem.
		if(brandinfo!=null && brandinfo.tjflag==1){
			if(position==0){
				holder.layLockModelTop.setVisibility(View.VISIBLE);
				holder.layLockModelNormal.setVisibility(View.GONE);
				holder.imgModelBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img_720_360));
				if(!TextUtils.isEmpty(brandinfo.brandimg_b)){
					// The large brand image is passed with a factor of 2.0f, while the logo and
					// model pictures use 1.0f.
					holder.imgModelBg.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, brandinfo.brandimg_b, 2.0f);
				}
				holder.imgBrandLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img_280_280));
				if(!TextUtils.isEmpty(brandinfo.brandimg_s)){
					holder.imgBrandLogo.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, brandinfo.brandimg_s, 1.0f);
				}
				holder.tvBrandName.setText(brandinfo.brandname);
			}else{
				// Row 0 is the brand header, so model indices shift by one
				holder.layLockModelTop.setVisibility(View.GONE);
				holder.layLockModelNormal.setVisibility(View.VISIBLE);
				// Row 1 takes indexes 1 and 2 and row 2 takes 3 and 4, matching the count that
				// left out element 0.
				initMySigleModel(holder.layRowLeft, holder.imgModelPicLeft, holder.tvModelNameLeft,position*2-1);
				initMySigleModel(holder.layRowRight, holder.imgModelPicRight, holder.tvModelNameRight,position*2);
			}
		}else{
			holder.layLockModelTop.setVisibility(View.GONE);
			holder.layLockModelNormal.setVisibility(View.VISIBLE);
			// Row r takes indexes 2r and 2r+1, so row 2 shows 4 and 5; with an odd count the last
			// row's right index is past the end and that cell is hidden.
			initMySigleModel(holder.layRowLeft, holder.imgModelPicLeft, holder.tvModelNameLeft,position*2);
			initMySigleModel(holder.layRowRight, holder.imgModelPicRight, holder.tvModelNameRight,position*2+1);
		}

		return converView;
	}

	/**
	 * An index at or past the end makes the cell INVISIBLE, which keeps its space in the row; an
	 * index in range whose entry has no modelinfo leaves the cell as it was.
	 */
	private void initMySigleModel(ViewGroup _lay,MyImageView _img,TextView _tv,int _index){
		if(mListItem!=null && mListItem.size()>_index){
			CmdRespMetadata_modelinfo modelinfo = (CmdRespMetadata_modelinfo) mListItem.get(_index).get("modelinfo");
			if(modelinfo!=null){
				// The placeholder goes in first so a recycled cell does not keep another model's
				// picture; a model without modelimg_s keeps it.
				_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img_280_280));
				if(!TextUtils.isEmpty(modelinfo.modelimg_s)){
					_img.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, modelinfo.modelimg_s, 1.0f);
				}
				_tv.setText(modelinfo.modelname);
				if(brandinfo!=null && brandinfo.tjflag==1){
					// The tap reports _index, the position in mListItem, not the adapter row.
					_lay.setOnClickListener(new MyModelCilckListener(_index));
				}else{
					_lay.setOnClickListener(new MyModelCilckListener(_index));
				}
				// Shown again because a recycled cell may have been hidden by an earlier bind.
				_lay.setVisibility(View.VISIBLE);
			}
		}else{
			_lay.setVisibility(View.INVISIBLE);
		}
	}

	private static class ViewHolder{
		ViewGroup layLockModelTop;
		MyImageView imgModelBg;
		MyImageView imgBrandLogo;
		TextView tvBrandName;

		ViewGroup layLockModelNormal;
		ViewGroup layRowLeft;
		MyImageView imgModelPicLeft;
		TextView tvModelNameLeft;
		ViewGroup layRowRight;
		MyImageView imgModelPicRight;
		TextView tvModelNameRight;
	}

	/**
	 * Non-static, so onClick reads the adapter's current myListener when the cell is tapped.
	 */
	class MyModelCilckListener implements View.OnClickListener{
		private int position;

		MyModelCilckListener(int pos){
			position = pos;
		}

		@Override
		public void onClick(View view) {
			myListener.onSingleModelinfoClick(position);
		}
	}

	class MyModelinfoRowClickListener implements View.OnClickListener{
		private int position;

		MyModelinfoRowClickListener(int pos){
			position = pos;
		}

		@Override
		public void onClick(View view) {
			myListener.onSingleModelinfoClick(position);
		}
	}

	/**
	 * Receives the mListItem index of a tapped model cell.
	 */
	public interface MyListAdapter_LockModelListener{
		void onSingleModelinfoClick(int position);
	}
}
