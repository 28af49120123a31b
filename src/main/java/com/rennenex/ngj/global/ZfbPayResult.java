package com.rennenex.ngj.global;

/**
 * 支付宝支付结果, parsed from PayTask's "resultStatus={9000};memo={...};result={...}".
 */
public class ZfbPayResult {
	public String resultStatus;

	public ZfbPayResult(String _rawResult) {
		resultStatus = getValue(_rawResult, "resultStatus");
	}

	/** Text between the braces of "key={...}", or null when absent. */
	private static String getValue(String _raw, String _key) {
		if (_raw == null)
			return null;
		int start = _raw.indexOf(_key + "={");
		if (start < 0)
			return null;
		start += _key.length() + 2;
		int end = _raw.indexOf("}", start);
		return end < 0 ? null : _raw.substring(start, end);
	}
}
