/*
 * Shows one key, taken from the "keyinfo" argument, with its photo, its name and buttons to
 * manage, share or reset the password, plus a central button that runs an open-lock sequence
 * together with a CloudLockFragment. Touches on the button go through OpenLockTouchListener and
 * the gesture detector. startOpenLock checks the remaining visit count stored in KeyInfoDao, then
 * either calls requestOpen (prepareOpen plus a BLE scan) or opens directly with the stored
 * passwords. The outcome comes back through setState and showResult. A failure schedules message 0
 * on the cloud fragment after 3000 ms, and a success starts an 8 second countdown thread.
 * stopOpenLock puts the visuals back and re-enables scrolling. The flags opening, requesting,
 * pending, countdown and countingDown are package-visible state used by the helper listener and
 * thread classes.
 */
package com.rennenex.ngj.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.activity.MainActivity;
import com.rennenex.ngj.activity.ManagerFamilyKeyActivity;
import com.rennenex.ngj.activity.ManagerGateLockActivity;
import com.rennenex.ngj.activity.ResetPwdActivity;
import com.rennenex.ngj.activity.ShareFamilyKeyActivity;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_keyinfo;
import com.rennenex.ngj.global.KeyInfoDao;
import com.rennenex.ngj.ui.MySmartImageView;
import com.rennenex.sdk.utils.CommonUtils;
import com.rennenex.sdk.utils.Logger;

public class OpenLockFragment extends Fragment implements View.OnClickListener {

    /**
     * In showResult, 0 selects the failure branch and any other value the success branch.
     * startOpenLock resets it to 0, so only setState can mark success.
     */
    private int state;

    private Bundle args;
    private CmdRespMetadata_keyinfo keyInfo;
    private MySmartImageView lockPhoto;
    private TextView lockNameText;
    private TextView managerButton;
    private TextView shareButton;
    private TextView resetPwdButton;
    private RelativeLayout openLockLayout;
    ImageView openLockImage;
    ImageView bgImage;
    private RelativeLayout bgLayout;
    private RelativeLayout photoLayout;
    private TextView statusText;
    private Animation rotateAnim;
    boolean opening = false;
    /**
     * Seconds left in the success message. showResult starts it at 8 and refreshCountdown prints
     * it.
     */
    int countdown;
    boolean countingDown;
    CloudLockFragment cloudFragment = null;
    boolean requesting = Boolean.FALSE;
    boolean pending = Boolean.FALSE;

    private View rootView;
    /**
     * Built when the field is initialised, before any view exists. initViews turns long-press off
     * before the touch listener is attached.
     */
    GestureDetector gestureDetector = new GestureDetector(new OpenLockGestureListener(this));

    private void initViews() {

        lockPhoto = (MySmartImageView) rootView.findViewById(R.id.mMyImageView);
        lockNameText = (TextView) rootView.findViewById(R.id.tvLockName);
        managerButton = (TextView) rootView.findViewById(R.id.tvManagerLock);
        shareButton = (TextView) rootView.findViewById(R.id.tvShareLock);
        resetPwdButton = (TextView) rootView.findViewById(R.id.tvResetPwd);
        openLockLayout = (RelativeLayout) rootView.findViewById(R.id.layOpenlock);
        bgImage = (ImageView) rootView.findViewById(R.id.imgBg);
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.layBg);
        photoLayout=(RelativeLayout)rootView.findViewById(R.id.layMb);
        openLockImage = (ImageView) rootView.findViewById(R.id.imgOpenLock);
        statusText = (TextView) rootView.findViewById(R.id.tvOpenLock);

        managerButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        resetPwdButton.setOnClickListener(this);
        gestureDetector.setIsLongpressEnabled(false);
        openLockImage.setOnTouchListener(new OpenLockTouchListener(this));

        initAnimation();
        bindLockInfo();

