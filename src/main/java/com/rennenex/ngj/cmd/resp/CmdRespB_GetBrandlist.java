/*
 * Parses the brand-list reply into a list of brand entries. The constructor runs init, so
 * brandlist exists from the start. Each parse clears the list and then appends one parsed entry
 * per array element when respcode is 0.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_brandinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * get brandlist.
 * */
public class CmdRespB_GetBrandlist extends AbsCmdResp{
	public ArrayList<CmdRespMetadata_brandinfo> brandlist;	//品牌名称列表
	
	public CmdRespB_GetBrandlist(){
		super();
		// Calling init here makes brandlist non-null before the first parse, so toString and
		// callers can read it immediately.
		init();
	}
	
	@Override
	public void init() {
		respcode = -1;
		if(brandlist == null){
			brandlist = new ArrayList<CmdRespMetadata_brandinfo>();
		}else{
			// The same list object is reused and emptied rather than replaced. A reference a
			// caller kept from an earlier parse sees its contents vanish on the next parse.
			brandlist.clear();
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
				// A missing or null brandlist leaves the list empty with respcode 0.
				if(!person.isNull("brandlist")){
					JSONArray jsonArray = person.getJSONArray("brandlist");
					for(int i = 0;i < jsonArray.length();++i){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						CmdRespMetadata_brandinfo item = new CmdRespMetadata_brandinfo();
						item.parserData(jsonObject);
						brandlist.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Entries appended before the error stay in brandlist while the result is -1.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespB_Getbrandlist} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| brandlist :");
		if(brandlist != null){
			for(int i = 0;i < brandlist.size();++i){
				strBuff.append("| ").append(brandlist.get(i).toString());
			}
		}else{
			strBuff.append("null");
		}
		return strBuff.toString();
	}

}
