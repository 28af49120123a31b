/*
 * Lets the user rate an order with a star count and a text comment, submits both to the command
 * data service and returns a success flag to the screen that opened it. onCreate only sets the
 * layout; all other setup waits for onCmdDataServiceConnected, which builds the command and its
 * reply handler, reads the order id from the launching intent and wires the views. The star widget
 * stores its rating in a field, and the bottom button checks the input before it shows the loading
 * overlay and sends the request. The reply comes back through the handler to the response parser,
 * which hides the overlay and finishes the screen with a result on response code 0.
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
import com.rennenex.ngj.cmd.CmdF_CommentOrder;
import com.rennenex.ngj.cmd.resp.CmdResp_Common;
import com.rennenex.ngj.ui.MyCommentBtnFiveStar;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

/**
 * 评论页面
 */
public class OrderCommentActivity extends BaseActivity implements View.OnClickListener {

    private static String tag = "OrderCommentActivity";

    private RelativeLayout navBtnLeft;
    
    private MyCommentBtnFiveStar myCommentBtnFiveStar;
    /**
     * Free-text comment; it must be non-empty before a submit is allowed.
     */
    private EditText etCommentText;
    private WidgetBottomBtnView widgetBottomBtnView;
    /**
     * Loading overlay: shown when a request is sent and hidden once a matching response is
     * handled.
     */
    private ViewGroup layLoading;

    private OrderCommentActivityHandler mMsgHandler;
    private CmdF_CommentOrder mCmdCommentOrder;

