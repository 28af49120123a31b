/*
 * Reads a JSON response into a response code and the list of CmdRespMetadata_addrinfo entries
 * found under "useraddrlist". parserResponse calls init first, so repeated calls replace the
 * entries rather than append to them. It fills the list only for a "respcode" of 0. The return
 * value equals the stored respcode, which is -1 when the text is not a JSON object or a JSON read
 * fails.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_addrinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespD_GetUseraddrlist extends AbsCmdResp {
    public ArrayList<CmdRespMetadata_addrinfo> useraddrlist;    // 用户地址信息

    @Override
    public void init() {
        respcode = -1;
        // useraddrlist stays null until init or parserResponse runs, and toString prints "null"
        // for that case.
        if (useraddrlist == null)
            useraddrlist = new ArrayList<CmdRespMetadata_addrinfo>();
        else
            useraddrlist.clear();
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                // An absent or null "useraddrlist" with code 0 yields an empty list and still
                // returns 0.
                if (!person.isNull("useraddrlist")) {
                    JSONArray jsonArray = person.getJSONArray("useraddrlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);

                        CmdRespMetadata_addrinfo item = new CmdRespMetadata_addrinfo();
                        item.parserData(jsonObject);

                        useraddrlist.add(item);
                    }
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
        strBuff.append("{CmdRespC_Getaddrlist} ");
        strBuff.append("| respcode:").append(respcode);

        strBuff.append("| addrlist:");
        if (useraddrlist != null) {
            for (int i = 0; i < useraddrlist.size(); i++) {
                strBuff.append("| ").append(useraddrlist.get(i).toString());
            }
        }
        else
            strBuff.append("null");

        return strBuff.toString();
    }
}
