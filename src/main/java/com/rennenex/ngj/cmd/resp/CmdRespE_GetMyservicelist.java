/*
 * Converts a JSON response into a response code and a list of CmdRespMetadata_myserviceinfo items
 * from the "myservicelist" array. parserResponse runs init first, so each call starts from -1 and
 * an empty list that keeps its identity across calls. Items are read in array order, and only for
 * a "respcode" of 0. Other codes are returned with the list left empty.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespE_GetMyservicelist extends AbsCmdResp {
    public ArrayList<CmdRespMetadata_myserviceinfo> myservicelist;    // 用户我的服务列表

    @Override
    public void init() {
        respcode = -1;
        // Until init runs the list is null, which is why toString checks for it.
        if (myservicelist == null)
            myservicelist = new ArrayList<CmdRespMetadata_myserviceinfo>();
        else
            myservicelist.clear();
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                if (!person.isNull("myservicelist")) {
                    JSONArray jsonArray = person.getJSONArray("myservicelist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);

                        CmdRespMetadata_myserviceinfo item = new CmdRespMetadata_myserviceinfo();
                        item.parserData(jsonObject);

                        myservicelist.add(item);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Returned as -1 even when some items were already appended before the JSON read
            // failed.
            respcode = -1;
        }

        return respcode;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{CmdRespC_Getmyservicelist} ");
        strBuff.append("| respcode:").append(respcode);

        strBuff.append("| myservicelist:");
        if (myservicelist != null) {
            for (int i = 0; i < myservicelist.size(); i++) {
                strBuff.append("| ").append(myservicelist.get(i).toString());
            }
        }
        else
            strBuff.append("null");

        return strBuff.toString();
    }
}
