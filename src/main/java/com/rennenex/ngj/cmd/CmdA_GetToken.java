/*
 * Builds the get_token request, which has no caller parameters; the JSON body carries only the
 * fixed cmd, clientid and ver values.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespA_GetToken;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_GetToken extends AbsCmd<CmdRespA_GetToken> {
    public final String cmd = "get_token";
    public final String clientid="NGJ_ANDROID_1";
    public final String ver="1.0.1.7";

    public Message makeCmdRequestMessage(Handler _respHandler)
    {
        // Passes no cache read and no cache save.
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Always returns "get_token", because no field varies per request.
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
     * Every value is a final constant, so the body is the same on each call.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            jsonObj.put("ver",this.ver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
