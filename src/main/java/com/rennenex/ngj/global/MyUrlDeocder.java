/*
 * Helpers that test whether a string is a link and pull the "type" and "dataid" values out of a
 * link's query part. getOutMyDataFromUrl cuts the text from the last "?" using
 * getSubStringAfterMyString and then slices by fixed markers.
 */
package com.rennenex.ngj.global;

import android.text.TextUtils;

import com.rennenex.sdk.utils.MyLoger;

import java.util.HashMap;

/**解码URL*/
public class MyUrlDeocder {
	/**判断是不是 链接 */
	public static boolean isUrlString(String _getString){
		if(TextUtils.isEmpty(_getString))
			return false;
		// Any string containing "http" anywhere counts, not only one that starts with it.
		if(_getString.contains("http"))
			return true;
		else
			return false;
	}
	/**判断是不是 自定义 链接 前面的 */
	public static boolean isMyUrlString(String _stringUrl,String _myString){
		if(TextUtils.isEmpty(_stringUrl))
			return false;
		if(TextUtils.isEmpty(_myString))
			return false;
		if(_stringUrl.contains(_myString))
			return true;
		else
			return false;
	}
	
	/**
	 * 解析链接中 ?type=xxx&dataid=xxx 形式的参数
	 * @return 解析成功 返回相应数据 失败为空 Map
	 * */
	public static HashMap<String, String> getOutMyDataFromUrl(String _stringUrl){
		HashMap<String, String> newMap=new HashMap<String,String>();
		
		String getSubString=getSubStringAfterMyString(_stringUrl,"?");
		if(!TextUtils.isEmpty(getSubString)){

			MyLoger.v("取出所带的参数",getSubString);//?type=xxx&dataid=xxx
			int position1=getSubString.lastIndexOf("type=");
			int position2=getSubString.indexOf("&dataid=");
			if(position1>0 && position2>0 && position2>position1){
				String getTypeValue=getSubString.substring(position1+5, position2).trim();
				if(!TextUtils.isEmpty(getTypeValue)){
					newMap.put("type", getTypeValue);
				}
				
				int position3=getSubString.lastIndexOf("&dataid=");
				String getDataId=getSubString.substring(position3+8).trim();
				if(!TextUtils.isEmpty(getDataId)){
					newMap.put("dataid", getDataId);
				}
				
			}
		}
		
		
		return newMap;
	}
	/**
	 * @param _stringUrl 完整链接
	 * @param _myString 分隔字符串, 如 "?"
	 * @return 成功   从最后一个 _myString 开始(包含 _myString)的子串     否则为 ""
	 * */
	public static String getSubStringAfterMyString(String _stringUrl,String _myString){
		String subStr="";
		if(TextUtils.isEmpty(_stringUrl) || TextUtils.isEmpty(_myString))
			return subStr;
		int getInt=_stringUrl.lastIndexOf(_myString);
		// The test is greater than 0, so a separator found only at index 0 also yields "".
		if(getInt>0){
			subStr=_stringUrl.substring(getInt);
		}
		return subStr;
	}
}
