/*
 * Worker threads share one blocking queue. sendMsg checks and queues requests, and each worker
 * blocks in take() and runs getImg. getImg copies the request ids into a response, tries the cache
 * row and file, otherwise downloads and stores the data, may record a new row, and posts the
 * response to the request's handler. Requests wait in the queue until startMainThread starts the
 * workers; quit sets the stop flag and interrupts every worker.
 */
package com.rennenex.sdk.dataservice;

import android.app.Service;
import android.os.Message;

import com.rennenex.sdk.cache.DBCacheOper;
import com.rennenex.sdk.cache.DBdataCache;
import com.rennenex.sdk.cache.FileCache;
import com.rennenex.sdk.dataservice.msg.MsgImgNetdata;
import com.rennenex.sdk.dataservice.msg.MsgImgNetdataResp;
import com.rennenex.sdk.utils.FileEnv;
import com.rennenex.sdk.utils.MyLoger;
import com.rennenex.sdk.utils.NetDataUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Image loader of the data service: queues what=1 requests for a few workers. Each takes the file
 * from the imgcache table (type 1) when its row is valid and the file is on disk, else downloads
 * the URL and caches it, then replies what=32769 with the file's absolute path.
 */
public class ImgNetdataMainThread {
	/**
	 * Up to three images are fetched at the same time.
	 */
	private static final int WORKER_COUNT = 3;

	private final Service mParent;
	private final LinkedBlockingQueue<MsgImgNetdata> mQueue = new LinkedBlockingQueue<MsgImgNetdata>();
	private final Thread[] mWorkers = new Thread[WORKER_COUNT];
	/**
	 * volatile so each worker sees the quit flag without locking.
	 */
	private volatile boolean mStopEvent = false;

	public ImgNetdataMainThread(Service _parent) {
		mParent = _parent;
		FileEnv.getInstance().getPGPath(_parent);
	}

	public void startMainThread() {
		for (int i = 0; i < WORKER_COUNT; i++) {
			mWorkers[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (!mStopEvent) {
							// take() blocks until a request arrives; the interrupt from quit ends
							// the loop through InterruptedException.
							getImg(mQueue.take());
						}
					} catch (InterruptedException e) {
						// quit
					}
				}
			}, "img" + (i + 1));
			mWorkers[i].setDaemon(true);
			mWorkers[i].start();
		}
	}

	public void quit() {
		mStopEvent = true;
		for (Thread worker : mWorkers) {
			if (worker != null) {
				worker.interrupt();
			}
		}
	}

	/** Queues a what=1 message carrying a valid MsgImgNetdata; false for anything else or after quit. */
	public boolean sendMsg(Message _msg) {
		if (mStopEvent || _msg == null || _msg.what != 1 || !(_msg.obj instanceof MsgImgNetdata)
				|| !((MsgImgNetdata) _msg.obj).checkData()) {
			MyLoger.e("SDK_DATASERVICE", "ImgNetdataMainThread : request refused");
			return false;
		}
		// The queue is unbounded, so offer returns true for every accepted request.
		return mQueue.offer((MsgImgNetdata) _msg.obj);
	}

	private void getImg(MsgImgNetdata _req) {
		MyLoger.i("SDK_DATASERVICE", "ImgNetdataMainThread getImg : " + _req.toString());

		MsgImgNetdataResp resp = new MsgImgNetdataResp();
		resp.seqid = _req.seqid;
		resp.userid = _req.userid;
		resp.dataid = _req.dataid;
		resp.dataurl = _req.dataurl;
		resp.groupid = _req.groupid;
		resp.groupidx = _req.groupidx;
		resp.partid = _req.partid;

		try {
			if (_req.readcache) {
				DBdataCache dbdataCache = new DBdataCache();
				DBCacheOper.getCacheInfo(mParent.getContentResolver(), 1, _req.userid, _req.dataid, _req.partid, dbdataCache);
				// A cache hit needs a valid, fresh row and the file still on disk; a row whose
				// file has gone falls through to a download.
				if (dbdataCache.checkData(_req.cachevalidver, _req.cachevalidtime) && new File(dbdataCache.cachefilename).isFile()) {
					resp.cachefilename = dbdataCache.cachefilename;
					resp.readcache = true;
					if (_req.needBytes) {
						resp.bytedata = Files.readAllBytes(new File(resp.cachefilename).toPath());
					}
				}
			}

			if (!resp.readcache) {
				byte[] data = NetDataUtils.getCmd(_req.dataurl, null);
				String path = null;
				if (data != null && data.length > 0) {
					// The file is named dataid_partid inside the request's cachegroup, e.g.
					// "a1_0", so a later download of the same pair replaces it.
					path = FileCache.getInstance().setCache(_req.cachegroup, _req.dataid + "_" + _req.partid, data);
				}
				if (path == null) {
					resp.error = 2;
					// Error 2 covers both an empty download and a failed write, and the cause text
					// tells them apart.
					resp.errorcause = data == null || data.length == 0 ? "download fail!" : "cache write fail!";
				} else {
					resp.cachefilename = path;
					if (_req.needBytes) {
						resp.bytedata = data;
					}
					if (_req.savecache) {
						// The row keeps the absolute path, so it stays valid whichever user's cache
						// dir the file went to.
						DBdataCache dbdataCache = new DBdataCache();
						dbdataCache.type = 1;
						dbdataCache.userid = _req.userid;
						dbdataCache.dataid = _req.dataid;
						dbdataCache.partid = _req.partid;
						dbdataCache.filename = _req.dataurl;
						// With vernum -1 the row passes checkData's version test only for requests
						// whose cachevalidver is negative; cachetime then decides freshness.
						dbdataCache.vernum = -1;
						dbdataCache.cachefilename = path;
						dbdataCache.cachetime = System.currentTimeMillis();
						DBCacheOper.setCacheInfo(mParent.getContentResolver(), 1, dbdataCache);
					}
				}
			}
		} catch (Exception e) {
			resp.error = 3;
			resp.errorcause = String.valueOf(e);
			// Any exception gives error 3 and drops bytes that were already read.
			resp.bytedata = null;
		}

		if (resp.error == 0) {
			MyLoger.i("SDK_DATASERVICE", "ImgNetdataMainThread getImg end : " + resp.toString());
		} else {
			MyLoger.e("SDK_DATASERVICE", "ImgNetdataMainThread getImg error : " + resp.toString());
		}

		// Without a handler the result is only logged; 32769 is the reply code for what=1
		// requests.
		if (_req.handler != null) {
			Message m = Message.obtain();
			m.what = 32769;
			m.obj = resp;
			_req.handler.sendMessage(m);
		}
	}
}
