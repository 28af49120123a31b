package com.rennenex.sdk.dataservice.msg;

/**
 * Reply to an image request (Message.what 32769). cachefilename is the absolute path of the image
 * file; bytedata is filled only when the request asked for the bytes. error: 0 ok, 2 download or
 * cache write failed, 3 exception.
 */
public class MsgImgNetdataResp {
	public int seqid;
	public String userid;
	public String dataid;
	public String dataurl;
	public long groupid;
	public int groupidx;
	public int partid;
	public int error;
	public String errorcause = "";
	public boolean readcache;
	public String cachefilename = "";
	public byte[] bytedata;

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{MsgImgNetdataResp} ");
		strBuff.append("| seqid:").append(seqid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| dataid:").append(dataid);
		strBuff.append("| dataurl:").append(dataurl);
		strBuff.append("| groupid:").append(groupid);
		strBuff.append("| groupidx:").append(groupidx);
		strBuff.append("| partid:").append(partid);
		strBuff.append("| error:").append(error);
		strBuff.append("| errorcause:").append(errorcause);
		strBuff.append("| readcache:").append(readcache);
		strBuff.append("| cachefilename:").append(cachefilename);
		strBuff.append("| bytedata:").append(bytedata == null ? "null" : bytedata.length + " bytes");
		return strBuff.toString();
	}
}
