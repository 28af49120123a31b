/*
 * Reads only the "respcode" field of a JSON reply. It returns that code, or -1 when the text isn't
 * a JSON object or lacks an integer respcode.
 */
package com.rennenex.ngj.cmd.resp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdResp_Common extends AbsCmdResp {

	public void init(){
		respcode = -1;			
	}
	
	/**
	 * No init call is needed, because every path assigns respcode: either from the reply or -1 in
	 * the catch.
	 */
	public int parserResponse(String _respData){
		JSONTokener jsonParser = new JSONTokener(_respData);
		
		try {			
		    JSONObject respJson = new JSONObject(jsonParser);
		    respcode = respJson.getInt("respcode");		    			    			
		} catch (JSONException e) {
			e.printStackTrace();
			respcode = -1;
		 }
		return respcode;
	}
	
	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdResp_Common} ");
		strBuff.append("| respcode:").append(respcode);	
		
		return strBuff.toString();
	}
}
