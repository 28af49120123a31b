/*
 * Static helpers used by the pages. They turn server codes and order fields into Chinese labels,
 * format strings, distances and times, and read, write or encode image files under the img folder
 * of the FileEnv base path.
 */
package com.rennenex.ngj.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.rennenex.ngj.cmd.Cmd_Constant;
import com.rennenex.ngj.cmd.resp.metadata.CmdRespMetadata_orderinfo;
import com.rennenex.sdk.utils.FileEnv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 页面公共函数: error texts, service labels, formatting and file helpers.
 */
public class MyCommanFunc {
	/**
	 * Appended directly to the FileEnv base path.
	 */
	private static final String IMG_DIR = "ngj/img/";

	/** 服务器返回码对应的提示文字 */
	public static String parseErrorCodeCommon(int _respcode) {
		switch (_respcode) {
		case Cmd_Constant.CMD_SUCCESS: return "成功";
		case Cmd_Constant.CMD_ERROR_PARSE: return "网络异常，请稍后重试";
		case Cmd_Constant.CMD_ERROR_CMD: return "命令错误";
		case Cmd_Constant.CMD_ERROR_MSISDN: return "手机号码错误";
		case Cmd_Constant.CMD_ERROR_SSOAUTH: return "认证失败";
		case Cmd_Constant.CMD_ERROR_PARAM: return "参数错误";
		case Cmd_Constant.CMD_ERROR_DBOP: return "数据库操作失败";
		case Cmd_Constant.CMD_ERROR_SERVICE: return "服务异常";
		case Cmd_Constant.CMD_ERROR_NODATA: return "无数据";
		case Cmd_Constant.CMD_ERROR_NOUSER: return "用户不存在";
		case Cmd_Constant.CMD_ERROR_NOPASSWD: return "密码不正确";
		case Cmd_Constant.CMD_ERROR_CLIENTVER: return "客户端版本过低，请升级";
		case Cmd_Constant.CMD_ERROR_DATAAUTH: return "无权操作";
		case Cmd_Constant.CMD_ERROR_DATANOEXIST: return "数据不存在";
		case Cmd_Constant.CMD_ERROR_REQREFUSE: return "请求被拒绝";
		case Cmd_Constant.CMD_ERROR_DATAREPEAT: return "数据已存在";
		case Cmd_Constant.CMD_ERROR_DATAEXCEED: return "数据量超限";
		case Cmd_Constant.CMD_ERROR_DATAUPDATE: return "状态更新异常";
		case Cmd_Constant.CMD_ERROR_DATAOVERDUE: return "数据已过期";
		case Cmd_Constant.CMD_ERROR_NOTSUPPORTED: return "不支持本请求";
		case Cmd_Constant.CMD_ERROR_SK: return "密钥异常";
		case Cmd_Constant.CMD_ERROR_SERVICE_1: return "分片信息有误";
		case Cmd_Constant.CMD_ERROR_HAVELOGIN: return "已在别处登录";
		case Cmd_Constant.CMD_ERROR_CARBRAND: return "品牌或型号不支持";
		case Cmd_Constant.CMD_ERROR_NOTLOGIN: return "未登录";
		case Cmd_Constant.CMD_ERROR_HAVEBIND: return "已绑定";
		case Cmd_Constant.CMD_ERROR_HAVEUSER: return "用户已存在";
		case Cmd_Constant.CMD_ERROR_SMSCODE: return "验证码不正确或已失效";
		case Cmd_Constant.CMD_ERROR_HAVEUSE: return "已经被使用";
		case Cmd_Constant.CMD_ERROR_USERUSE: return "用户已被使用";
		case Cmd_Constant.CMD_EMPTY_CMD: return "空命令";
		case Cmd_Constant.CMD_SMS_NUM_LIMIT: return "今日短信已达上限";
		case Cmd_Constant.CMD_ERROR_SHOP_LOGOUT: return "门店已注销";
		case Cmd_Constant.CMD_COUPON_NOFOUND: return "代金券不存在";
		case Cmd_Constant.CMD_COUPON_USED: return "代金券已使用";
		case Cmd_Constant.CMD_COUPON_OUTOFDATE: return "代金券已过期";
		case Cmd_Constant.CMD_COUPON_LIMITED: return "代金券使用受限";
		// Codes without a case show their number, so unlisted codes can still be told apart.
		default: return "未知错误(" + _respcode + ")";
		}
	}

	/** 服务类型: 0 装锁, 1 修锁, 2 开锁 */
	public static String getServicType(int _servicetype) {
		switch (_servicetype) {
		case 0: return "装锁";
		case 1: return "修锁";
		case 2: return "开锁";
		default: return "";
		}
	}

	/** 费用名称: 装锁收安装费, 修锁与开锁收定金 */
	public static String getFeeType(int _servicetype) {
		switch (_servicetype) {
		case 0: return "安装费";
		case 1:
		case 2: return "服务定金";
		default: return "费用";
		}
	}

