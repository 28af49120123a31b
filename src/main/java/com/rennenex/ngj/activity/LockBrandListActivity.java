/*
 * Shows a searchable list of lock brands, with a row of ads pinned at index 0, and passes the
 * user's final model choice back to the caller. Once the data service connects, createCmdList
 * builds the two request commands and the handler, LoadData reads the city id and wires up the
 * views, and the ad request goes out first. Replies come back through LockBrandListActivityHandler
 * to OnMessageHandler. A successful ad reply fills row 0 and then starts the brand request, and a
 * brand reply replaces every row after row 0. Choosing a brand opens the model list, and a model
 * returned from there is handed back with result code 1.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.MyListAdapter_LockBrand;
import com.rennenex.ngj.cmd.CmdB_GetBrandlist;
import com.rennenex.ngj.cmd.CmdI_GetADlist;
import com.rennenex.ngj.cmd.resp.CmdRespB_GetBrandlist;
import com.rennenex.ngj.cmd.resp.CmdRespI_GetADlist;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_adinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_brandinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_modelinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyProgressView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.PullDownView;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class LockBrandListActivity extends BaseActivity {

    private static String tag               = LockBrandListActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this screen. It becomes true after the first
     * list update, and from then on every load passes mUserBaseInfo.lastlogintime as the cache
     * time instead of the current clock.
     */
    private static boolean           isFristLoaddata  = false;                                 //是否是首次加载数据

    //cmd
    private CmdI_GetADlist           mCmdGetADlist;
    private CmdB_GetBrandlist        mCmdGetBrandlist;

    //Data
    private String                  strSearchKey;
    /**
     * Read from the launching intent's "userCityId" extra and sent as the ad request's filter
     * argument. It may be null if the extra is missing.
     */
    private String                  userCityId;

    //Widget
    private PullDownView             mPullDownView;
    private ImgCacheManage           mImgCacheManage;
    private ImgLoader                mImgLoader;
    private MyProgressView           mMyProgressView;
    /**
     * Row 0 holds the ad map under "adlist". Each later row holds one brand under "brandinfo". The
     * adapter shares this exact list, so changing it and then calling notifyDataSetChanged is how
     * the screen updates.
     */
    private ArrayList<HashMap<String, Object>> mListItem;                         //视图列表
    private MyListAdapter_LockBrand  mListItemAdapter;                            //适配器
    /**
     * False until the first NotifyListviewDataChanged call. It decides whether PullDownView is
     * told about a first load or about a refresh.
     */
    private boolean                  mLoaddata;

    //nav bar
    private RelativeLayout           navBtnLeft;
    private EditText                 etNavSearchContent;                        //导航栏搜索框内容

    /**
     * Every request message carries this handler, so replies arrive here on the thread that
     * created it.
     */
    private LockBrandListActivityHandler mMsgHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_navsearch_pulldown);
    }

    /**
     * Setup has to wait for this callback: the commands need mUserBaseInfo and the load needs
     * mCmdDataServiceBinder. The order matters, since LoadData uses the commands and handler that
     * createCmdList builds.
     */
    @Override
    public void onCmdDataServiceConnected() {
        //读取用户的配置数据
        readUserConfigdata();
        //创建全局的CMD请求对象
        createCmdList ();
        //读取数据开始
        LoadData();
    }

    private void readUserConfigdata(){
    }

    private void createCmdList () {
        MyLoger.i("cmddata", "Create cmd list !");

        // Made before the commands because every makeCmdRequestMessage call passes it as the reply
        // target.
        mMsgHandler = new LockBrandListActivityHandler(this);

        mCmdGetADlist = new CmdI_GetADlist();
        // Both commands get the same sequence id range. Replies are told apart by checkMsgCmdResp,
        // not by the handler.
        mCmdGetADlist.setSeqidRange(65537, 131071);
        // Each command keeps its own response object, which parserResponse fills and
        // getRespdataObj returns after a reply.
        mCmdGetADlist.setRespdataObj(new CmdRespI_GetADlist());
        mCmdGetADlist.setUserid(mUserBaseInfo.loginid);

        mCmdGetBrandlist = new CmdB_GetBrandlist();
        mCmdGetBrandlist.setSeqidRange(65537, 131071);
        mCmdGetBrandlist.setRespdataObj(new CmdRespB_GetBrandlist());
        mCmdGetBrandlist.setUserid(mUserBaseInfo.loginid);

        // The image cache and loader are made here because initPageElements passes them into the
        // list adapter.
        mImgCacheManage = new ImgCacheManage();
        mImgLoader = new ImgLoader();
    }

    /**
     * The city id has to be read before the ad request, because the request sends it. Views have
     * to exist before the request, because the request shows the progress view.
     */
    private void LoadData() {
        getOutMyBundle();
        initPageElements();
        procCmdGetADlistLoad();
    }

    private void getOutMyBundle(){
        Intent intent = this.getIntent();
        if(intent!=null){
            userCityId = intent.getStringExtra("userCityId");
        }
    }

    private void initPageElements () {
        navBtnLeft = (RelativeLayout)findViewById(R.id.navBtnLeft);
        navBtnLeft.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((ImageView)findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_fh);

        etNavSearchContent = (EditText)findViewById(R.id.etNavSearchContent);
        etNavSearchContent.setHint(this.getResources().getString(R.string.hint_search_brand));
        etNavSearchContent.setHintTextColor(this.getResources().getColor(R.color.gray_cc));
        etNavSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // IME actions can come with a null KeyEvent, so the null check guards the
                // Enter-key test. Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    doSearchLockBrand();
                    return true;
                }
                return false;
            }
        });
        // A null key asks for brands with no search filter until the user submits a search.
        strSearchKey = null;

        mPullDownView = (PullDownView)findViewById(R.id.mPullDownView);
        mListItem = new ArrayList<HashMap<String,Object>>();
        // The adapter gets the same mListItem instance, so later add, remove and set calls on it
        // are what the list shows.
        mListItemAdapter = new MyListAdapter_LockBrand(getApplicationContext(), mListItem, mCmdDataServiceBinder, mImgCacheManage, mImgLoader);
        mPullDownView.getListView().setAdapter(mListItemAdapter);
        mPullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                // Both refreshes skip the cache and use the current time. The ad reply also starts
                // procCmdGetBrandlistLoad, so a refresh can end with a second brand request.
                procCmdGetBrandlistRefresh();
                procCmdGetADlistRefresh();
            }
            @Override
            public void onLoadMore() {}
        });
        mListItemAdapter.setOnMyListAdapter_LockBrandListener(new MyListAdapter_LockBrand.MyListAdapter_LockBrandListener(){
            @Override
            public void onMyBrandinfoRowClick(int _position) {
                doMyBrandinfoRowClick(_position);
            }

            @Override
            public void onMyAdRowClick(int _position) {
                doMyAdRowClick(_position);
            }
        });
        LinearLayout mColumnListLayout = (LinearLayout)findViewById(R.id.columnListLayout);
        mMyProgressView = new MyProgressView(this, mColumnListLayout, mPullDownView){
            @Override
            public void onClickRefresh() {
                // onClickRefresh shows the progress state, then asks for fresh brand and ad data,
                // the same way a pull-to-refresh does.
                mMyProgressView.show(1, 4, true);
                //加载品牌列表
                procCmdGetBrandlistRefresh();
                //加载广告列表
                procCmdGetADlistRefresh();
            }

            @Override
            public void onClickCancel() {
                // Only the brand command is marked as cancelled. An ad request still in flight is
                // not affected.
                mCmdGetBrandlist.setCancelStatus();
                mMyProgressView.show(1, 6, false);
            }
        };
    }

    private void doSearchLockBrand() {
        // The typed text becomes the brand filter for this load and for every later refresh, until
        // the next search replaces it.
        strSearchKey = etNavSearchContent.getText().toString();
        procCmdGetBrandlistLoad ();
        MyCommanFunc.hideSoftKeyBoard(etNavSearchContent);
    }

    private void doMyBrandinfoRowClick(int _position){
        Toast.makeText(LockBrandListActivity.this, "onMyAdRowClick"+_position, Toast.LENGTH_SHORT).show();
        CmdRespMetadata_brandinfo brandinfo = new CmdRespMetadata_brandinfo();
        // The position is treated as an index straight into mListItem. A row without a "brandinfo"
        // entry, such as the ad row at 0, gives null and opens nothing.
        if(mListItem!=null && _position < mListItem.size()){
            brandinfo = (CmdRespMetadata_brandinfo)mListItem.get(_position).get("brandinfo");
            if(brandinfo!=null)
                gotoLockModelListActivity(brandinfo);
        }
    }

    private void gotoLockModelListActivity(CmdRespMetadata_brandinfo _brandinfo){
        Intent intent = new Intent();
        intent.setClass(LockBrandListActivity.this, LockModelListActivity.class);
        Bundle data = new Bundle();
        data.putSerializable("brandinfo", _brandinfo);
        intent.putExtras(data);
        // Request code 200 is what onActivityResult checks to know that a model choice came back
        // from this screen.
        startActivityForResult(intent, 200);
    }

    /**
     * Here the position is an index into the ad list held in row 0, not a row of mListItem.
     * Positions past the end of that list are ignored.
     */
    private void doMyAdRowClick(int _position){
        if(mListItem!=null && mListItem.size() > 0){
            //广告列表位于第一行
            ArrayList<CmdRespMetadata_adinfo> adlist = (ArrayList<CmdRespMetadata_adinfo>)mListItem.get(0).get("adlist");
            if(adlist != null && adlist.size()>_position)
                gotoMyWebView(adlist.get(_position));
        }
    }

    private void gotoMyWebView(CmdRespMetadata_adinfo _adinfo){
        Intent intent = new Intent();
        intent.setClass(LockBrandListActivity.this, MyWebView.class);
        intent.putExtra("url",_adinfo.adurl );
        intent.putExtra("title",_adinfo.title );
        startActivity(intent);
    }

    @Override
    public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    //从服务端获取启动广告列表
    private void procCmdGetADlistLoad() {
        // All four proc*Load and proc*Refresh methods send nothing while the service binder is
        // null.
        if (mCmdDataServiceBinder != null) {
            mMyProgressView.show(1, 3, true);

            // Before any list update, the current time is used as the cache time. After one, the
            // last login time is used.
            long cacheValidtime;
            if(isFristLoaddata)
                cacheValidtime = mUserBaseInfo.lastlogintime;
            else
                cacheValidtime = System.currentTimeMillis();
            //请求获取启动广告
            String url = "http://svc.example/clientsvr.php?type=0";
            mCmdGetADlist.setCmdRequestUrl(url);
            mCmdGetADlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "CRYPTO_KEY_PLACEHOLDER");
            Message cmdMsg = mCmdGetADlist.makeCmdRequestMessage(mMsgHandler, null, null, userCityId,
                    3, cacheValidtime);
            // If a cached reply is found, it is handled at once, with no network request. The
            // brand load that follows from it then runs during this same call.
            MsgCmdNetdataResp msgCmdNetdataResp = mCmdGetADlist.getCache(getContentResolver(), cmdMsg);
            if (msgCmdNetdataResp == null) {
                mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
                MyLoger.i("cmddata", mCmdGetADlist.toRequestString());
            } else {
                procCmdGetADlistResp(msgCmdNetdataResp);
            }
        }
    }

    //从服务端获取启动广告列表
    private void procCmdGetADlistRefresh() {
        if (mCmdDataServiceBinder != null) {
            //请求获取启动广告
            String url = "http://svc.example/clientsvr.php?type=0";
            mCmdGetADlist.setCmdRequestUrl(url);
            mCmdGetADlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "CRYPTO_KEY_PLACEHOLDER");
            // Refresh uses mode 4 and the current time, where the first load uses mode 3. It also
            // sends every time, without the cache check.
            Message cmdMsg = mCmdGetADlist.makeCmdRequestMessage(mMsgHandler, null, null, userCityId,
                    4, System.currentTimeMillis());
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdGetADlist.toRequestString());
        }
    }

    //解析处理从服务端获取启动广告列表的应答消息
    private boolean procCmdGetADlistResp(MsgCmdNetdataResp _msgCmdNetdataResp){
        boolean result = false;
        // False means the message is not a reply to the ad command. OnMessageHandler then treats
        // it as unhandled.
        if(mCmdGetADlist.checkMsgCmdResp(_msgCmdNetdataResp)) {
            result = true;
            mCmdGetADlist.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdGetADlist.getRespdataObj().toString());
            // When the response code needs auth handling, the method returns false and stops: row
            // 0 stays as it is and no brand load follows.
            if (isNeedProcAuth(((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode)) {//需要进行认证处理
                result = false;
            } else {
                //第0行总是广告行(适配器如此显示), 没取到广告时放一个空的
                if(mListItem.isEmpty() || !mListItem.get(0).containsKey("adlist")){
                    // This placeholder makes sure index 0 is the ad row before any brand rows are
                    // added after it. For example, an empty list becomes a single row holding an
                    // empty "adlist".
                    HashMap<String, Object> emptyAdMap = new HashMap<String, Object>();
                    emptyAdMap.put("adlist", new ArrayList<CmdRespMetadata_adinfo>());
                    mListItem.add(0, emptyAdMap);
                }
                if (((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode == 0) {
                    MyLoger.v(tag, ">>>>获取广告数据成功");

                    HashMap<String, Object> newMap = new HashMap<String, Object>();
                    ArrayList<CmdRespMetadata_adinfo> adlist = new ArrayList<CmdRespMetadata_adinfo>();

                    if(((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).adlist!=null
                            && ((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).adlist.size() > 0)
                    {
                        for (int i = 0; i < ((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).adlist.size(); i++) {
                            adlist.add(((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).adlist.get(i));
                        }
                    }
                    newMap.put("adlist", adlist);
                    // Row 0 is replaced rather than added to, so older ads are dropped. If the
                    // reply has no ads, row 0 holds an empty list.
                    mListItem.set(0, newMap);
                } else if (((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode != 3) {
                    if (((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode == 19) {
                    }
                }
                //进度栏状态处理
                if(!mListItem.isEmpty()){
                    // This check finds at least the ad row made above, so on this path the
                    // progress view is dismissed and the else branch does not run.
                    mMyProgressView.dismiss();
                }else{
                    if(((CmdRespI_GetADlist)mCmdGetADlist.getRespdataObj()).respcode == 0){
                        mMyProgressView.show(1, 5, false);
                    }else{
                        mMyProgressView.show(1, 6, false);
                    }
                }
                // The brand list is always loaded after an ad reply is handled without auth,
                // whatever its response code. This is what orders the two requests.
                procCmdGetBrandlistLoad ();
            }
        }
        return result;
    }

    //从服务器上加载获取品牌数据
    private void procCmdGetBrandlistLoad() {
        if (mCmdDataServiceBinder != null) {
            mMyProgressView.show(1, 3, true);

            long cacheValidtime;
            if(isFristLoaddata)
                cacheValidtime = mUserBaseInfo.lastlogintime;
            else
                cacheValidtime = System.currentTimeMillis();
            //请求锁机品牌信息,加载品牌数据
            String url = "http://svc.example/clientsvr.php?type=0";
            mCmdGetBrandlist.setCmdRequestUrl(url);
            mCmdGetBrandlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "CRYPTO_KEY_PLACEHOLDER");
            // Unlike the ad request, the brand load sends straight to the service and never checks
            // the cache.
            Message cmdMsg = mCmdGetBrandlist.makeCmdRequestMessage(mMsgHandler, null, null, strSearchKey,
                    cacheValidtime);
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdGetBrandlist.toRequestString());
        }
    }

    //从服务器上刷新获取品牌数据
    private void procCmdGetBrandlistRefresh() {
        if (mCmdDataServiceBinder != null) {
            //请求锁机品牌信息,加载品牌数据
            String url = "http://svc.example/clientsvr.php?type=0";
            mCmdGetBrandlist.setCmdRequestUrl(url);
            mCmdGetBrandlist.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "CRYPTO_KEY_PLACEHOLDER");
            Message cmdMsg = mCmdGetBrandlist.makeCmdRequestMessage(mMsgHandler, null, null, strSearchKey,
                    System.currentTimeMillis());
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdGetBrandlist.toRequestString());
        }
    }

    //解析处理从服务端获取品牌列表的应答消息
    private boolean procCmdGetBrandlistResp(MsgCmdNetdataResp _msgCmdNetdataResp){
        boolean result = false;
        // OnMessageHandler tries this method first. If it returns false, it tries the ad handler.
        if(mCmdGetBrandlist.checkMsgCmdResp(_msgCmdNetdataResp)) {
            result = true;
            mCmdGetBrandlist.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdGetBrandlist.getRespdataObj().toString());
            if (isNeedProcAuth(((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).respcode)) {//需要进行认证处理
                result = false;
            } else {
                if (((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).respcode == 0) {
                    //重置列表数据
                    MyLoger.v(tag, ">>>>获取品牌数据成功");
                    // Every row from the end down to index 1 is removed, keeping the ad row at 0.
                    // For example, rows [ads, A, B] become [ads], and new brands are added after
                    // it.
                    if(mListItem != null && mListItem.size() > 1){                //过滤广告内容
                        for(int i = mListItem.size()-1; i > 0; i--)
                            mListItem.remove(i);
                    }

                    if(((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).brandlist!=null
                            && ((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).brandlist.size() > 0)
                    {
                        for (int i = 0; i < ((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).brandlist.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            CmdRespMetadata_brandinfo brandinfo = ((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).brandlist.get(i);
                            map.put("brandinfo", brandinfo);
                            mListItem.add(map);
                        }
                    }
                    // Only a response code of 0 refreshes the adapter. Any other code calls
                    // NotifyListviewDataChanged(false, true), which resets the pull-down state but
                    // leaves the old rows on screen.
                    NotifyListviewDataChanged(true, true);
                } else if (((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).respcode != 3) {
                    if (((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).respcode == 19) {
                    }
                }
                if (((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).respcode != 0) {
                    NotifyListviewDataChanged(false, true);
                }
                //进度栏状态处理
                if(!mListItem.isEmpty()){
                    mMyProgressView.dismiss();
                }else{
                    if(((CmdRespB_GetBrandlist)mCmdGetBrandlist.getRespdataObj()).respcode == 0){
                        mMyProgressView.show(1, 5, false);
                    }else{
                        mMyProgressView.show(1, 6, false);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Called after every brand reply, success or not, and sets the static first-load flag. The
     * second argument is passed straight to each PullDownView notify call.
     */
    private void NotifyListviewDataChanged(boolean _isSuccess, boolean _isNoMoreData) {
        if(!isFristLoaddata){
            isFristLoaddata = true;
        }

        if(_isSuccess){
            mListItemAdapter.notifyDataSetChanged();
        }

        // The first call reports a first data load. Later calls report a refresh.
        // notifyDidLoadMore is called in both cases.
        if(!mLoaddata){
            mLoaddata = true;
            mPullDownView.notifyDidDataLoad(_isNoMoreData);
        }else{
            mPullDownView.notifyDidRefresh(_isNoMoreData);
        }
        mPullDownView.notifyDidLoadMore(_isNoMoreData);
    }

    //从服务器请求的应答消息
    private void OnMessageHandler(Message _msg) {
        // Only messages with this what code are read as network replies. Everything else is
        // ignored.
        if(_msg.what == 32770) {
            MsgCmdNetdataResp msgCmdNetdataResp =
                    (MsgCmdNetdataResp)_msg.obj;
            MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
            if (procCmdGetBrandlistResp(msgCmdNetdataResp) == true) {
            } else if (procCmdGetADlistResp(msgCmdNetdataResp) == true) {
            } else {
            }
        }
    }

    @Override
    public void onActivityResult(int requsetCode, int resultCode, Intent intent){
        MyLoger.v(tag, "onActivityResult>>>requsetCode = "+requsetCode+", resultCode ="+resultCode);

        // Reacts only to the model screen opened with request 200 that returns result 1 and a
        // "modelinfo" extra. Any other result leaves this screen open.
        if(requsetCode == 200 && resultCode == 1){
            Bundle getData = intent.getExtras();
            if(getData != null){
                CmdRespMetadata_modelinfo modelinfo = (CmdRespMetadata_modelinfo)getData.getSerializable("modelinfo");
                if(modelinfo!=null)
                    finishMyPage(modelinfo);
            }
        }
    }

    private void finishMyPage(CmdRespMetadata_modelinfo _modelinfo){
        // The choice is added to this activity's own launching intent and returned with result 1,
        // so the model travels back one more screen.
        Intent intent = this.getIntent();
        Bundle data = new Bundle();
        data.putSerializable("modelinfo", _modelinfo);
        intent.putExtras(data);
        this.setResult(1, intent);
        finish();
    }

    /**
     * Has the same logic as LockBrandListActivityHandler. createCmdList gives the commands only
     * LockBrandListActivityHandler.
     */
    static class LoginHandler extends Handler {
        WeakReference<LockBrandListActivity> mActivity;

        public LoginHandler(
                LockBrandListActivity activity) {
            mActivity = new WeakReference<LockBrandListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().OnMessageHandler(msg);
            }
        }
    }

    static class LockBrandListActivityHandler extends Handler {
        WeakReference<LockBrandListActivity> mActivity;

        public LockBrandListActivityHandler(
                LockBrandListActivity activity) {
            mActivity = new WeakReference<LockBrandListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is held through a WeakReference, so a queued reply does not keep a
            // closed screen alive. A reply that arrives after the activity has been collected is
            // dropped.
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().OnMessageHandler(msg);
            }
        }
    }
}
