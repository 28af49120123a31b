/*
 * Parses a JSON response holding a response code, a "total" count, one optional
 * CmdRespMetadata_myserviceinfo object and a list of CmdRespMetadata_shopinfo items. init resets
 * every field before parserResponse reads anything: it nulls myserviceinfo and empties the list in
 * place. With "respcode" 0, each of the three keys is read only when present and non-null, so a
 * response may carry any subset of them. The returned value is the stored respcode, forced to -1
 * by a JSONException.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespE_GetMyserviceShoplist extends AbsCmdResp {
    public int total;            // 商户总数
    public CmdRespMetadata_myserviceinfo myserviceinfo;       // 我的服务
    public ArrayList<CmdRespMetadata_shopinfo> shoplist;    // 商户列表

    @Override
    public void init() {
        respcode = -1;
        total = 0;
        // null means no service object was received, and toString prints it as "null".
        myserviceinfo = null;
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
                if (!person.isNull("total")) {
                    total = person.getInt("total");
                }

                // The object is created only after getJSONObject succeeds, so a non-object value
                // leaves myserviceinfo null and the code at -1.
                if (!person.isNull("myserviceinfo")) {
                    JSONObject jsonObject = person.getJSONObject("myserviceinfo");

                    myserviceinfo = new CmdRespMetadata_myserviceinfo();
                    myserviceinfo.parserData(jsonObject);
                }

                if (!person.isNull("shoplist")) {
                    JSONArray jsonArray = person.getJSONArray("shoplist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Items before a bad element are kept, and a non-object element throws
                        // ClassCastException, which escapes the JSONException handler.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        CmdRespMetadata_shopinfo item = new CmdRespMetadata_shopinfo();
                        item.parserData(jsonObject);

                        shoplist.add(item);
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
        strBuff.append("{CmdRespC_Getshoplist} ");
        strBuff.append("| respcode:").append(respcode);

        strBuff.append("| myserviceinfo:");
        if (myserviceinfo != null)
            strBuff.append(myserviceinfo.toString());
        else
            strBuff.append("null");

        strBuff.append("| shoplist:");
        if (shoplist != null) {
            for (int i = 0; i < shoplist.size(); i++) {
                strBuff.append("| ").append(shoplist.get(i).toString());
            }
        } else
            strBuff.append("null");

        return strBuff.toString();
    }
}
