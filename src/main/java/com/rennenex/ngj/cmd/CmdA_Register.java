/*
 * Builds the register request from a CmdReqMetadataA_register object. The command keeps the
 * clone() result of the caller's object, and that object writes its own fields into the JSON body.
 * The reply type is CmdRespA_Login, the same as for login.
 */
package com.rennenex.ngj.cmd;

import android.os.Handler;
import android.os.Message;

import com.rennenex.ngj.cmd.req.metadata.CmdReqMetadataA_register;
import com.rennenex.ngj.cmd.resp.CmdRespA_Login;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdA_Register extends AbsCmd<CmdRespA_Login> {
    public final String cmd = "register";
    public final String clientid="NGJ_ANDROID_1";

    //请求参数
    public CmdReqMetadataA_register register;

    public Message makeCmdRequestMessage(Handler _respHandler,CmdReqMetadataA_register _register)
    {
    	// Sets register before makeRequestMessage runs, because makeDataid and toRequestString
    	// both read it.
    	register=(CmdReqMetadataA_register)_register.clone();
        return makeRequestMessage(_respHandler,false,-1,-1,false);
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * Produces "register_<mobile>_<millis>", or "register_<millis>" when register is null; the
     * time suffix makes the id differ between calls.
     */
    public String makeDataid() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append(getCmd());
        if(register!=null)
        {
        	strBuff.append("_").append(register.mobile);
        }
        
        strBuff.append("_").append(System.currentTimeMillis());
        return strBuff.toString();
    }

    @Override
    public int getPartid() {
        return 0;
    }

    /**
     * Only cmd and clientid are written here; with register null, the body holds just those two
     * keys.
     */
    public String toRequestString() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", this.cmd);
            jsonObj.put("clientid", this.clientid);
            if(register!=null)
            {
            	register.toRequestString(jsonObj);
            }            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
