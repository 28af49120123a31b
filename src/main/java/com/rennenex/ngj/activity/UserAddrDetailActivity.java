/*
 * Adds or edits one saved user address and deletes an existing one. The address comes from the
 * launching intent in edit mode, or from a city picker and a point-of-interest picker in add mode.
 * Setup waits for the command data service connection, then builds two network commands, reads the
 * intent and binds the views. Save and delete clicks send a command through the service binder;
 * replies come back on a weak-referenced handler and go to the add and delete parsers in turn.
 * Success returns result code 1 with an "addOk" extra and closes the page.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdD_AddUseraddr;
import com.rennenex.ngj.cmd.CmdD_DelUseraddr;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_addrinfo;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

//用户常用地址的添加、编辑
public class UserAddrDetailActivity extends BaseActivity implements View.OnClickListener {
	private static String tag = UserAddrDetailActivity.class.getSimpleName();

	/**
	 * Server id of the address; it stays at its default 0 unless edit mode copies it from the
	 * passed-in record, and it is sent with both the add and the delete command.
	 */
	private long addrid;
	private String province;
	private String city;
	private String addr;
	private String note;
	private Double lat;
	private Double lng;

	/**
	 * 1 means edit an existing address; any other value, including the default 0 when the extra is
	 * missing, means create a new one.
	 */
	private int pageFlag;
	/**
	 * Record passed in by the caller in edit mode; it stays null in add mode or when the intent
	 * has no extras.
	 */
	private CmdRespMetadata_addrinfo getAddrinfo;

	/**
	 * Created in createCmdList and handed to every request message, so replies for both commands
	 * arrive here.
	 */
	private UserAddrDetailActivityHandler mMsgHandler;//消息处理器
	private RelativeLayout navBtnLeft;
	private ImageView imgBtnLeft;
	private TextView navTitle;

	private ViewGroup layWaiting;

	private EditText etAddrDiscript;
	private ViewGroup layProvinceAndCity;
	private TextView tvCity;
	private ViewGroup layAddrDetail;
	private TextView tvAddrDetail;
	private ViewGroup laySaveAddr;
	private TextView tvSaveAddress;
	private ViewGroup layDelAddr;


	/**
	 * Both commands are built once per service connection and reused for each send; only the
	 * request fields change between sends.
	 */
	private CmdD_AddUseraddr mCmdAddUseraddr;
	private CmdD_DelUseraddr mCmdDelUseraddr;

	/**
	 * Request codes for the two pickers, matched again in onActivityResult.
	 */
	private int intSelectCity = 100;
	private int intSelectPoi = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_addr_detail);
	}
	
	/**
	 * Setup runs here rather than in onCreate because the commands need mUserBaseInfo and the
	 * views are only bound once the service is connected.
	 */
	@Override
	public void onCmdDataServiceConnected(){
		readUserConfigdata();
		createCmdList();
		LoadData();
	}
	
	//读取用户设置的配置数据
	private void readUserConfigdata()
	{}

	private void createCmdList(){
		MyLoger.i("cmddata", "Create cmd list !");
		
		mMsgHandler = new UserAddrDetailActivityHandler(this);
		
		mCmdAddUseraddr = new CmdD_AddUseraddr();
		// Both commands use the same sequence id range.
		mCmdAddUseraddr.setSeqidRange(65537, 131071);
		mCmdAddUseraddr.setRespdataObj(new CmdResp_Common());
		mCmdAddUseraddr.setUserid(mUserBaseInfo.loginid);
		
		mCmdDelUseraddr = new CmdD_DelUseraddr();
		mCmdDelUseraddr.setSeqidRange(65537, 131071);
		mCmdDelUseraddr.setRespdataObj(new CmdResp_Common());
		mCmdDelUseraddr.setUserid(mUserBaseInfo.loginid);
		
	}

	//加载数据
	private void LoadData()
	{
		getOutMyBundle();
		initPageElements();
	}

	private void getOutMyBundle(){
		Intent intent = getIntent();
		pageFlag = intent.getIntExtra("pageFlag", 0);
		// Extras other than pageFlag are read only in edit mode; in add mode getAddrinfo keeps its
		// null default.
		if(pageFlag == 1){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				getAddrinfo = (CmdRespMetadata_addrinfo) bundle.getSerializable("getAddrinfo");
			}
		}

	}

	/**
	 * Must run after getOutMyBundle, because showContentByPageFlag reads pageFlag and getAddrinfo.
	 */
	private void initPageElements()
	{
		navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
		navBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgBtnLeft = (ImageView) findViewById(R.id.imgBtnLeft);

		navTitle = (TextView) findViewById(R.id.navTitle);

		RelativeLayout navBtnRight = (RelativeLayout) findViewById(R.id.navBtnRight);
		// The right nav button is hidden with INVISIBLE, not GONE, so it still takes its space in
		// the title bar.
		navBtnRight.setVisibility(View.INVISIBLE);

		layWaiting = (ViewGroup) findViewById(R.id.layWaiting);

		etAddrDiscript = (EditText) findViewById(R.id.etAddrDiscript);
		etAddrDiscript.setHintTextColor(getResources().getColor(R.color.gray_f0));
		layProvinceAndCity = (ViewGroup) findViewById(R.id.layProvinceAndCity);
		layProvinceAndCity.setOnClickListener(this);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCity.setHintTextColor(getResources().getColor(R.color.gray_f0));
		layAddrDetail = (ViewGroup) findViewById(R.id.layAddrDetail);
		layAddrDetail.setOnClickListener(this);
		tvAddrDetail = (TextView) findViewById(R.id.tvAddrDetail);
		tvAddrDetail.setHintTextColor(getResources().getColor(R.color.gray_f0));
		laySaveAddr = (ViewGroup) findViewById(R.id.laySaveAddr);
		laySaveAddr.setOnClickListener(this);
		tvSaveAddress = (TextView) findViewById(R.id.tvSaveAddress);
		layDelAddr = (ViewGroup) findViewById(R.id.layDelAddr);

		showContentByPageFlag();

	}

	/**
	 * Edit mode shows the delete row and fills the fields from the record; add mode hides the
	 * delete row with GONE.
	 */
	private void showContentByPageFlag(){
		if(pageFlag == 1){
			imgBtnLeft.setImageResource(R.drawable.button_title_fh);
			TextView txtBtnLeft = (TextView) findViewById(R.id.txtBtnLeft);
			txtBtnLeft.setVisibility(View.VISIBLE);
			navTitle.setText(getResources().getString(R.string.addr_detail));
			tvSaveAddress.setText(getResources().getString(R.string.save_change));
			layDelAddr.setVisibility(View.VISIBLE);
			layDelAddr.setOnClickListener(this);

			// The copied fields are the values later sent by the add command, so saving without
			// picking again resends the stored location.
			if(getAddrinfo != null){
				addrid = getAddrinfo.addrid;
				province = getAddrinfo.province;
				city = getAddrinfo.city;
				addr = getAddrinfo.addr;
				lat = getAddrinfo.lat;
				lng = getAddrinfo.lng;
				note = getAddrinfo.note;

				etAddrDiscript.setText(note);
				tvCity.setText(city);
				tvAddrDetail.setText(addr);

			}
		}else{
			// In add mode all address fields stay null until the pickers return.
			imgBtnLeft.setImageResource(R.drawable.button_title_gb);
			navTitle.setText(getResources().getString(R.string.new_addr));
			tvSaveAddress.setText(getResources().getString(R.string.save_addr));
			layDelAddr.setVisibility(View.GONE);
		}
	}

	/**
	 * Views are matched by identity; the delete row gets this listener only in edit mode.
	 */
	@Override
	public void onClick(View v) {
		if(v == layProvinceAndCity){
			doLayProvinceAndCityClicked();
		}else if(v == layAddrDetail){
			doLayAddrDetailClicked();
		}else if(v == laySaveAddr){
			doLaySaveAddrClicked();
		}else if(v == layDelAddr){
			doLayDelAddrClicked();
		}

	}

	private void doLayProvinceAndCityClicked() {
		MyLoger.v(tag, ">>>省份和城市行点击事件");
		Intent intent = new Intent();
		intent.setClass(this, CommSelectCity.class);
		intent.putExtra("pageFlag", 2);
		startActivityForResult(intent, intSelectCity);
	}

	private void doLayAddrDetailClicked() {
		MyLoger.v(tag, ">>>地址详情行点击事件");
		// The point-of-interest search needs a city to search in, so it opens only after one is
		// set, either from the city picker or from the record in edit mode.
		if(!TextUtils.isEmpty(city)){
			Intent intent = new Intent();
			intent.setClass(this, CommSearchPoi.class);
			intent.putExtra("selectedCityId", selectedCityId);
			intent.putExtra("selectedCityName", city);
			startActivityForResult(intent, intSelectPoi);
		}else{
			Toast.makeText(this, getResources().getString(R.string.toast_select_city),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Set only by the city picker result and passed to the point-of-interest search.
	 */
	private String selectedCityId;
	/**
	 * Checks city, then address, then description, and toasts on the first one that is empty; the
	 * request goes out only when all three are filled.
	 */
	private void doLaySaveAddrClicked() {
		MyLoger.v(tag, ">>>保存地址行点击事件");
		if(TextUtils.isEmpty(city)){
			Toast.makeText(this, getResources().getString(R.string.toast_select_city),
					Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(addr)){
			Toast.makeText(this, getResources().getString(R.string.toast_select_addr),
					Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(etAddrDiscript.getText().toString())){
			Toast.makeText(this, getResources().getString(R.string.toast_select_discript),
					Toast.LENGTH_SHORT).show();
		}else{
			procCmdAddUseraddrLoad();
		}
		
	}

	/**
	 * Delete sends at once with the current addrid and shows no confirmation step.
	 */
	private void doLayDelAddrClicked() {
		MyLoger.v(tag, ">>>删除地址行点击事件");

		procCmdDelUseraddrLoad();
	}

	
	@Override
	public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode){
	}

	//关闭页面
	private void finishMyPage(){
		// Reuses the launching intent as the result, so its extras go back to the caller together
		// with "addOk".
		Intent intent=getIntent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("addOk", true);
		intent.putExtras(bundle);
		setResult(1,intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
	//add_useraddr命令
	private void procCmdAddUseraddrLoad(){
		// With no binder the click does nothing and the waiting overlay is not shown.
		if(mCmdDataServiceBinder != null){
			layWaiting.setVisibility(View.VISIBLE);
			
			mCmdAddUseraddr.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");//设置请求URL
			mCmdAddUseraddr.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "CMD_CRYPTO_KEY_PLACEHOLDER");//添加加密信息
			// The description comes live from the text field, while the other values come from the
			// fields filled by the record or the pickers.
			Message msg = mCmdAddUseraddr.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, addrid, province, city, addr, etAddrDiscript.getText().toString(), lat, lng);
			mCmdDataServiceBinder.sendCmdRequest(msg);
			MyLoger.i("cmddata", mCmdAddUseraddr.toRequestString());
		}
	}

	/**
	 * Returns true only when this command accepts the reply and no auth step is needed; false lets
	 * the caller try the delete parser instead.
	 */
	private boolean procCmdAddUseraddrResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		CmdResp_Common getAdduseraddr;
		boolean result = false;
		// Replies that checkMsgCmdResp rejects leave the overlay as it is and return false.
		if(mCmdAddUseraddr.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdAddUseraddr.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdAddUseraddr.getRespdataObj().toString());
			getAdduseraddr = (CmdResp_Common)mCmdAddUseraddr.getRespdataObj();
			// When auth is needed, the waiting overlay is hidden too.
			if (isNeedProcAuth(getAdduseraddr.respcode)) {
				layWaiting.setVisibility(View.GONE);
				result = false;
			} else {
				if (getAdduseraddr.respcode == 0) {
					MyLoger.v(tag, ">>>>增加地址数据成功");
					Toast.makeText(this, "添加常用地址成功",
							Toast.LENGTH_SHORT).show();
					finishMyPage();
				} else if(getAdduseraddr.respcode == 3 || getAdduseraddr.respcode == 0x13) {
				}
				else {
					// Any other code is turned into text by parseErrorCodeCommon and shown in a
					// dialog with a fixed "submit failed" prefix, e.g. "提交失败, " plus that text.
					String strErrMsg_Title = "提交失败";
					String strErrMsg_Body = MyCommanFunc.parseErrorCodeCommon(getAdduseraddr.respcode);
					strErrMsg_Body = strErrMsg_Title + ", " + strErrMsg_Body;
					DialogUtil.showDialog(this, strErrMsg_Body, false);
				}
				// Hidden on every code except the auth case, which hides it earlier; codes 3 and
				// 0x13 show no message but still end here and return true.
				layWaiting.setVisibility(View.GONE);
				result = true;
			}
		}
		return result;
	}

	//删除地址
	private void procCmdDelUseraddrLoad(){
		// Uses the same URL and encryption setup as the add command; only the arguments differ,
		// the user id and addrid.
		if(mCmdDataServiceBinder != null){
			layWaiting.setVisibility(View.VISIBLE);

			mCmdDelUseraddr.setCmdRequestUrl("http://api.example/clientsvr.php?type=0");//设置请求URL
			mCmdDelUseraddr.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "CMD_CRYPTO_KEY_PLACEHOLDER");//添加加密信息
			Message msg = mCmdDelUseraddr.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, addrid);
			mCmdDataServiceBinder.sendCmdRequest(msg);
			MyLoger.i("cmddata", mCmdDelUseraddr.toRequestString());
		}
	}

	/**
	 * Same flow and return rules as procCmdAddUseraddrResp, but for the delete command.
	 */
	private boolean procCmdDelUseraddrResp(MsgCmdNetdataResp _msgCmdNetdataResp){
		CmdResp_Common getDeluseraddr;
		boolean result = false;
		if(mCmdDelUseraddr.checkMsgCmdResp(_msgCmdNetdataResp)){
			mCmdDelUseraddr.parserResponse(_msgCmdNetdataResp.bytedata);
			MyLoger.d("respdata", mCmdDelUseraddr.getRespdataObj().toString());
			getDeluseraddr = (CmdResp_Common)mCmdDelUseraddr.getRespdataObj();
			if (isNeedProcAuth(getDeluseraddr.respcode)) {
				layWaiting.setVisibility(View.GONE);
				result = false;
			} else {
				if (getDeluseraddr.respcode == 0) {
					MyLoger.v(tag, ">>>>删除地址数据成功");
					Toast.makeText(this, "删除地址成功",
							Toast.LENGTH_SHORT).show();
					finishMyPage();
				} else if(getDeluseraddr.respcode == 3 || getDeluseraddr.respcode == 0x13) {
				}
				else {
					String strErrMsg_Title = "提交失败";
					String strErrMsg_Body = MyCommanFunc.parseErrorCodeCommon(getDeluseraddr.respcode);
					strErrMsg_Body = strErrMsg_Title + ", " + strErrMsg_Body;
					DialogUtil.showDialog(this, strErrMsg_Body, false);
				}
				layWaiting.setVisibility(View.GONE);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Only messages with what equal to 32770 are treated as network replies; others are ignored.
	 */
	private void OnMessageHandler(Message _msg){
		if (_msg.what == 32770){
			MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp)_msg.obj;
			MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
			// The || short-circuits, so the delete parser runs only when the add parser returned
			// false; the empty statement discards the result.
			if (procCmdAddUseraddrResp(msgCmdNetdataResp) || procCmdDelUseraddrResp(msgCmdNetdataResp))
				;
		}
	}

	@Override
	public void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		MyLoger.v(tag, "onActivityResult>>>requsetCode = "+requsetCode+", resultCode ="+resultCode);
		// Results are used only when resultCode is 1; a cancelled picker leaves all fields
		// unchanged.
		if(requsetCode == intSelectCity && resultCode == 1){
			selectedCityId = intent.getStringExtra("cityId");
			city = intent.getStringExtra("cityName");
			if(!TextUtils.isEmpty(city)){
				tvCity.setText(city);
			}

		}else if(requsetCode == intSelectPoi && resultCode ==1){
			// The point-of-interest result replaces city, province, address, note and coordinates
			// at once; city is passed through removeLastChatFromCityName before being stored.
			city = intent.getStringExtra("city");
			city = MyCommanFunc.removeLastChatFromCityName(city);
			province = intent.getStringExtra("province");
			addr = intent.getStringExtra("addr");
			note = intent.getStringExtra("note");
			// Missing coordinates default to 0.0, so the request then carries 0.0, 0.0 and not
			// null.
			lat = intent.getDoubleExtra("lat", 0.0);
			lng = intent.getDoubleExtra("lng", 0.0);

			tvAddrDetail.setText(addr);
		}
	}
	
	/**
	 * Holds the activity only weakly, so a queued reply does not keep a finished activity in
	 * memory; once it is collected, messages are dropped.
	 */
	static class UserAddrDetailActivityHandler extends Handler {
        WeakReference<UserAddrDetailActivity> mActivity;

        public UserAddrDetailActivityHandler(UserAddrDetailActivity activity) {
            mActivity =new WeakReference<UserAddrDetailActivity>(activity);
        }

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null){
				mActivity.get().OnMessageHandler(msg);
			}
		}
    }

    /**
     * Same weak-reference forwarding to OnMessageHandler as UserAddrDetailActivityHandler.
     */
    static class LoginHandler extends Handler {
        WeakReference<UserAddrDetailActivity> mActivity;

        public LoginHandler(UserAddrDetailActivity activity) {
            mActivity =new WeakReference<UserAddrDetailActivity>(activity);
        }

		@Override
		public void handleMessage(Message msg) {
			if (mActivity != null && mActivity.get() != null){
				mActivity.get().OnMessageHandler(msg);
			}
		}
    }
}
