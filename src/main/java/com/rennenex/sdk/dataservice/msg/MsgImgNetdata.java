package com.rennenex.sdk.dataservice.msg;

import android.os.Handler;
import android.text.TextUtils;

/**
 * An image request (Message.what 1), built by ImgLoader and run by ImgNetdataMainThread. groupid
 * and groupidx only travel back in the reply, so the caller can tell its images apart.
 */
public class MsgImgNetdata {
	public int seqid;
	public String userid = "";
	public String dataid;
	public String dataurl;
	public long groupid;
	public int groupidx;
	public int partid;
	public String cachegroup = "img";
	public boolean readcache;
	public long cachevalidver = -1;
	public long cachevalidtime = -1;
	public boolean savecache;
	public boolean needBytes;
	public Handler handler;

	/** A request needs a URL, and the cache lookups need userid and dataid. */
	public boolean checkData() {
		return !TextUtils.isEmpty(dataurl) && userid != null && !TextUtils.isEmpty(dataid);
	}

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{MsgImgNetdata} ");
		strBuff.append("| seqid:").append(seqid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| dataid:").append(dataid);
		strBuff.append("| dataurl:").append(dataurl);
		strBuff.append("| groupid:").append(groupid);
		strBuff.append("| groupidx:").append(groupidx);
		strBuff.append("| partid:").append(partid);
		strBuff.append("| readcache:").append(readcache);
		strBuff.append("| savecache:").append(savecache);
		strBuff.append("| needBytes:").append(needBytes);
		return strBuff.toString();
	}
}
