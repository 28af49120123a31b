/*
 * Result codes returned by startRecordAndFile in both recorders, with their display texts. Any
 * code without its own case, SUCCESS included, gets the unknown-error text.
 */
package com.rennenex.ngj.audiofunc;

import android.content.Context;

import com.rennenex.ngj.R;

/**
 * 录音的结果码
 */
public class ErrorCode {
	public final static int SUCCESS = 1000;
	public final static int E_NOSDCARD = 1001;
	public final static int E_STATE_RECODING = 1002;
	public final static int E_UNKOWN = 1003;

	public static String getErrorInfo(Context vContext, int vType) {
		switch (vType) {
		case E_NOSDCARD:
			return vContext.getResources().getString(R.string.error_no_sdcard);
		case E_STATE_RECODING:
			return vContext.getResources().getString(R.string.error_state_record);
		default:
			return vContext.getResources().getString(R.string.error_unknown);
		}
	}
}
