/*
 * Formats an amount in fen as yuan text.
 */
package com.rennenex.ngj.global;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 全局工具函数
 */
public class GlobalUtils {

	/** 分转元: MoneyFenToYuan(12345, 0, 2, false) → "123.45", (1200, 0, 2, false) → "12" */
	public static String MoneyFenToYuan(long _fen, int _minFrac, int _maxFrac, boolean _grouping) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(_minFrac);
		nf.setMaximumFractionDigits(_maxFrac);
		nf.setGroupingUsed(_grouping);
		// valueOf(fen, 2) divides by 100 exactly without floating point: 12345 becomes 123.45.
		return nf.format(BigDecimal.valueOf(_fen, 2));
	}
}
