/*
 * Parses a JSON response into a response code and, when that code is 0, the optional "userphoto"
 * string; the code is also returned.
 */
package com.rennenex.ngj.cmd.resp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespD_SetUserinfo extends AbsCmdResp {
    public String userphoto;
    @Override
    public void init() {
        respcode = -1;
        // An empty string rather than null, so after any parse userphoto is non-null, and an
        // absent or JSON-null key leaves it as "".
        userphoto = "";
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                // A non-zero code skips this read, so the photo value is ignored even if the
                // response carries one.
                if (!person.isNull("userphoto")) {
                    userphoto = person.getString("userphoto");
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
        strBuff.append("{CmdRespD_SetUserinfo} ");
        strBuff.append("| respcode:").append(respcode);
        strBuff.append("| userphoto:").append(userphoto);

        return strBuff.toString();
    }
}
