package com.rennenex.sdk.dataservice;

import android.app.Service;
import android.os.Message;

import com.rennenex.sdk.dataservice.msg.MsgCmdNetdata;
import com.rennenex.sdk.utils.FileEnv;
import com.rennenex.sdk.utils.MyLoger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Dispatcher of command requests: queues each what=2 message and hands it to the first idle
 * CmdNetdataChildThread. Timers ("my_on_time") sleep inside a worker, so there are several.
 */
public class CmdNetdataMainThread extends Thread {
	private static final int CHILD_COUNT = 4;

	private final Service mParent;
	private final LinkedBlockingQueue<MsgCmdNetdata> mQueue = new LinkedBlockingQueue<MsgCmdNetdata>();
	private final CmdNetdataChildThread[] mChildren = new CmdNetdataChildThread[CHILD_COUNT];
	private volatile boolean mStopEvent = false;

	public CmdNetdataMainThread(Service _parent) {
		mParent = _parent;
		setDaemon(true);
		// The children's file cache lives under the base storage dir.
		FileEnv.getInstance().getPGPath(_parent);
	}

	public void startMainThread() {
		for (int i = 0; i < CHILD_COUNT; i++) {
			mChildren[i] = new CmdNetdataChildThread(mParent, "net" + (i + 1));
		}
		start();
	}

	public void quit() {
		mStopEvent = true;
		interrupt();
		for (CmdNetdataChildThread child : mChildren) {
			if (child != null) {
				child.quit();
			}
		}
	}

	/** Queues a what=2 message carrying a valid MsgCmdNetdata; false for anything else or after quit. */
	public boolean sendMsg(Message _msg) {
		if (mStopEvent || _msg == null || _msg.what != 2 || !(_msg.obj instanceof MsgCmdNetdata)
				|| !((MsgCmdNetdata) _msg.obj).checkData()) {
			MyLoger.e("SDK_DATASERVICE", "CmdNetdataMainThread : request refused");
			return false;
		}
		return mQueue.offer((MsgCmdNetdata) _msg.obj);
	}

	@Override
	public void run() {
		try {
			while (!mStopEvent) {
				MsgCmdNetdata msg = mQueue.poll(300, TimeUnit.MILLISECONDS);
				// Waits until a worker takes it; the worker copies the request.
				while (msg != null && !mStopEvent) {
					for (CmdNetdataChildThread child : mChildren) {
						if (child.startGetData(msg)) {
							msg = null;
							break;
						}
					}
					if (msg != null) {
						Thread.sleep(20);
					}
				}
			}
		} catch (InterruptedException e) {
			// quit
		}
	}
}
