/*
 * Parses a JSON reply into a status code and, only when that code is 0, one nested voucher record
 * filled by the metadata class. parserResponse calls init first, so no field carries over from an
 * earlier reply. It returns 0 on success, the server's own code otherwise, and -1 on any
 * JSONException.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_voucherinfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * G_Getvoucherinfo 获取代金券信息
 * 
 *
 */
public class CmdRespG_GetVoucherinfo extends AbsCmdResp {
	//代金券信息
	public CmdRespMetadata_voucherinfo voucherinfo;
	
	/**
	 * Resets to the "no result" state that every parse starts from.
	 */
	public void init(){
		respcode = -1;
		voucherinfo = null;
	}
	
	public int parserResponse(String _respData){
		init();
		
		JSONTokener jsonParser = new JSONTokener(_respData);
		
		try {			
		    JSONObject respJson = new JSONObject(jsonParser);
		    respcode = respJson.getInt("respcode");
		    
		    if (respcode == 0){
		    	// There is no isNull check here. A success reply without a "voucherinfo" object
		    	// makes getJSONObject throw, and the result becomes -1.
		    	JSONObject jsonObject = respJson.getJSONObject("voucherinfo");
		    	voucherinfo = new CmdRespMetadata_voucherinfo();
		    	voucherinfo.parserData(jsonObject);		    	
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
		strBuff.append("{CmdRespD_Getvoucherinfo} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| voucherinfo:");
		if (voucherinfo != null){
			strBuff.append(voucherinfo.toString());
		}else{
			strBuff.append("null");
		}
				
		return strBuff.toString();
	}
}
