/*
 * Keeps a vertical drag inside this layout or hands it to the parent, depending on drag direction
 * and scroll position. onInterceptTouchEvent records the down Y and takes over any gesture that
 * moves farther than the touch slop, so onTouchEvent sees the moves. onTouchEvent then calls
 * requestDisallowInterceptTouchEvent on the parent to block it or release it. Both methods share
 * touchDownY, which only down events set.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.rennenex.sdk.utils.MyLoger;

public class ReqLinearLayout extends LinearLayout {
    public ReqLinearLayout(Context context) {
        super(context);
    }

    public ReqLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReqLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Y of the last down event in this view's coordinates. Each move is measured against it, and
     * it stays 0 until the first down arrives.
     */
    float touchDownY = 0;

    /**
     * 设置父控件是否对onTouchEvent事件进行拦截
     */
    private void setParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The result of super is ignored. Every move beyond the touch slop is taken from the
        // children so onTouchEvent can judge it, while down and up still reach children so taps
        // keep working.
        super.onInterceptTouchEvent(event);
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            touchDownY = event.getY();
        }
        if (MotionEvent.ACTION_MOVE == event.getAction()
                && Math.abs(event.getY() - touchDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            return true; // 当手指移动的时候，拦截点击事件，由自身的onTouchEvent来处理
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                // The parent is blocked at once so it cannot take the gesture before the first
                // move has been judged.
                setParentDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE:
                MyLoger.d("ReqLinearLayout.event.getY()", ">>>>>>" + event.getY());
                MyLoger.d("ReqLinearLayout.lastDownY", ">>>>>>" + touchDownY);
                MyLoger.d("ReqLinearLayout.getScrollY", ">>>>>>" + getScrollY());

                // && binds tighter than ||, so this means a downward drag while scrollY is 0, or
                // any upward drag. Example: a down at y=100 and a move to 130 with scrollY 0 gives
                // +30 and true; a move to 70 gives -30 and true. Only a change of exactly 0, or a
                // downward drag after scrolling, gives false.
                boolean isTop = (event.getY() - touchDownY) > 0 && getScrollY() == 0 || (event.getY() - touchDownY
                        < 0);
                MyLoger.d("isTop", isTop + "");

                if (isTop) {
                    setParentDisallowIntercept(false); // 当滑动到顶端的时候，放行

                    return false; // 并且返回false
                } else {
                    setParentDisallowIntercept(true);// 阻断事件向父控件传递

                    break; // 后续事件常规响应
                }
            case MotionEvent.ACTION_UP:
                setParentDisallowIntercept(true);// 阻断事件向父控件传递

                // Unlike the true returned after a blocked move, the up is reported as not
                // consumed.
                return false;
            default:
                return false;
        }
        return true;
    }
}
