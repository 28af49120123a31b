package com.rennenex.sdk.uiutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 简单提示对话框
 */
public class DialogUtil {

	/** An alert with an OK button; with _finishOnOk the activity finishes when the alert closes. */
	public static void showDialog(final Activity _activity, String _msg, final boolean _finishOnOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setTitle("提示");
		builder.setMessage(_msg);
		builder.setPositiveButton("确定", null);
		if (_finishOnOk) {
			builder.setCancelable(false);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					_activity.finish();
				}
			});
		}
		builder.show();
	}
}
