/*
 * Shows a booking's shop, service and contact details with its price, lets the user apply a
 * voucher chosen on another screen, and submits the confirmation to the command data service. The
 * shop and booking objects arrive as serializable extras. Setup runs in onCmdDataServiceConnected:
 * it builds the command, image loader and cache, then binds and fills the views. Amounts are kept
 * as ints and shown after integer division by 100. finalFee and discountFee are recomputed when a
 * voucher comes back from the request-code-100 screen. On response code 0, the returned amount
 * decides between the success page and the payment page, and this screen then closes with a
 * result.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.cmd.CmdE_ConfirmMyserviceing;
import com.rennenex.ngj.cmd.resp.CmdRespE_ConfirmMyserviceing;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_voucherinfo;
import com.rennenex.ngj.download.ImgLoader;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyImageView;
import com.rennenex.ngj.ui.WidgetBottomBtnView;
import com.rennenex.ngj.ui.WidgetFiveStarView;
import com.rennenex.sdk.dataservice.msg.MsgCmdNetdataResp;
import com.rennenex.sdk.uiutils.DialogUtil;
import com.rennenex.sdk.utils.ImgCacheManage;
import com.rennenex.sdk.utils.MyLoger;

import java.lang.ref.WeakReference;

/**
 * 预约单确认
 */
