/*
 * Parses a JSON response into a response code and, when that code is 0, the optional
 * "zfb_payparam" string, then returns that code.
 */
package com.rennenex.ngj.cmd.resp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespG_GetPayparam extends AbsCmdResp {
    public String zfb_payparam;

    @Override
    public void init() {
        respcode = -1;
        // null, not an empty string, means no value was received; it stays null for non-zero
        // codes, absent keys and failed parses.
        zfb_payparam = null;
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                if (!person.isNull("zfb_payparam")) {
                    zfb_payparam = person.getString("zfb_payparam");
                }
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
        strBuff.append("{CmdRespF_GetOrderinfo} ");
        strBuff.append("| respcode:").append(respcode);
        // A null value is appended as the text "null".
        strBuff.append("| zfb_payparam:").append(zfb_payparam);

        return strBuff.toString();
    }
}
