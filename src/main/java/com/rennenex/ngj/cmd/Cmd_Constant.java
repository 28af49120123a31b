/*
 * Holds the fixed strings that the command classes put under the cmd key of their JSON requests,
 * plus the integer result codes. The request classes copy their cmd field from these strings, so
 * editing a value changes what is sent. One value can serve several classes: get_orderlist and
 * refund_order are each used by two. The codes run from -1 for a parse failure, through 0 for
 * success and errors up to 32, to a coupon block from 40 and 99 for unknown.
 */
package com.rennenex.ngj.cmd;

public class Cmd_Constant {
	/**
	 * Values go into requests exactly as written. Renaming a constant changes nothing on the wire,
	 * but editing its string changes the request text and, in classes whose data id starts with
	 * cmd, the id as well.
	 */
	public static final String CMD_GET_ADLIST = "get_adlist";
	public static final String CMD_GET_CITYLIST = "get_citylist";
	public static final String CMD_GET_PROVINCELIST = "get_provincelist";
	public static final String CMD_GET_BRANDLIST = "get_brandlist";
	public static final String CMD_GET_MODELLIST = "get_modelist";
	public static final String CMD_GET_MYSERVICELIST = "get_myservicelist";
	public static final String CMD_GET_MYSERVICEING_SHOPLIST = "get_myserviceing_shoplist";
	public static final String CMD_APPLY_MYSERVICE = "apply_myservice";
	public static final String CMD_CANCEL_MYSERVICEING = "cancel_myserviceing";
	public static final String CMD_CONFIRM_MYSERVICEING = "confirm_myserviceing";
	public static final String CMD_GET_SHOPLIST = "get_shoplist";
	public static final String CMD_GET_SHOPINFO = "get_shopinfo";
	public static final String CMD_LOGIN = "login";
	public static final String CMD_LOGOUT = "logout";
	public static final String CMD_BIND_MOBILE = "bind_mobile";
	public static final String CMD_PASSWORD = "password";
	public static final String CMD_REGISTER = "register";
	public static final String CMD_GET_TOKEN = "get_token";
	public static final String CMD_UPDATE_TOKEN = "update_token";
	public static final String CMD_FEEDBACK = "feedback";
	public static final String CMD_SET_USERINFO = "set_userinfo";
	public static final String CMD_GET_USERINFO = "get_userinfo";
	public static final String CMD_GET_USERADDRLIST = "get_useraddrlist";
	public static final String CMD_ADD_USERADDR = "add_useraddr";
	public static final String CMD_DEL_USERADDR = "del_useraddr";
	public static final String CMD_GET_SMSCODE = "get_smscode";
	public static final String CMD_RESET_PASSWORD = "reset_password";
	public static final String CMD_REQ_TJSHOP = "req_tjshop";
	public static final String CMD_GET_ORDERLDATA = "get_orderldata";
	/**
	 * Used by both CmdF_GetOrderlist and CmdI_GetOrderlist, whose data ids are this string alone,
	 * so the two classes produce equal ids.
	 */
	public static final String CMD_GET_ORDERLIST = "get_orderlist";
	public static final String CMD_GET_ORDERINFO = "get_orderinfo";
	public static final String CMD_GET_COMMENTLIST = "get_commentlist";
	public static final String CMD_COMMENT_ORDER = "comment_order";
	public static final String CMD_GET_PAYPARAM = "get_payparam";
	public static final String CMD_GET_ZFBPAYINFO = "get_zfbpayinfo";
	public static final String CMD_CANCEL_ORDER = "cancel_order";
	public static final String CMD_FINISH_ORDER = "finish_order";
	public static final String CMD_GET_PUSHMSG = "get_pushmsg";
	public static final String CMD_GET_OFFLINEPUSHMSG = "get_offlinepushmsg";
	/**
	 * Shared by CmdF_RefundOrder and CmdI_RefundOrder, which send different sets of fields under
	 * the same cmd.
	 */
	public static final String CMD_REFUND_ORDER = "refund_order";
	public static final String CMD_GET_VOUCHERINFO = "get_voucherinfo";

	
	
	/**
	 * The only negative code, kept apart from the success and error codes that follow it.
	 */
	public static final int CMD_ERROR_PARSE = -1;

	/**
	 * Success is 0, and the error codes after it are plain ints rather than an enum, so result
	 * checks compare them by value.
	 */
	public static final int CMD_SUCCESS = 0;
	public static final int CMD_ERROR_CMD = 1;
	public static final int CMD_ERROR_MSISDN = 2;
	public static final int CMD_ERROR_SSOAUTH  = 3;
	public static final int CMD_ERROR_PARAM  = 4;
	public static final int CMD_ERROR_DBOP  = 5;
	public static final int CMD_ERROR_SERVICE  = 6;
	public static final int CMD_ERROR_NODATA = 7;	//无数据
	public static final int CMD_ERROR_NOUSER = 8;	//用户不存在
	public static final int CMD_ERROR_NOPASSWD = 9;	//密码不正确
	public static final int CMD_ERROR_CLIENTVER = 10;	//客户端版本过低，需进行升级
	public static final int CMD_ERROR_DATAAUTH = 11;	//无权操作
	public static final int CMD_ERROR_DATANOEXIST = 12;	//数据不存在
	public static final int CMD_ERROR_REQREFUSE = 13;	//请求被拒绝
	public static final int CMD_ERROR_DATAREPEAT = 14;	//数据已存在
	public static final int CMD_ERROR_DATAEXCEED = 15;	//数据量超限
	public static final int CMD_ERROR_DATAUPDATE = 16;	//状态更新异常
	public static final int CMD_ERROR_DATAOVERDUE = 17;	//数据过期
	public static final int CMD_ERROR_NOTSUPPORTED = 18;	//不支持本请求
	public static final int CMD_ERROR_SK = 19;	//sk异常
	public static final int CMD_ERROR_SERVICE_1 = 20;	//分片信息有误
	public static final int CMD_ERROR_HAVELOGIN = 21;	//已在别处登录
	public static final int CMD_ERROR_CARBRAND = 22;	//车辆品牌或车系不支持
	public static final int CMD_ERROR_NOTLOGIN = 23;	//未登陆
	public static final int CMD_ERROR_HAVEBIND = 24;	//已绑定
	public static final int CMD_ERROR_HAVEUSER = 25;	//用户已存在
	public static final int CMD_ERROR_SMSCODE = 26;	//短信验证码不正确或已失效
	public static final int CMD_ERROR_HAVEUSE = 27;		// "已经被使用"
	public static final int CMD_ERROR_USERUSE = 28;		// "用户已被使用"
	/**
	 * Values 30 and 32 follow, but no constant in this class takes 31.
	 */
	public static final int CMD_EMPTY_CMD = 29;	//空命令,表示没有需要解析的命令序列
	public static final int CMD_SMS_NUM_LIMIT = 30;	//每天发短信达到上限
	public static final int CMD_ERROR_SHOP_LOGOUT = 32;	//门店已注销
	
	/**
	 * The coupon codes begin a separate block at 40; no constant here takes 43.
	 */
	public static final int CMD_COUPON_NOFOUND = 40;	//代金券不存在
	public static final int CMD_COUPON_USED = 41;	//代金券已使用
	public static final int CMD_COUPON_OUTOFDATE = 42;	//代金券已过有效期
	public static final int CMD_COUPON_LIMITED = 44;	//代金券使用受限（没有达到使用条件等）

	
	/**
	 * Sits outside both blocks and above every other code defined here.
	 */
	public static final int CMD_ERROR_UNKOWN = 99;

}
