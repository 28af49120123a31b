/*
 * Shows a paged list of message items and keeps the list, its pull gestures and a ListPageLoader
 * state view in step with one PagedCommand. initCommand must build the request before onInitView
 * runs, because onInitView sets up the nav bar and list and then calls refreshPage, which sends
 * page 1 through the command manager. Replies arrive at onCmdResponse, and handleResponse claims
 * only those that match this request. A good reply's dataList goes to showMessages, which appends
 * the rows, decides whether pull-to-load stays on and advances the page. A failed reply, or
 * onRequestFailed, ends in showLoadError or refreshEmptyState instead.
 */
package com.rennenex.ngj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MessageAdapter;
import com.rennenex.ngj.activity.BaseFragment;
import com.rennenex.ngj.activity.BaseFragmentActivity;
import com.rennenex.ngj.cmd.CmdErrorHandler;
import com.rennenex.ngj.cmd.PagedCommand;
import com.rennenex.ngj.cmd.resp.CmdResponse;
import com.rennenex.ngj.cmd.resp.ListResponse;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_zxcontentinfo;
import com.rennenex.ngj.ui.ListPageLoader;
import com.rennenex.ngj.ui.ZListView.widget.ZListView;
import com.rennenex.sdk.network.request.RequestCallback;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageFragment extends BaseFragment {

    /**
     * Static, so every instance shares it, and each newInstance call overwrites it with the newest
     * bundle.
     */
    private static Bundle args;
    private View rootView;
    private PagedCommand request;
    private TextView titleText;
    private RelativeLayout navLeftButton;
    private RelativeLayout navRightButton;

    private ZListView listView;
    private MessageAdapter adapter;
    /**
     * The adapter is built over this same list, so it is changed in place and then
     * notifyDataSetChanged is called; replacing the list object would leave the adapter showing
     * the old one.
     */
    ArrayList<CmdRespMetadata_zxcontentinfo> messages;
    private LinearLayout parentLayout;
    /**
     * Set only in initListView, which is why the state methods check it for null before use.
     */
    ListPageLoader stateHelper;

    private void initNavBar() {
        titleText = (TextView) rootView.findViewById(R.id.navTitle);
        titleText.setText(R.string.main_message);
        navLeftButton = (RelativeLayout) rootView.findViewById(R.id.navBtnLeft);
        navLeftButton.setVisibility(View.GONE);

        navRightButton = (RelativeLayout) rootView.findViewById(R.id.navBtnRight);
        navRightButton.setVisibility(View.GONE);

    }

    /**
     * Pull-to-load starts off and is switched on only by showMessages once enough rows exist. The
     * state helper needs both the parent layout and the list, so it is built after both are found.
     */
    private void initListView(){
        listView = (ZListView) rootView.findViewById(R.id.mZlistView);

        Logger.e(this.getClass().getSimpleName(), "isNull>>>>>>" +
                (listView == null));
        messages = new ArrayList<CmdRespMetadata_zxcontentinfo>();
        adapter = new MessageAdapter(getContext(), messages);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setXListViewListener(new MessageRefreshListener(this));
        listView.setOnItemClickListener(new MessageItemClickListener(this));

        parentLayout = (LinearLayout) rootView.findViewById(R.id.layParent);
        stateHelper = new MessageStateHelper(this,
                getActivity(), parentLayout, listView);

    }

    /**
     * Returns true only when the callback belongs to this fragment's request, so onCmdResponse can
     * hand any other reply to the base class. For a non-zero resultCode, the error view and
     * CmdErrorHandler run only when showErrorHints is false, the code is not -3 and the network is
     * up; otherwise the reply is claimed with no visible change.
     */
    private boolean handleResponse(RequestCallback callback,
                                   CmdResponse resp, JSONObject lastFailedCmdJson,boolean showErrorHints) {
        boolean ret = false;
        if (request.matches(callback)) {
            ret = true;

            getCmdManager().parseResponse(this.request, resp, lastFailedCmdJson);
            if (((ListResponse)request.getResponse()).resultCode == 0) {
                showMessages(((ListResponse) request.getResponse()).dataList);
            } else {
                if(!showErrorHints && ((ListResponse)request.getResponse()).resultCode != -3){
                    if(CommonUtils.isNetworkAvailable(getActivity())){
                        showLoadError();
                        CmdErrorHandler.handleError(getActivity(), request);
                    }
                }
            }
        }
        return ret;
    }

    public static MessageFragment newInstance(Bundle args) {
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        // Writes the static field, so a later call replaces the bundle seen by earlier instances.
        MessageFragment.args = args;
        return fragment;
    }

    public void showLoadError(){
        listView.stopRefresh();
        listView.stopLoadMore();
        if(stateHelper != null){
            stateHelper.showState(1, 6, 0, true);
        }
    }

    /**
     * Called from onRequestFailed; both pull indicators are stopped before a state is picked so
     * that neither keeps spinning.
     */
    public void refreshEmptyState(){
        listView.stopRefresh();
        listView.stopLoadMore();

        if(stateHelper != null){
            // Content is shown when a page has already been loaded or the list has rows. Otherwise
            // it falls through to the other state.
            if(request.getPageNo() > 0 || listView.getCount() > 0 ){
                stateHelper.showContent();
            }else{
                stateHelper.showState(1, 7, 0, true);
            }
        }
    }

    /**
     * Shows the loading state, resets the request to page 1 for the current user and sends it. The
     * parent request id comes from the hosting activity, which must be a BaseFragmentActivity or
     * the cast throws.
     */
    public void refreshPage(){
        if(stateHelper != null){
            stateHelper.showState(1, 3, 0, true);
        }

        long parentReqid = CommonUtils.getParentReqId(null, (BaseFragmentActivity) getActivity());
        request.setPageParams(1, getCmdManager().getUserInfo().userId);
        getCmdManager().sendCmd(this.request, true, -1, parentReqid, true, false);
    }

    /**
     * Resets the same page parameters as refreshPage but passes false as the second sendCmd
     * argument and leaves the state view alone.
     */
    public void loadMore(){
        long parentReqid = CommonUtils.getParentReqId(null, (BaseFragmentActivity) getActivity());
        request.setPageParams(1, getCmdManager().getUserInfo().userId);
        getCmdManager().sendCmd(this.request, false, -1, parentReqid,true, false);
    }

    /**
     * Sends the request as it stands, using the page number that showMessages already advanced.
     * With no more pages it only shows a toast naming pageNo + 1, so page 3 is named when pageNo
     * is 2.
     */
    public void loadNextPage() {
        if(getCmdManager() != null){
            if (request.hasMorePages()) {
                long parentReqid = CommonUtils.getParentReqId(null, (BaseFragmentActivity) getActivity());
                getCmdManager().sendCmd(this.request, true, -1, parentReqid, true, true);
            } else {
                Toast.makeText(getActivity(), "暂时不能获取 " + (request.getPageNo() + 1) + "页数据", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is freshly inflated with attachToRoot false. The parent check only matters if a
        // parent was somehow attached.
        rootView = inflater.inflate(R.layout.activity_feedbaklist, container, false);
        ViewGroup vp = (ViewGroup) rootView.getParent();
        if (vp != null) {
            Logger.e(this.getClass().getSimpleName(), "parent is Not Null!!!");
            vp.removeView(rootView);
        }

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * 显示分页数据
     */
    public void showMessages(ArrayList<CmdRespMetadata_zxcontentinfo> messageList) {
        listView.stopRefresh();
        listView.stopLoadMore();

        if (messageList != null && messageList.size() > 0) {
            stateHelper.showContent();

            if (request.getPageNo() == 0) {
                if (messages != null && messages.size() > 0) {
                    messages.clear();
                }
            }
            for (CmdRespMetadata_zxcontentinfo tmp : messageList) {
                messages.add(tmp);
            }
            if (messages.size() >= 20) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
            request.nextPage();
        } else {
            // An empty reply switches to the empty state only on the first page; on later pages
            // the existing rows stay visible and only pull-to-load is turned off.
            if (request.getPageNo() == 0) {
                if (stateHelper != null) {
                    stateHelper.showState(1, 5, 0, true);
                }
            }
            adapter.notifyDataSetChanged();
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public boolean onCmdResponse(RequestCallback callback, CmdResponse resp, JSONObject lastFailedCmdJson,boolean showErrorHints) {
        // The || short-circuits, so the base class sees the reply only when handleResponse did not
        // claim it.
        return handleResponse(callback, resp, lastFailedCmdJson,showErrorHints)||super.onCmdResponse(callback, resp, lastFailedCmdJson,showErrorHints);
    }

    @Override
    public void onInitView() {
        initNavBar();
        initListView();
        // refreshPage uses listView and stateHelper, so it has to come after initListView.
        refreshPage();
        super.onInitView();
    }

    @Override
    public void onRequestFailed() {
        refreshEmptyState();
    }

    @Override
    public void initCommand() {
        super.initCommand();

        // A new command object replaces any earlier one. Its response holder is set here so
        // handleResponse can cast getResponse() to ListResponse.
        this.request = new PagedCommand();
        this.request.setReqType(65537, 131071);
        this.request.setResponse(new ListResponse());
    }

}
