/*
 * Parses the get-token reply into upgrade, token and config parts. parserResponse first clears all
 * fields through init. It then reads respcode, and only when that is 0 does it read upinfo. It
 * reads tokeninfo and the optional cfginfo only if upinfo.upgrade is 0 or 1. toString prints the
 * code plus upinfo and tokeninfo.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_cfginfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_tokeninfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_upinfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * client get token.
 * */
public class CmdRespA_GetToken extends AbsCmdResp{
	public CmdRespMetadata_upinfo upinfo;			//升级信息
	public CmdRespMetadata_tokeninfo tokeninfo;		//token信息（仅在upgrade为0或1时解析）
	public CmdRespMetadata_cfginfo cfginfo;			//配置信息
	
	@Override
	public void init() {
		respcode = -1;
		upinfo = null;
		tokeninfo = null;
		cfginfo = null;
	}
	
	/**
	 * parser string json response data.
	 * */
	@Override
	public int parserResponse(String _respData){
		// Resetting first keeps values from an earlier parse of this instance out of the new
		// result.
		init();
		
		JSONTokener jsonParser = new JSONTokener(_respData);
		try {
			JSONObject person = new JSONObject(jsonParser);
			// respcode is required. A reply such as {"respcode":5} returns 5 with all three parts
			// left null.
			respcode = person.getInt("respcode");
			if(respcode == 0){
				// getJSONObject throws if upinfo is absent, so a success reply lacking it ends as
				// -1.
				JSONObject jsonObject = person.getJSONObject("upinfo");
				upinfo = new CmdRespMetadata_upinfo();
				upinfo.parserData(jsonObject);
				// With upgrade 2, for example, tokeninfo and cfginfo stay null while respcode
				// stays 0.
				if(upinfo.upgrade >= 0 && upinfo.upgrade <= 1){
					jsonObject = person.getJSONObject("tokeninfo");
					tokeninfo = new CmdRespMetadata_tokeninfo();
					tokeninfo.parserData(jsonObject);
				
					// optJSONObject returns null when the key is missing, so a reply without
					// cfginfo still succeeds.
					jsonObject = person.optJSONObject("cfginfo");
					if(jsonObject != null){
						cfginfo = new CmdRespMetadata_cfginfo();
						cfginfo.parserData(jsonObject);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing required key or wrong type turns the result into -1. Fields assigned
			// before the error keep their values.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespA_GetToken} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| upinfo:");
		if(upinfo != null){
			strBuff.append(upinfo.toString());
		}else{
			strBuff.append("null");
		}
		strBuff.append("| tokeninfo:");
		if(tokeninfo != null){
			strBuff.append(tokeninfo.toString());
		}else{
			strBuff.append("null");
		}
		return strBuff.toString();
	}

}
