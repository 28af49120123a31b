/*
 * Three-button variant: reuses MyCustomDialogTwoBtn.Builder with the three-button layout and fills
 * the middle slot (index 1) through setNeutralButton.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.rennenex.ngj.R;

/**
 * 三个按钮的自定义对话框, 布局 my_custom_dialog_three_btn; 其余同 MyCustomDialogTwoBtn.
 */
public class MyCustomDialogThreeBtn {

	public static class Builder extends MyCustomDialogTwoBtn.Builder {

		public Builder(Context context) {
			super(context, R.layout.my_custom_dialog_three_btn);
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
			setButton(1, text, listener);
			return this;
		}
	}
}
