/*
 * Parses a comment-list reply into a total and a list of comments. There is no constructor, so
 * commentlist is null until init runs, which parserResponse does first. On respcode 0 it reads
 * total and then appends one entry per element of the array.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_commentinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * get commentlist.
 * */
public class CmdRespC_GetCommentlist extends AbsCmdResp{
	public ArrayList<CmdRespMetadata_commentinfo> commentlist;		//回复信息列表
	public int total;
	
	@Override
	public void init() {
		respcode = -1;
		// total is reset alongside respcode, so a failed or non-zero reply reports 0.
		total = 0;
		if(commentlist == null){
			commentlist = new ArrayList<CmdRespMetadata_commentinfo>();
		}else{
			// The list is reused by clearing, so earlier results are discarded in place.
			commentlist.clear();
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
				// optInt gives 0 when total is missing or not numeric, so its absence never fails
				// the parse.
				total = person.optInt("total");
				// An absent or null commentlist leaves the list empty with respcode 0.
				if(!person.isNull("commentlist")){
					JSONArray jsonArray = person.getJSONArray("commentlist");
					for(int i = 0;i < jsonArray.length();++i){
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						CmdRespMetadata_commentinfo item = new CmdRespMetadata_commentinfo();
						item.parserData(jsonObject);
						commentlist.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Comments added before a failing element remain in the list while -1 is returned.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespC_Getcommentlist } ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| commentlist :");
		if(commentlist != null){
			for(int i = 0;i < commentlist.size();++i){
				strBuff.append("| ").append(commentlist.get(i).toString());
			}
		}else{
			strBuff.append("null");
		}
		return strBuff.toString();
	}

}
