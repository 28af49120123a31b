package com.rennenex.ngj;

/**
 * 自定义控件的属性表. SmartLinearLayout/SmartRelativeLayout 读下标0(宽高比, 如 app:aspect="0.75"),
 * 借用 LockPatternView 的 attr aspect(字符串格式, TypedArray.getFloat 会把它解析为数字).
 */
public final class StyleableAttrs {
	public static final int[] SmartLinearLayout = {R.attr.aspect};
}
