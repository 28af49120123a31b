/*
 * Requests a shop's comments page by page. makeCmdRequestMessage sets the query fields and starts
 * at page 1 with no page counted. The caller raises the count with addCurrPage, and
 * makeCmdRequestNextpage then asks for the page after the counted one. getPartid returns pageno,
 * so each page request carries its own part number under the shared id.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespC_GetCommentlist;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商户点评列表,C
 */
public class CmdC_GetCommentlist extends AbsCmd<CmdRespC_GetCommentlist>{
	public final String cmd = "get_commentlist";
	
	public final String clientid = "NGJ_ANDROID_1";
	
	public String ua;//设备号，imei
	public String net;//网络类型; 检验是否可以操作
	public long userid;//会员ID
	public long shopid;//商户ID号
	public long orderid;//订单id号；0 表示查询商户的点评列表, 其它表示查询该订单的点评列表
	public int pagenum;//每页显示的个数
	public int pageno;//第几页
	private int mCurrPageno;//当前翻到第几页了
	
	
	public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,long _userid,long _shopid,long _orderid,int _pagenum,long _cacheValidtime)
	{
		ua = _ua;
		net = _net;
		userid = _userid;
		shopid = _shopid;
		orderid = _orderid;
		pagenum = _pagenum;
		// Resets paging so a new query starts again at page 1, whatever was counted for an earlier
		// query.
		pageno = 1;
		mCurrPageno = 0;
		
		return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
	}
	
	public Message makeCmdRequestNextpage(Handler _respHandler)
	{
		Message message = null;
		// 状态 1 表示请求仍在执行中
		if (getStatus()!= 1) {
			// Until addCurrPage has run after makeCmdRequestMessage, mCurrPageno is 0 and this
			// returns null, as it also does while getStatus() is 1.
			if(mCurrPageno >= 1)
			{
				// Derives the page from the count, not from pageno. With mCurrPageno 2 this asks
				// for page 3, and two calls without addCurrPage between them both ask for page 3.
				pageno = mCurrPageno+1 ;
				// Passes -1 where makeCmdRequestMessage passed the caller's cache-valid time.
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
		// The id holds only cmd; shopid, orderid and userid do not change it, so no page of this
		// list is read from or saved to the cache.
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
			jsonObj.put("shopid", shopid);
			jsonObj.put("orderid", orderid);
			jsonObj.put("pagenum", pagenum);
			jsonObj.put("pageno", pageno);
			jsonObj.put("mCurrPageno", mCurrPageno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj.toString();
	}

}
