/*
 * Parses the update-token reply. init clears the state, then parserResponse reads respcode and,
 * when it is 0, requires a tokeninfo object holding the new token.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_tokeninfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * update token.
 * */
public class CmdRespA_UpdateToken extends AbsCmdResp{
	public CmdRespMetadata_tokeninfo tokeninfo;		//更新后的token
	
	@Override
	public void init() {
		respcode = -1;
		tokeninfo = null;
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
			respcode = person.getInt("respcode");
			if(respcode == 0){
				// Unlike the optional blocks in other replies, tokeninfo is mandatory here. If it
				// is absent, getJSONObject throws before tokeninfo is assigned, so the result is
				// -1 with tokeninfo null.
				JSONObject jsonObject = person.getJSONObject("tokeninfo");
				tokeninfo = new CmdRespMetadata_tokeninfo();
				tokeninfo.parserData(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// This turns any JSON error, including a malformed body, into -1.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespA_UpdateToken} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| tokeninfo:");
		if(tokeninfo != null){
			strBuff.append(tokeninfo.toString());
		}else{
			strBuff.append("null");
		}
		return strBuff.toString();
	}

}
