/*
 * Shows a guide screen: onCreate sets the layout, and initViews builds a list of three full-screen
 * image resource ids and then attaches a GuidePagerAdapter to the ViewPager from that layout. The
 * command and request callbacks are empty or return false, so this screen acts on no network
 * responses itself.
 */
package com.rennenex.ngj.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.resp.CmdResponse;
import com.rennenex.sdk.net.cmd.RequestCallback;
import com.rennenex.sdk.net.cmd.RequestInfo;
import com.rennenex.sdk.net.cmd.RequestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 引导页面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Three drawable resource ids in display order, filled by initPageImages, which initViews runs
	 * before initViewPager.
	 */
	List<Integer> pageImages;
	private ViewPager viewPager; // android-support-v4中的滑动组件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化滚动图片资源
	 */
	private void initPageImages() {
		pageImages = new ArrayList<Integer>();
		pageImages.add(R.mipmap.pg1_750_1334);
		pageImages.add(R.mipmap.pg2_750_1334);
		pageImages.add(R.mipmap.pg3_750_1334);
	}

	/**
	 * 初始化滚动显示内容
	 */
	private void initViewPager() {
		this.viewPager = (ViewPager) this.findViewById(R.id.mViewPager);
		// A margin of zero makes neighbouring pages touch with no gap while swiping.
		this.viewPager.setPageMargin(0); // page 之间的间距

		// 对ViewPager页面集合进行设置。
		viewPager.setAdapter(new GuidePagerAdapter(this));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initViews() {
		// The image list is built before initViewPager creates the adapter.
		initPageImages();
		initViewPager();
	}

	@Override
	public void resetRefreshState() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initCmds() {
	}

	@Override
	public void onCmdEvent(int subRequestType, int eventType, String bizToken, boolean success, int errorNo, String errorMsg) {
	}

	@Override
	public boolean onRequestInfo(RequestInfo request, boolean failure) {
		return false;
	}

	@Override
	public boolean onRequestResult(RequestResult result, boolean failure) {
		return false;
	}

	@Override
	public boolean onCmdResponse(RequestCallback response, CmdResponse data, JSONObject originResult, boolean populateError) {
		return false;
	}
}
