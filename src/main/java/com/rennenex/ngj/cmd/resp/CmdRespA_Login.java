/*
 * Parses the login reply into a respcode and, on success, a user-info block. init clears both
 * fields, then parserResponse reads respcode and fills userinfo only when the code is 0 and the
 * block is present.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_userinfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * client login.
 * */
public class CmdRespA_Login extends AbsCmdResp{
	public CmdRespMetadata_userinfo userinfo;		//用户基本信息
	
	@Override
	public void init() {
		respcode = -1;
		userinfo = null;
	}
	
	/**
	 * parser string json response data.
	 * */
	@Override
	public int parserResponse(String _respData){
		init();
		
		JSONTokener jsonParser = new JSONTokener(_respData);
		try {
			JSONObject person = new JSONObject(jsonParser);
			// A non-zero respcode is returned as is, and userinfo stays null.
			respcode = person.getInt("respcode");
			if(respcode == 0){
				// isNull is true for both a missing key and a JSON null. Either way the reply
				// counts as success with userinfo left null.
				if(!person.isNull("userinfo")){
					JSONObject jsonObject = person.getJSONObject("userinfo");
					userinfo = new CmdRespMetadata_userinfo();
					userinfo.parserData(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The -1 result cannot be told apart from a server-sent -1 by the return value alone.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespA_Login} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| userinfo:");
		if(userinfo != null){
			strBuff.append(userinfo.toString());
		}else{
			strBuff.append("null");
		}
		return strBuff.toString();
	}
}
