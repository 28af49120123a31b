/*
 * Holds one buyer comment read from a JSON object: four long ids, a nickname, an integer star
 * score, the text and a time string. parserData copies a key only when it is present and non-null,
 * so omitted fields stay 0 or null on a fresh instance. toString prints every field, and clone
 * returns a field-by-field copy.
 */
package com.rennenex.ngj.cmd.resp.metadata;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

//商品买家评论信息
public class CmdRespMetadata_commentinfo implements Cloneable,Serializable {	
	private static final long serialVersionUID = 1L;
	
	public long commentid; //评论id
	public long userid; //用户id
	public long shopid; //机型id
	public long orderid; //订单id
	public String nickname; //评论用户昵称
	/**
	 * Stored as sent; this class enforces no range on the score.
	 */
	public int comment_stars; //评论分数
	public String content; //评论内容
	/**
	 * The time is kept as the raw string from the reply and is not parsed into a date here.
	 */
	public String createtime; //评论时间
	
	/**
	 * For example, {"commentid":12,"content":null} sets commentid to 12 and leaves content
	 * unchanged. A present key of the wrong type, such as a text "userid", throws JSONException
	 * with the earlier fields already set.
	 */
	public void parserData(JSONObject _jsonObject) throws JSONException{
		if (!_jsonObject.isNull("commentid")){
			commentid = _jsonObject.getLong("commentid");	
		}
		
	   	if (!_jsonObject.isNull("userid")){
	   		userid = _jsonObject.getLong("userid");	
		}
	    	
		if (!_jsonObject.isNull("shopid")){
			shopid = _jsonObject.getLong("shopid");	
		}
		
	   	if (!_jsonObject.isNull("orderid")){
	   		orderid = _jsonObject.getLong("orderid");	
		}
	    	
		if (!_jsonObject.isNull("nickname")){
			nickname = _jsonObject.getString("nickname");	
		}
		
	   	if (!_jsonObject.isNull("comment_stars")){
	   		comment_stars = _jsonObject.getInt("comment_stars");	
		}
		
	   	if (!_jsonObject.isNull("content")){
	   		content = _jsonObject.getString("content");	
		}	    	

		if (!_jsonObject.isNull("createtime")){
			createtime = _jsonObject.getString("createtime");	
		}		
	}
	
	public String toString(){
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{commentinfo} ");
		strBuff.append("| commentid:").append(commentid);
		strBuff.append("| userid:").append(userid);
		strBuff.append("| shopid:").append(shopid);
		strBuff.append("| orderid:").append(orderid);
		strBuff.append("| nickname:").append(nickname);
		strBuff.append("| comment_stars:").append(comment_stars);
		strBuff.append("| content:").append(content);
		strBuff.append("| createtime:").append(createtime);
				
		return strBuff.toString();		
	}
	
	/**
	 * The shallow copy shares only immutable Strings, and the catch is not reached because the
	 * class implements Cloneable.
	 */
	public Object clone(){
		CmdRespMetadata_commentinfo obj = null;
		try{
			obj = (CmdRespMetadata_commentinfo)super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return obj;
	}
}
