/*
 * Builds the paged order-list request. makeCmdRequestMessage stores the user, network and status
 * filter, resets paging to page 1 and returns the Message from the inherited makeRequestMessage.
 * The caller then counts each page it has handled with addCurrPage. makeCmdRequestNextpage reuses
 * the stored filters to ask for the page after mCurrPageno. toRequestString turns the public
 * fields into a JSON body under the cmd get_orderlist, and getPartid returns the page number last
 * asked for.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespF_GetOrderlist;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdF_GetOrderlist extends AbsCmd<CmdRespF_GetOrderlist> {
	public final String cmd = Cmd_Constant.CMD_GET_ORDERLIST;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public long userid;
    public int orderstatus;
    public int pagenum;
    public int pageno;

    /**
     * Pages the caller has counted so far. It is set to 0 by every new first request and raised
     * only by addCurrPage, so it trails pageno until the caller confirms a page.
     */
    private int mCurrPageno;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, long _userid, int _orderstatus, int _pagenum, long _cacheValidtime) {
    	ua = _ua;
        net = _net;
        userid = _userid;
        orderstatus = _orderstatus;
        pagenum = _pagenum;
    	pageno = 1;
    	mCurrPageno = 0;
    	return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
    }

    public Message makeCmdRequestNextpage(Handler _respHandler) {
    	Message ret = null;
    	
    	// No next request is built while getStatus() returns 1 or before any page has been
    	// counted. For example, after the first request and one addCurrPage, mCurrPageno is 1 and
    	// pageno becomes 2. Otherwise null is returned. The fourth argument, which the first
    	// request fills with _cacheValidtime, is -1 here.
    	if (getStatus() != 1 && mCurrPageno >= 1) {
    		pageno = mCurrPageno+1;
        	ret = makeRequestMessage(_respHandler, false, -1, -1, false);
    	}
    	return ret;
    }
    
    public int getCurrPage() {
    	return mCurrPageno;
    }

    public int addCurrPage() {
    	return  ++mCurrPageno;
    }
    
	@Override
	public String getCmd() {
		return cmd;
	}
	
	@Override
	public String makeDataid() {
		// The data id is the cmd alone, so every status filter shares it: no page of this list is
		// read from or saved to the cache.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(cmd);
		return strBuff.toString();
	}

	@Override
	public String toRequestString() {
    	JSONObject jsonObj = new JSONObject();
    	try {
			jsonObj.put("cmd", cmd);
			jsonObj.put("clientid", clientid);
			jsonObj.put("ua", ua);
			jsonObj.put("net", net);
			jsonObj.put("userid", userid);
			jsonObj.put("orderstatus", orderstatus);
			jsonObj.put("pagenum", pagenum);
			jsonObj.put("pageno", pageno);
			// The counted page is sent too, so the body carries both the page asked for and how
			// many pages were already handled.
			jsonObj.put("mCurrPageno", mCurrPageno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public int getPartid() {
		return pageno;
	}
}
