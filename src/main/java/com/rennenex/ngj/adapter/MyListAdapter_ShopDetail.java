/*
 * Fills a list whose rows all use one layout with three sections, and shows one section per row by
 * position: row 0 shows the shop's photo, name and jobid, row 1 shows distance, star rating and
 * service count, and each later row shows one comment. Each row's data is a map. Rows 0 and 1 read
 * a CmdRespMetadata_shopinfo stored under "shopinfo", and later rows read a
 * CmdRespMetadata_commentinfo stored under "commentinfo". Views are looked up once per inflated
 * row and kept in a ViewHolder set as the view's tag, so recycled rows skip the lookups. The
 * service binder, image cache and loader are used only to load the header photo.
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
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_commentinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.service.CmdDataService;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.WidgetFiveStarView;
import com.rennenex.sdk.utils.ImgCacheManage;

import java.util.ArrayList;
import java.util.HashMap;

public class MyListAdapter_ShopDetail extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is held by reference, not copied. getView reads it on every call, so
     * changes to it show once the adapter redraws.
     */
    private ArrayList<HashMap<String, Object>> mListItem;
    private ImgCacheManage mImgCacheManage;
    /**
     * Kept only to be passed, together with mImgCacheManage and mImgLoader, into
     * MyImageView.procImgLoader for the header photo.
     */
    private CmdDataService.CmdDataBinder mCmdDataServiceBinder;
    private ImgLoader mImgLoader;

    public MyListAdapter_ShopDetail(Context _context, ArrayList<HashMap<String, Object>> _listItem, CmdDataService.CmdDataBinder _mCmdDataServiceBinder, ImgCacheManage _mImgCacheManage, ImgLoader _mImgLoader) {
        mContext = _context;
        mListItem = _listItem;
        mLayoutInflater = LayoutInflater.from(_context);
        mCmdDataServiceBinder = _mCmdDataServiceBinder;
        mImgCacheManage = _mImgCacheManage;
        mImgLoader = _mImgLoader;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mListItem == null ? 0 : mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, because getView reads row data from mListItem itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder is stored as the tag
        // so that the else branch can reuse the views already looked up.
        if (converView == null) {
            holder = new ViewHolder();
            converView = mLayoutInflater.inflate(R.layout._list_item_shopdetail, null);
            holder.layShopTopInfo = (ViewGroup) converView.findViewById(R.id.layShopTopInfo);
            holder.imgShopDetailTopPhoto = (MyImageView) converView.findViewById(R.id.imgShopDetailTopPhoto);
            holder.tvShopDetailTopShopName = (TextView) converView.findViewById(R.id.tvShopDetailTopShopName);
            holder.tvShopDetailTopShopID = (TextView) converView.findViewById(R.id.tvShopDetailTopShopID);
            holder.layShopMidInfo = (ViewGroup) converView.findViewById(R.id.layShopMidInfo);
            holder.tvShopDetailMidDistance = (TextView) converView.findViewById(R.id.tvShopDetailMidDistance);
            holder.fiveStarDetailMid = (WidgetFiveStarView) converView.findViewById(R.id.fiveStarDetailMid);
            holder.tvShopDetailMidServiceTimes = (TextView) converView.findViewById(R.id.tvShopDetailMidServiceTimes);
            holder.layShopComment = (ViewGroup) converView.findViewById(R.id.layShopComment);
            holder.tvShopDetailCommentUserName = (TextView) converView.findViewById(R.id.tvShopDetailCommentUserName);
            holder.widgetFiveStarViewComment = (WidgetFiveStarView) converView.findViewById(R.id.widgetFiveStarViewComment);
            holder.tvShopDetailCommentContent = (TextView) converView.findViewById(R.id.tvShopDetailCommentContent);
            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        // A recycled view may come from any row, so each branch sets the visibility of all three
        // sections, not only the one it shows.
        if (position == 0) {
            holder.layShopTopInfo.setVisibility(View.VISIBLE);
            holder.layShopMidInfo.setVisibility(View.GONE);
            holder.layShopComment.setVisibility(View.GONE);

            // When the position is past the list end, binding is skipped and only the section
            // visibility is applied.
            if (mListItem != null && mListItem.size() > position) {
                // The cast throws ClassCastException if the map holds another type under
                // "shopinfo". A missing key gives null, which is skipped below.
                CmdRespMetadata_shopinfo shopinfo = (CmdRespMetadata_shopinfo) mListItem.get(position).get("shopinfo");

                // The default image is set first so a recycled row does not keep an earlier photo.
                // It stays when photo is empty or shopinfo is null.
                holder.imgShopDetailTopPhoto.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_img_280_280));
                if (shopinfo != null) {
                    if (!TextUtils.isEmpty(shopinfo.photo)) {
                        holder.imgShopDetailTopPhoto.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, shopinfo.photo, 1.0);
                    }

                    if (!TextUtils.isEmpty(shopinfo.rz_name)) {
                        holder.tvShopDetailTopShopName.setText(shopinfo.rz_name);
                    }

                    if (!TextUtils.isEmpty(shopinfo.jobid)) {
                        holder.tvShopDetailTopShopID.setText(shopinfo.jobid);
                    }
                }
            }
        } else if (position == 1) {
            holder.layShopTopInfo.setVisibility(View.GONE);
            holder.layShopMidInfo.setVisibility(View.VISIBLE);
            holder.layShopComment.setVisibility(View.GONE);

            if (mListItem != null && mListItem.size() > position) {
                // Row 1 reads the same "shopinfo" key as row 0, so the caller's map at index 1
                // must carry it too.
                CmdRespMetadata_shopinfo shopinfo = (CmdRespMetadata_shopinfo) mListItem.get(position).get("shopinfo");

                if (shopinfo != null) {
                    holder.tvShopDetailMidDistance.setText(MyCommanFunc.changeDistanceFormat(shopinfo.juli));
                    holder.fiveStarDetailMid.setMyRateStars(shopinfo.comment_stars);
                    holder.tvShopDetailMidServiceTimes.setText(String.valueOf(shopinfo.myservice_num));
                }
            }
        } else {
            // Every position from 2 upward is a comment row. For example, position 5 in a list of
            // 6 binds the map at index 5.
            holder.layShopTopInfo.setVisibility(View.GONE);
            holder.layShopMidInfo.setVisibility(View.GONE);
            holder.layShopComment.setVisibility(View.VISIBLE);

            if (mListItem != null && mListItem.size() > position) {
                CmdRespMetadata_commentinfo commentinfo = (CmdRespMetadata_commentinfo) mListItem.get(position).get("commentinfo");

                if (commentinfo != null) {
                    // The name is cleared before the conditional set so a recycled row does not
                    // keep an earlier comment's name when nickname is empty. Content below is
                    // handled the same way.
                    holder.tvShopDetailCommentUserName.setText("");
                    if (!TextUtils.isEmpty(commentinfo.nickname)) {
                        holder.tvShopDetailCommentUserName.setText(commentinfo.nickname);
                    }

                    holder.widgetFiveStarViewComment.setMyRateStars(commentinfo.comment_stars);

                    holder.tvShopDetailCommentContent.setText("");
                    if (!TextUtils.isEmpty(commentinfo.content)) {
                        holder.tvShopDetailCommentContent.setText(commentinfo.content);
                    }
                }
            }
        }


        return converView;
    }

    /**
     * Holds the views of all three sections of one inflated row. They are found once in getView
     * and reused while the view is recycled.
     */
    private static class ViewHolder {
        private ViewGroup layShopTopInfo;
        private MyImageView imgShopDetailTopPhoto;
        private TextView tvShopDetailTopShopName, tvShopDetailTopShopID;

        private ViewGroup layShopMidInfo;
        private TextView tvShopDetailMidDistance;
        private WidgetFiveStarView fiveStarDetailMid;
        private TextView tvShopDetailMidServiceTimes;

        private ViewGroup layShopComment;
        private TextView tvShopDetailCommentUserName;
        private WidgetFiveStarView widgetFiveStarViewComment;
        private TextView tvShopDetailCommentContent;
    }
}
