/*
 * Parses a JSON response into a response code and a list of CmdRespMetadata_pushmsginfo items
 * taken from the "pushmsglist" array. The constructor and parserResponse both call init, which
 * sets respcode to -1 and empties the list, so the list is non-null as soon as the constructor
 * returns. The list is filled only when "respcode" is 0, and a JSONException turns the result into
 * -1.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_pushmsginfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespD_GetPushmsg extends AbsCmdResp {
    public ArrayList<CmdRespMetadata_pushmsginfo> pushmsglist;    // 推送消息列表

    public CmdRespD_GetPushmsg() {
        init();
    }

    @Override
    public void init() {
        respcode = -1;
        if (pushmsglist == null)
            pushmsglist = new ArrayList<CmdRespMetadata_pushmsginfo>();
        else
            pushmsglist.clear();
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                if (!person.isNull("pushmsglist")) {
                    JSONArray jsonArray = person.getJSONArray("pushmsglist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element raises ClassCastException, which the JSONException
                        // handler does not catch, so it reaches the caller.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        CmdRespMetadata_pushmsginfo pushmsginfo = new CmdRespMetadata_pushmsginfo();
                        pushmsginfo.parserData(jsonObject);

                        pushmsglist.add(pushmsginfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Entries added before the failure remain in pushmsglist, so check the returned code
            // rather than the list size.
            respcode = -1;
        }

        return respcode;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{CmdRespD_GetPushmsg} ");
        strBuff.append("| respcode:").append(respcode);

        strBuff.append("| pushmsglist:");
        if (pushmsglist != null) {
            for (int i = 0; i < pushmsglist.size(); i++) {
                strBuff.append("| ").append(pushmsglist.get(i).toString());
            }
        } else
            strBuff.append("null");

        return strBuff.toString();
    }
}
