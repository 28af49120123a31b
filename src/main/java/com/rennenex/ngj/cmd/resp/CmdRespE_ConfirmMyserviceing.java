/*
 * Parses a JSON response into a response code plus "orderid" as a long and "ordermoney" as an int,
 * both read only when the code is 0. Each value keeps its init default of 0 when its key is absent
 * or null, and a JSON failure returns -1.
 */
package com.rennenex.ngj.cmd.resp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespE_ConfirmMyserviceing extends AbsCmdResp {
    public long orderid;            // 订单id
    public int ordermoney;          // 订单金额

    @Override
    public void init() {
        respcode = -1;
        orderid = 0;
        ordermoney = 0;
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                if (!person.isNull("orderid")) {
                    // orderid is read as a long so ids above 2147483647 fit.
                    orderid = person.getLong("orderid");
                }
                if (!person.isNull("ordermoney")) {
                    ordermoney = person.getInt("ordermoney");
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // orderid may already be set when reading ordermoney fails, so rely on the returned
            // code.
            respcode = -1;
        }

        return respcode;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{CmdRespD_SetUserinfo} ");
        strBuff.append("| respcode:").append(respcode);
        strBuff.append("| orderid:").append(orderid);
        strBuff.append("| ordermoney:").append(ordermoney);

        return strBuff.toString();
    }
}
