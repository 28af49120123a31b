/*
 * Base type for parsed server responses. A subclass resets its fields in init and fills them in
 * parserResponse(String), and both return the numeric respcode.
 */
package com.rennenex.ngj.cmd.resp;

import java.io.UnsupportedEncodingException;

/**
 * common response.
 * */
public abstract class AbsCmdResp {
	public int respcode;		//响应码

	public AbsCmdResp(){
		// -1 marks a response that has not been parsed or that failed to parse. Subclasses reset
		// respcode to the same value.
		respcode = -1;
	}
	
	/** 初始化操作.*/
	public abstract void init();
	
	/**
	 * parser byte data.
	 * */
	public int parserResponse(byte[] _respData){
		String respData = null;
		try {
			// Raw bytes are decoded as UTF-8, and the resulting string goes to the subclass's
			// String parser.
			respData = new String(_respData,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return parserResponse(respData);
	}
	
	/**
	 * parser string response data.
	 * */
	public abstract int parserResponse(String _respData);
	
	/** 格式化输出实例.*/
	@Override
	public abstract String toString();
}
