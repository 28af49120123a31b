package com.rennenex.ngj.ui;

/**
 * SlideSwitch.setOnClickSlideSwitch 保存的点击监听; SlideSwitch 不调用它的任何方法.
 */
public interface OnSlideSwitchClickListener {
}
