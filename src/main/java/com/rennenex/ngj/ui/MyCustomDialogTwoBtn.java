/*
 * Builds a Dialog from a layout holding a title, a message and up to three buttons. The setters
 * store a text and listener per slot. create() inflates the layout, fills the text views, hides
 * any button whose slot has no text, and wires each remaining button to its listener with the
 * matching DialogInterface constant.
 */
package com.rennenex.ngj.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennenex.ngj.R;

/**
 * 两个按钮的自定义对话框(确定/取消), 布局 my_custom_dialog_two_btn, 样式 my_custom_dialog.
 */
public class MyCustomDialogTwoBtn {

	public static class Builder {
		// 按钮顺序: 确定, 中间, 取消
		private static final int[] BUTTON_IDS = {R.id.positiveButton, R.id.neutralButton, R.id.negativeButton};
		/**
		 * Index i lines up with BUTTON_IDS, buttonTexts and buttonListeners, so a click reports
		 * the constant of its own slot.
		 */
		private static final int[] BUTTON_WHICH = {DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};

		private final Context context;
		private final int layoutId;
		private String title;
		private String message;
		private final String[] buttonTexts = new String[3];
		private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			this(context, R.layout.my_custom_dialog_two_btn);
		}

		/**
		 * Used by subclasses to supply another layout. It needs title and message views; button
		 * ids absent from it are skipped in create.
		 */
		protected Builder(Context context, int layoutId) {
			this.context = context;
			this.layoutId = layoutId;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		protected Builder setButton(int index, String text, DialogInterface.OnClickListener listener) {
			buttonTexts[index] = text;
			buttonListeners[index] = listener;
			return this;
		}

		/**
		 * 按钮点击时以(dialog, BUTTON_*)回调监听者, 由监听者关闭对话框; 没有监听者时直接关闭.
		 */
		public Dialog create() {
			final Dialog dialog = new Dialog(context, R.style.my_custom_dialog);
			View layout = LayoutInflater.from(context).inflate(layoutId, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				Button button = (Button) layout.findViewById(BUTTON_IDS[i]);
				if (button == null) {
					continue;
				}
				// A slot whose text was never set hides its button, for example a negative button
				// nobody added.
				if (buttonTexts[i] == null) {
					button.setVisibility(View.GONE);
					continue;
				}
				button.setText(buttonTexts[i]);
				final DialogInterface.OnClickListener listener = buttonListeners[i];
				final int which = BUTTON_WHICH[i];
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// The dialog stays open unless the listener dismisses it.
							listener.onClick(dialog, which);
						} else {
							dialog.dismiss();
						}
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
