/*
 * Parses a JSON response into a response code and three int counters, "waitpayno", "waitconfirmno"
 * and "waitcommentno". Each counter is read only when the code is 0 and its key is present and
 * non-null. init zeroes all of them first, so an absent key reads as 0. For example,
 * {"respcode":0,"waitpayno":2} gives 0, 2, 0, 0.
 */
package com.rennenex.ngj.cmd.resp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespF_GetOrderldata extends AbsCmdResp {
    public int waitpayno;            // 待付款数
    public int waitconfirmno;            // 待确认数量
    public int waitcommentno;            // 待评论数量

    @Override
    public void init() {
        respcode = -1;
        waitpayno = 0;
        waitconfirmno = 0;
        waitcommentno = 0;
    }

    @Override
    public int parserResponse(String _respData) {
        init();

        JSONTokener jsonParser = new JSONTokener(_respData);
        try {
            JSONObject person = new JSONObject(jsonParser);

            // "respcode" is required: without it getInt throws and the result is -1.
            respcode = person.getInt("respcode");

            if (respcode == 0) {
                if (!person.isNull("waitpayno")) {
                    waitpayno = person.getInt("waitpayno");
                }

                if (!person.isNull("waitconfirmno")) {
                    waitconfirmno = person.getInt("waitconfirmno");
                }

                if (!person.isNull("waitcommentno")) {
                    waitcommentno = person.getInt("waitcommentno");
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // A counter read before the failure keeps its value, so a -1 result does not mean all
            // counters are 0.
            respcode = -1;
        }

        return respcode;
    }

    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("{CmdRespF_GetOrderldata} ");
        strBuff.append("| respcode:").append(respcode);
        strBuff.append("| waitpayno:").append(waitpayno);
        strBuff.append("| waitconfirmno:").append(waitconfirmno);
        strBuff.append("| waitcommentno:").append(waitcommentno);

        return strBuff.toString();
    }
}