public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    private static String tag = "OrderConfirmActivity";

    private RelativeLayout navBtnLeft;
    private TextView txtBtnRight;

    private WidgetFiveStarView widgetFiveStarView;
    private MyImageView imgShopPhoto;
    private TextView tvShopName;
    private TextView tvServiceContent;
    private TextView tvLockModel;
    private TextView tvContactName;
    private TextView tvContactPhone;
    private TextView tvContactAdd;
    private TextView tvContactTotalFee;
    private TextView tvContactDiscountFee;
    private TextView tvContactFinalFee;

    private ViewGroup layLoading;
    private WidgetBottomBtnView layBottomBtn;

    /**
     * The loader and cache are created in createCmdList and passed to the shop photo view for its
     * asynchronous load.
     */
    private ImgLoader mImgLoader;
    private ImgCacheManage mImgCacheManage;

    private OrderConfirmActivityHandler mMsgHandler;
    private CmdE_ConfirmMyserviceing mCmdConfirmMyserviceing;
    
    private CmdRespMetadata_shopinfo shopinfo; //店铺信息
    private CmdRespMetadata_myserviceinfo myserviceinfo; //预约单信息
    private CmdRespMetadata_voucherinfo voucherinfo; //代金券信息
    
    /**
     * Set to the full service price in showMyContent, then lowered by refreshPrice, which never
     * takes it below 0.
     */
    private int finalFee; //最终支付金额
    private int discountFee; //优惠金额
    
    /**
     * Both values come from a code-0 response; an ordermoney of 0 sends the user to the success
     * page instead of the payment page.
     */
    private int retOrdermoney; //支付金额
    private long retOrderid; //预约单id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_confirm);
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
     * Uses the same sequence id range as the other commands here. It attaches a
     * CmdRespE_ConfirmMyserviceing, from which the parser later reads respcode, ordermoney and
     * orderid.
     */
    private void createCmdList() {
        MyLoger.i("cmddata", "Create cmd list !");

        mMsgHandler = new OrderConfirmActivityHandler(this);
        mCmdConfirmMyserviceing = new CmdE_ConfirmMyserviceing();
        mCmdConfirmMyserviceing.setSeqidRange(65537, 131071);
        mCmdConfirmMyserviceing.setRespdataObj(new CmdRespE_ConfirmMyserviceing());
        mCmdConfirmMyserviceing.setUserid(mUserBaseInfo.loginid);
        
        mImgCacheManage = new ImgCacheManage();
        mImgLoader = new ImgLoader();
    }

    /**
     * 加载数据
     */
    private void LoadData() {
        // The order matters: extras must be read and views bound before showMyContent fills those
        // views from shopinfo and myserviceinfo.
        getOutMyBundle();
        initPageElements();
        showMyContent();
    }
    
    /**
     * If the extras are missing, shopinfo and myserviceinfo stay null and showMyContent leaves the
     * views unfilled.
     */
    private void getOutMyBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                shopinfo = (CmdRespMetadata_shopinfo) data.getSerializable("shopinfo");
                myserviceinfo = (CmdRespMetadata_myserviceinfo) data.getSerializable("myserviceinfo");
            }
        }
    }
    
    private void initPageElements() {
        navBtnLeft = (RelativeLayout) findViewById(R.id.navBtnLeft);
        navBtnLeft.setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgBtnLeft)).setImageResource(R.drawable.button_title_fh);
        txtBtnRight = (TextView) findViewById(R.id.txtBtnRight);
        // The right-hand title text opens the voucher input screen through onClick.
        txtBtnRight.setText(getResources().getString(R.string.coupon_code));
        txtBtnRight.setVisibility(View.VISIBLE);
        txtBtnRight.setOnClickListener(this);
        ((TextView) findViewById(R.id.navTitle)).setText(getResources().getString(R.string.order_confirm));
        
        imgShopPhoto = (MyImageView) findViewById(R.id.imgShopPhoto);
        widgetFiveStarView = (WidgetFiveStarView) findViewById(R.id.widgetFiveStarView);
        layBottomBtn = (WidgetBottomBtnView) findViewById(R.id.layBottomBtn);
        layBottomBtn.initMyButtom(1, 0, getResources().getString(R.string.confirm_order));
        layBottomBtn.setOnWidgetBottomBtnViewListener(new WidgetBottomBtnView.WidgetBottomBtnViewListener() {

            @Override
            public void onWidgetBottomBtnViewListenerClicked() {
                doWidgetBottomBtnViewListenerClicked();
            }
        });
        
        tvShopName = (TextView) findViewById(R.id.tvShopName);
        tvServiceContent = (TextView) findViewById(R.id.tvServiceContent);
        tvLockModel = (TextView) findViewById(R.id.tvLockModel);
        tvContactName = (TextView) findViewById(R.id.tvContactName);
        tvContactPhone = (TextView) findViewById(R.id.tvContactPhone);
        tvContactAdd = (TextView) findViewById(R.id.tvContactAdd);
        tvContactTotalFee = (TextView) findViewById(R.id.tvContactTotalFee);
        tvContactDiscountFee = (TextView) findViewById(R.id.tvContactDiscountFee);
        tvContactFinalFee = (TextView) findViewById(R.id.tvContactFinalFee);
        // Starts as an empty voucher object. After this line voucherinfo only ever receives
        // non-null values, so the submit path always reads vcode from an object.
        voucherinfo = new CmdRespMetadata_voucherinfo();
        
        layLoading = (ViewGroup) findViewById(R.id.layLoading);
    }

    /**
     * The placeholder image is set first, and a remote load starts only when the shop has a photo.
     * Prices use integer division: an svprice of 12550 shows as "125", and the discount starts as
     * the zero string.
     */
    private void showMyContent() {
        if (shopinfo != null && myserviceinfo != null) {
            imgShopPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_img_280_280));
            if (!TextUtils.isEmpty(shopinfo.photo)) {
                imgShopPhoto.procImgLoader(mCmdDataServiceBinder, mImgLoader, mImgCacheManage, shopinfo.photo, 1.0);
            }
            widgetFiveStarView.setMyRateStars(shopinfo.comment_stars);
            tvShopName.setText(shopinfo.rz_name);
            tvServiceContent.setText(MyCommanFunc.getServicType(myserviceinfo.servicetype));
            tvLockModel.setText(myserviceinfo.svmodelname);
            tvContactName.setText(myserviceinfo.myname);
            tvContactPhone.setText(myserviceinfo.mymobile);
            tvContactAdd.setText(myserviceinfo.myaddr);
            tvContactTotalFee.setText(String.valueOf(myserviceinfo.svprice / 100));
            tvContactDiscountFee.setText(getResources().getString(R.string.zero));
            tvContactFinalFee.setText(String.valueOf(myserviceinfo.svprice / 100));
            finalFee = myserviceinfo.svprice;
        }
    }
    
    /**
     * Changes nothing unless the voucher price is above 0, and relies on myserviceinfo being set.
     * The discount is capped at the service price. For example, svprice 5000 with a voucher of
     * 2000 gives discount 2000 and final 3000, shown as "20" and "30". A voucher of 8000 gives
     * discount 5000 and final 0.
     */
    private void refreshPrice() {
        if (voucherinfo != null) {
            MyLoger.v(tag, "voucherinfo = " + voucherinfo.toString());
            if (voucherinfo.price > 0) {
                discountFee = voucherinfo.price;
                
                if (discountFee > myserviceinfo.svprice) {
                    //优惠券面额大于服务价格
                    finalFee = 0;
                    discountFee = myserviceinfo.svprice;
                } else {
                    finalFee = myserviceinfo.svprice - discountFee;
                }
                
                tvContactDiscountFee.setText(String.valueOf(discountFee / 100));
                tvContactFinalFee.setText(String.valueOf(finalFee / 100));
            }
        }
    }
    
    /**
     * Both branches pass the returned order id to the next screen, then close this one with
     * paySuccess set.
     */
    private void doWithConfirmSuccess() {
        Toast.makeText(this, "订单支付成功！", Toast.LENGTH_SHORT).show();
        if (retOrdermoney == 0) {
            Intent intent = new Intent();
            intent.setClass(this, OrderSuccessActivity.class);
            intent.putExtra("orderid", retOrderid);
            startActivity(intent);
            finishMyPage();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, OrderPayActivity.class);
            intent.putExtra("orderid", retOrderid);
            startActivity(intent);
            finishMyPage();
        }
    }
    
    /**
     * Reuses the launching intent as the result, adds paySuccess=true and returns result code 1
     * before closing.
     */
    private void finishMyPage() {
        Intent intent = getIntent();
        intent.putExtra("paySuccess", true);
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
     * Does nothing when the binder is null. Otherwise it reads shopinfo.shopid and
     * myserviceinfo.myserviceid, so it relies on both extras having been present. The request
     * carries the binder's user id, the shop id, the booking id and the voucher code, and its
     * reply goes to mMsgHandler.
     */
    private void procCmdConfirmMyserviceingLoad() {
        if (null != mCmdDataServiceBinder) {
            layLoading.setVisibility(View.VISIBLE);
            
            // This stays null when no voucher has been applied.
            String strVoucherid = null;
            if (voucherinfo != null) {
                strVoucherid = voucherinfo.vcode;
            }
            
            mCmdConfirmMyserviceing.setCmdRequestUrl("http://service.example/ngjclientsvr.php?type=0");
            mCmdConfirmMyserviceing.setCrypto(mTokenInfo.uid, mTokenInfo.sid, true, mTokenInfo.secretkey, true, "YOUR_AES_KEY");
            
            Message cmdMsg = mCmdConfirmMyserviceing.makeCmdRequestMessage(mMsgHandler, null, null, mCmdDataServiceBinder.getUserInfo().userid, shopinfo.shopid, myserviceinfo.myserviceid, strVoucherid);
            mCmdDataServiceBinder.sendCmdRequest(cmdMsg);
            MyLoger.i("cmddata", mCmdConfirmMyserviceing.toRequestString());
        }
    }

    /**
     * Returns true once a matching non-auth response has been handled and the overlay hidden. It
     * returns false for other commands' replies and for codes that need auth handling, which also
     * hide the overlay.
     */
    private boolean procCmdConfirmMyserviceingResp(MsgCmdNetdataResp _msgCmdNetdataResp) {
        boolean result = false;

        if (mCmdConfirmMyserviceing.checkMsgCmdResp(_msgCmdNetdataResp)) {
            mCmdConfirmMyserviceing.parserResponse(_msgCmdNetdataResp.bytedata);
            MyLoger.d("respdata", mCmdConfirmMyserviceing.getRespdataObj().toString());

            boolean needProcAuth = isNeedProcAuth(((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).respcode);
            if (needProcAuth) {
                layLoading.setVisibility(View.GONE);
                result = false;
            } else {
                // Code 0 stores the returned amount and order id before navigating. Code 17 shows
                // a dialog about the payment deadline having passed. Any code other than 0, 3, 17
                // or 19 shows a dialog with the text from parseErrorCodeCommon.
                if (((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).respcode == 0) {
                    // 成功
                    MyLoger.v(tag, ">>>>提交成功");
                    retOrdermoney = ((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).ordermoney;
                    retOrderid = ((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).orderid;
                    
                    //提交成功处理
                    doWithConfirmSuccess();
                } else if (((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).respcode == 3) {
                } else if (((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).respcode == 19) {
                } else if (((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).respcode == 17) {
                    // 超过支付时间
                    DialogUtil.showDialog(OrderConfirmActivity.this, "您的订单超过支付截至时间，请取消后重新提交", false);
                } else {
                    // 其他错误
                    DialogUtil.showDialog(OrderConfirmActivity.this, "提交失败, " + MyCommanFunc.parseErrorCodeCommon(((CmdRespE_ConfirmMyserviceing) mCmdConfirmMyserviceing.getRespdataObj()).respcode), false);
                }
                
                layLoading.setVisibility(View.GONE);
                result = true;
            }
        }

        return result;
    }

    private void OnMessageHandler(Message _msg) {
        // Only messages with what 32770 are handled; their obj is cast to MsgCmdNetdataResp.
        // Messages with any other what value are ignored.
        switch (_msg.what) {
            case 32770:
                MsgCmdNetdataResp msgCmdNetdataResp = (MsgCmdNetdataResp) _msg.obj;
                MyLoger.d("cmdrespdata", msgCmdNetdataResp.toString());
                
                boolean result = procCmdConfirmMyserviceingResp(msgCmdNetdataResp);
               
                if (result == true) {
                }
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == navBtnLeft) {
            finish();
        } else if (v == txtBtnRight) {
            doTxtBtnRightClicked();
        }
    }
    
    private void doTxtBtnRightClicked() {
        Intent intent = new Intent();
        intent.setClass(this, SingleEditviewInputActivity.class);
        // Request code 100 is the value onActivityResult checks to accept a voucher.
        startActivityForResult(intent, 100);
    }
    
    private void doWidgetBottomBtnViewListenerClicked() {
        MyLoger.v(tag, ">>>onWidgetBottomBtnViewListenerClicked");
        
        procCmdConfirmMyserviceingLoad();
    }
    
    @Override
    public void onActivityResult(int requsetCode, int resultCode, final Intent intent) {
        MyLoger.v(tag, "onActivityResult>>>requsetCode = " + requsetCode + ", resultCode =" + resultCode);

        // Only a result from the voucher screen with result code 1 is processed, and the returned
        // intent is read without a null check.
        if (requsetCode == 100 && resultCode == 1) {
            // 获取activity数据
            Bundle data = intent.getExtras();
            if (null != data) {
                // A result without voucherinfo keeps the current voucher, so the next submit sends
                // the same voucher code that the shown prices reflect.
                CmdRespMetadata_voucherinfo newVoucherinfo = (CmdRespMetadata_voucherinfo) data.getSerializable("voucherinfo");
                if (newVoucherinfo != null) {
                    voucherinfo = newVoucherinfo;
                    refreshPrice();
                }
            }
        }
    }

    // 本类静态内部Handler
    static class OrderConfirmActivityHandler extends Handler {
        /**
         * The activity is held weakly, and handleMessage forwards to OnMessageHandler only while
         * the activity can still be reached; otherwise the message is dropped.
         */
        WeakReference<OrderConfirmActivity> mActivity;

        public OrderConfirmActivityHandler(OrderConfirmActivity activity) {
            mActivity = new WeakReference<OrderConfirmActivity>(activity);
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
        WeakReference<OrderConfirmActivity> mActivity;

        public LoginHandler(OrderConfirmActivity activity) {
            mActivity = new WeakReference<OrderConfirmActivity>(activity);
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
