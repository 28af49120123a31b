/*
 * Builds the logout request: makeCmdRequestMessage stores ua and net, then delegates to
 * makeRequestMessage. The body carries these values with the fixed cmd and clientid, and the
 * caching options are all off.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_Logout extends AbsCmd<CmdResp_Common> {
    public final String cmd = "logout";
    public final String clientid="NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;

    public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net)
    {
        this.ua=_ua;
        this.net=_net;
        // Passes no cache read and no cache save.
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Always "logout", because ua and net are not part of the data id.
     */
    public String makeDataid() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(getCmd());
        return strBuff.toString();
    }

    @Override
    public int getPartid() {
        return 0;
    }

    /**
     * A null ua or net drops that key from the JSON.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            jsonObj.put("ua", this.ua);
            jsonObj.put("net", this.net);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
