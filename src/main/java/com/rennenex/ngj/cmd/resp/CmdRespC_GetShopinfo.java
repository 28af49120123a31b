/*
 * Parses a shop reply into shop details and its comments. init clears shopinfo and empties
 * commentlist. On respcode 0, parserResponse fills shopinfo when that block is present, then
 * appends one comment per element of the commentlist array. toString prints the code, the shop and
 * every comment.
 */
package com.rennenex.ngj.cmd.resp;

import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_commentinfo;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_shopinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * response.
 * get shopinfo.
 * */
public class CmdRespC_GetShopinfo extends AbsCmdResp{
	public int commentflag;
	public CmdRespMetadata_shopinfo shopinfo;			//店铺信息
	public ArrayList<CmdRespMetadata_commentinfo> commentlist;		//回复信息列表
	
	@Override
	public void init() {
		// commentflag is not reset here, so it keeps whatever value it had before.
		respcode = -1;
		shopinfo = null;
		if(commentlist == null){
			commentlist = new ArrayList<CmdRespMetadata_commentinfo>();
		}else{
			// commentlist is allocated lazily on the first init and emptied in place on later
			// calls.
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
				// Both blocks are optional. A reply with neither returns 0 with shopinfo null and
				// an empty commentlist.
				if(!person.isNull("shopinfo")){
					JSONObject jsonObject = person.getJSONObject("shopinfo");
					shopinfo = new CmdRespMetadata_shopinfo();
					shopinfo.parserData(jsonObject);
				}
				
				// Shop details are parsed before the comments. A bad comment element therefore
				// leaves shopinfo filled while respcode becomes -1.
				if(!person.isNull("commentlist")){
					JSONArray jsonArray = person.getJSONArray("commentlist");
					for(int i = 0;i < jsonArray.length();++i){
						JSONObject jsonObj = (JSONObject) jsonArray.get(i);
						CmdRespMetadata_commentinfo item = new CmdRespMetadata_commentinfo();
						item.parserData(jsonObj);
						commentlist.add(item);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Comments added before the error also remain, so callers should check the returned
			// code before using either field.
			respcode = -1;
		}
		
		return respcode;
	}
	
	/** 格式化输出实例.*/
	@Override
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{CmdRespC_GetShopinfo} ");
		strBuff.append("| respcode:").append(respcode);
		strBuff.append("| shopinfo:");
		if(shopinfo != null){
			strBuff.append(shopinfo.toString());
		}else{
			strBuff.append("null");
		}
		strBuff.append("| commentlist:");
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
