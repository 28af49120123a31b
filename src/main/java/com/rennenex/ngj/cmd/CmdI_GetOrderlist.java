/*
 * Builds the filtered, paged order-list request. makeCmdRequestMessage stores the user, order
 * type, status and the ordertime_from and ordertime_to strings, sets page 1, resets the page count
 * and returns the Message from the inherited makeRequestMessage. Each handled page must be counted
 * with addCurrPage before makeCmdRequestNextpage will ask for the next one with the same filters.
 * It sends the same cmd as CmdF_GetOrderlist, get_orderlist, but adds the ordertype and time
 * fields.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespI_GetOrderlist;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdI_GetOrderlist extends AbsCmd<CmdRespI_GetOrderlist> {
	public final String cmd = Cmd_Constant.CMD_GET_ORDERLIST;
    public final String clientid = "NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public long userid;
    public int ordertype;
    public int orderstatus;
    /**
     * Both time strings are sent exactly as given; this class neither parses nor checks them.
     */
    public String ordertime_from;
    public String ordertime_to;
    public int pagenum;
    public int pageno;

    private int mCurrPageno;
    
    public Message makeCmdRequestMessage(Handler _respHandler,
    		String _ua, String _net, long _userid, int _ordertype, int _orderstatus,
    		String _ordertime_from, String _ordertime_to, int _pagenum, long _cacheValidtime) {
    	ua = _ua;
        net = _net;
        userid = _userid;
        ordertype = _ordertype;
        orderstatus = _orderstatus;
        ordertime_from = _ordertime_from;
        ordertime_to = _ordertime_to;
        pagenum = _pagenum;
    	pageno = 1;
    	// Together these two resets let one instance start over: every new filtered search begins
    	// at page 1 with nothing counted.
    	mCurrPageno = 0;
    	return makeRequestMessage(_respHandler, false, -1, _cacheValidtime, false);
    }

    public Message makeCmdRequestNextpage(Handler _respHandler) {
    	Message ret = null;
    	
    	// Example: after the first request, addCurrPage returns 1, so this call sets pageno to 2.
    	// A second call without another addCurrPage asks for page 2 again. If no page has been
    	// counted, or getStatus() equals 1, no message is built and null is returned.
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
		// The data id is the cmd alone, equal to CmdF_GetOrderlist's, and it ignores every filter:
		// no page of this list is read from or saved to the cache.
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
			jsonObj.put("ordertype", ordertype);
			jsonObj.put("orderstatus", orderstatus);
			jsonObj.put("ordertime_from", ordertime_from);
			jsonObj.put("ordertime_to", ordertime_to);
			jsonObj.put("pagenum", pagenum);
			jsonObj.put("pageno", pageno);
			jsonObj.put("mCurrPageno", mCurrPageno);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public int getPartid() {
		// Returns the page last asked for, so each page request has its own part id while the data
		// id stays the same.
		return pageno;
	}
}
