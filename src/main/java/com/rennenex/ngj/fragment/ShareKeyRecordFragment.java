/*
 * Lists share records, each with a key id and a log id, for a ManagerFamilyKeyActivity host that
 * owns paging and loading; pages arrive in showRecords. initList shows the loader state and asks
 * the host for the first page unless the host is finishing. Pages of 20 or more enable pull-up and
 * advance the host's page index, and page 0 replaces the existing rows. finishRefresh ends a
 * refresh based on the current row count. Rows open a detail screen for a result, and result code
 * 100 triggers a refresh.
 */
package com.rennenex.ngj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.rennenex.ngj.R;
import com.rennenex.ngj.activity.ManagerFamilyKeyActivity;
import com.rennenex.ngj.activity.ShareKeyDetailAcitivity;
import com.rennenex.ngj.adapter.KeyShareLogAdapter;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_keyshareloginfo;
import com.rennenex.ngj.ui.ListPageLoader;
import com.rennenex.ngj.ui.ZListView.widget.ZListView;
import com.rennenex.ngj.ui.ZListView.widget.ZListViewListener;
import com.rennenex.sdk.utils.Logger;

import java.util.ArrayList;

public class ShareKeyRecordFragment extends Fragment implements AdapterView.OnItemClickListener, ZListViewListener{
    private View rootView;
    //在fragment_shareKeyRecord.xml中定义
    private RelativeLayout layParent;
    /**
     * Created in initList over layParent and the list; showState and hideState switch its status
     * display.
     */
    ListPageLoader loader;
    private ZListView listView;
    private KeyShareLogAdapter adapter;
    // 记录点集合
    private ArrayList<CmdRespMetadata_keyshareloginfo> records;
    /**
     * Cast from i() in initList and used without a null check; onRefresh, onActivityResult and
     * onLoadMore cast i() again for the call itself.
     */
    ManagerFamilyKeyActivity activity;

    /**
     * Rebuilt on each onCreateView: a new records list and adapter, then, unless the host is
     * finishing, the loading state and a first-page request.
     */
    private void initList() {
        layParent = (RelativeLayout)rootView.findViewById(R.id.layParent);
        listView = (ZListView) rootView.findViewById(R.id.mZlistView);
        records = new ArrayList<CmdRespMetadata_keyshareloginfo>();
        //分享钥匙记录
        adapter = new KeyShareLogAdapter(i(), records);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

        activity = (ManagerFamilyKeyActivity)i();
        layParent = (RelativeLayout)rootView.findViewById(R.id.layParent);
        loader = new FamilyKeyRecordLoader(this, i(), layParent, listView);
        if ( !activity.isFinishing() ) {
            if (loader != null) {
                loader.showState(1,3,1,true);
            }

            activity.loadShareRecords();
        }
    }

    public static ShareKeyRecordFragment newInstance(Bundle bundle) {
        ShareKeyRecordFragment fragment = new ShareKeyRecordFragment();
        fragment.g(bundle);
        return fragment;
    }

    /**
     * Shows the loader state and ends any pull gesture without requesting data.
     */
    public void refreshList() {
        loader.showState(1, 6, 1, true);
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Decides by the current row count, not by the last page: any rows hide the state, zero rows
     * show it, and both paths stop the pull indicators.
     */
    public void finishRefresh() {
        if( records.size() > 0) {
            if (loader != null) {
                loader.hideState();
            }
        }else {
            if (loader != null) {
                loader.showState(1, 7,0,true);
            }
        }

        listView.stopRefresh();
        listView.stopLoadMore();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is inflated once and reused; the lines below detach it from an earlier parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sharekeyrecord, container,
                    false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview
        // 已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {

            parent.removeView(rootView);
        }

        // Runs on each view creation, so the list reloads even when the view is reused.
        initList();//初始记录列表
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh is handed to the host; its data returns through showRecords.
        if ( !activity.isFinishing() ) {
            ((ManagerFamilyKeyActivity)i()).refreshShareRecords();
        }
    }
    // 从keyDetailActivity中传回后，响应。
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8193 matches onItemClick's request code; result code 100 from the detail screen asks the
        // host to refresh.
        if(requestCode == 8193&& resultCode == 100){
            if ( !activity.isFinishing() ) {
                ((ManagerFamilyKeyActivity)i()).refreshShareRecords();
            }

        }
    }

    /**
     * A null page only stops the pull indicators. A non-empty page is added while the host is not
     * finishing, and old rows are cleared first when the page index is 0. For example, 20 rows
     * enable pull-up and call nextSharePage, while 7 rows disable it.
     */
    public void showRecords(ArrayList<CmdRespMetadata_keyshareloginfo> recordsTemp){
        // 重置loadView
        listView.stopRefresh();
        listView.stopLoadMore();

        if(recordsTemp != null && recordsTemp.size() > 0 && !activity.isFinishing()){
            if (loader != null) {
                loader.hideState();
            }
            if (records != null && records.size() > 0 && activity.getSharePageIndex()==0) {
                records.clear();
            }
            // 将返回的结果放进adapter
            for (CmdRespMetadata_keyshareloginfo cmdRespMetadata_keyshareloginfo : recordsTemp) {
                records.add(cmdRespMetadata_keyshareloginfo);
            }
            // 判断是否需要设置是否可上拉加载
            if (recordsTemp.size() >= 20) {
                // A full page advances the host's index so that onLoadMore fetches the following
                // page.
                listView.setPullLoadEnable(true);
                activity.nextSharePage();
            }else {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }else if(recordsTemp != null && recordsTemp.size() <= 0){
        	// 第一页无数据时显示空状态页面
            if (activity.getSharePageIndex() == 0) {
                // An empty later page keeps the existing rows and only disables pull-up.
                loader.showState(1,5,1,true);
            }
            listView.setPullLoadEnable(false);
            Logger.e("无数据状态页面", "true");
        }
    }
    // 上拉加载
    @Override
    public void onLoadMore() {
        // The host loads the page whose index showRecords last advanced.
        if ( !activity.isFinishing() ) {
            ((ManagerFamilyKeyActivity)i()).loadMoreShareRecords();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // 跳过列表头，进入详情
        if ( position > 0) {
            Intent intent = new Intent(i(), ShareKeyDetailAcitivity.class);
            // position - 1 skips the header row at position 0; no flag extra is added here.
            intent.putExtra("keyid", records.get(position-1).keyid);
            intent.putExtra("logid", records.get(position-1).logid);
            startActivityForResult(intent, 8193);
        }

    }
}