        cloudFragment = (CloudLockFragment) m();

    }

    /**
     * Makes one full turn about the view's centre every 1000 ms, repeating without end at constant
     * speed because of the linear interpolator. Only cancel and clearAnimation in stopOpenLock
     * stop it.
     */
    private void initAnimation() {
        rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnim.setInterpolator(lir);
    }

    final void showReadyState() {
        Logger.e("readyOpenLock", "true");
        openLockImage.setImageResource(R.mipmap.button_ks_dj_2);
        bgImage.setImageResource(R.mipmap.button_ks_bj_2);
    }

    final void showDisabledState() {
        Logger.e("readyOpenLock", "true");
        openLockImage.setImageResource(R.mipmap.button_qx_dj_2);
    }

    final void showPendingState() {
        openLockImage.setImageResource(R.mipmap.button_qqks_dj_2);
    }

    /**
     * Sets the visuals and turns off paging in the cloud fragment before any check, so a refused
     * attempt still has to go through stopOpenLock to undo them.
     */
    final void startOpenLock() {
        Logger.e("startOpenLock", "true");
        statusText.setText("正在开锁");
        opening = true;
        state = 0;
        bgImage.setImageResource(R.mipmap.button_ks_bj_2);
        openLockImage.setImageResource(R.mipmap.button_qx_dj_1);
        bgLayout.startAnimation(rotateAnim);
        rotateAnim.start();
        cloudFragment.setScrollable(false);

        // queryKeyInfo fills tmpinfo by user id and key id, and the visit counts are read from
        // that record, not from the argument keyInfo.
        CmdRespMetadata_keyinfo tmpinfo = new CmdRespMetadata_keyinfo();
        KeyInfoDao.queryKeyInfo(getActivity().getContentResolver(),
                ((MainActivity) getActivity()).getCmdManager().getUserInfo().userId, keyInfo.keyid, tmpinfo);
        Logger.e(getClass().getSimpleName(), tmpinfo.validcheckflag + "");
        Logger.e(getClass().getSimpleName(), tmpinfo.validvisits + "");
        Logger.e(getClass().getSimpleName(), tmpinfo.keyvisits + "");

        // A validvisits of 0 means the key has no visit limit
        if ((tmpinfo.validvisits != 0 && tmpinfo.validvisits != tmpinfo.keyvisits)
                || tmpinfo.validvisits == 0) {
            // For keytype 0, either check flag being 1 sends the attempt through requestOpen;
            // otherwise the cloud fragment opens the lock by MAC with both stored passwords. Every
            // other key type always uses requestOpen.
            if (keyInfo.keytype == 0) {
                if (keyInfo.validcheckflag == 1 || keyInfo.validnetflag == 1) {
                    if (cloudFragment != null) {
                        Logger.e("fragment", "fragment");
                        requestOpen();
                    }
                } else {
                    if (cloudFragment != null) {
                        cloudFragment.startOpenLockWithPassword(keyInfo.lockmac,
                                keyInfo.keypassword, keyInfo.keypassword2);
                    }
                }
            } else {
                Logger.e("fragment", "fragment");
                requestOpen();
            }
        } else {
            CommonUtils.showToast(getActivity(), "此钥匙剩余开锁次数已无", Toast.LENGTH_LONG);
            stopOpenLock();
        }

    }

    /**
     * The bundle must hold a CmdRespMetadata_keyinfo under "keyinfo". With an empty photo the
     * photo area is hidden and a default image is used. When can_share or can_passwd is 0, that
     * button's icon is dimmed to alpha 50, matching the toasts in onClick.
     */
    private void bindLockInfo() {
        args = getArguments();
        keyInfo = (CmdRespMetadata_keyinfo) args.get("keyinfo");
        lockNameText.setText(keyInfo.name);
        if (!TextUtils.isEmpty(keyInfo.photo)) {
            lockPhoto.loadImage(((MainActivity) getActivity()).getCmdManager(), keyInfo.photo, 0, 2.25,
                    0);
            photoLayout.setVisibility(View.VISIBLE);
        } else {
            photoLayout.setVisibility(View.GONE);
            lockPhoto.setImageResource(R.mipmap.pic_mjmrt);
        }

        shareButton.setCompoundDrawables(null, null, null, null);
        if (keyInfo.can_share == 0) {
            setIconDrawable(shareButton, R.mipmap.button_list_fxys, 50);
        } else {
            setIconDrawable(shareButton, R.mipmap.button_list_fxys2, 0);
        }

        if (keyInfo.can_passwd == 0) {
            setIconDrawable(resetPwdButton, R.mipmap.button_list_xgmm, 50);
        } else {
            setIconDrawable(resetPwdButton, R.mipmap.button_list_xgmm2, 0);
        }
    }

    /**
     * setBounds is needed because setCompoundDrawables draws with the bounds already on the
     * drawable. An alpha of 0 means "leave as is", not fully transparent.
     */
    private void setIconDrawable(TextView textView, int iconId, int alpha) {
        Drawable drawable = getResources().getDrawable(iconId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (alpha > 0) {
            drawable.setAlpha(alpha);
        }

        textView.setCompoundDrawables(drawable, null, null, null);
    }

    private void startGateLockActivity(String lockid) {
        Intent intent = new Intent(getActivity(), ManagerGateLockActivity.class);
        intent.putExtra("keyid", lockid);
        startActivity(intent);
    }

    /**
     * Paging is turned off again before the scan, so a scan started from any caller keeps the
     * pager fixed until stopOpenLock turns it back on.
     */
    private void requestOpen() {
        if (cloudFragment != null) {
            cloudFragment.setScrollable(false);
            cloudFragment.prepareOpen(keyInfo.keyid, keyInfo.keytype);
            cloudFragment.startLeScan();
        }
    }

    private void startFamilyKeyActivity(String lockid) {
        Intent intent = new Intent(getActivity(), ManagerFamilyKeyActivity.class);
        intent.putExtra("keyid", lockid);
        startActivity(intent);
    }

    public static OpenLockFragment newInstance(Bundle args) {
        OpenLockFragment fragment = new OpenLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void startShareActivity(String lockid) {
        Intent intent = new Intent(getActivity(), ShareFamilyKeyActivity.class);
        intent.putExtra("keyid", lockid);
        startActivity(intent);
    }

    private void startResetPwdActivity(String lockid) {
        Intent intent = new Intent(getActivity(), ResetPwdActivity.class);
        intent.putExtra("keyid", lockid);
        startActivity(intent);
    }

    /**
     * 请求开锁
     */
    public void showRequesting() {
        statusText.setText("请求开锁中,请稍候...");
        openLockImage.setImageResource(R.mipmap.button_qqks_dj_1);
        requesting = Boolean.TRUE;
    }

    public void showIdleState() {
        statusText.setText(R.string.openlock_desc);
    }

    /**
     * Undoes startOpenLock: it stops the rotation, clears pending and opening, restores the idle
     * images and lets the cloud fragment scroll again and close any bound Bluetooth link.
     */
    public void stopOpenLock() {
        rotateAnim.cancel();
        statusText.setText("点击开锁");
        pending = false;
        bgLayout.clearAnimation();
        if (cloudFragment != null) {
            cloudFragment.setScrollable(true);
            cloudFragment.closeBluetoothIfBound();
        }
        openLockImage.setImageResource(R.mipmap.button_ks_dj_1);
        opening = false;
        bgImage.setImageResource(R.mipmap.button_ks_bj_1);
    }

    /**
     * The failure branch leaves the failure images shown until the cloud fragment handles message
     * 0 three seconds later. The success branch sets countdown to 8 and countingDown, then starts
     * a CountdownThread that holds this fragment.
     */
    public void showResult() {

        if (state == 0) {
            statusText.setText("开锁失败");
            bgImage.setImageResource(R.mipmap.button_ks_bj_hs);
            openLockImage.setImageResource(R.mipmap.an_mid_kssb);
            if (cloudFragment != null) {
                cloudFragment.sendDelayedMessage(0, 3000);
            }
        } else {
            statusText.setText("开锁成功(8s)");
            bgImage.setImageResource(R.mipmap.button_ks_bj_ls);
            openLockImage.setImageResource(R.mipmap.an_mid_kscg);
            countdown = 8;
            countingDown = true;
            new CountdownThread(this).start();
        }

    }

    /**
     * With countdown 3 the text reads "(3s)". Once countdown reaches 0 or below, message 1 is sent
     * to the cloud fragment with no delay.
     */
    public void refreshCountdown() {
        statusText.setText("开锁成功(" + countdown + "s)");
        if (countdown <= 0) {
            if (cloudFragment != null) {
                cloudFragment.sendDelayedMessage(1, 0);
            }
        }
    }

    public void clearRequesting() {
        requesting = Boolean.FALSE;
        openLockImage.setImageResource(R.mipmap.button_qx_dj_1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls and detached from any old parent before reuse.
        // initViews still runs each time, so listeners and key info are bound again and
        // cloudFragment is fetched again.
        if (rootView == null)
            rootView = inflater
                    .inflate(R.layout.fragment_openlock, container, false);
        ViewGroup vp = (ViewGroup) rootView.getParent();
        if (vp != null) {
            vp.removeView(rootView);
        }
        initViews();
        return rootView;
    }

    /**
     * Shows the toast only when the last attempt was not marked as failed.
     */
    public void showResetting() {
        if (state != 0) {
            Toast.makeText(getActivity(), "门锁正在复位,请稍候", Toast.LENGTH_LONG).show();
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }


    @Override
    public void onClick(View view) {
        // Buttons are told apart by reference. The manage button opens the family-key screen for
        // keytype 0 and the gate-lock screen otherwise. Share and reset-password refuse with a
        // toast when the matching permission field is 0.
        if (view == managerButton) {
            if (keyInfo.keytype == 0) {
                startFamilyKeyActivity(keyInfo.keyid);
            } else {
                startGateLockActivity(keyInfo.keyid);
            }
        } else if (view == shareButton) {
            if (keyInfo.can_share == 0) {
                CommonUtils.showToast(getActivity(), "此钥匙不能分享了", Toast.LENGTH_LONG);
            } else {
                startShareActivity(keyInfo.keyid);
            }
        } else if (view == resetPwdButton) {
            if (keyInfo.can_passwd == 0) {
                CommonUtils.showToast(getActivity(), "此钥匙不能修改密码了", Toast.LENGTH_LONG);
            } else {
                startResetPwdActivity(keyInfo.keyid);
            }

        }

    }

}
