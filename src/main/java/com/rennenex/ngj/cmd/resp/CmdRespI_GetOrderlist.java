/*
 * Parses an order-list reply into a status code, a server-reported total and the orders carried in
 * this reply, each filled by CmdRespMetadata_orderinfo.parserData. The class has no constructor,
 * so orderlist stays null until init or parserResponse runs, and toString handles that case. Each
 * parse resets state first and then empties and reuses the same list.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespI_GetOrderlist extends AbsCmdResp {

	/**
	 * Taken as sent rather than counted, so it can differ from orderlist.size(), for example 37
	 * against 10 listed orders.
	 */
	public int total; //订单总数量
	public ArrayList<CmdRespMetadata_orderinfo> orderlist; //订单列表
	
	public void init(){
		respcode = -1;
		total = 0;
		if (orderlist == null){
			orderlist = new ArrayList<CmdRespMetadata_orderinfo>();
		}else{
			orderlist.clear();
		}
	}
	
	public int parserResponse(String _respData){
		init();
		
		JSONTokener jsonParser = new JSONTokener(_respData);
		
		try {			
		    JSONObject respJson = new JSONObject(jsonParser);
		    respcode = respJson.getInt("respcode");
		    
		    if (respcode == 0){
		    	if (!respJson.isNull("total")){
		    		total = respJson.getInt("total");	
		    	}
		    	
		    	if (!respJson.isNull("orderlist")){
			    	JSONArray jsonArray = respJson.getJSONArray("orderlist");
			    	int _cnt = jsonArray.length();
			    	
			    	for (int ii=0; ii<_cnt; ii++ ){
			    		// An element that is not a JSON object raises ClassCastException, which
			    		// the JSONException catch does not handle, so it reaches the caller.
			    		JSONObject jsonObject = (JSONObject)jsonArray.get(ii);
			    		CmdRespMetadata_orderinfo _item = new CmdRespMetadata_orderinfo();
			    		_item.parserData(jsonObject);
			    		orderlist.add(_item);
			    	}		    	 		    	
		    	}		    	
		    }		
		} catch (JSONException e) {
			// Orders added before the failure remain in orderlist while the result becomes -1.
			e.printStackTrace();
			respcode = -1;
		 }
		return respcode;
	}
	
	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespI_GetOrderlist} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| total:").append(total);
		strBuff.append("| orderlist:");
		if (orderlist != null){
			for(int ii=0; ii<orderlist.size(); ii++){
				CmdRespMetadata_orderinfo _item = orderlist.get(ii);
				strBuff.append("| ").append(_item.toString());
			}
		}else{
			strBuff.append("null");
		}
		
		return strBuff.toString();
	}
	
}
