package com.rennenex.sdk.dataservice;

import android.app.Service;
import android.os.Message;

import com.rennenex.sdk.utils.MyLoger;

/**
 * Place of the file download worker beside the command and image ones. No screen sends a file
 * download and no request type for one exists, so it takes no request.
 */
public class FileDownloadMainThread {
	public FileDownloadMainThread(Service _parent) {
	}

	public void startMainThread() {
	}

	public void quit() {
	}

	/** Always false: there is no file download request to take. */
	public boolean sendMsg(Message _msg) {
		MyLoger.e("SDK_DATASERVICE", "FileDownloadMainThread : no file download request type");
		return false;
	}
}
