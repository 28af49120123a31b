/*
 * Shows loading, refresh and retry prompts for one content area. The prompt appears either as an
 * inline panel swapped into the parent layout in place of the child view, or as a dialog. show
 * picks the prompt text and either sets up the panel or builds the dialog; on success it records
 * the prompt type and cancel flag and calls showUI. showUI moves between NONE, VIEW and PROGRESS,
 * putting the child back first whenever the panel was shown. Subclasses supply what refresh and
 * cancel do, and the panel's taps reach them only while the panel is shown.
 */
package com.rennenex.ngj.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;

public abstract class MyProgressView {
	/**
	 * Display modes: NONE shows the child, VIEW swaps in the inline panel, and PROGRESS uses a
	 * dialog.
	 */
	public final static int NONE = 0;
	public final static int VIEW = 1;
	public final static int PROGRESS = 2;

	/**
	 * Prompt types: LOADING and REFRESHING show a spinner, while CLICK_REFRESH and CLICK_RETRY ask
	 * the user to tap.
	 */
	public final static int LOADING = 3;
	public final static int REFRESHING = 4;
	public final static int CLICK_REFRESH = 5;
	public final static int CLICK_RETRY = 6;

	private int mCurrPromptType;
	private int mCurrShowType;
	private boolean mCurrIsCancelable;

	private LinearLayout mParentLayout;
	private View mChildView;
	private ProgressDialog mProgressDialog;

	private View mProgressView;
	private RelativeLayout mProgressViewClickRefresh;
	private LinearLayout mProgressViewClickCancel;
	private TextView mProgressViewPrompt;
	private ProgressBar progressBarWait;
	private ImageView imgRefresh;
	private Context mContext;

	public MyProgressView(Context _context, LinearLayout _parentLayout, View _childView) {
		mContext = _context;
		mParentLayout = _parentLayout;
		mChildView = _childView;
		mCurrShowType = NONE;

		// Inflated once here and reused; it sits in the parent only while the show type is VIEW.
		mProgressView = View.inflate(_context, R.layout._my_loading_view, null);
		LinearLayout.LayoutParams pmRefreshView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		pmRefreshView.gravity = Gravity.CENTER;
		mProgressView.setLayoutParams(pmRefreshView);
		mProgressViewClickRefresh = (RelativeLayout) mProgressView.findViewById(R.id.layRefresh);
		mProgressViewClickRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCurrShowType == VIEW) {
					onClickRefresh();
				}
			}
		});
		mProgressViewClickCancel = (LinearLayout) mProgressView.findViewById(R.id.layCancel);
		mProgressViewClickCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCurrShowType == VIEW && mCurrIsCancelable) {
					onClickCancel();
				}
			}
		});
		mProgressViewPrompt = (TextView) mProgressView.findViewById(R.id.textViewPrompt);
		progressBarWait = (ProgressBar) mProgressView.findViewById(R.id.progressBarWait);
		imgRefresh = (ImageView) mProgressView.findViewById(R.id.imgRefresh);
	}

	/**
	 * Returns false and records no new state for a prompt type or show type not handled below.
	 * Even then, any open progress dialog has already been dismissed.
	 */
	public boolean show(int _showType, final int _promptType, boolean _isCancelable) {
		boolean ret = false;
		String strPrompt = "";

		switch (_promptType) {
		case LOADING:
			strPrompt = "数据载入中，请稍候……";
			break;
		case REFRESHING:
			strPrompt = "正在刷新数据……";
			break;
		case CLICK_REFRESH:
			strPrompt = "请点击刷新数据!";
			imgRefresh.setImageResource(R.drawable.pic_loading_no_record);
			break;
		case CLICK_RETRY:
			strPrompt = "请点击重试!";
			imgRefresh.setImageResource(R.drawable.pic_loading_faild_bg);
			break;
		}

		// Any progress dialog from an earlier call is closed first, so at most one is held at a
		// time.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		switch (_promptType) {
		case LOADING:
		case REFRESHING:
			switch (_showType) {
			case VIEW:
				mProgressViewPrompt.setText(strPrompt);
				mProgressViewClickRefresh.setVisibility(View.GONE);
				progressBarWait.setVisibility(View.VISIBLE);
				// The cancel link is shown only for a cancelable prompt; its click handler also
				// checks mCurrIsCancelable.
				mProgressViewClickCancel.setVisibility(_isCancelable ? View.VISIBLE : View.GONE);
				ret = true;
				break;
			case PROGRESS:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Built here but shown by showUI, which runs after ret is set.
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(strPrompt);
				mProgressDialog.setCancelable(_isCancelable);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						onClickCancel();
					}
				});
				ret = true;
				break;
			}
			break;
		case CLICK_REFRESH:
		case CLICK_RETRY:
			switch (_showType) {
			case VIEW:
				mProgressViewPrompt.setText(strPrompt);
				progressBarWait.setVisibility(View.GONE);
				mProgressViewClickRefresh.setVisibility(View.VISIBLE);
				mProgressViewClickCancel.setVisibility(View.GONE);
				ret = true;
				break;
			case PROGRESS:
				// Shown right away and not kept in mProgressDialog, so dismiss does not close it.
				// The positive button calls onClickRefresh and the negative button only closes the
				// dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(strPrompt).setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onClickRefresh();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
				ret = true;
				break;
			}
			break;
		}

		if (ret) {
			mCurrPromptType = _promptType;
			mCurrIsCancelable = _isCancelable;
			showUI(_showType);
		}

		return ret;
	}

	public void dismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		showUI(NONE);
	}

	private boolean showUI(int _showType) {
		boolean ret = false;

		// For the same type again, only a progress dialog needs showing; for example, LOADING
		// followed by REFRESHING in PROGRESS mode shows the newly built dialog here.
		if (_showType == mCurrShowType) {
			if (_showType == PROGRESS) {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
			}
			ret = true;
		} else {
			// Leaving VIEW puts the child back at the panel's index, so a switch from VIEW to
			// PROGRESS restores the child before the dialog appears.
			switch (mCurrShowType) {
			case VIEW:
				int panelIndex = mParentLayout.indexOfChild(mProgressView);
				mParentLayout.removeView(mProgressView);
				mParentLayout.addView(mChildView, panelIndex);
				break;
			}
			switch (_showType) {
			case NONE:
				ret = true;
				break;
			case VIEW:
				// The child is removed, and the panel is put into the parent at its position.
				int childIndex = mParentLayout.indexOfChild(mChildView);
				mParentLayout.removeView(mChildView);
				mParentLayout.addView(mProgressView, childIndex);
				ret = true;
				break;
			case PROGRESS:
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				ret = true;
				break;
			}
		}

		if (ret) {
			mCurrShowType = _showType;
		}

		return ret;
	}

	public abstract void onClickRefresh();

	public abstract void onClickCancel();

	public int getCurrShowType() {
		return mCurrShowType;
	}

	public int getCurrPromptType() {
		return mCurrPromptType;
	}
}
