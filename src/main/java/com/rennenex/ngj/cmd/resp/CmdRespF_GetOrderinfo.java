/*
 * Parses a JSON response into a response code, a "servicetype" number and up to three nested
 * objects: CmdRespMetadata_orderinfo, CmdRespMetadata_myserviceinfo and
 * CmdRespMetadata_commentinfo. init resets the number to 0 and the objects to null before every
 * parse. With "respcode" 0, each key is read only if present and non-null, and each object fills
 * itself through parserData, so callers test each field for null. toString prints every field,
 * writing "null" for absent objects.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_commentinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_myserviceinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespF_GetOrderinfo extends AbsCmdResp {
    public int servicetype;            // 服务类型
    public CmdRespMetadata_orderinfo orderinfo;     // 商家订单信息
    public CmdRespMetadata_myserviceinfo myserviceinfo;            // 我的服务信息
    public CmdRespMetadata_commentinfo commentinfo;            // 评论信息

    @Override
    public void init() {
        respcode = -1;
        servicetype = 0;
        orderinfo  = null;
        myserviceinfo  = null;
        commentinfo  = null;
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            respcode = person.getInt("respcode");

            if (respcode == 0) {
                // A missing or null "servicetype" keeps 0, so a sent 0 cannot be told apart from
                // an absent key.
                if (!person.isNull("servicetype")) {
                    servicetype = person.getInt("servicetype");
                }

                // The three blocks run in the order orderinfo, myserviceinfo, commentinfo; if one
                // throws, the earlier objects stay set while respcode becomes -1.
                if (!person.isNull("orderinfo")) {
                    JSONObject jsonObject = person.getJSONObject("orderinfo");
                    orderinfo = new CmdRespMetadata_orderinfo();
                    orderinfo.parserData(jsonObject);
                }

                if (!person.isNull("myserviceinfo")) {
                    JSONObject jsonObject = person.getJSONObject("myserviceinfo");
                    myserviceinfo = new CmdRespMetadata_myserviceinfo();
                    myserviceinfo.parserData(jsonObject);
                }

                if (!person.isNull("commentinfo")) {
                    JSONObject jsonObject = person.getJSONObject("commentinfo");
                    commentinfo = new CmdRespMetadata_commentinfo();
                    commentinfo.parserData(jsonObject);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Fields already filled are not cleared here, and only the -1 code marks the result as
            // failed.
            respcode = -1;
        }

        return respcode;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{CmdRespF_GetOrderinfo} ");
        strBuff.append("| respcode:").append(respcode);
        strBuff.append("| servicetype:").append(servicetype);

        strBuff.append("| orderinfo:");
        if (orderinfo != null)
            strBuff.append(orderinfo.toString());
        else
            strBuff.append("null");

        strBuff.append("| myserviceinfo:");
        if (myserviceinfo != null)
            strBuff.append(myserviceinfo.toString());
        else
            strBuff.append("null");

        strBuff.append("| commentinfo:");
        if (commentinfo != null)
            strBuff.append(commentinfo.toString());
        else
            strBuff.append("null");

        return strBuff.toString();
    }
}
