/*
 * Builds the get_brandlist request, the only one here that turns on both cache read and cache
 * save. The data id combines ua, net and brandname, so each combination has its own cache entry,
 * which getCache looks up.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespB_GetBrandlist;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdB_GetBrandlist extends AbsCmd<CmdRespB_GetBrandlist> {
    public final String cmd = "get_brandlist";
    public final String clientid="NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public String brandname;

    public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,String _brandname,long _cacheValidtime)
    {
        this.ua=_ua;
        this.net=_net;
        this.brandname=_brandname;
        // Cache read and save are on; -1 is passed as the valid version, and the caller's value as
        // the valid time.
        return makeRequestMessage(_respHandler,true,-1,_cacheValidtime,true);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Example: ua "a", net "wifi" and brandname "x" give "get_brandlist_a_wifi_x"; changing any
     * one of them selects a different cache row.
     */
    public String makeDataid() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(getCmd());
        strBuff.append("_").append(this.ua);
        strBuff.append("_").append(this.net);
        strBuff.append("_").append(this.brandname);
        return strBuff.toString();
    }

    @Override
    public int getPartid() {
        return 0;
    }

    /**
     * A null brandname drops its key from the JSON, but still appears as "null" in the data id.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            jsonObj.put("ua", this.ua);
            jsonObj.put("net", this.net);
            jsonObj.put("brandname", this.brandname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
