/*
 * Builds the login request: makeCmdRequestMessage stores loginid, passwd and clienttoken before
 * delegating, because the data id and JSON body built inside makeRequestMessage read them. The
 * reply type is CmdRespA_Login.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.resp.CmdRespA_Login;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_Login extends AbsCmd<CmdRespA_Login> {
    public final String cmd = "login";
    public final String clientid="NGJ_ANDROID_1";

    //请求参数
    public String loginid;//用户登录id
    public String passwd;//用户登录密码
    public String clienttoken;//用户登录客户端令牌

    public Message makeCmdRequestMessage(Handler _respHandler,String _loginid,String _passwd,String _clienttoken)
    {
        this.loginid = _loginid;
        this.passwd = _passwd;
        this.clienttoken = _clienttoken;
        // Passes no cache read and no cache save.
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Example: with loginid "u1", the data id is "login_u1"; a null loginid gives "login_null".
     */
    public String makeDataid() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(getCmd());
        strBuff.append("_").append(this.loginid);
        return strBuff.toString();
    }

    @Override
    public int getPartid() {
        return 0;
    }

    /**
     * The password goes into the body exactly as given; a null field drops its key from the JSON.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            jsonObj.put("loginid",this.loginid);
            jsonObj.put("passwd",this.passwd);
            jsonObj.put("clienttoken",this.clienttoken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
