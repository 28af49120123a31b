/*
 * Single-method callback receiving the switch itself and its checked state.
 */
package com.rennenex.ngj.ui;

/**
 * SlideSwitch 的状态监听, 每次抬手时回调
 */
public interface OnSwitchChangedListener {
	void onChanged(SlideSwitch slideSwitch, boolean checked);
}
