/*
 * Turns a JSON reply into a status code plus a list of ad records, each filled by
 * CmdRespMetadata_adinfo.parserData. Both the constructor and parserResponse call init, so adlist
 * is never null. The same list instance is emptied and refilled for each reply rather than
 * replaced. The method returns 0 on success, the server's code otherwise, and -1 when the text
 * can't be parsed.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_adinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CmdRespI_GetADlist extends AbsCmdResp {

	public ArrayList<CmdRespMetadata_adinfo> adlist; //广告列表
	
	public CmdRespI_GetADlist(){
		init();
	}
	
	/**
	 * A caller that kept a reference to adlist sees it cleared and refilled, because the list is
	 * reused rather than reallocated.
	 */
	public void init(){
		respcode = -1;			
		if (adlist == null){
			adlist = new ArrayList<CmdRespMetadata_adinfo>();
		}else{
			adlist.clear();
		}
	}
	
	public int parserResponse(String _respData){
		init();
		
		JSONTokener jsonParser = new JSONTokener(_respData);
		
		try {			
		    JSONObject respJson = new JSONObject(jsonParser);
		    respcode = respJson.getInt("respcode");
		    
		    // A missing or null "adlist" on a success reply leaves the list empty with respcode 0.
		    if (respcode == 0 && !respJson.isNull("adlist")){
		    	JSONArray jsonArray = respJson.getJSONArray("adlist");
		    	int _cnt = jsonArray.length();
		    	
		    	for (int ii=0; ii<_cnt; ii++ ){
		    		JSONObject jsonObject = (JSONObject)jsonArray.get(ii);
		    		CmdRespMetadata_adinfo _item = new CmdRespMetadata_adinfo();
		    		_item.parserData(jsonObject);
		    		adlist.add(_item);
		    	}		    	 		    	
		    }		
		} catch (JSONException e) {
			// Ads added before a failing element stay in adlist, even though the result becomes
			// -1.
			e.printStackTrace();
			respcode = -1;
		 }
		return respcode;
	}
	
	@Override
	public String toString() {
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespC_GetADlist} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| adlist:");
		if (adlist != null){
			for(int ii=0; ii<adlist.size(); ii++){
				CmdRespMetadata_adinfo _item = adlist.get(ii);
				strBuff.append("| ").append(_item.toString());
			}
		}else{
			strBuff.append("null");
		}
		
		return strBuff.toString();
	}
	
}
