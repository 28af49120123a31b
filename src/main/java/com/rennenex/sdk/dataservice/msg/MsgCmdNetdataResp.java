package com.rennenex.sdk.dataservice.msg;

/**
 * Reply to a command request (Message.what 32770). error: 0 ok, 2 empty or no reply, 3 exception.
 */
public class MsgCmdNetdataResp {
	public int seqid;
	public String userid;
	public String dataid;
	public int partid;
	public String cachegroup;
	public String cmdid;
	public int error;
	public String errorcause;
	public byte[] bytedata;
	public boolean readcache;
	public boolean savecache;
	public long cachevernum = -1;
	public String cachefilename;
	public long cachetime = -1;
	public long completiontime;
	public long gettime;

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{MsgCmdNetdataResp} ");
		strBuff.append("| seqid:").append(seqid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| dataid:").append(dataid);
		strBuff.append("| partid:").append(partid);
		strBuff.append("| cachegroup:").append(cachegroup);
		strBuff.append("| cmdid:").append(cmdid);
		strBuff.append("| error:").append(error);
		strBuff.append("| errorcause:").append(errorcause);
		strBuff.append("| bytedata:").append(bytedata == null ? "null" : new String(bytedata));
		strBuff.append("| readcache:").append(readcache);
		strBuff.append("| savecache:").append(savecache);
		strBuff.append("| cachevernum:").append(cachevernum);
		strBuff.append("| cachefilename:").append(cachefilename);
		strBuff.append("| cachetime:").append(cachetime);
		strBuff.append("| completiontime:").append(completiontime);
		strBuff.append("| gettime:").append(gettime);
		return strBuff.toString();
	}
}
