package com.rennenex.sdk.dataservice.msg;

import android.os.Handler;
import android.text.TextUtils;

/**
 * A command request (Message.what 2), built by AbsCmd and run by a CmdNetdataChildThread.
 */
public class MsgCmdNetdata {
	public int seqid;
	public String userid;
	public String dataid;
	public int partid;
	public String cachegroup;
	public String cmdurl;
	public String cmdid;
	public String cmddata;
	public Handler handler;
	public boolean readcache;
	public long cachevalidver = -1;
	public long cachevalidtime = -1;
	public boolean savecache;
	public boolean cmdcrypto;
	public String cmdsecretkey;
	public boolean cachecrypto;
	public String cachesecretkey;

	/** Copies every field, the handler included. */
	public void valueOf(MsgCmdNetdata _from) {
		seqid = _from.seqid;
		userid = _from.userid;
		dataid = _from.dataid;
		partid = _from.partid;
		cachegroup = _from.cachegroup;
		cmdurl = _from.cmdurl;
		cmdid = _from.cmdid;
		cmddata = _from.cmddata;
		handler = _from.handler;
		readcache = _from.readcache;
		cachevalidver = _from.cachevalidver;
		cachevalidtime = _from.cachevalidtime;
		savecache = _from.savecache;
		cmdcrypto = _from.cmdcrypto;
		cmdsecretkey = _from.cmdsecretkey;
		cachecrypto = _from.cachecrypto;
		cachesecretkey = _from.cachesecretkey;
	}

	/** A request needs a cmd id, and the cache lookups need userid and dataid. */
	public boolean checkData() {
		return !TextUtils.isEmpty(cmdid) && userid != null && dataid != null;
	}

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{MsgCmdNetdata} ");
		strBuff.append("| seqid:").append(seqid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| dataid:").append(dataid);
		strBuff.append("| partid:").append(partid);
		strBuff.append("| cachegroup:").append(cachegroup);
		strBuff.append("| cmdurl:").append(cmdurl);
		strBuff.append("| cmdid:").append(cmdid);
		strBuff.append("| cmddata:").append(cmddata);
		strBuff.append("| readcache:").append(readcache);
		strBuff.append("| cachevalidver:").append(cachevalidver);
		strBuff.append("| cachevalidtime:").append(cachevalidtime);
		strBuff.append("| savecache:").append(savecache);
		strBuff.append("| cmdcrypto:").append(cmdcrypto);
		strBuff.append("| cachecrypto:").append(cachecrypto);
		return strBuff.toString();
	}
}