    /**
     * Order being rated, read from the "orderid" extra; it stays 0 when the extra or the intent is
     * absent.
     */
    private long orderid;
    /**
     * Latest star rating from the star widget; 0 means no star has been picked and blocks
     * submission.
     */
    private int intRateStar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_comment);
    }

    @Override
    public void onCmdDataServiceConnected() {
        readUserConfigdata();
        createCmdList();
        
        LoadData();
    }

    private void readUserConfigdata() {
    }

    /**
     * Limits this command's sequence ids to 65537 through 131071 and attaches a CmdResp_Common,
     * which the response parser later casts to read respcode. The user id comes from
     * mUserBaseInfo, so this must run after the service has connected.
     */
    private void createCmdList() {
        MyLoger.i("cmddata", "Create cmd list !");

        mMsgHandler = new OrderCommentActivityHandler(this);
        mCmdCommentOrder = new CmdF_CommentOrder();
        mCmdCommentOrder.setSeqidRange(65537, 131071);
        mCmdCommentOrder.setRespdataObj(new CmdResp_Common());
        mCmdCommentOrder.setUserid(mUserBaseInfo.loginid);
    }

    /**
     * 加载数据
     */
    private void LoadData() {
        getOutMyBundle();
        
        initPageElements();
    }
    
    /**
     * Only the order id is taken from the intent; nothing else is passed in.
     */
    private void getOutMyBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            orderid = intent.getLongExtra("orderid", 0);
        }
    }
    
    private void initPageElements() {
        // 标题栏
        navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
        // The back button is the only view routed through onClick; the star widget and the bottom
        // button use their own listeners below.
        navBtnLeft.setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_fh);
        ((RelativeLayout) findViewById(R.id.navBtnRight)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.navTitle)).setText(getResources().getString(R.string.service_comment));
        
        myCommentBtnFiveStar = (MyCommentBtnFiveStar) findViewById(R.id.myCommentBtnFiveStar);
        myCommentBtnFiveStar.setOnMyCommentBtnFiveStarListener(new MyCommentBtnFiveStar.MyCommentBtnFiveStarListener() {

            @Override
            public void onCommentStarClicked(int _rate) {
                doCommentStarClicked(_rate);
            }
        });
        etCommentText = (EditText) findViewById(R.id.etCommentText);
        etCommentText.setHintTextColor(getResources().getColor(R.color.gray_f0));
        widgetBottomBtnView = (WidgetBottomBtnView) findViewById(R.id.widgetBottomBtnView);
        // The bottom widget is set up as a single button labelled with the commit-comment string.
        widgetBottomBtnView.initMyButtom(1, 0, getResources().getString(R.string.commit_comment));
        widgetBottomBtnView.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {

            @Override
            public void onWidgetBottomBtnViewListenerClicked() {
                doWidgetBottomBtnViewClicked();
            }
        });
        
        layLoading = (ViewGroup) findViewById(R.id.layLoading);
    }
    
    /**
     * 星级评价控件点击事件
     * @param _rate
     */
    private void doCommentStarClicked(int _rate) {
        MyLoger.v(tag, "》》》》》五星评价控件点击事件");
        intRateStar = _rate;
    }
    
    /**
     * 提交按钮点击事件
     */
    private void doWidgetBottomBtnViewClicked() {
        MyLoger.v(tag, "》》》》》提交按钮点击事件");
        
        if (checkUserInput()) {
            procCmdCommentOrderLoad();
        }
    }
    
    /**
     * The star check runs before the text check, so with neither filled in only the star toast
     * appears. For example, rating 0 with empty text returns false after the star toast, while
     * rating 4 with the text "good" returns true.
     */
    private boolean checkUserInput() {
        boolean result = false;
        
        if (intRateStar == 0) {
            Toast.makeText(this, "请选择评价的星级", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etCommentText.getText().toString())) {
            Toast.makeText(this, "请输入评价的内容", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Reuses the launching intent as the result, adds commentSuccess=true and returns result code
     * 1 before closing.
     */
    private void finishMyPage() {
        Intent intent = getIntent();
        intent.putExtra("commentSuccess", true);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Does nothing, and shows no overlay, when the binder is null. The URL and crypto settings are
     * applied on every send. The request carries the binder's user id, the order id, the star
     * count and the comment text, and it names mMsgHandler so the reply is delivered there.
     */
    private void procCmdCommentOrderLoad() {
        if (null != mCmdDataServiceBinder) {
            layLoading.setVisibility(View.VISIBLE);
            
            mCmdCommentOrder.setCmdRequestUrl("http://service.example/ngjclientsvr.php?type=0");
            mCmdCommentOrder.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_AES_KEY");
            
            Message cmdMsg = mCmdCommentOrder.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, orderid, intRateStar, etCommentText.getText().toString());
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdCommentOrder.toRequestString());
        }
    }

    /**
     * Returns true once a matching response is handled and the overlay is hidden. Returns false if
     * the response is for another command or needs auth handling; auth handling hides the overlay
     * too.
     */
    private boolean procCmdCommentOrderResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
        boolean result = false;

        // Replies that this command does not recognise are left alone, and the method returns
        // false.
        if (mCmdCommentOrder.checkMsgCmdResp(_msgCmdNetdataResp)) {
            mCmdCommentOrder.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdCommentOrder.getRespdataObj().toString());

            boolean needProcAuth = isNeedProcAuth(((CmdResp_Common) mCmdCommentOrder.getRespdataObj()).respcode);
            if (needProcAuth) {
                layLoading.setVisibility(View.GONE);
                result = false;
            } else {
                // Code 0 shows a success toast and finishes the screen with a result. Any code
                // other than 0, 3 or 19 shows a failure toast, and in every non-auth case the
                // overlay is then hidden.
                if (((CmdResp_Common) mCmdCommentOrder.getRespdataObj()).respcode == 0) {
                    // 成功
                    Toast.makeText(this, "评价提交成功", Toast.LENGTH_SHORT).show();
                    finishMyPage();
                } else if (((CmdResp_Common) mCmdCommentOrder.getRespdataObj()).respcode == 3) {
                } else if (((CmdResp_Common) mCmdCommentOrder.getRespdataObj()).respcode == 19) {
                } else {
                    // 其他错误
                    Toast.makeText(this, "评价提交失败", Toast.LENGTH_SHORT).show();
                }
                
                layLoading.setVisibility(View.GONE);
                result = true;
            }
        }

        return result;
    }

    /**
     * Only messages with what 32770 are handled; their obj is cast to MsgCmdNetdataResp. Messages
     * with any other what value are ignored.
     */
    private void OnMessageHandler(Message _msg) {
        switch (_msg.what) {
            case 32770:
                MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
                MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
                
                boolean result = procCmdCommentOrderResp(msgCmdNetdataResp);
               
                if (result == true) {
                }
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == navBtnLeft) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requsetCode, int resultCode, final Intent intent) {
        MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode);
    }

    // 本类静态内部Handler
    static class OrderCommentActivityHandler extends Handler {
        /**
         * The activity is held weakly, and handleMessage forwards to OnMessageHandler only while
         * the activity can still be reached; otherwise the message is dropped.
         */
        WeakReference<OrderCommentActivity> mActivity;

        public OrderCommentActivityHandler(OrderCommentActivity activity) {
            mActivity = new WeakReference<OrderCommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity != null) {
                if (mActivity.get() != null) {
                    mActivity.get().OnMessageHandler(msg);
                }
            }
        }
    }
    
    // 本类静态内部Handler
    static class LoginHandler extends Handler {
        /**
         * Uses the same weak-reference forwarding into OnMessageHandler as the handler above.
         */
        WeakReference<OrderCommentActivity> mActivity;

        public LoginHandler(OrderCommentActivity activity) {
            mActivity = new WeakReference<OrderCommentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity != null) {
                if (mActivity.get() != null) {
                    mActivity.get().OnMessageHandler(msg);
                }
            }
        }
    }
}
