/*
 * Parses a JSON response into a response code and one CmdRespMetadata_userinfo object read from
 * the "userinfo" key. init clears both before each parse, and the object is built only when
 * "respcode" is 0.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespD_GetUserinfo extends AbsCmdResp {
    public CmdRespMetadata_userinfo userinfo;

    @Override
    public void init() {
        respcode = -1;
        userinfo = null;
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                // With no isNull check, "userinfo" is required: a code-0 response lacking it makes
                // getJSONObject throw, so respcode becomes -1 and userinfo stays null.
                JSONObject jsonObject = person.getJSONObject("userinfo");

                userinfo = new CmdRespMetadata_userinfo();
                userinfo.parserData(jsonObject);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            respcode = -1;
        }

        return respcode;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{CmdRespD_GetUserinfo} ");
        strBuff.append("| respcode:").append(respcode);

        strBuff.append("| fscaruserinfo:");
        // Prints "null" when parsing failed or the code was non-zero.
        if (userinfo != null)
            strBuff.append(userinfo.toString());
        else
            strBuff.append("null");

        return strBuff.toString();
    }
}
