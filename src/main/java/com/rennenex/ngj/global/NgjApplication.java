/*
 * Process-wide Application object holding shared state that activities reach through
 * getApplication. It keeps a list of registered activities plus a separate main-activity
 * reference, so closeActivity can finish the others while the main one stays. exitApp finishes
 * them all and then ends the process. Device values such as the IMEI, the screen size and the
 * image cache manager are filled in on first request and reused.
 */
package com.rennenex.ngj.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import com.rennenex.ngj.activity.MainActivity;
import com.rennenex.sdk.utils.FileEnv;
import com.rennenex.sdk.utils.ImgCacheManage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class NgjApplication extends Application {

	/**
	 * Kept outside mAcyList, so draining the list never finishes it; only closeActivity(true) and
	 * exitApp do.
	 */
	private MainActivity mMainActivity = null;// 用于一些页面返回自动关闭的添加
	private LinkedList<Activity> mAcyList = new LinkedList<Activity>();
	private String mDeviceIMEI = "";
	
	/**
	 * Zero means not yet measured. Either getter fills both width and height from one display
	 * query.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		
		//提前获取文件路径
		FileEnv.getInstance().getPGPath(this);

	}

	public void setMainActivity(MainActivity acy) {
		mMainActivity = acy;
	}

	/**
	 * 得到主页面
	 */
	public MainActivity getMainActivity() {
		return mMainActivity;
	}

	/**
	 * 得到手机的IMEI
	 */
	public String getDeviceIMEI() {
		// The IMEI is cached only once it is non-empty, so an empty result is fetched again on the
		// next call.
		if (TextUtils.isEmpty(mDeviceIMEI)) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			mDeviceIMEI = tm.getDeviceId();
		}
		return mDeviceIMEI;
	}
	
	public int getScreenWidth(){
		if(this.mScreenWidth <= 0){
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point outSize = new Point();
			display.getSize(outSize);
			this.mScreenWidth = outSize.x;
			this.mScreenHeight = outSize.y;
		}
		
		return this.mScreenWidth;
	}
	
	
	public int getScreenHeight(){
		if(this.mScreenHeight <= 0){
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point outSize = new Point();
			display.getSize(outSize);
			this.mScreenWidth = outSize.x;
			this.mScreenHeight = outSize.y;
		}
		
		return this.mScreenHeight;
	}

	
	// 获取手机内存信息[总内存][可用内存]
	public String[] getPhoneMemory() {
		final String[] result = new String[] { "", "" };
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.getMemoryInfo(mi);
		long mTotalMem = 0;
		long mAvailMem = mi.availMem;
		String path = "/proc/meminfo";

		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader localBufferedReader = new BufferedReader(fileReader,
					8192);

			String line = localBufferedReader.readLine();

			if (line != null) {

				// The first line of /proc/meminfo looks like "MemTotal: 3882564 kB", so field 1 is
				// in kilobytes and times 1024 gives bytes. If the read fails, the total stays 0
				// and formats as zero.
				mTotalMem = Integer.valueOf(line.split("\\s+")[1]).intValue() * 1024L;
			}
			localBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Formatter turns the byte counts into readable sizes; the available figure comes from
		// ActivityManager, not from the file.
		result[0] = Formatter.formatFileSize(this, mTotalMem);
		result[1] = Formatter.formatFileSize(this, mAvailMem);
		return result;
	}

	
	public static boolean isAppForeground(String _packageName, Activity _activity) {
		ActivityManager activityManager = (ActivityManager) _activity.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		// Looks only at the single topmost running task and compares the package of its top
		// activity.
		return tasksInfo.size() > 0 && _packageName.equals(tasksInfo.get(0).topActivity.getPackageName());
	}
	
	
	private ImgCacheManage mImgCacheManage;
	
	/**
	 * 获取图片缓存管理器
	 * @return 图片缓存管理器实例
	 */
	public ImgCacheManage getImgCacheManage(){
		// The cache manager is created on first call and then shared by every caller.
		if(this.mImgCacheManage == null)
			this.mImgCacheManage = new ImgCacheManage();
		
		return this.mImgCacheManage;
	}

	/**
	 * 添加需要管理的栈
	 * 
	 * @param acy
	 */
	public void addActivity(Activity acy) {
		mAcyList.add(acy);
	}

	public void removeActivity(Activity acy) {
		mAcyList.remove(acy);
	}

	/**
	 * 释放Activity链表中的所有Activity,主Activity(MainActivity)根据参数进行释放
	 * @param hasMain true: 释放主Activity, False: 不释放Main Activity
	 */
	public void closeActivity(boolean hasMain) {
		try {
			// poll removes each activity from the head, so the list ends empty; activities already
			// finishing are skipped.
			while (mAcyList.size() != 0) {
				Activity acy = mAcyList.poll();
				if (acy != null && !acy.isFinishing()) {
					acy.finish();
				}
			}

			// 是否关闭主Activity
			if(hasMain){
				if (mMainActivity != null && !mMainActivity.isFinishing()) {
					mMainActivity.finish();
				}
				
				// The reference is cleared even when the main activity was already finishing.
				mMainActivity = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void exitApp() {
		try {
			while (mAcyList.size() != 0) {
				Activity acy = mAcyList.poll();
				if (acy != null && !acy.isFinishing()) {
					acy.finish();
				}
			}

			if (mMainActivity != null && !mMainActivity.isFinishing()) {
				mMainActivity.finish();
			}
			mMainActivity = null;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Being in finally, the process exits even if finishing an activity throws.
			System.exit(0);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
}
