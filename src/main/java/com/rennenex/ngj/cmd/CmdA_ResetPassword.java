/*
 * Builds the reset_password request: makeCmdRequestMessage stores ua, net, mobile, the new
 * password and the SMS code, then delegates to makeRequestMessage. That call reads the fields
 * through toRequestString, and the reply is parsed as CmdResp_Common.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_ResetPassword extends AbsCmd<CmdResp_Common> {
    public final String cmd = "reset_password";
    public final String clientid="NGJ_ANDROID_1";

    //请求参数
    public String ua;
    public String net;
    public String mobile;//手机号
    public String newpasswd;//新密码
    public String smscode;//手机验证码

    public Message makeCmdRequestMessage(Handler _respHandler,String _ua,String _net,String _mobile,String _newpasswd,String _smscode)
    {
        this.ua=_ua;
        this.net=_net;
        this.mobile=_mobile;
        this.newpasswd=_newpasswd;
        this.smscode=_smscode;
        // Passes no cache read and no cache save.
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Always "reset_password"; the mobile number is not included, unlike in the get_smscode id.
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
     * Any null field among the five parameters is left out of the JSON.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            jsonObj.put("ua", this.ua);
            jsonObj.put("net", this.net);
            jsonObj.put("mobile", this.mobile);
            jsonObj.put("newpasswd", this.newpasswd);
            jsonObj.put("smscode", this.smscode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
