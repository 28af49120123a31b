/*
 * Builds the get_smscode request: makeCmdRequestMessage stores ua, net and mobile first, because
 * makeRequestMessage calls makeDataid and toRequestString, which read these fields.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_GetSmscode extends AbsCmd<CmdResp_Common> {
    public final String cmd = "get_smscode";
    public final String clientid="NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public String mobile;//手机号

    public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,String _mobile)
    {
        this.ua=_ua;
        this.net=_net;
        this.mobile=_mobile;
        // Passes no cache read and no cache save.
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Example: with mobile "123", the data id is "get_smscode_123".
     */
    public String makeDataid() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(getCmd());
        strBuff.append("_").append(this.mobile);
        return strBuff.toString();
    }

    @Override
    public int getPartid() {
        return 0;
    }

    /**
     * A null field is left out of the JSON, because put with a null value removes the key.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            jsonObj.put("ua", this.ua);
            jsonObj.put("net", this.net);

            jsonObj.put("mobile", this.mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
