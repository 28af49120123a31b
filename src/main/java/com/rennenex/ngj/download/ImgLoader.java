package com.rennenex.ngj.download;

import android.os.Handler;
import android.os.Message;

import com.rennenex.sdk.dataservice.msg.MsgImgNetdata;
import com.rennenex.sdk.utils.MD5;

/**
 * 图片请求生成器: builds the what=1 image request messages sent through the data service, each
 * with a new seqid (increasing, or cycling within setSeqidRange).
 */
public class ImgLoader {
	private int mSeqid = 0;
	private int mMinSeqid = 0;
	private int mMaxSeqid = 0;
	private String mUserid = "";

	public void setSeqidRange(int _minSeqid, int _maxSeqid) {
		mMinSeqid = _minSeqid;
		mMaxSeqid = _maxSeqid;
	}

	public void setUserid(String _userid) {
		mUserid = _userid;
	}

	private int getNewSeqid() {
		mSeqid++;
		if (mMaxSeqid > mMinSeqid) {
			if (mSeqid < mMinSeqid || mSeqid > mMaxSeqid)
				mSeqid = mMinSeqid;
		} else if (mSeqid <= 0) {
			mSeqid = 1;
		}
		return mSeqid;
	}

	/** 图片缓存id: the MD5 of the url ("" for none, which the service refuses). */
	public static String makeDataid(String _url) {
		return _url == null ? "" : new MD5().getMD5ofStr(_url);
	}

	public Message makeRequestMessage(Handler _respHandler, long _groupid, int _groupidx, String _url, int _partid, boolean _readCache, long _cacheValidver, long _cacheValidtime, boolean _saveCache, boolean _needBytes) {
		MsgImgNetdata data = new MsgImgNetdata();
		data.seqid = getNewSeqid();
		data.userid = mUserid;
		data.dataid = makeDataid(_url);
		data.dataurl = _url;
		data.groupid = _groupid;
		data.groupidx = _groupidx;
		data.partid = _partid;
		data.readcache = _readCache;
		data.cachevalidver = _cacheValidver;
		data.cachevalidtime = _cacheValidtime;
		data.savecache = _saveCache;
		data.needBytes = _needBytes;
		data.handler = _respHandler;

		Message msg = Message.obtain();
		//图片请求消息
		msg.what = 1;
		msg.obj = data;
		return msg;
	}
}
