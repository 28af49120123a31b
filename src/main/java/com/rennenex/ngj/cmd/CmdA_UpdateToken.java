/*
 * Builds the update_token request. Here the caller's uid and sid go into the base class fields,
 * which getCmdRequestUrl appends to the URL when makeRequestMessage runs. The JSON body carries
 * only cmd and clientid.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespA_UpdateToken;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_UpdateToken extends AbsCmd<CmdRespA_UpdateToken> {
    public final String cmd = "update_token";
    public final String clientid="NGJ_ANDROID_1";
    public final String ver="1.0.1.7";

    public Message makeCmdRequestMessage(Handler _respHandler,String _uid,String _sid)
    {
        // These overwrite values stored earlier by setCrypto, and must be set before
        // makeRequestMessage, which builds the URL.
        this.uid=_uid;
        this.sid=_sid;
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Always "update_token".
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
     * The ver field is not written to the body; only cmd and clientid are.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
