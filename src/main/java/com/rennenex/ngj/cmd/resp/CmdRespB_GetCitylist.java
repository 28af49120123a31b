/*
 * Parses the city-list reply into a list of city entries. The constructor calls init so citylist
 * is never null. parserResponse empties that list, reads respcode, and on 0 parses each array
 * element into a new entry in array order.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_cityinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * get citylist.
 * */
public class CmdRespB_GetCitylist extends AbsCmdResp{
	public ArrayList<CmdRespMetadata_cityinfo> citylist;	//城市列表
	
	public CmdRespB_GetCitylist(){
		super();
		// Ensures citylist is allocated before any parse or toString call.
		init();
	}
	
	@Override
	public void init() {
		respcode = -1;
		if(citylist == null){
			citylist = new ArrayList<CmdRespMetadata_cityinfo>();
		}else{
			// Clearing in place means earlier results are lost and any outside reference to this
			// list is emptied as well.
			citylist.clear();
		}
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
				// An absent or JSON-null citylist is treated as an empty result, not as an error.
				if(!person.isNull("citylist")){
					JSONArray jsonArray = person.getJSONArray("citylist");
					for(int i = 0;i < jsonArray.length();++i){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						CmdRespMetadata_cityinfo item = new CmdRespMetadata_cityinfo();
						item.parserData(jsonObject);
						citylist.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A failure partway through the array keeps the cities already added alongside
			// respcode -1.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespB_GetCitylist} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| citylist :");
		if(citylist != null){
			for(int i = 0;i < citylist.size();++i){
				strBuff.append("| ").append(citylist.get(i).toString());
			}
		}else{
			strBuff.append("null");
		}
		return strBuff.toString();
	}

}
