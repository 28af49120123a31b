/*
 * Parses an order reply into a status code, an order type and at most one order record. Unlike the
 * voucher reply, both "ordertype" and "orderinfo" may be missing or null on a success reply. In
 * that case the type stays 0 and orderinfo stays null, so callers must check orderinfo before use.
 * Any JSONException gives -1.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * I_Getorderinfo 获取订单信息
 * 
 *
 */
public class CmdRespI_GetOrderinfo extends AbsCmdResp {
	public int ordertype; //订单类型
	public CmdRespMetadata_orderinfo orderinfo;
	
	/**
	 * These are the values left in place whenever a success reply omits a field.
	 */
	public void init(){
		respcode = -1;
		ordertype = 0;
		orderinfo = null;
	}
	
	public int parserResponse(String _respData){
		init();
		
		JSONTokener jsonParser = new JSONTokener(_respData);
		
		try {			
		    JSONObject respJson = new JSONObject(jsonParser);
		    respcode = respJson.getInt("respcode");
		    		    
		    if (respcode == 0){
		    	if (!respJson.isNull("ordertype")){
		    		ordertype = respJson.getInt("ordertype");
		    	}
		    	
		    	// The isNull guard lets a success reply come without an order object instead of
		    	// failing the whole parse.
		    	if (!respJson.isNull("orderinfo")){
		    		JSONObject jsonObject = respJson.getJSONObject("orderinfo");
		    		orderinfo = new CmdRespMetadata_orderinfo();
		    		orderinfo.parserData(jsonObject);		    		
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
		strBuff.append("{CmdRespI_GetOrderinfo} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| ordertype:").append(ordertype);
		strBuff.append("| orderinfo:");
		// An absent order prints as "null", so toString works in every state init leaves.
		if (orderinfo != null){
			strBuff.append(orderinfo.toString());
		}else{
			strBuff.append("null");
		}		
				
		return strBuff.toString();
	}
}
