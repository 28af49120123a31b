/*
 * Drives the cloud-lock tab: it loads the user's keys from KeyInfoDao and shows no-lock,
 * single-lock or multi-lock pager layouts, then runs the Bluetooth open sequence through a bound
 * BluetoothService. A tap leads through startOpen, which checks remaining visits and either scans
 * with startLeScan or opens straight away with the stored password. Devices reported through the
 * local broadcast receiver reach onDeviceFound, which matches them against the current key (mode
 * 0) or the pending key list (mode 1), and may first ask MainActivity for gate confirmation or a
 * network check. Open results come back through onOpenMessage and update this fragment's own views
 * when there is one key, or are forwarded to the OpenLockFragment on the current pager page when
 * there are several. State shared across these steps includes keyInfoList, openMode,
 * pendingKeyInfos, currentKey, lockMac and openResult.
 */
package com.rennenex.ngj.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.adapter.OpenLockPagerAdapter;
import com.rennenex.ngj.activity.AddLockHelpActivity;
import com.rennenex.ngj.activity.MainActivity;
import com.rennenex.ngj.activity.ManagerFamilyKeyActivity;
import com.rennenex.ngj.activity.ManagerGateLockActivity;
import com.rennenex.ngj.activity.ManagerLockListActivity;
import com.rennenex.ngj.activity.MyWebView;
import com.rennenex.ngj.activity.ResetPwdActivity;
import com.rennenex.ngj.activity.ShareFamilyKeyActivity;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_keyinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_lastopentime;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_sortinfo;
import com.rennenex.ngj.global.KeyInfoDao;
import com.rennenex.ngj.service.BluetoothService;
import com.rennenex.ngj.ui.AutoViewPager.AutoScrollViewPager;
import com.rennenex.ngj.ui.HelpDialog;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.WidgetPageDots;
import com.rennenex.sdk.app.AppEnv;
import com.rennenex.sdk.uiutils.DialogUtils;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.FileUtils;
import com.rennenex.sdk.utils.Logger;
import com.rennenex.sdk.utils.PathUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CloudLockFragment extends Fragment implements View.OnClickListener {
    WidgetPageDots pageDots;
    private AutoScrollViewPager viewPager;
    private RelativeLayout noLockLayout, bgLayout, mbLayout;
    private LinearLayout oneLockLayout;
    private OpenLockPagerAdapter pagerAdapter;
    private MyImageView lockImage;
    private TextView lockNameText, addLockText, openLockText, managerText, shareText, resetPwdText;
    private ImageView leftImage, rightImage;
    /**
     * Keys shown on screen, in sort-info order; its size picks the layout and decides whether
     * calls act here or go to a page fragment.
     */
    private ArrayList<CmdRespMetadata_keyinfo> keyInfoList;
    /**
     * One OpenLockFragment per key, index-aligned with keyInfoList and the pager positions.
     */
    private ArrayList<OpenLockFragment> openLockFragments;
    private ArrayList<CmdRespMetadata_sortinfo> sortInfoList;
    private View rootView, helpView;
    private RelativeLayout navLeftLayout, navRightLayout;
    private TextView navTitleText, leftBtnText, rightBtnText;
    private WeakReference<MainActivity> activityRef;

    ImageView bgImage, openLockImage;
    boolean lockOpened = false;
    /**
     * Guards notifyLockOpening so that only one gate confirmation request goes out until
     * clearGateOpenSent resets it.
     */
    private boolean gateOpenSent = Boolean.FALSE;
    /**
     * Set by setRequesting and cleared by cancelRequesting and stopOpening, for the single-key
     * layout only.
     */
    boolean requesting = Boolean.FALSE;
    private Animation rotateAnimation;

    /**
     * Addresses already reported during the current scan, used by onDeviceFound to drop repeat
     * sightings; startLeScan empties it.
     */
    private ArrayList<BluetoothService.MyBluetoothDevice> scannedDevices;
    protected BluetoothService.BluetoothBinder bluetoothBinder;
    private ArrayList<CmdRespMetadata_keyinfo> userKeyInfos;
    /**
     * Keys that may match a found device in mode 1, filled by prepareOpen.
     */
    private ArrayList<CmdRespMetadata_keyinfo> pendingKeyInfos;
    /**
     * Key whose lock matched in mode 1; saveLastOpenTime needs it, and onScanFinished clears it.
     */
    private CmdRespMetadata_keyinfo currentKey;
    // 0:当前开锁,1:依次开锁
    private int openMode;
    /**
     * Device address used later by startOpenLock; the confirm and network-check branches store it
     * before handing off to MainActivity.
     */
    private String lockMac;
    /**
     * Last open-log entry built by recordOpenLog, reused by handleGateOpenResult for re-upload or
     * for writing to file.
     */
    private String gateLockLog;

    private HelpDialog helpDialog;

    private LinearLayout buyLayout, bangLayout, useLayout, radioLayout, answerLayout;

    /**
     * Counts one use of a limited key and saves it. It only counts when validvisits is positive
     * and still above keyvisits: with validvisits 5 and keyvisits 4 the count becomes 5 and is
     * written through KeyInfoDao; at 5 of 5, or with validvisits 0, nothing changes.
     */
    private void recordKeyVisit(int position) {
        CmdRespMetadata_keyinfo keyinfo = keyInfoList.get(position);
        if (keyinfo.validvisits > 0 && keyinfo.validvisits > keyinfo.keyvisits) {
            keyinfo.keyvisits++;
            KeyInfoDao.updateKeyInfo(getActivity().getContentResolver(), keyinfo,
                    activityRef.get().getAppData().getLoginInfo().userid, keyinfo.keyid);
            Logger.e("keyinfo.keyvisits", "" + keyinfo.toString());
        }
    }

    /**
     * Greys out an action by drawing its icon at alpha 50 (of 255) on the left. The bounds must be
     * set by hand because setCompoundDrawables, unlike the intrinsic-bounds variant, draws nothing
     * without them.
     */
    private void setDisabledStyle(TextView item, int resId) {
        Drawable top = getResources().getDrawable(resId);
        //获取图片原始的宽/高
        int width = top.getMinimumWidth();
        int height = top.getMinimumHeight();
        top.setBounds(0, 0, width, height);
        top.setAlpha(50);
        item.setCompoundDrawables(top, null, null, null);
        item.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Handles one scan result. The first sighting of an address is recorded and dispatched on
     * openMode (1 to the pending-key list, otherwise to the key on screen). Later sightings of the
     * same address in this scan are only logged, so a lock is never tried twice per scan.
     */
    private void onDeviceFound(BluetoothService.MyBluetoothDevice device) {
        Logger.debug("BluetoothActivity", "device:" + device.address);
        boolean flag = false;
        for (int i = 0; i < scannedDevices.size(); i++) {
            if (scannedDevices.get(i).address.equals(device.address)) {
                flag = true;
                break;
            }
        }
        //排除已经扫描到的设备
        if (!flag) {
            scannedDevices.add(device);
            if (openMode == 1) {
                tryPendingKeys(device);
            } else {
                tryOpenCurrent(device);
            }
        } else {
            Logger.debug("BluetoothActivity", "device已经找到！" + device.address);
        }
    }

    /**
     * Static forwarder that lets helper classes reach the private onDeviceFound.
     */
    static void access$100(CloudLockFragment fragment, BluetoothService.MyBluetoothDevice device) {
        fragment.onDeviceFound(device);
    }

    /**
     * Static forwarder that lets helper classes reach the private onScanFinished.
     */
    static void access$200(CloudLockFragment fragment, BluetoothService.MyBluetoothMessage message, Context context) {
        fragment.onScanFinished(message, context);
    }

    private void openManagerGateLock(String keyid) {
        Intent itent = new Intent(getActivity(), ManagerGateLockActivity.class);
        itent.putExtra("keyid", keyid);
        startActivity(itent);
    }

    /**
     * Does nothing when the configured URL is empty; otherwise it dismisses the help dialog first
     * and then opens the page with its title.
     */
    private void openWebPage(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            helpDialog.dismiss();
            Intent webIntent = new Intent(getActivity(), MyWebView.class);
            webIntent.putExtra("url", url);
            webIntent.putExtra("title", title);
            startActivity(webIntent);
        }
    }

    public static CloudLockFragment newInstance(Bundle args) {
        CloudLockFragment fragment = new CloudLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mode 0 matching. With one key the device must match key 0's lockmac; with several it must
     * match the key on the current pager page. On a match the scan stops before opening, and with
     * no keys nothing happens.
     */
    private void tryOpenCurrent(BluetoothService.MyBluetoothDevice device) {
        if (keyInfoList.size() == 1) {
            if (device.address.equals(keyInfoList.get(0).lockmac)) {
                CmdRespMetadata_keyinfo keyinfo = keyInfoList.get(0);
                bluetoothBinder.stopLeScan();
                openKeyOnDevice(keyinfo, device);
            }
        } else if (keyInfoList.size() > 1) {
            int currentIndex = viewPager.getCurrentItem();
            if (device.address.equals(keyInfoList.get(currentIndex).lockmac)) {
                bluetoothBinder.stopLeScan();
                openKeyOnDevice(keyInfoList.get(currentIndex), device);
            }
        }
    }

    private void openManagerFamilyKey(String keyid) {
        Intent itent = new Intent(getActivity(), ManagerFamilyKeyActivity.class);
        itent.putExtra("keyid", keyid);
        startActivity(itent);
    }

    private void openShareFamilyKey(String keyid) {
        Intent itent = new Intent(getActivity(), ShareFamilyKeyActivity.class);
        itent.putExtra("keyid", keyid);
        startActivity(itent);
    }

    private void openResetPwd(String keyid) {
        Intent itent = new Intent(getActivity(), ResetPwdActivity.class);
        itent.putExtra("keyid", keyid);
        startActivity(itent);
    }

    /**
     * Asks MainActivity to confirm a gate opening for keyId. It skips the call when a request is
     * already out, the activity is finishing or the id is empty, so repeated matches within one
     * attempt send a single request.
     */
    private void notifyLockOpening(String keyId) {
        if (!gateOpenSent && !getActivity().isFinishing() && !TextUtils.isEmpty(keyId)) {
            activityRef.get().requestGateConfirm(keyId);
            gateOpenSent = true;
        }
    }

    /**
     * Builds one log entry as lockid, the fixed fields 1 and 0, and the current time in whole
     * seconds, ending with a semicolon. Lock "A1" at 1000 s gives "A1,1,0,1000;". The entry is
     * kept in gateLockLog and then uploaded.
     */
    private void recordOpenLog(String lockid) {
        gateLockLog = lockid + ",1,0," + String.valueOf(new Date().getTime() / 1000L) + ";";
        ((MainActivity) getActivity()).uploadOpenLog(gateLockLog);
    }

    /**
     * Like the other state methods here, this changes this fragment's views for one key, forwards
     * to the current page's fragment for several, and does nothing for none.
     */
    public void cancelRequesting() {
        if (keyInfoList != null && keyInfoList.size() == 1) {
            requesting = Boolean.FALSE;
            openLockImage.setImageResource(R.mipmap.button_qx_dj_1);
        } else if (keyInfoList != null && keyInfoList.size() > 1) {
            openLockFragments.get(viewPager.getCurrentItem()).cancelRequesting();
        }
    }

    /**
     * Closes the Bluetooth connections first. Then, for a single key, it stops the spinning
     * background and restores the idle text, icons and flags; for several keys the current page
     * resets itself.
     */
    public void stopOpening() {
        bluetoothBinder.closeBluetooths();
        if (keyInfoList != null && keyInfoList.size() == 1) {
            bgImage.setImageResource(R.mipmap.button_ks_bj_1);
            gateOpenPending = false;
            rotateAnimation.cancel();
            bgLayout.clearAnimation();
            openLockText.setText("点击开锁");
            lockOpened = false;
            requesting = Boolean.FALSE;
            openLockImage.setImageResource(R.mipmap.button_ks_dj_1);
            bgImage.setImageResource(R.mipmap.button_ks_bj_1);
        } else if (keyInfoList != null && keyInfoList.size() > 1) {
            openLockFragments.get(viewPager.getCurrentItem()).stopOpening();
        }
    }

    public void closeBluetoothIfBound() {
        if (bluetoothBinder != null) {
            bluetoothBinder.closeBluetooths();
        }
    }

    /**
     * Seconds left on the success countdown, set to 8 by onOpenResult.
     */
    int countdown;
    boolean countdownActive;

    /**
     * Shows the remaining seconds. Once countdown reaches 0 or less it posts the reset message to
     * handler, the same code that sendDelayedMessage uses for what 0 and 1.
     */
    public void updateCountdown() {
        if (keyInfoList.size() == 1) {
            openLockText.setText("开锁成功(" + countdown + "s)");
            if (countdown <= 0) {
                Logger.e("waittime>>>>>>>>>", "" + countdown);
                handler.sendEmptyMessage(53481746);
            }
        } else {
            openLockFragments.get(viewPager.getCurrentItem()).updateCountdown();
        }
    }

    public void closeBluetooths() {
        bluetoothBinder.closeBluetooths();
    }

    /**
     * Reloads keys and rebuilds the page fragments, but only adds pages when there are at least
     * two keys. The adapter is created on first use and reused after that. A NullPointerException
     * during the rebuild is caught, so updateViewState still runs and matches the layout to
     * whatever keyInfoList holds.
     */
    public void refreshPages() {
        try {
            loadKeyInfos();
            if (openLockFragments != null && openLockFragments.size() > 0) {
                openLockFragments.clear();
            }
            Logger.e("keyinfoList>>>", "" + keyInfoList.size());
            if (keyInfoList != null && keyInfoList.size() > 1) {
                for (int i = 0; i < keyInfoList.size(); i++) {
                    Bundle args = new Bundle();
                    args.putSerializable("keyinfo", keyInfoList.get(i));
                    OpenLockFragment fragment = OpenLockFragment.newInstance(args);
                    openLockFragments.add(fragment);
                }
                if (pagerAdapter == null) {
                    pageDots.showDots(openLockFragments.size(), viewPager.getCurrentItem());
                    pagerAdapter = new OpenLockPagerAdapter(l(), openLockFragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setOffscreenPageLimit(3);
                } else {
                    pagerAdapter.setFragments(openLockFragments);
                    pageDots.showDots(openLockFragments.size(), viewPager.getCurrentItem());
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        updateViewState();
    }

    /**
     * Rebuilds pages for any non-empty key list and always installs a new adapter, unlike
     * refreshPages. It then updates the layout and tells MainActivity that the keys were reloaded.
     * The activity reference must still be live.
     */
    public void reloadPages() {
        if (openLockFragments != null && openLockFragments.size() > 0) {
            openLockFragments.clear();
        }
        loadKeyInfos();
        if (keyInfoList != null && keyInfoList.size() > 0) {
            for (int i = 0; i < keyInfoList.size(); i++) {
                Bundle args = new Bundle();
                args.putSerializable("keyinfo", keyInfoList.get(i));
                OpenLockFragment fragment = OpenLockFragment.newInstance(args);
                openLockFragments.add(fragment);
            }
            pagerAdapter = new OpenLockPagerAdapter(l(), openLockFragments);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(3);
            pageDots.showDots(openLockFragments.size(), viewPager.getCurrentItem());

        }
        updateViewState();
        activityRef.get().onKeysReloaded();
    }

    /**
     * Starts a fresh scan unless the binder's current task id is 1. scannedDevices is emptied so
     * locks seen in an earlier scan can match again. A nonzero return from startLeScan counts as
     * failure and resets the open UI.
     */
    public void startLeScan() {
        if (bluetoothBinder.getCurrTaskCmdID() != 1) {
            if (scannedDevices == null) {
                scannedDevices = new ArrayList<>();
            } else {
                scannedDevices.clear();
            }
            if (bluetoothBinder.startLeScan(20L) != 0) {
                stopOpening();
                Logger.e("BluetoothActivity", "扫描设备失败,请重试");
            }
        }
    }

    protected ServiceConnection serviceConnection = new BluetoothServiceConnection(this);

    /**
     * With zero or one key the hint goes on this fragment's text; with several, the current page
     * shows it.
     */
    public void showOpenHint() {
        if (keyInfoList.size() <= 1) {
            openLockText.setText(R.string.openlock_desc);
        } else {
            openLockFragments.get(viewPager.getCurrentItem()).showOpenHint();
        }
    }

    /**
     * Binds only while bluetoothBinder is null, so repeated calls from checkBluetooth and r() bind
     * once.
     */
    protected void bindBluetoothService() {
        if (bluetoothBinder == null) {
            Logger.e("DataServiceInvocation", "Bind BluetoothService : " + getClass());
            Intent service = new Intent(getActivity(), BluetoothService.class);
            getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only when a binder is held and then drops it, so a second call is a no-op and a
     * later bind starts fresh.
     */
    protected void unbindBluetoothService() {
        if (bluetoothBinder != null) {
            getContext().unbindService(serviceConnection);
            bluetoothBinder = null;
        }
    }

    public void resetOpenState() {
        stopOpening();
    }

    /**
     * Lets the next notifyLockOpening send a confirmation request again.
     */
    public void clearGateOpenSent() {
        gateOpenSent = false;
    }

    /**
     * rootView is inflated once and kept, so it must be detached from any previous parent before
     * it is returned, because a View can have only one parent. initViews must run before
     * reloadPages, since it creates the lists and activityRef that loading depends on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        super.onCreateView(inflater, container, b);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cloudlock, container, false);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initNavBar();
        initViews();
        reloadPages();
        initHelpView();
        checkBluetooth();
        return rootView;
    }

    public void setRequesting() {
        if (keyInfoList != null && keyInfoList.size() == 1) {
            openLockText.setText("请求开锁中,请稍候...");
            openLockImage.setImageResource(R.mipmap.button_qqks_dj_1);
            requesting = Boolean.TRUE;
        } else if (keyInfoList != null && keyInfoList.size() > 1) {
            openLockFragments.get(viewPager.getCurrentItem()).setRequesting();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * what 0 and 1 both post the same reset code after the delay; any other value is posted as
     * given.
     */
    public void sendDelayedMessage(int what, long delayMillis) {
        if (what == 0) {
            handler.sendEmptyMessageDelayed(53481746, delayMillis);
        } else if (what == 1) {
            handler.sendEmptyMessageDelayed(53481746, delayMillis);
        } else {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    /**
     * Prepares a scan. It ensures currentKey exists, empties or creates pendingKeyInfos, fills it
     * with the keys KeyInfoDao returns for this user and keyid, and sets openMode. It must run
     * before startLeScan so matching uses the new mode and list.
     */
    public void prepareOpen(String keyid, int mode) {
        if (currentKey == null) {
            currentKey = new CmdRespMetadata_keyinfo();
        }
        if (pendingKeyInfos != null && pendingKeyInfos.size() > 0) {
            pendingKeyInfos.clear();
        } else {
            pendingKeyInfos = new ArrayList<>();
        }
        String userid =
                ((MainActivity) getActivity()).getAppData().getUserInfo().userid;
        KeyInfoDao.queryKeyInfoList(getActivity().getContentResolver(), userid, keyid, pendingKeyInfos);
        this.openMode = mode;
    }

    /**
     * Sends the open command to the address saved by setLockMac. Existing connections are closed
     * first, and nothing is sent while the binder's current task id is 3. A nonzero code is only
     * logged.
     */
    public void startOpenLock(String keypassword, String keypassword2) {
        closeBluetooths();
        if (bluetoothBinder.getCurrTaskCmdID() != 3) {
            int code = bluetoothBinder.starOpenLock(lockMac, keypassword, keypassword2);
            if (code != 0) {
                Logger.e("BluetoothActivity", "开锁设备失败:" + code);
            }
        }
    }

    public void setScrollable(boolean able) {
        viewPager.setScrollble(able);
    }

    /**
     * Counts a visit for key 0 when there is one key, or for the current page when there are
     * several.
     */
    public void openCurrentKey() {
        if (keyInfoList.size() == 1) {
            recordKeyVisit(0);
        } else if (keyInfoList.size() > 0) {
            recordKeyVisit(viewPager.getCurrentItem());

        }
    }


    /**
     * For one key, set by setGateOpenPending and cleared by stopOpening.
     */
    boolean gateOpenPending = Boolean.FALSE;

    /**
     * setFlags(0) clears any flags, and isShow false is passed to the help activity.
     */
    private void openAddLockHelp() {
        Intent intent = new Intent(getActivity(), AddLockHelpActivity.class);
        intent = intent.setFlags(0);
        intent.putExtra("isShow", false);
        startActivity(intent);
    }

    /**
     * Builds the help dialog on first use only and reuses it after that. It is shown only while
     * the activity isn't finishing.
     */
    private void showHelpDialog() {
        if (helpDialog == null) {
            helpDialog = new HelpDialog(getContext());
            helpDialog.setHeight(-2);
            helpDialog.applyLayout();
            helpDialog.setContentView(helpView);
            helpDialog.setDialogListener(new HelpDialogCallback(this));
        }
        if (!getActivity().isFinishing()) {
            helpDialog.show();
        }

    }

    public void setGateOpenPending(boolean pending) {
        if (keyInfoList.size() > 1) {
            openLockFragments.get(viewPager.getCurrentItem()).setGateOpenPending(pending);
        } else {
            gateOpenPending = pending;
        }
    }

    /**
     * Number of re-uploads made for the current gateLockLog entry; reset only after a successful
     * file write.
     */
    private int retryCount = 0;

    /**
     * While succeed is true and retryCount is at most 3, the same entry is uploaded again and the
     * count rises, allowing four re-uploads (counts 0 to 3). On the fifth call, or whenever
     * succeed is false, the entry is appended in UTF-8 to opengatelock.txt in the data directory
     * and the count is reset. If the write throws, the count stays as it was.
     */
    public void handleGateOpenResult(boolean succeed) {
        if (succeed && retryCount <= 3) {
            retryCount++;
            ((MainActivity) getActivity()).uploadOpenLog(gateLockLog);
        } else {
            //UTF8写入文件
            try {
                FileUtils.writeString(PathUtils.getFilePath(AppEnv.getInstance().getDataDir(), "opengatelock.txt"),
                        gateLockLog, "UTF-8", true);
                Logger.e(getClass().getSimpleName(),
                        PathUtils.getFilePath(AppEnv.getInstance().getDataDir(), "opengatelock.txt"));
                retryCount = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After the superclass call, reflection sets Fragment's field named E on this instance to
     * null. A missing or inaccessible field is rethrown unchecked.
     */
    @Override
    public void e() {
        super.e();
        try {
            Field declaredField = Fragment.class.getDeclaredField("E");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unregisters the Bluetooth broadcast receiver and unbinds the service after the superclass
     * call.
     */
    @Override
    public void h_() {
        super.h_();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bluetoothReceiver);
        unbindBluetoothService();
    }

    /**
     * Warns that the lock is resetting when the last attempt's openResult is nonzero.
     */
    final void showLockResetting() {
        //锁正在复位,请稍候
        if (openResult != 0) {
            Toast.makeText(getActivity(), "门锁正在复位,请稍候", Toast.LENGTH_LONG).show();
        }
    }

    final void onReady() {
    }


    /**
     * Result of the current single-key attempt: startOpen sets it to 0 and setOpenProgress sets it
     * to 1 on success. onOpenResult reads it to choose between the success and failure screens.
     */
    private int openResult;

    final void setOpenReadyIcons() {
        openLockImage.setImageResource(R.mipmap.button_ks_dj_2);
        bgImage.setImageResource(R.mipmap.button_ks_bj_2);
    }

    final void setCancelIcon() {
        openLockImage.setImageResource(R.mipmap.button_qx_dj_2);
    }

    final void setOpeningIcon() {
        openLockImage.setImageResource(R.mipmap.button_qqks_dj_2);
    }

    /**
     * Single-key open entry point. It starts the spinner and resets openResult, then re-reads key
     * 0 from KeyInfoDao. If validvisits is nonzero and equals keyvisits (for example 3 of 3), it
     * shows a no-uses-left toast and stops. Otherwise, a keytype 0, type 1 key scans in mode 0
     * only when a check or network flag is set; another keytype 0 key opens directly with its
     * stored lockmac and passwords; any other keytype scans in mode 1 across the pending keys.
     */
    final void startOpen() {
        openLockText.setText("正在开锁");
        openResult = 0;
        openLockImage.setImageResource(R.mipmap.button_qx_dj_1);
        bgLayout.startAnimation(rotateAnimation);
        rotateAnimation.start();
        CmdRespMetadata_keyinfo keyinfo = new CmdRespMetadata_keyinfo();
        KeyInfoDao.queryKeyInfo(getActivity().getContentResolver(),
                ((MainActivity) getActivity()).getAppData().getLoginInfo().userid, keyInfoList.get(0).keyid, keyinfo);
        if (((keyinfo.validvisits != 0 && keyinfo.validvisits != keyinfo.keyvisits) || keyinfo.validvisits == 0)) {
            if (keyinfo.keytype == 0) {
                if (keyinfo.type == 1) {
                    if (keyinfo.validcheckflag == 1 || keyinfo.validnetflag == 1) {
                        prepareOpen(keyinfo.keyid, 0);//0 当前开锁
                        startLeScan();
                    }

                } else {
                    startOpenLockWithPassword(keyinfo.lockmac, keyinfo.keypassword, keyinfo.keypassword2);
                }
            } else {
                prepareOpen(keyinfo.keyid, 1);//0:当前开锁,1:依次开锁
                startLeScan();
            }
        } else {
            CommonUtils.showToast(getActivity(), "此钥匙剩余开锁次数已无", 1);
            stopOpening();
        }
    }

    Handler handler = new OpenLockHandler(this);

    /**
     * Runs only in mode 1 with a matched currentKey. It logs the opening for upload and stores the
     * last open time, to the minute, for this user and key.
     */
    private void saveLastOpenTime() {
        if (currentKey != null && !TextUtils.isEmpty(currentKey.keyid) && openMode == 1) {
            recordOpenLog(currentKey.lockid);
            CmdRespMetadata_lastopentime lastopentime = new CmdRespMetadata_lastopentime();
            lastopentime.keyid = currentKey.keyid;
            lastopentime.userid = activityRef.get().getAppData().getUserInfo().userid;
            Date currentDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            lastopentime.lastopentime = sdf.format(currentDate);
            KeyInfoDao.updateLastOpenTime(getActivity().getContentResolver(), lastopentime, lastopentime.userid,
                    lastopentime.keyid);
        }

    }

    /**
     * Listens in-process for the BLUETOOTHSERVICE_TASK action; the receiver passes its messages to
     * the forwarders above.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("BLUETOOTHSERVICE_TASK");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bluetoothReceiver, filter);
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds keyInfoList in place. Sort records for the user are loaded and ordered by
     * KeyInfoSortComparator, then each is resolved to a key. Keys whose lookup leaves keyid null
     * are skipped. Any exception is caught and logged, so the list can come back partly filled.
     */
    private ArrayList<CmdRespMetadata_keyinfo> loadKeyInfos() {
        if (keyInfoList != null && keyInfoList.size() > 0) {
            keyInfoList.clear();
        }
        if (sortInfoList != null && sortInfoList.size() > 0) {
            sortInfoList.clear();
        }
        try {
            String userid
                    = activityRef.get().getAppData().getUserInfo().userid;
            KeyInfoDao.querySortInfos(activityRef.get().getContentResolver(), userid, sortInfoList);
            Collections.sort(sortInfoList, new KeyInfoSortComparator(this));
            for (CmdRespMetadata_sortinfo sortinfo : sortInfoList) {
                CmdRespMetadata_keyinfo keyinfo = new CmdRespMetadata_keyinfo();
                KeyInfoDao.queryKeyInfo(getActivity().getContentResolver(),
                        activityRef.get().getAppData().getUserInfo().userid, sortinfo.keyid, keyinfo);
                if (keyinfo.keyid != null) {
                    keyInfoList.add(keyinfo);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyInfoList;
    }

    /**
     * One full turn per 1000 ms around the view's centre, repeated forever, with a linear
     * interpolator so the speed is constant.
     */
    private void initRotateAnimation() {
        rotateAnimation = new RotateAnimation(0.0f, 360f, //旋转360度
                Animation.RELATIVE_TO_SELF, 0.5f, //中心点在正中央
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
    }


    private void initViews() {
        // The activity is held weakly; later calls use activityRef.get() and need it to still be
        // alive.
        activityRef = new WeakReference<MainActivity>((MainActivity) getActivity());
        keyInfoList = new ArrayList<>();
        viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.mAutoScrollViewPager);
        pageDots = (WidgetPageDots) rootView.findViewById(R.id.mWidgetPageDots);
        pageDots.setDots(R.mipmap.pic_zx_hd_cs_w, R.mipmap.pic_zx_hd_x);
        noLockLayout = (RelativeLayout) rootView.findViewById(R.id.layNoLock);
        oneLockLayout = (LinearLayout) rootView.findViewById(R.id.layOneLock);
        lockImage = (MyImageView) rootView.findViewById(R.id.mMyImageView);
        lockNameText = (TextView) rootView.findViewById(R.id.tvLockName);
        addLockText = (TextView) rootView.findViewById(R.id.tvAddLock);
        openLockText = (TextView) rootView.findViewById(R.id.tvOpenLock);
        managerText = (TextView) rootView.findViewById(R.id.tvManagerLock);
        shareText = (TextView) rootView.findViewById(R.id.tvShareLock);
        resetPwdText = (TextView) rootView.findViewById(R.id.tvResetPwd);
        bgImage = (ImageView) rootView.findViewById(R.id.imgBg);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.layBg);
        mbLayout = (RelativeLayout) rootView.findViewById(R.id.layMb);
        openLockImage = (ImageView) rootView.findViewById(R.id.imgOpenLock);
        managerText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        resetPwdText.setOnClickListener(this);
        addLockText.setOnClickListener(this);
        openLockFragments = new ArrayList<>();
        sortInfoList = new ArrayList<>();
        scannedDevices = new ArrayList<>();
        initRotateAnimation();
        userKeyInfos = new ArrayList<>();
        // User keys are queried only when an activity and a logged-in user are present; otherwise
        // userKeyInfos stays empty.
        if (activityRef != null && activityRef.get() != null && activityRef.get().getAppData().getUserInfo() != null) {
            KeyInfoDao.queryUserKeyInfos(getActivity().getContentResolver(),
                    activityRef.get().getAppData().getUserInfo().userid, userKeyInfos);
        }
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener(this));

        // Long-press is turned off on the shared detector, and touches on the open button go to
        // BgTouchListener.
        gestureDetector.setIsLongpressEnabled(false);
        openLockImage.setOnTouchListener(new BgTouchListener(this));
    }

    GestureDetector gestureDetector = new GestureDetector(new MyGesture(this));

    private void initHelpView() {

        helpView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_main_help, null);
        // These locals hide the fields of the same name. The help view's nav buttons are hidden
        // here, while the fields keep the main screen's nav bar that onClick compares against.
        RelativeLayout navLeftLayout = (RelativeLayout) helpView.findViewById(R.id.navBtnLeft);
        RelativeLayout navRightLayout = (RelativeLayout) helpView.findViewById(R.id.navBtnRight);
        navLeftLayout.setVisibility(View.GONE);
        navRightLayout.setVisibility(View.GONE);
        TextView navTitleText = (TextView) helpView.findViewById(R.id.navTitle);
        navTitleText.setText("云锁帮助");

        buyLayout = (LinearLayout) helpView.findViewById(R.id.layBuy);
        bangLayout = (LinearLayout) helpView.findViewById(R.id.layBang);
        useLayout = (LinearLayout) helpView.findViewById(R.id.layUse);
        radioLayout = (LinearLayout) helpView.findViewById(R.id.layRadio);
        answerLayout = (LinearLayout) helpView.findViewById(R.id.layAnwser);
        buyLayout.setOnClickListener(this);
        useLayout.setOnClickListener(this);
        bangLayout.setOnClickListener(this);
        radioLayout.setOnClickListener(this);
        answerLayout.setOnClickListener(this);


    }

    /**
     * The result comes back through onActivityResult, which only calls the superclass.
     */
    private void openLockList() {
        Intent listIntent = new Intent(getActivity(), ManagerLockListActivity.class);
        startActivityForResult(listIntent, LIST_REQUESTCODE);
    }


    /**
     * The first test is a separate if, so the lock list opens for the left nav button or the
     * add-lock text before the else-if chain runs. The manage, share and reset-password actions
     * all read key 0, the single-key layout. Share and reset show a toast instead of opening when
     * can_share or can_passwd is 0.
     */
    @Override
    public void onClick(View v) {
        if (v == navLeftLayout || v == addLockText) {
            openLockList();
        }
        if (v == managerText) {
            // keytype 0 opens family-key management; any other value opens gate-lock management.
            if (keyInfoList.get(0).keytype == 0) {
                //家用
                openManagerFamilyKey(keyInfoList.get(0).keyid);
            } else {
                openManagerGateLock(keyInfoList.get(0).keyid);
            }

        } else if (v == shareText) {
            if (keyInfoList.get(0).can_share == 0) {
                CommonUtils.showToast(getActivity(), "此钥匙不能分享了", 1);
            } else {
                openShareFamilyKey(keyInfoList.get(0).keyid);
            }


        } else if (v == resetPwdText) {
            if (keyInfoList.get(0).can_passwd == 0) {
                CommonUtils.showToast(getActivity(), "此钥匙不能修改密码了", 1);
            } else {
                openResetPwd(keyInfoList.get(0).keyid);
            }
        } else if (v == navRightLayout) {
            showHelpDialog();
        } else if (v == buyLayout) {
            openWebPage(activityRef.get().getAppData().getConfig().eshopurl, "示例商城");
        } else if (v == bangLayout) {
            openAddLockHelp();
        } else if (v == useLayout) {
            openWebPage(activityRef.get().getAppData().getConfig().sysmsurl, "使用说明书");
        } else if (v == radioLayout) {
            openWebPage(activityRef.get().getAppData().getConfig().azspurl, "安装视频");
        } else if (v == answerLayout) {
            openWebPage(activityRef.get().getAppData().getConfig().cjwturl, "常见问题");
        }
    }

    /**
     * Registers the receiver and binds the service before the superclass call; failures are
     * logged, not rethrown.
     */
    @Override
    public void r() {
        try {
            registerReceiver();
            bindBluetoothService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.r();
    }

    /**
     * Unregisters, unbinds and notifies MainActivity before the superclass call. An exception in
     * an early step skips the steps after it.
     */
    @Override
    public void s() {
        try {
            unregisterReceiver();
            unbindBluetoothService();
            activityRef.get().onCloudLockPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.s();
    }

    /**
     * The left button shows only text for lock management; the right button shows only the help
     * text.
     */
    private void initNavBar() {
        navTitleText = (TextView) rootView.findViewById(R.id.navTitle);
        navTitleText.setText(R.string.main_lock);
        navLeftLayout = (RelativeLayout) rootView.findViewById(R.id.navBtnLeft);
        navLeftLayout.setOnClickListener(this);
        leftImage = (ImageView) rootView.findViewById(R.id.imgBtnLeft);
        leftBtnText = (TextView) rootView.findViewById(R.id.txtBtnLeft);
        leftBtnText.setText(R.string.lock_main_manager);
        leftImage.setVisibility(View.GONE);
        navRightLayout = (RelativeLayout) rootView.findViewById(R.id.navBtnRight);
        navRightLayout.setOnClickListener(this);
        rightImage = (ImageView) rootView.findViewById(R.id.imgBtnRight);
        rightImage.setVisibility(View.GONE);
        rightBtnText = (TextView) rootView.findViewById(R.id.txtBtnRight);
        rightBtnText.setText(R.string.lock_main_help);
        rightBtnText.setVisibility(View.VISIBLE);
    }


    final BroadcastReceiver bluetoothReceiver = new BluetoothReceiver(this);

    /**
     * Two or more keys show the pager with dots; exactly one shows the single-lock layout and
     * fills it; none, or a null list, shows the no-lock layout.
     */
    private void updateViewState() {
        if (keyInfoList != null && keyInfoList.size() >= 2) {
            pageDots.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            oneLockLayout.setVisibility(View.GONE);
            noLockLayout.setVisibility(View.GONE);
            Logger.e(getClass().getName(), keyInfoList.toString());
        } else if (keyInfoList != null && keyInfoList.size() == 1) {
            pageDots.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            oneLockLayout.setVisibility(View.VISIBLE);
            noLockLayout.setVisibility(View.GONE);
            showSingleKey();
        } else {
            pageDots.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            oneLockLayout.setVisibility(View.GONE);
            noLockLayout.setVisibility(View.VISIBLE);
        }
    }

    private static final int LIST_REQUESTCODE = 8193;

    /**
     * Fills the single-lock layout from key 0. A key without a photo hides mbLayout, and nothing
     * here shows it again. Share and reset-password get the dimmed style when their flag is 0,
     * otherwise full-alpha icons with gray_88 text.
     */
    private void showSingleKey() {
        lockNameText.setText(keyInfoList.get(0).name);
        if (TextUtils.isEmpty(keyInfoList.get(0).photo)) {
            mbLayout.setVisibility(View.INVISIBLE);
        }
        lockImage.loadImage(activityRef.get().getAppData(), keyInfoList.get(0).photo, 0, 2.25, 0);
        if (keyInfoList.get(0).can_share == 0) {
            setDisabledStyle(shareText, R.mipmap.button_list_fxys);
        } else {
            Drawable top = getResources().getDrawable(R.mipmap.an_list_fxys);
            //获取图片原始的宽/高
            int width = top.getMinimumWidth();
            int height = top.getMinimumHeight();
            top.setBounds(0, 0, width, height);
            shareText.setCompoundDrawables(top, null, null, null);
            shareText.setTextColor(getResources().getColor(R.color.gray_88));
        }
        if (keyInfoList.get(0).can_passwd == 0) {
            setDisabledStyle(resetPwdText, R.mipmap.button_list_xgmm);
        } else {
            Drawable top = getResources().getDrawable(R.mipmap.an_list_xgmm);
            //获取图片原始的宽/高
            int width = top.getMinimumWidth();
            int height = top.getMinimumHeight();
            top.setBounds(0, 0, width, height);
            resetPwdText.setCompoundDrawables(top, null, null, null);
            resetPwdText.setTextColor(getResources().getColor(R.color.gray_88));
        }
    }

    /**
     * Binds here only when the device has Bluetooth LE and the adapter is on. If it isn't on, the
     * dialog's listeners take over; without LE only a toast appears.
     */
    private void checkBluetooth() {
        if (!getActivity().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            Toast.makeText(getContext(), "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            DialogUtils.showConfirmDialog(getActivity(), "提示", "检测已关闭蓝牙,是否打开", "确定",
                    new OpenBluetoothConfirmListener(this), "Cancel", new OpenBluetoothCancelListener(this));
        } else {
            bindBluetoothService();
        }
    }

    // 0:当前开锁,1:依次开锁
    private void tryPendingKeys(BluetoothService.MyBluetoothDevice device) {
        if (pendingKeyInfos != null && pendingKeyInfos.size() > 0) {
            for (CmdRespMetadata_keyinfo keyinfo : pendingKeyInfos) {
                tryOpenDevice(keyinfo, device);
            }
        }
    }

    /**
     * On a match, currentKey is set so saveLastOpenTime can use it, and scanning stops. A key
     * needing confirmation sends pkeyid to notifyLockOpening, unlike openKeyOnDevice, which sends
     * keyid. A key needing a network check asks MainActivity. Any other key opens at once with its
     * passwords.
     */
    private void tryOpenDevice(CmdRespMetadata_keyinfo keyinfo, BluetoothService.MyBluetoothDevice device) {
        if (keyinfo.lockmac.equals(device.address)) {
            currentKey = keyinfo;
            bluetoothBinder.stopLeScan();
            Logger.e("procOpenLock1", device.address);
            if (keyinfo.validcheckflag == 1) {
                //需要验证
                Logger.e("门禁需要确认", "门禁:YES>>keyinfoList.size() === 1");
                setLockMac(device.address);
                notifyLockOpening(keyinfo.pkeyid);
            } else if (keyinfo.validnetflag == 1) {//需要验证是否有网
                Logger.e("门禁需要确认", "门禁:YES>>keyinfoList.size() === 1");
                if (!getActivity().isFinishing()) {
                    setLockMac(device.address);
                    activityRef.get().requestNetworkCheck(keyinfo.keyid);
                }
            } else {
                startOpenLockWithPassword(device.address, keyinfo.keypassword, keyinfo.keypassword2);
            }
            bluetoothBinder.stopLeScan();
        }

    }


    /**
     * Same send as startOpenLock, but with an explicit address instead of the lockMac field.
     */
    public void startOpenLockWithPassword(String address, String keypassword, String keypassword2) {
        closeBluetooths();
        if (bluetoothBinder.getCurrTaskCmdID() != 3) {
            int code = bluetoothBinder.starOpenLock(address, keypassword, keypassword2);
            if (code != 0) {
                Logger.e("BluetoothActivity", "开锁设备失败:" + code);
            }
        }
    }

    /**
     * Resets the open UI for the layout in use and forgets the matched key, then reports the
     * scan's end with its error code.
     */
    private void onScanFinished(BluetoothService.MyBluetoothMessage msg, Context context) {
        if (keyInfoList.size() > 1) {
            openLockFragments.get(viewPager.getCurrentItem()).stopOpening();
        } else {
            stopOpening();
        }
        currentKey = null;
        Toast.makeText(context, "扫描结束!", Toast.LENGTH_SHORT).show();
        Logger.debug("BluetoothActivity", "扫描结束!" + msg.error);
    }

    static void access$500(CloudLockFragment fragment, BluetoothService.MyBluetoothMessage message, Context context) {
        fragment.onOpenMessage(message, context);
    }

    /**
     * Step 1 only reports a connection; other step values are ignored. Step 2 marks the gate as
     * pending and the lock as opened. Only error 0 records success through setOpenProgress(1) and
     * saves the open time; codes 1 to 10 show their own toast, and each step 2 ends in
     * onOpenResult.
     */
    private void onOpenMessage(BluetoothService.MyBluetoothMessage msg, Context context) {
        if (msg.step == 1) {
            Toast.makeText(context, "找到设备，链接成功！", Toast.LENGTH_SHORT).show();
        } else if (msg.step == 2) {
            setGateOpenPending(true);
            lockOpened = true;
            switch (msg.error) {
                case 0:
                    setOpenProgress(1);
                    //设置开锁时间
                    saveLastOpenTime();
                    Toast.makeText(context, "开锁成功！", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(context, "执行错误！", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "其他任务运行中！", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, "其他应用使用蓝牙中！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, "参数错误！", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(context, "链接超时,请重试！", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(context, "设备连接失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(context, "设备断开连接！", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(context, "获取服务失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(context, "密码错误！", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(context, "链接中断,重连中,请稍候！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            onOpenResult();
            Logger.debug("BluetoothActivity", "开锁结束!" + msg.error);
        }

    }

    /**
     * For one key, openResult 0 shows the failure state and posts the reset message after 3000 ms.
     * Any other value shows success, sets an 8 second countdown and starts OpenCountdownThread.
     * With several keys the current page handles it.
     */
    private void onOpenResult() {
        if (keyInfoList.size() == 1) {

            if (openResult == 0) {
                openLockText.setText("开锁失败");
                bgImage.setImageResource(R.mipmap.button_ks_bj_hs);
                openLockImage.setImageResource(R.mipmap.an_mid_kssb);
                //3秒后发送复位消息
                sendDelayedMessage(0, 3000L);
            } else {
                openLockText.setText("开锁成功(8s)");
                bgImage.setImageResource(R.mipmap.button_ks_bj_ls);
                openLockImage.setImageResource(R.mipmap.an_mid_kscg);
                countdown = 8;
                countdownActive = true;
                new OpenCountdownThread(this).start();
            }
        } else {
            openLockFragments.get(viewPager.getCurrentItem()).onOpenResult();
        }
    }

    /**
     * With several keys the step goes to the current page's fragment; with one it is stored in
     * openResult for onOpenResult.
     */
    private void setOpenProgress(int openStep) {

        if (keyInfoList.size() > 1) {
            openLockFragments.get(viewPager.getCurrentItem()).setOpenProgress(openStep);
        } else {
            openResult = openStep;
        }
    }

    /**
     * Mode 0 open after a match. A key needing confirmation shows the requesting state, saves the
     * address and asks for confirmation with keyid. A key needing a network check saves the
     * address and asks MainActivity unless it is finishing. Otherwise the lock opens at once.
     */
    private void openKeyOnDevice(CmdRespMetadata_keyinfo keyinfo, BluetoothService.MyBluetoothDevice device) {
        if (keyinfo.validcheckflag == 1) {
            //需要验证
            setRequesting();
            setLockMac(device.address);
            notifyLockOpening(keyinfo.keyid);
        } else if (keyinfo.validnetflag == 1) {//需要验证是否有网
            if (!getActivity().isFinishing()) {
                setLockMac(device.address);
                activityRef.get().requestNetworkCheck(keyinfo.keyid);
            }

        } else {
            startOpenLockWithPassword(device.address, keyinfo.keypassword, keyinfo.keypassword2);
        }
    }
}
