/*
 * Shows the code passed in the launching Intent's "code" extra as spaced-out text and as a square
 * QR image. Nothing is loaded in onCreate; the work waits for BaseActivity's
 * onCmdDataServiceConnected callback. That callback reads the extra, wires up the navigation bar,
 * then shows either a toast or the content. initPageElements must run before showMyContent, which
 * uses the views it looks up.
 */
package com.rennenex.ngj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennenex.ngj.R;
import com.rennenex.ngj.global.MyCommanFunc;
import com.rennenex.ngj.ui.MyQrImageMaker;

public class QrCodeActivity extends BaseActivity {
    private RelativeLayout navBtnLeft;
    private ImageView imgForQR;
    private TextView tvForQrCode;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
    }

    @Override
    public void onProcAuthComplete(boolean _isSucess, int _procSteps, int _errorCode) {

    }

    @Override
    public void onCmdDataServiceConnected() {
        LoadData();
    }

    private void LoadData() {
        getOutMyBundle();
        // Runs before the empty check, so the back button works even when no code arrived.
        initPageElements();
        // isEmpty covers both a null code (no Intent or no extra) and an empty one.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this,"'暂时无法获得兑换码信息", Toast.LENGTH_SHORT).show();
        } else {
            showMyContent();
        }
    }

    private void getOutMyBundle(){
        Intent mIntent = this.getIntent();
        if( mIntent == null ){
            // Leaves code null, which LoadData then treats as empty.
            return;
        }

        code = mIntent.getStringExtra("code");
    }

    private void showMyContent() {
        tvForQrCode.setText(MyCommanFunc.addSpaceToString(code));
        ShowQrImage();
    }

    private String makeStringForQR(){
        // The QR payload is the raw code; the spaces added for display are not encoded.
        return code;
    }

    private void initPageElements() {
        navBtnLeft = (RelativeLayout) this.findViewById(R.id.navBtnLeft);
        ImageView imgView = (ImageView) this.findViewById(R.id.imgBtnLeft);
        imgView.setImageResource(R.drawable.button_title_fh);
        navBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeActivity.this.finish();
            }
        });
        ((TextView) this.findViewById(R.id.txtBtnLeft)).setVisibility(View.VISIBLE);

        //右按钮
        RelativeLayout mRelativeLayout = (RelativeLayout) this.findViewById(R.id.navBtnRight);
        mRelativeLayout.setVisibility(View.INVISIBLE);

        TextView navTitle = (TextView) findViewById(R.id.navTitle);
        navTitle.setText(getResources().getString(R.string.qrpage_code));

        imgForQR = (ImageView) findViewById(R.id.imgForQR);
        tvForQrCode = (TextView) findViewById(R.id.tvForQrCode);
    }

    private void ShowQrImage(){
        float proportion = 0.8f;
        // For example, a 1080 px screen width gives 1080 * 0.8 = 864.0, so the side is 864 px; the
        // cast truncates.
        int wandH = (int)(MyCommanFunc.getScreenWidth(this) * proportion );
        // Sizing the view first makes the view and the generated bitmap share the same square
        // size.
        resizeMyImageView(imgForQR, wandH);
        MyQrImageMaker.makeMyQrImage(imgForQR, makeStringForQR(),wandH, wandH);
    }

    private void resizeMyImageView( ImageView mImageView, int wandH ){
        // This cast requires the image view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams getImgLP= (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        getImgLP.width = wandH;
        getImgLP.height = wandH;
        mImageView.setLayoutParams(getImgLP);
    }
}
