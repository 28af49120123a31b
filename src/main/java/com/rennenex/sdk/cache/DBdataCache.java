package com.rennenex.sdk.cache;

/**
 * One row of the cmdcache or imgcache table.
 */
public class DBdataCache {
	public long _id = 0;
	public String userid = "";
	public int type = 0;
	public String dataid = "";
	public int partid = 0;
	public String filename = "";
	public long vernum = -1;
	public String cachefilename = "";
	public long cachetime = -1;

	/**
	 * True for a stored row that is new enough: a negative validVer or validTime skips that test,
	 * otherwise vernum must be at least validVer and cachetime (epoch ms) at least validTime.
	 */
	public boolean checkData(long _validVer, long _validTime) {
		if (_id <= 0) {
			return false;
		}
		if (_validVer >= 0 && vernum < _validVer) {
			return false;
		}
		return _validTime < 0 || cachetime >= _validTime;
	}

	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{DBdataCache} ");
		strBuff.append("| _id:").append(_id);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| type:").append(type);
		strBuff.append("| dataid:").append(dataid);
		strBuff.append("| partid:").append(partid);
		strBuff.append("| filename:").append(filename);
		strBuff.append("| vernum:").append(vernum);
		strBuff.append("| cachefilename:").append(cachefilename);
		strBuff.append("| cachetime:").append(cachetime);
		return strBuff.toString();
	}
}
