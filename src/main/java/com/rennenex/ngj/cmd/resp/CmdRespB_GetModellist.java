/*
 * Parses the model-list reply into modelist. The list is created once by the constructor through
 * init and is cleared at the start of every parse. When respcode is 0, each element of the
 * "modelist" array becomes one entry, appended in order.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_modelinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * get modelist.
 * */
public class CmdRespB_GetModellist extends AbsCmdResp{
	public ArrayList<CmdRespMetadata_modelinfo> modelist;	//机型名称列表
	
	public CmdRespB_GetModellist(){
		super();
		// Without this call modelist would be null until the first parse.
		init();
	}
	
	@Override
	public void init() {
		respcode = -1;
		if(modelist == null){
			modelist = new ArrayList<CmdRespMetadata_modelinfo>();
		}else{
			// Reusing the list keeps its identity across parses, so holders of the reference see
			// it emptied and refilled.
			modelist.clear();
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
				// A missing or null modelist key yields an empty list and success.
				if(!person.isNull("modelist")){
					JSONArray jsonArray = person.getJSONArray("modelist");
					for(int i = 0;i < jsonArray.length();++i){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						CmdRespMetadata_modelinfo item = new CmdRespMetadata_modelinfo();
						item.parserData(jsonObject);
						modelist.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Models parsed before the error remain in the list even though -1 is returned.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespB_Getmodelist} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| modelist :");
		if(modelist != null){
			for(int i = 0;i < modelist.size();++i){
				strBuff.append("| ").append(modelist.get(i).toString());
			}
		}else{
			strBuff.append("null");
		}
		return strBuff.toString();
	}

}