	/** 订单状态文字; a refund in progress or done takes precedence. */
	public static String getServicStatus(CmdRespMetadata_orderinfo _orderinfo) {
		// The refund flags are checked before the order status. For example, status 4 with
		// refundflag 2 gives "已退款".
		if (_orderinfo.refundflag == 1)
			return "退款中";
		if (_orderinfo.refundflag == 2)
			return "已退款";
		switch (_orderinfo.orderstatus) {
		case 0: return "待付款";
		case 1: return "待服务";
		case 2: return "服务中";
		case 3: return "待确认";
		// Status 4 is split by commentflag: 0 means not yet rated.
		case 4: return _orderinfo.commentflag == 0 ? "待评价" : "已完成";
		case 8: return "未下单";
		case 9: return "已取消";
		default: return "";
		}
	}

	/** 每4位加一个"-": "12345678" → "1234-5678" */
	public static String addDivChatToString(String _str) {
		return groupBy4(_str, "-");
	}

	/** 每4位加一个空格: "12345678" → "1234 5678" */
	public static String addSpaceToString(String _str) {
		return groupBy4(_str, " ");
	}

	private static String groupBy4(String _str, String _div) {
		if (_str == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _str.length(); i++) {
			// The divider goes before every fourth character except the first. For example,
			// "123456789" becomes "1234-5678-9", and an empty string stays "".
			if (i > 0 && i % 4 == 0)
				sb.append(_div);
			sb.append(_str.charAt(i));
		}
		return sb.toString();
	}

	/** 距离: 850 → "850m", 1200 → "1.2km" */
	public static String changeDistanceFormat(int _metres) {
		if (_metres < 1000)
			return _metres + "m";
		// One decimal with a dot in every locale. For example, 999 gives "999m" and 1000 gives
		// "1.0km".
		return String.format(Locale.US, "%.1fkm", _metres / 1000.0);
	}

	/** 去掉城市名最后一个字: "广州市" → "广州" */
	public static String removeLastChatFromCityName(String _cityName) {
		// Null and one-character names are returned unchanged.
		if (_cityName == null || _cityName.length() < 2)
			return _cityName;
		return _cityName.substring(0, _cityName.length() - 1);
	}

	/** 剩余秒数换算成结束时刻(毫秒) */
	public static long getServiceRealEndTime(long _svendtimeSec) {
		// Based on the device clock at the moment of the call. For example, 90 gives now + 90000
		// ms.
		return System.currentTimeMillis() + _svendtimeSec * 1000L;
	}

	public static int getScreenWidth(Activity _activity) {
		return _activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideSoftKeyBoard(View _view) {
		InputMethodManager imm = (InputMethodManager) _view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
	}

	/** 打开拨号界面 */
	public static void gotoCallNumber(Activity _activity, String _phoneNumber) {
		_activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + _phoneNumber)));
	}

	/** 新图片文件的Uri (under the FileEnv base), e.g. for the camera to write to. */
	public static Uri getOutputMediaFileUri(Context _context, String _ext) {
		// The folder is created if missing, and the file is named after the current time to the
		// second.
		File dir = new File(FileEnv.getInstance().getPGPath(_context) + IMG_DIR);
		dir.mkdirs();
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "." + _ext;
		return Uri.fromFile(new File(dir, name));
	}

	/** 由Uri得到文件路径 (file: Uri or a media content Uri); null if unknown. */
	public static String getOutFilePathFromUrl(Context _context, Uri _uri) {
		// A file Uri gives its path directly. Anything else is looked up in the media DATA column.
		// A null cursor or no row gives null.
		if ("file".equals(_uri.getScheme()))
			return _uri.getPath();
		String path = null;
		Cursor cursor = _context.getContentResolver().query(_uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	/** 图片文件转base64; null if the file cannot be read. */
	public static String getOutImageBase64FromFilePath(String _filePath) {
		// Any failure is printed and turned into null.
		try {
			return encodeBase64File(_filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 文件转base64 */
	public static String encodeBase64File(String _filePath) throws Exception {
		try (FileInputStream in = new FileInputStream(_filePath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// NO_WRAP gives one line with no line breaks.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		}
	}

	/** 保存图片为jpg文件 (under the FileEnv base); returns its path, or null on failure. */
	public static String saveImageFileFromBitmap(Bitmap _bitmap, String _fileName) {
		String base = FileEnv.getInstance().getPGPath(null);
		// A null base path or null bitmap gives null, and nothing is written.
		if (base == null || _bitmap == null)
			return null;
		File dir = new File(base + IMG_DIR);
		dir.mkdirs();
		File file = new File(dir, _fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes JPEG at quality 90. If compress reports failure, the method returns null.
			if (!_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
