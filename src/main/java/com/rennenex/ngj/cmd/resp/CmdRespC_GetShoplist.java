/*
 * Turns a JSON response text into a response code, a "total" count and a list of
 * CmdRespMetadata_shopinfo items. parserResponse resets state with init and reads "respcode". Only
 * when that code is 0 does it read the optional "total" and "shoplist" keys, and each array
 * element fills its own item via parserData. A JSONException sets respcode back to -1, and
 * respcode is always the return value.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespC_GetShoplist extends AbsCmdResp {
    public int total;            // 商户总数
    public ArrayList<CmdRespMetadata_shopinfo> shoplist;    // 商户列表

    @Override
    public void init() {
        respcode = -1;
        total = 0;
        // The list is created once and later cleared in place, so it is null until init runs, and
        // a reference kept from an earlier parse is emptied too.
        if (shoplist == null)
            shoplist = new ArrayList<CmdRespMetadata_shopinfo>();
        else
            shoplist.clear();
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                // isNull is true for an absent key as well as a JSON null, so a missing "total"
                // keeps 0.
                if (!person.isNull("total")) {
                    total = person.getInt("total");
                }
                if (!person.isNull("shoplist")) {
                    JSONArray jsonArray = person.getJSONArray("shoplist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);

                        CmdRespMetadata_shopinfo item = new CmdRespMetadata_shopinfo();
                        item.parserData(jsonObject);

                        shoplist.add(item);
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
        strBuff.append("{CmdRespC_GetShoplist} ");
        strBuff.append("| respcode:").append(respcode);

        strBuff.append("| shoplist:");
        if (shoplist != null) {
            for (int i = 0; i < shoplist.size(); i++) {
                strBuff.append("| ").append(shoplist.get(i).toString());
            }
        }
        else
            strBuff.append("null");

        return strBuff.toString();
    }
}
