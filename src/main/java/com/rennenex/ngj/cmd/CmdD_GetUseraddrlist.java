/*
 * Requests a user's delivery addresses page by page. makeCmdRequestMessage sets the user, keyword
 * and page size and starts at page 1 with no page counted. After addCurrPage raises the count,
 * makeCmdRequestNextpage asks for the next page. getPartid returns pageno, so each page is told
 * apart under the shared id.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespD_GetUseraddrlist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的配送地址列表,D
 */
public class CmdD_GetUseraddrlist extends AbsCmd<CmdRespD_GetUseraddrlist>{
	public final String cmd = "get_useraddrlist";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号,imei
	public String net;//网络类型
	public long userid;//登陆用户的id
	public String keyword;//【保留字段,(默认为空)】关键字 ,如0000 0001表示楼层, 0000 0100表示城市
	public int pagenum;//每页显示的个数
	public int pageno;//第几页
	private int mCurrPageno;//当前翻到第几页了
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,long _userid,String _keyword,int _pagenum,long _cacheValidtime)
	{
		ua = _ua;
		net = _net;
		userid = _userid;
		keyword = _keyword;
		pagenum = _pagenum;
		// A new query always restarts at page 1 with the count at 0, dropping any earlier paging.
		pageno = 1;
		mCurrPageno = 0;
		
		return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
	}
	
	public Message makeCmdRequestNextpage(Handler _respHandler)
	{
		Message message = null;
		// 状态 1 表示请求仍在执行中
		if (getStatus()!= 1) {
			// Returns null before the first addCurrPage of this query, since the count is still 0,
			// and also while getStatus() is 1.
			if(mCurrPageno >= 1)
			{
				// With mCurrPageno 1 this asks for page 2; repeating the call without addCurrPage
				// asks for page 2 again.
				pageno = mCurrPageno+1 ;
				message = makeRequestMessage(_respHandler,false,-1,-1,false);
			}
		}
		
		return message;
	}
	
	public int getCurrPage()
	{
		return mCurrPageno;
	}
	
	public int addCurrPage()
	{
		return ++mCurrPageno;
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public String makeDataid() {
		// Only cmd forms the id, whatever the user or keyword: no page of this list is read from or
		// saved to the cache.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(getCmd());
		
		return strBuff.toString();
	}

	@Override
	public int getPartid() {
		return pageno;
	}

	@Override
	public String toRequestString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("cmd", getCmd());
			jsonObj.put("clientid", clientid);
			
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			// A null keyword is left out of the JSON by put rather than sent as null.
			jsonObj.put("keyword", keyword);

			jsonObj.put("pagenum", pagenum);
			jsonObj.put("pageno", pageno);
			jsonObj.put("mCurrPageno", mCurrPageno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
