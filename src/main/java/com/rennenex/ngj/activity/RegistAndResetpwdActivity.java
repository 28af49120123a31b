/*
 * Runs one screen that either registers a new account or resets a password, chosen by the integer
 * extra pageFlag. Nothing is bound until the base class reports the data service connected. At
 * that point the flag is read, three network commands are built, and the views are bound and
 * labelled for the chosen mode. Buttons validate the form, show a waiting overlay and send a
 * command through the inherited service binder. Replies arrive as messages on a weakly held
 * handler, which offers each one to the command response parsers in turn. Requesting an SMS code
 * also starts a background countdown that shares lockTime and isLocked with the UI thread to
 * refuse repeat requests.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdA_GetSmscode;
import com.rennenex.ngj.cmd.CmdA_Register;
import com.rennenex.ngj.cmd.CmdA_ResetPassword;
import com.rennenex.ngj.cmd.req.metadata.CmdReqMetadataA_register;
import com.rennenex.ngj.cmd.resp.CmdRespA_Login;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.dbdata.DBdataUser;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

public class RegistAndResetpwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode selector read from the launching intent. 1 means password reset; every other value
     * means registration, including the default 0 when the extra is absent.
     */
    private int pageFlag;

    /**
     * Receives every command reply posted by the data service and forwards it to OnMessageHandler.
     */
    private RegistActivityHandler mMsgHandler;
    private CmdA_Register mCmdRegister;
    private CmdA_ResetPassword mCmdResetPassword;
    private CmdA_GetSmscode mCmdGetSmscode;

    private RelativeLayout navBtnLeft;
    private TextView navTitle;

    private TextView txtBtnRight;

    private ViewGroup layWaiting;

    private TextView tvSubTitle;
    private EditText etPhoneNum;
    private TextView etPasswordLabel;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private EditText etSmsCode;

    private ViewGroup btnGetSmsCode;
    private TextView tvBtnGetSmsCode;

    /**
     * True while a code-request countdown is running. It is set in btnGetSmsCodePressed and
     * cleared only by refreshSMSButton when the remaining time reaches 0.
     */
    private boolean isLocked;
    /**
     * Seconds left in the countdown. It is set to 60 on the UI thread, decremented on the
     * background thread of ShowRemainTimeAsyncTask, and read by refreshSMSButton for the button
     * label.
     */
    private int lockTime;
    /**
     * Most recently started countdown, kept so onDestroy can stop it if it is still running.
     */
    private ShowRemainTimeAsyncTask task;

    private WidgetBottomBtnView widgetBottomBtnView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
    }

    /**
     * All setup happens here rather than in onCreate, so every view field and click handler
     * depends on this having run. The order matters: pageFlag must be read before LoadData labels
     * the views, and the commands must exist before any button can send them.
     */
    @Override
    public void onCmdDataServiceConnected() {
        readUserConfigdata();
        createCmdList();
        LoadData();
    }

    private void readUserConfigdata() {
        Intent intent = getIntent();
        if (intent != null) {
            pageFlag = intent.getIntExtra("pageFlag", 0);
        }
    }

    private void createCmdList() {
        MyLoger.i("cmddata", "Create cmd list !");
        mMsgHandler = new RegistActivityHandler(this);

        mCmdRegister = new CmdA_Register();
        // All three commands get the same sequence-id range and the user id from the inherited
        // user info. The response object set here is what getRespdataObj later returns;
        // procCmdRegisterResp casts it to CmdRespA_Login.
        mCmdRegister.setSeqidRange(65537, 131071);
        mCmdRegister.setRespdataObj(new CmdRespA_Login());
        mCmdRegister.setUserid(mUserBaseInfo.loginid);

        mCmdResetPassword = new CmdA_ResetPassword();
        mCmdResetPassword.setSeqidRange(65537, 131071);
        // procCmdResetPasswordResp casts the parsed response to CmdResp_Common, matching the
        // object set here.
        mCmdResetPassword.setRespdataObj(new CmdResp_Common());
        mCmdResetPassword.setUserid(mUserBaseInfo.loginid);

        mCmdGetSmscode = new CmdA_GetSmscode();
        mCmdGetSmscode.setSeqidRange(65537, 131071);
        mCmdGetSmscode.setRespdataObj(new CmdResp_Common());
        mCmdGetSmscode.setUserid(mUserBaseInfo.loginid);
    }

    private void LoadData() {
        initPageElements();
    }

    private void initPageElements() {
        navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
        // A click here reaches onClick, which closes the screen.
        navBtnLeft.setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_gb);

        txtBtnRight = (TextView) findViewById(R.id.txtBtnRight);

        navTitle = (TextView) findViewById(R.id.navTitle);

        layWaiting = (ViewGroup) findViewById(R.id.layWaiting);
        // The waiting overlay starts hidden. Each send method shows it and the matching response
        // method hides it.
        layWaiting.setVisibility(View.GONE);

        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);

        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etPhoneNum.setHintTextColor(getResources().getColor(R.color.gray_cc));

        etPasswordLabel = (TextView) findViewById(R.id.etPasswordLabel);

        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setHintTextColor(getResources().getColor(R.color.gray_cc));

        etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
        etPasswordConfirm.setHintTextColor(getResources().getColor(R.color.gray_cc));

        etSmsCode = (EditText) findViewById(R.id.etSmsCode);
        etSmsCode.setHintTextColor(getResources().getColor(R.color.gray_cc));

        btnGetSmsCode = (ViewGroup) findViewById(R.id.btnGetSmsCode);
        btnGetSmsCode.setOnClickListener(this);

        // Looked up inside the button group, so its text and colour can change with the countdown.
        tvBtnGetSmsCode = (TextView) btnGetSmsCode.findViewById(R.id.tvBtnGetSmsCode);

        widgetBottomBtnView = (WidgetBottomBtnView) findViewById(R.id.widgetBottomBtnView);
        widgetBottomBtnView.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {
            @Override
            public void onWidgetBottomBtnViewListenerClicked() {
                doWidgetBottomBtnViewClicked();
            }
        });

        // Must run after every view above is bound, because it sets their texts for the current
        // mode.
        showMyContentByPageFlag();
    }

    private void showMyContentByPageFlag() {
        switch (pageFlag) {
        case 1:
            // Reset pwd.
            navTitle.setText(getResources().getString(R.string.reset_pwd));
            tvSubTitle.setText(getResources().getString(R.string.reset_pwd_info));
            etPhoneNum.setHint(getResources().getString(R.string.user_info_mobile_hint_reset_pwd));
            etPasswordLabel.setText(getResources().getString(R.string.new_password));
            // In reset mode the right-hand text is hidden and gets no click listener, so the
            // service-agreement page is reachable only during registration.
            txtBtnRight.setVisibility(View.INVISIBLE);
            widgetBottomBtnView.initMyButtom(1, 0, getResources()
                    .getString(R.string.submit_space));
            break;
        default:
            // Register.
            navTitle.setText(getResources().getString(R.string.register));
            tvSubTitle.setText(getResources().getString(R.string.acount_info));
            etPhoneNum.setHint(getResources().getString(R.string.user_info_mobile_number_hint_empty));
            txtBtnRight.setText(getResources().getString(R.string.service_agreement));
            txtBtnRight.setOnClickListener(this);
            widgetBottomBtnView.initMyButtom(1, 0, getResources()
                    .getString(R.string.submit_reg));
            break;
        }
    }

    @Override
    public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
    }

    @Override
    public void onClick(View view) {
        // Dispatches by identity against the bound views. The bottom submit button is not handled
        // here; it uses its own listener set in initPageElements.
        if (view == navBtnLeft) {
            finish();
        } else if (view == btnGetSmsCode) {
            btnGetSmsCodePressed();
        } else if (view == txtBtnRight) {
            txtBtnRightPressed();
        }
    }

    private void btnGetSmsCodePressed() {
        // Only the phone number is validated before a code request. While a countdown runs, the
        // request is refused with a toast. Otherwise the countdown starts before the request is
        // built, so lockTime becomes 60 and isLocked true even when procCmdGetSmscodeLoad sends
        // nothing because the binder is null.
        if (checkInputPhoneNum() == true) {
            if (isLocked == true) {
                Toast.makeText(this, "验证码已发送，请等待查收", Toast.LENGTH_SHORT).show();
            } else {
                MyCommanFunc.hideSoftKeyBoard((View) btnGetSmsCode);
                lockTime = 60;
                isLocked = true;
                task = new ShowRemainTimeAsyncTask();
                task.execute(lockTime);
                procCmdGetSmscodeLoad();
            }
        }
    }

    /**
     * Runs on the UI thread from onProgressUpdate. remainTime picks the branch, while the label
     * text reads the lockTime field; after the first tick both are 59 and the label shows 59 in
     * grey. At 0 the original label and colour return and isLocked is cleared, which lets
     * btnGetSmsCodePressed send again.
     */
    private void refreshSMSButton(Integer remainTime) {
        if (remainTime > 0) {
            tvBtnGetSmsCode.setText("重新获取(" + lockTime + ")");
            tvBtnGetSmsCode.setTextColor(getResources().getColor(R.color.gray_cc));
        } else {
            tvBtnGetSmsCode.setText("获取验证码");
            tvBtnGetSmsCode.setTextColor(getResources().getColor(R.color.gray_88));
            isLocked = false;
        }
    }

    private void doWidgetBottomBtnViewClicked() {
        // Submit runs the full form check first, then picks the command by pageFlag, matching the
        // labels chosen in showMyContentByPageFlag.
        if (checkInputData() == true) {
            MyCommanFunc.hideSoftKeyBoard((View) widgetBottomBtnView);
            switch (pageFlag) {
            case 1:
                // Reset pwd.
                procCmdResetPasswordLoad();
                break;

            default:
                // Register.
                procCmdRegisterLoad();
                break;
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing one dialog and
     * returning false. The order is: phone, password length 6 to 20, confirmation equal to the
     * password, then an SMS code of exactly 6 characters. For example, a 5-character password
     * stops at the length check and the confirmation is never read. Only lengths and equality are
     * checked, not which characters are used.
     */
    private boolean checkInputData() {
        boolean rv = false;

        if (checkInputPhoneNum() == true) {
            if (etPassword.getText().length() == 0) {
                // Password lenght can't be 0.
                DialogUtil.showDialog(this, "请输入您的密码！", false);
            } else if (etPassword.getText().length() < 6 || etPassword.getText().length() > 20) {
                // Password lenght must be 6~20.
                DialogUtil.showDialog(this, "密码必须为6～20位的字母或数字！", false);
            } else {
                if (etPasswordConfirm.getText().length() == 0) {
                    // Password lenght can't be 0.
                    DialogUtil.showDialog(this, "请再次输入密码校验！", false);
                } else if (!etPasswordConfirm.getText().toString().equals(etPassword.getText().toString())) {
                    // The two input password must be same.
                    DialogUtil.showDialog(this, "两次输入的密码不同！", false);
                } else {
                    if (etSmsCode.getText().length() == 0) {
                        DialogUtil.showDialog(this, "请输入验证码！", false);
                    } else if (etSmsCode.getText().length() != 6) {
                        DialogUtil.showDialog(this, "验证码必须为6位！", false);
                    } else {
                        rv = true;
                    }
                }
            }
        }

        return rv;
    }

    /**
     * Accepts any text of exactly 11 characters, because only the length is tested. Empty input
     * and any other length show a dialog and return false.
     */
    private boolean checkInputPhoneNum() {
        boolean rv = false;

        if (etPhoneNum.getText().length() == 0) {
            // Phone num lenght can't be 0.
            DialogUtil.showDialog(this, "请输入您的手机号码！", false);
        } else if (etPhoneNum.getText().length() != 11) {
            // Phone num lenght must be 11.
            DialogUtil.showDialog(this, "手机号码必须为11位！", false);
        } else {
            rv = true;
        }

        return rv;
    }

    private void txtBtnRightPressed() {
        // Does nothing when the binder, its config info or the servicerule address is missing or
        // empty. Otherwise it opens MyWebView with the address and a title passed as extras.
        if (mCmdDataServiceBinder != null) {
            if (mCmdDataServiceBinder.getCfgInfo() != null) {
                String urlServicerule = mCmdDataServiceBinder.getCfgInfo().servicerule;
                if (!TextUtils.isEmpty(urlServicerule)) {
                    Intent intent = new Intent();
                    intent.setClass(this, MyWebView.class);
                    intent.putExtra("url", urlServicerule);
                    intent.putExtra("title", "服务协议");
                    startActivity(intent);
                }
            }
        }
    }

    private void procCmdGetSmscodeLoad() {
        if (mCmdDataServiceBinder != null) {
            // The overlay shown here is hidden only in procCmdGetSmscodeResp, so it stays up until
            // a matching reply arrives.
            layWaiting.setVisibility(View.VISIBLE);
            mCmdGetSmscode.setCmdRequestUrl("http://server.example/clientsvr.php?type=0");
            // Session values are read from the inherited token info on every send, so each request
            // uses the values current at that moment.
            mCmdGetSmscode.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_XOR_KEY");
            // The phone number is the only user input sent, and the reply is posted to
            // mMsgHandler.
            Message cmdMsg = mCmdGetSmscode.makeCmdRequestMessage(mMsgHandler, "", "", etPhoneNum.getText().toString());
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdGetSmscode.toRequestString());
        }
    }

    /**
     * Returns false when the message is not this command's reply, and also when isNeedProcAuth
     * flags the code; in that case OnMessageHandler goes on to offer the message to
     * procCmdResetPasswordResp. Code 0 shows a toast, codes 3 and 19 show nothing, and any other
     * code shows a dialog with text from MyCommanFunc.parseErrorCodeCommon. The countdown keeps
     * running whatever the code.
     */
    private boolean procCmdGetSmscodeResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
        boolean rv = false;
        if (mCmdGetSmscode.checkMsgCmdResp(_msgCmdNetdataResp)) {
            mCmdGetSmscode.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdGetSmscode.getRespdataObj().toString());
            // Process the response data.
            if (isNeedProcAuth(((CmdResp_Common) mCmdGetSmscode.getRespdataObj()).respcode)) {
                // Auth error, need reauth.
                DialogUtil.showDialog(this, "获取验证码失败！", false);
                layWaiting.setVisibility(View.GONE);
            } else {
                if (((CmdResp_Common) mCmdGetSmscode.getRespdataObj()).respcode == 0) {
                    Toast.makeText(this, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                } else if (((CmdResp_Common) mCmdGetSmscode.getRespdataObj()).respcode == 3
                        || ((CmdResp_Common) mCmdGetSmscode.getRespdataObj()).respcode == 19) {
                    // No dialog for these codes.
                } else {
                    // Error!
                    DialogUtil.showDialog(
                            this,
                            "获取验证码失败, "
                                    + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common) mCmdGetSmscode.getRespdataObj()).respcode),
                            false);
                }
                layWaiting.setVisibility(View.GONE);
                rv = true;
            }
        }

        return rv;
    }

    private void procCmdRegisterLoad() {
        if (mCmdDataServiceBinder != null) {
            layWaiting.setVisibility(View.VISIBLE);

            // ua, net and clienttoken are sent empty. Only phone, password and code come from the
            // form, and checkInputData has already validated them.
            CmdReqMetadataA_register reqdata = new CmdReqMetadataA_register();
            reqdata.ua = "";
            reqdata.net = "";
            reqdata.mobile = etPhoneNum.getText().toString();
            reqdata.passwd = etPassword.getText().toString();
            reqdata.smscode = etSmsCode.getText().toString();
            reqdata.clienttoken = "";

            mCmdRegister.setCmdRequestUrl("http://server.example/clientsvr.php?type=0");
            mCmdRegister
                    .setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_XOR_KEY");
            Message cmdMsg = mCmdRegister.makeCmdRequestMessage(mMsgHandler, reqdata);
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdRegister.toRequestString());
        }
    }

    /**
     * On code 0 the login response, phone and password go to saveLoginRespSucess. The launching
     * intent is then returned with isOk set to 1 and result code 1 before the screen finishes, so
     * the caller can detect success. The other branches follow procCmdGetSmscodeResp, including
     * returning false on the auth branch so the next parser is tried.
     */
    private boolean procCmdRegisterResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
        boolean rv = false;
        if (mCmdRegister.checkMsgCmdResp(_msgCmdNetdataResp)) {
            mCmdRegister.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdRegister.getRespdataObj().toString());
            // Process the response data.
            if (isNeedProcAuth(((CmdRespA_Login) mCmdRegister.getRespdataObj()).respcode)) {
                // Auth error, need reauth.
                DialogUtil.showDialog(this, "注册失败！", false);
                layWaiting.setVisibility(View.GONE);
            } else {
                if (((CmdRespA_Login) mCmdRegister.getRespdataObj()).respcode == 0) {
                    Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
                    saveLoginRespSucess(mCmdRegister.getRespdataObj(), etPhoneNum.getText().toString(), etPassword.getText()
                            .toString());
                    Intent intent = getIntent();
                    intent.putExtra("isOk", 1);
                    setResult(1, intent);
                    finish();
                } else if (((CmdRespA_Login) mCmdRegister.getRespdataObj()).respcode == 3
                        || ((CmdRespA_Login) mCmdRegister.getRespdataObj()).respcode == 19) {
                    // No dialog for these codes.
                } else {
                    // Error!
                    DialogUtil
                            .showDialog(
                                    this,
                                    "注册失败, "
                                            + MyCommanFunc.parseErrorCodeCommon(((CmdRespA_Login) mCmdRegister
                                                    .getRespdataObj()).respcode), false);
                }
                layWaiting.setVisibility(View.GONE);
                rv = true;
            }
        }

        return rv;
    }

    private void procCmdResetPasswordLoad() {
        if (mCmdDataServiceBinder != null) {
            layWaiting.setVisibility(View.VISIBLE);
            mCmdResetPassword.setCmdRequestUrl("http://server.example/clientsvr.php?type=0");
            mCmdResetPassword.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true,
                    "YOUR_XOR_KEY");
            Message cmdMsg = mCmdResetPassword
                    .makeCmdRequestMessage(mMsgHandler, null, null, etPhoneNum.getText().toString(), etPassword
                            .getText().toString(), etSmsCode.getText().toString());
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdResetPassword.toRequestString());
        }
    }

    /**
     * On code 0 the stored user record gets the new password and the screen closes, but only when
     * the binder and its user info exist; otherwise the toast shows and the screen stays open.
     * Unlike registration, no result is set for the caller.
     */
    private boolean procCmdResetPasswordResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
        boolean rv = false;
        if (mCmdResetPassword.checkMsgCmdResp(_msgCmdNetdataResp)) {
            mCmdResetPassword.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdResetPassword.getRespdataObj().toString());
            // Process the response data.
            if (isNeedProcAuth(((CmdResp_Common) mCmdResetPassword.getRespdataObj()).respcode)) {
                // Auth error, need reauth.
                DialogUtil.showDialog(this, "重置密码失败", false);
                layWaiting.setVisibility(View.GONE);
            } else {
                if (((CmdResp_Common) mCmdResetPassword.getRespdataObj()).respcode == 0) {
                    Toast.makeText(this, "重置密码成功", Toast.LENGTH_SHORT).show();
                    if (mCmdDataServiceBinder != null && mCmdDataServiceBinder.getUserBaseInfo() != null) {
                        DBdataUser user = mCmdDataServiceBinder.getUserBaseInfo();
                        user.loginpwd = etPassword.getText().toString();
                        mCmdDataServiceBinder.saveUserBaseInfo(user);
                        finish();
                    }
                } else if (((CmdResp_Common) mCmdResetPassword.getRespdataObj()).respcode == 3
                        || ((CmdResp_Common) mCmdResetPassword.getRespdataObj()).respcode == 19) {
                    // No dialog for these codes.
                } else {
                    // Error!
                    DialogUtil
                            .showDialog(
                                    this,
                                    "重置密码失败, "
                                            + MyCommanFunc.parseErrorCodeCommon(((CmdResp_Common) mCmdResetPassword
                                                    .getRespdataObj()).respcode), false);
                }
                layWaiting.setVisibility(View.GONE);
                rv = true;
            }
        }

        return rv;
    }

    // Callback when get a message.
    // Will call back from RegistActivtyHandler
    private void OnMessageHandler(Message _msg) {
        // Only this message type carries network replies; all others are ignored. The parsers are
        // tried in turn, and each returns true once it has handled the reply, which ends the
        // chain. The empty branches exist only to stop the chain.
        if (_msg.what == 32770) {
            MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
            MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());

            if (procCmdRegisterResp(msgCmdNetdataResp)) {
            } else if (procCmdGetSmscodeResp(msgCmdNetdataResp)) {
            } else if (procCmdResetPasswordResp(msgCmdNetdataResp)) {
            }
        }
    }

    /**
     * Counts lockTime down once per second on a background thread and reports each new value to
     * the UI thread. The execute argument is not read; the loop reads and writes the outer
     * lockTime field directly.
     */
    private class ShowRemainTimeAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        private boolean isStoped = false;

        public ShowRemainTimeAsyncTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (!isCancelled()) {
                isStoped = false;
                try {
                    // Decrements before sleeping, so from 60 the first update shows 59 at once and
                    // the last, 0, comes about 59 seconds later, after which the loop exits.
                    // isStoped lets stop() end the loop at the next condition check.
                    while (lockTime > 0 && !isStoped) {
                        lockTime--;
                        publishProgress(lockTime);
                        SystemClock.sleep(1000);
                    }
                } catch (Exception e) {
                }
                // Returns 0 after a normal run and null if cancelled before starting.
                // onPostExecute does nothing with either value.
                return 0;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Skips updates after cancellation, so a stopped task does not touch the views of a
            // destroyed activity.
            if (!isCancelled()) {
                refreshSMSButton(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

        /**
         * Sets the loop flag and cancels with interruption. SystemClock.sleep does not throw on
         * interrupt, so the loop ends at its next condition check rather than mid-sleep.
         */
        protected void stop() {
            isStoped = true;
            cancel(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Only a task still running is stopped. isLocked and lockTime keep whatever values they
        // had at that moment.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.stop();
            task = null;
        }
        super.onDestroy();
    };

    // Will handler the message from RegistActivtyHandler.
    static class RegistActivityHandler extends Handler {

        /**
         * Weak reference, so queued replies do not keep a finished activity alive.
         */
        WeakReference<RegistAndResetpwdActivity> mActivity;

        public RegistActivityHandler(RegistAndResetpwdActivity activity) {
            mActivity = new WeakReference<RegistAndResetpwdActivity>(activity);
        }

        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity != null && mActivity.get() != null) {
                mActivity.get().OnMessageHandler(msg);
            }
        }
    }

}
