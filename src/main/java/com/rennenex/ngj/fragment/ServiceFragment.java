/*
 * Drives the service tab: the title bar shows the chosen community, an auto-scrolling banner shows
 * information items, and a module grid routes taps to the matching screens. onInitData builds the
 * single request object first. onInitViews then wires the views, reads the community id and name
 * from the static bundle and sends that request with the id. The public onWuyeInfoLoaded fills the
 * banners and modules and writes the community back into the shared user info and the static
 * bundle. Five of the six module actions need a positive id and otherwise only show a toast; a
 * pick from the community screen returns through onActivityResult and reloads.
 */
package com.rennenex.ngj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.activity.ApplyForRepairsListActivity;
import com.rennenex.ngj.activity.BaseFragment;
import com.rennenex.ngj.activity.BaseFragmentActivity;
import com.rennenex.ngj.activity.ContactPropertyListActivity;
import com.rennenex.ngj.activity.FeedBackListActivity;
import com.rennenex.ngj.activity.MainActivity;
import com.rennenex.ngj.activity.MyServiceCommunityActivity;
import com.rennenex.ngj.activity.MyWebView;
import com.rennenex.ngj.activity.PayMentListActivity;
import com.rennenex.ngj.activity.ServiceBulletinActivity;
import com.rennenex.ngj.adapter.BannerAdapter;
import com.rennenex.ngj.adapter.BannerItemListener;
import com.rennenex.ngj.cmd.CmdErrorHandler;
import com.rennenex.ngj.cmd.CmdRequest;
import com.rennenex.ngj.cmd.resp.CmdRespResult;
import com.rennenex.ngj.cmd.resp.CmdResponse;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_informationinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_wuyeinfo;
import com.rennenex.ngj.ui.AutoViewPager.AutoScrollViewPager;
import com.rennenex.ngj.ui.ModuleClickListener;
import com.rennenex.ngj.ui.SixModulePart;
import com.rennenex.ngj.ui.WidgetPageDots;
import com.rennenex.sdk.net.request.RequestCallback;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, BannerItemListener, ModuleClickListener {
	/**
	 * Static, so every instance shares it: newInstance replaces it, onWuyeInfoLoaded overwrites
	 * its wyid/wyname entries, and loadArguments reads from it.
	 */
	private static Bundle sArguments;// 保存服务社区基本信息，包括wuyeid,wuyename
	/**
	 * Request code for the community picker; onActivityResult only reacts when the returned
	 * request code equals it.
	 */
	public final int requestCode = 8214;
	/**
	 * Set to the banner list size after each load and passed to the page dots.
	 */
	private int infoCount = 0;// 广告图片数量
	/**
	 * Zero or less means no community is chosen; the guarded open* methods refuse to leave the
	 * screen in that case.
	 */
	private long wuyeId = 0;//物业id
	private String wuyeName;//物业名称

	private CmdRespMetadata_wuyeinfo wuyeInfo;//物业信息
	/**
	 * The same list object is handed to the banner adapter in initViewPager, so onWuyeInfoLoaded
	 * refills it in place.
	 */
	private ArrayList<CmdRespMetadata_informationinfo> informationList;//广告图片列表
	private View rootView;

	/**
	 * Created in onInitData; it must exist before onInitViews calls refreshWuye and before any
	 * result reaches handleResponse, since both use it without a null check.
	 */
	private CmdRequest wuyeRequest;

	//滚动广告
	private WidgetPageDots pageDots;
	private AutoScrollViewPager autoScrollViewPager;
	private BannerAdapter bannerAdapter;

	private SixModulePart sixModulePart;

	//标题栏控件
	private RelativeLayout leftButton; // 标题栏左侧按钮
	private RelativeLayout rightButton; // 标题栏右侧侧按钮
	private TextView titleText; // 标题栏中间的TextView
	private TextView leftText; // 标题栏左侧的TextView
	private TextView rightText; // 标题栏右侧的TextView
	private ImageView leftImage;
	private ImageView rightImage;

	/**
	 * Shared with the module grid by reference; onWuyeInfoLoaded clears and refills it, then hands
	 * it over again.
	 */
	private ArrayList<String> moduleStrings;
	/**
	 * onModuleClick compares a tapped name with entries 0 to 5 by index, so the order of the
	 * string array resource decides which screen each name opens.
	 */
	private String[] moduleNames;

	/**
	 * Needs rootView already inflated. Binds the still empty banner list to the adapter and starts
	 * auto-scrolling with the argument 3000, so pages only appear once the list is filled later.
	 */
	private void initViewPager() {
		autoScrollViewPager = (AutoScrollViewPager) rootView.findViewById(R.id.mAutoScrollViewPager);
		pageDots = (WidgetPageDots) rootView.findViewById(R.id.mWidgetPageDots);
		// 广告栏目
		informationList = new ArrayList<CmdRespMetadata_informationinfo>();
		bannerAdapter = new BannerAdapter(i(), informationList);
		bannerAdapter.setBannerItemListener(this);
		autoScrollViewPager.setAdapter(bannerAdapter);
		// Keeps up to three pages on each side of the current one attached instead of the
		// ViewPager default of one.
		autoScrollViewPager.setOffscreenPageLimit(3);
		autoScrollViewPager.setPageMargin(j().getDimensionPixelSize(R.dimen.my_margin_20));
		autoScrollViewPager.startAutoScroll(3000);
		autoScrollViewPager.setOnPageChangeListener(this);

		//模块栏目
		sixModulePart = (SixModulePart) rootView.findViewById(R.id.mSixModulePart);
		moduleStrings = new ArrayList<String>();
		sixModulePart.setDataStrings(moduleStrings);
		sixModulePart.setOnClickModulePartListener(this);
		moduleNames = j().getStringArray(R.array.property_module);
	}


	/**
	 * 导航菜单
	 */
	private void initNavBar() {
		titleText = (TextView)rootView.findViewById(R.id.navTitle);
		leftButton = (RelativeLayout)rootView.findViewById(R.id.navBtnLeft);
		leftButton.setOnClickListener(this);
		leftImage = (ImageView) rootView.findViewById(R.id.imgBtnLeft);
		leftText = (TextView) rootView.findViewById(R.id.txtBtnLeft);
		// Starts blank; loadArguments fills it with the community name or a placeholder string.
		leftText.setText(null);

		rightButton = (RelativeLayout)rootView.findViewById(R.id.navBtnRight);
		rightButton.setOnClickListener(this);
		rightImage = (ImageView) rootView.findViewById(R.id.imgBtnRight);
		rightText = (TextView)rootView.findViewById(R.id.txtBtnRight);
	}

	//初始化标题栏
	private void initTitleBar() {
		// Must run after initNavBar, because it writes to titleText, rightButton, leftImage and,
		// through loadArguments, leftText.
		titleText.setText(R.string.main_service);
		rightButton.setVisibility(View.GONE);
		leftImage.setVisibility(View.GONE);
		loadArguments();
	}

	/**
	 * 设置物业
	 */
	private void refreshWuye() {
		// Sends the request even when wuyeId is 0, which is the case when no community is stored
		// yet.
		loadWuyeInfo(wuyeId);
	}

	//跳转到联系物业界面
	private void openPropertyList() {
		// Same guard as the other module actions: without a positive id only a toast appears and
		// no screen starts.
		if(wuyeId > 0) {
			Intent intent = new Intent(i(), ContactPropertyListActivity.class);
			intent.putExtra("wuyeid", wuyeId);
			startActivity(intent);
		}else {
			CommonUtils.showToast(h(),"请先选择服务社区",1);
		}
	}

	//跳转到我要报修界面
	private void openRepairs() {
		if(wuyeId > 0) {
			Intent intent = new Intent(i(), ApplyForRepairsListActivity.class);
			intent.putExtra("wuyeid", wuyeId);
			startActivity(intent);
		}else {
			CommonUtils.showToast(h(),"请先选择服务社区",1);
		}

	}

	//跳转到意见反馈
	private void openFeedback() {
		if(wuyeId > 0) {
			Intent intent = new Intent(i(), FeedBackListActivity.class);
			intent.putExtra("wuyeid", wuyeId);
			startActivity(intent);
		}else {
			CommonUtils.showToast(h(),"请先选择服务社区",1);
		}
	}

	//跳转到公告列表
	private void openBulletin() {
		if(wuyeId > 0) {
			Intent intent = new Intent(i(), ServiceBulletinActivity.class);
			intent.putExtra("wuyeid", wuyeId);
			startActivity(intent);
		}else {
			CommonUtils.showToast(h(),"请先选择服务社区",1);
		}
	}

	//跳转到缴费界面
	private void openPayment() {
		if(wuyeId > 0) {
			Intent intent = new Intent(i(), PayMentListActivity.class);
			intent.putExtra("wuyeid", wuyeId);
			// Payment is the only destination that also receives the community name.
			intent.putExtra("wuyename", wuyeName);
			startActivity(intent);
		}else {
			CommonUtils.showToast(h(),"请先选择服务社区",1);
		}

	}

	//跳转到服务社区（物业选择界面）
	private void openServiceCommunity() {
		// No guard here: the current id is passed even when it is 0, and the picker's reply comes
		// back to onActivityResult under requestCode.
		Intent intent = new Intent(i(), MyServiceCommunityActivity.class);
		intent.putExtra("wuyeid", wuyeId);
		startActivityForResult(intent, requestCode);
	}

	//打开网页
	private void openWebPage(String url, String title) {
		// A null or empty URL is ignored without feedback, for example when the system info has no
		// shop URL.
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(i(), MyWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}

	/**
	 * 处理请求结果回调
	 */
	private boolean handleResponse(final RequestCallback callback, final CmdResponse resp, final JSONObject respJson,
			final boolean isTimeout) {
		// Claims only results belonging to wuyeRequest and returns true for them, so onCmdResult
		// forwards every other result to the base class. Code 0 opens the URL and title carried in
		// the response; any other code shows an error unless the call timed out.
		if (wuyeRequest.matches(callback)) {
			getCmdHelper().parseResponse(wuyeRequest, resp, respJson);
			if (((CmdRespResult) wuyeRequest.getResponse()).code == 0) {
				openWebPage(((CmdRespResult) wuyeRequest.getResponse()).url, ((CmdRespResult) wuyeRequest.getResponse()).title);
			} else {
				if (!isTimeout)
					CmdErrorHandler.showError(i(), wuyeRequest);
			}
			return true;
		}
		return false;
	}

	/**
	 * 将Bundle保存一下，用于传递参数
	 */
	public static ServiceFragment newInstance(Bundle bundle) {
		// The bundle goes to g and is also kept in the static sArguments, and loadArguments reads
		// only the static copy.
		ServiceFragment fragment = new ServiceFragment();
		fragment.g(bundle);
		sArguments = bundle;
		return fragment;
	}

	/**
	 * 加载默认参数（传参）
	 */
	public void loadArguments() {
		// The keys here are wyid/wyname, not the wuyeid/wuyename extras used in intents. A missing
		// wyid reads as 0, and a null bundle leaves the current wuyeId unchanged.
		if(sArguments != null) {
			wuyeId = sArguments.getLong("wyid", 0l);
			wuyeName = sArguments.getString("wyname");
			Logger.e("\"wyname\"", ">>>>>>>>>>>>>"+wuyeName);
			Logger.e("\"wyid\"", ">>>>>>>>>>>>>"+wuyeId);
		}

		// For example, wyid 0 shows the placeholder string, while wyid 12 shows its wyname.
		if(wuyeId <= 0) {
			leftText.setText(R.string.main_service_service);
		}else {
			leftText.setText(wuyeName);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached so it is built once per instance; the lines below detach it
		// from any earlier parent before it is returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_service, container,
					false);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview
		// 已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the page dots in step with the visible banner page.
		pageDots.setMyDotsShow(arg0);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 从服务社区选择界面返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the picker's reply with result code 100 and non-null data. A missing wuyeid
		// extra becomes 0, and refreshWuye still sends it.
		if (requestCode == this.requestCode && resultCode == 100 && data!=null) {

			wuyeId = data.getLongExtra("wuyeid", 0l);
			wuyeName = data.getStringExtra("wuyename");
			leftText.setText(wuyeName);

			refreshWuye();
		}
	}

	/**
	 * 加载物业信息
	 * @param wuyeId
	 */
	public void loadWuyeInfo(long wuyeId) {
		// Shows a loading indicator and passes the long it returns to sendCmd, together with the
		// account id and the given community id; a reply that matches wuyeRequest is handled in
		// handleResponse.
		long currentMillis = CommonUtils.showLoading(null, (BaseFragmentActivity)i());
		wuyeRequest.setParams(getCmdHelper().getAccount().id, wuyeId);
		getCmdHelper().sendCmd(wuyeRequest, false, -1, currentMillis, false, false);
	}

	/**
	 * 显示物业信息、广告和模块
	 */
	public void onWuyeInfoLoaded(CmdRespMetadata_wuyeinfo wuyeInfo, ArrayList<CmdRespMetadata_informationinfo> mList) {
		// mList is iterated without a null check. If wuyeInfo is null, only the banners are
		// refreshed; the title and modules keep their previous values.
		this.wuyeInfo = wuyeInfo;
		if(wuyeInfo != null) {
			// Copies the community into the shared user info and the static bundle, so a later
			// loadArguments or a new instance starts with it.
			CmdRespMetadata_userinfo userInfo = getCmdHelper().getUserInfo();
			userInfo.wuyeid = wuyeInfo.wuyeid;
			userInfo.wuyename = wuyeInfo.wuyename;
			getCmdHelper().setUserInfo(userInfo);
			if (sArguments == null) {
				sArguments = new Bundle();
			}
			sArguments.putLong("wyid", wuyeInfo.wuyeid);
			sArguments.putString("wyname", wuyeInfo.wuyename);
		}

		// The list is null only if this runs before initViewPager; otherwise it is cleared in
		// place so the adapter keeps the same object.
		if(informationList == null) {
			informationList = new ArrayList<CmdRespMetadata_informationinfo>();
		}else {
			informationList.clear();
		}

		//保存广告信息
		for (CmdRespMetadata_informationinfo cmdRespMetadata_informationinfo : mList) {
			informationList.add(cmdRespMetadata_informationinfo);
		}
		// For example, three items give infoCount 3, which goes to initDots together with 0.
		infoCount = informationList.size();
		pageDots.initDots(infoCount, 0);//初始化DotNumber显示
		bannerAdapter.c();//广告栏目
		if (wuyeInfo == null) {
			return;
		}
		// Replaces the local id with the one in the response.
		wuyeId = wuyeInfo.wuyeid;
		if(wuyeId <= 0) {
			leftText.setText(R.string.main_service_service);
		}else {
			leftText.setText(wuyeInfo.wuyename);
		}

		Logger.info("是否进入热点信息设置", "是");
		moduleStrings.clear();
		// A non-null modelcfg is split on commas, so "A,B" gives the two names A and B; a name
		// opens something only if it equals a moduleNames entry exactly. A null modelcfg falls
		// back to every resource name.
		if (wuyeInfo.modelcfg != null) {
			String[] storeModules = wuyeInfo.modelcfg.split(",");
			for (String string : storeModules) {
				moduleStrings.add(string);
			}
		}else {
			for (String string : moduleNames) {
				moduleStrings.add(string);
			}
		}
		Logger.e(getClass().getSimpleName(), moduleStrings.toString());
		sixModulePart.setDataStrings(moduleStrings);
	}

	/**
	 * 广告栏目点击
	 */
	@Override
	public void onBannerClick(int position) {
		// position must lie within informationList. A null URL does nothing, but unlike
		// openWebPage an empty URL still opens the web view.
		if(informationList.get(position).url != null) {
			Intent intent = new Intent(i(), MyWebView.class);
			intent.putExtra("url", informationList.get(position).url);
			intent.putExtra("title", informationList.get(position).title);
			startActivity(intent);
		}
	}

	/**
	 * 模块栏点击
	 */
	@Override
	public void onModuleClick(String name) {
		// Names that match none of entries 0 to 5, such as an unknown modelcfg entry, are ignored;
		// the resource must hold at least six entries for such names to get through every check.
		// Index 1 needs no chosen community.
		if (name.equals(moduleNames[0])) {
			openPayment();
		} else if (name.equals(moduleNames[1])) {
			// Requires i() to return a MainActivity, otherwise the cast throws.
			String url = ((MainActivity)i()).getCmdHelper().getSysInfo().eshopurl;
			openWebPage(url, "星海商城");
		} else if (name.equals(moduleNames[2])) {
			openBulletin();
		} else if (name.equals(moduleNames[3])) {
			openFeedback();
		} else if (name.equals(moduleNames[4])) {
			openRepairs();
		} else if (name.equals(moduleNames[5])) {
			openPropertyList();
		}
	}

	/**
	 * 请求结果回调
	 */
	@Override
	public boolean onCmdResult(RequestCallback callback, CmdResponse resp,
			JSONObject respJson, boolean isTimeout) {
		if (handleResponse(callback, resp, respJson, isTimeout)) {
			return true;
		}
		return super.onCmdResult(callback, resp, respJson, isTimeout);
	}

	@Override
	public void onInitViews() {
		// Order matters: initNavBar creates the views that initTitleBar writes to, initViewPager
		// creates the banner and module views a response fills, and refreshWuye sends the id that
		// initTitleBar read through loadArguments.
		initNavBar();
		initViewPager();
		initTitleBar();
		refreshWuye();
		super.onInitViews();
	}

	@Override
	public void onInitData() {
		// Builds the request before onInitViews sends it; the response object is a CmdRespResult,
		// which handleResponse casts to read code, url and title.
		wuyeRequest = new CmdRequest();
		wuyeRequest.setCmdCode(65537, 131071);
		wuyeRequest.setResponse(new CmdRespResult());
		super.onInitData();
	}

	/**
	 * 导航条左侧控件点击
	 */
	@Override
	public void onClick(View v) {
		// Only the left button reacts; initTitleBar hides the right one.
		if (v == leftButton) {
			openServiceCommunity();
		}
	}

}
