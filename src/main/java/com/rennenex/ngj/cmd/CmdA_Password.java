/*
 * Builds the password change request: makeCmdRequestMessage stores the old and new password, then
 * delegates to makeRequestMessage. That call reads the fields through toRequestString, and the
 * reply is parsed as CmdResp_Common.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdResp_Common;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_Password extends AbsCmd<CmdResp_Common> {
    public final String cmd = "password";
    public final String clientid="NGJ_ANDROID_1";

    //请求参数
    public String oldpasswd;//旧密码
    public String newpasswd;//新密码

    public Message makeCmdRequestMessage(Handler _respHandler,String _oldpasswd,String _newpasswd)
    {
        this.oldpasswd=_oldpasswd;
        this.newpasswd=_newpasswd;
        // Passes no cache read and no cache save.
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Always "password", because neither password value enters the data id.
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
     * Both passwords are placed in the body as given; a null value drops its key.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            jsonObj.put("oldpasswd", this.oldpasswd);
            jsonObj.put("newpasswd", this.newpasswd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
