/*
 * Parses a JSON response into a response code, a "total" count and a list of
 * CmdRespMetadata_orderinfo items from "orderlist". parserResponse calls init first, which sets -1
 * and 0 and clears the existing list in place rather than replacing it. Fields are read only for
 * "respcode" 0, and each only if its key is present and non-null. "total" is stored as sent and is
 * not compared with the list size.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespF_GetOrderlist extends AbsCmdResp {
    public int total;            // 订单总数
    public ArrayList<CmdRespMetadata_orderinfo> orderlist;    // 订单列表

    @Override
    public void init() {
        respcode = -1;
        total = 0;
        if (orderlist == null)
            orderlist = new ArrayList<CmdRespMetadata_orderinfo>();
        else
            orderlist.clear();
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                if (!person.isNull("total")) {
                    total = person.getInt("total");
                }
                if (!person.isNull("orderlist")) {
                    JSONArray jsonArray = person.getJSONArray("orderlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The cast requires each element to be a JSON object, and a
                        // ClassCastException is not caught by the JSONException handler.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        CmdRespMetadata_orderinfo orderinfo = new CmdRespMetadata_orderinfo();
                        orderinfo.parserData(jsonObject);

                        orderlist.add(orderinfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            respcode = -1;
        }

        return respcode;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{CmdRespC_Getorderlist} ");
        strBuff.append("| respcode:").append(respcode);

        // Only the list is printed here; "total" does not appear in the string.
        strBuff.append("| orderlist:");
        if (orderlist != null) {
            for (int i = 0; i < orderlist.size(); i++) {
                strBuff.append("| ").append(orderlist.get(i).toString());
            }
        } else
            strBuff.append("null");

        return strBuff.toString();
    }
}
