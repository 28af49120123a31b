/*
 * Shows a row of TextView tabs with a line drawn below them that slides as a ViewPager scrolls.
 * Tabs come either from XML children, which onFinishInflate resizes, or from setTabItemTitles,
 * which replaces them; each tab gets a TabClickListener carrying its index. setViewPager registers
 * an IndicatorPageListener built with this view and selects the starting tab. onPageScrolled moves
 * the line and, when there are more tabs than fit, scrolls the row. onSizeChanged sets the line
 * length to one tab width, and dispatchDraw paints the line before the children.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.ngj.StyleableAttrs;
import com.rennenex.sdk.utils.Logger;

import java.util.List;

public class ViewPagerIndicator extends LinearLayout {
    private Paint linePaint;
    private Path trianglePath;
    private int triangleWidth;
    private int triangleHeight;
    private final int defaultTriangleWidth = (int) (getScreenWidth() / 3 * 0.16666667F);
    private int initialTranslateX;
    /**
     * Horizontal shift of the line in pixels, set by onPageScrolled.
     */
    private float offset;

    /**
     * Many widths are divided by this, so a 0 throws ArithmeticException. The constructor replaces
     * only negative values.
     */
    private int visibleTabCount = 4;
    private int normalColor = 0xff888888;
    private int selectColor = 0xff000000;
    private int panitColor = 0xff2893ff;

    private int lineMarginStart = 0;
    private int lineMarginEnd = 0;

    private List<String> titles;
    public ViewPager viewPager;

    /**
     * Total width shared by the tabs; 0 means the screen width is used.
     */
    private int tvWidth = 0;

    OnTabChangeListener pageListener;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    private int tabStyle = 0;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices: 0 is the visible tab count, 1 the line start margin, 2 the tab style
        // and 3 the line end margin, all read as ints.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ViewPagerIndicator);
        // 获取可见的Tab的数量
        visibleTabCount = a.getInt(0, 4);
        tabStyle = a.getInt(2, 0);

        lineMarginStart = a.getInt(1, 0);
        lineMarginEnd = a.getInt(3, 0);
        if (visibleTabCount < 0) {
            visibleTabCount = 4;
        }
        a.recycle();

    }

    /**
     * @param title：设置tab的title
     */
    private TextView createTabView(String title) {
        TextView itemView = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        Logger.e("generateTextView", tvWidth + "");
        // Example: with tvWidth 0, a 1080 px screen and 4 visible tabs, each tab is 270 px wide.
        if (tvWidth != 0) {
            lp.width = tvWidth / visibleTabCount;
        } else {
            lp.width = getScreenWidth() / visibleTabCount;
        }
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextColor(normalColor);
        itemView.setText(title);
        if (tabStyle == 0) {
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        itemView.setLayoutParams(lp);
        return itemView;
    }

    /**
     * Returns every TextView tab to the normal color and the unselected size. setTextSize(float)
     * is in sp, matching createTabView.
     */
    final void resetTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TextView) {
                TextView view = (TextView) childAt;
                view.setTextColor(normalColor);
                if (tabStyle == 0) {
                    view.setTextSize(16);
                } else {
                    view.setTextSize(14);
                }
            }
        }
    }


    private void initTrianglePath() {
        trianglePath = new Path();
        // Example: a width of 270 gives (int)(135 / 1.414) = 95. The path is an upward-pointing
        // triangle with its base on y 0.
        triangleHeight = (int) (triangleWidth / 2 / Math.sqrt(2));
        trianglePath.moveTo(0f, 0f);
        trianglePath.lineTo(triangleWidth, 0f);
        trianglePath.lineTo(triangleWidth / 2, -triangleHeight);
        trianglePath.close();
    }

    /**
     * Colors only the tab at position and leaves the others unchanged. A position past the last
     * child gets null from getChildAt, so nothing happens.
     */
    protected void setTabSelected(int position) {
        View childAt = getChildAt(position);
        if (childAt instanceof TextView) {
            TextView view = (TextView) childAt;
            view.setTextColor(selectColor);
            if (this.tabStyle == 0) {
                view.setTextSize(18);
            } else {
                view.setTextSize(14);
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        // offset uses the view's own width, while the scroll below uses the screen width. Example:
        // 1080 px wide, 4 tabs, position 1 and positionOffset 0.5 give an offset of 270 * 1.5 =
        // 405.
        offset = (getWidth() / visibleTabCount) * (position + positionOffset);

        int tabWidth = getScreenWidth() / visibleTabCount;
        // 容器移动，在tab处于移动至最后一个时
        if (positionOffset > 0 && position >= (visibleTabCount - 2) && getChildCount() > visibleTabCount) {
            if (visibleTabCount != 1) {
                this.scrollTo((int) (tabWidth * positionOffset) + (position - (visibleTabCount - 2)) * tabWidth, 0);
            } else {
                this.scrollTo((int) (tabWidth * positionOffset) + position * tabWidth, 0);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // save and restore keep this translation from affecting the children that
        // super.dispatchDraw draws afterwards.
        canvas.save();
        // 画布平移到 x:Tab的padding，y:getHeight+1下边界
        canvas.translate(initialTranslateX + offset, getHeight() + 1);
        // 绘制指示器
        if (tabStyle == 0) {
            // linePaint is built by setTabItemTitles, which onFinishInflate also calls for tabs
            // declared in XML.
            canvas.drawLine(initialTranslateX, 0, triangleWidth - lineMarginEnd, 0, linePaint);
        } else {
            // In the other style, the line starts at the translated origin, lineMarginStart plus
            // offset, and is shortened by both margins.
            canvas.drawLine(0, 0, triangleWidth - lineMarginEnd - initialTranslateX, 0, linePaint);
        }
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /**
     * Returns the display width in pixels, not the width of this view.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        Log.e("TAG", "onFinishInflate");
        super.onFinishInflate();
        setTabItemTitles(null); // builds linePaint and keeps the tabs declared in XML

        // Only tabs from XML remain at this point. Each gets weight 0 and a fixed width of screen
        // width / visibleTabCount, so LinearLayout does not share out any leftover space.
        int cCount = getChildCount();
        if (cCount == 0)
            return;
        for (int i = 0; i < cCount; i++) {
            View view = getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.weight = 0;
            lp.width = getScreenWidth() / visibleTabCount;
            view.setLayoutParams(lp);
        }
        setItemClickEvent();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The line is one tab of this view's width long. Example: w 1080 with 4 tabs gives 270,
        // and in style 0 initialTranslateX is 135 - 135 = 0.
        triangleWidth = w / visibleTabCount;
        Logger.e("mTriangleWidth", triangleWidth + "");
        initTrianglePath();

        if (tabStyle == 0) {
            initialTranslateX = getWidth() / visibleTabCount / 2 - triangleWidth / 2;
        } else {
            initialTranslateX = lineMarginStart;
        }
    }

    /**
     * Each listener's index is the child's position, so this must run again whenever the children
     * change.
     */
    public void setItemClickEvent() {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View view = getChildAt(i);
            view.setOnClickListener(new TabClickListener(this, i));
        }
    }


    public void setOnPageChangeListener(OnTabChangeListener listener) {
        this.pageListener = listener;
    }

    public void setTabItemTitles(List<String> datas) {
        // linePaint is rebuilt on every call, which is how a color set earlier takes effect; a
        // null or empty list keeps the current tabs.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        if (this.tabStyle == 0) {
            linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.my_margin_6));
        } else {
            linePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.my_margin_10));
        }
        linePaint.setColor(panitColor);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setPathEffect(new CornerPathEffect(3));

        if (datas != null && datas.size() > 0) {
            this.removeAllViews();
            this.titles = datas;
            for (String title : titles) {
                addView(createTabView(title));
            }
            // 设置item的click事件
            setItemClickEvent();
        }
    }

    /**
     * setOnPageChangeListener replaces any listener already on the pager. The starting tab is
     * highlighted only if tabs already exist.
     */
    public void setViewPager(ViewPager viewPager, int initPosition) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(new IndicatorPageListener(this));
        // 设置当前页
        viewPager.setCurrentItem(initPosition);
        setTabSelected(initPosition);
    }

    /**
     * 设置可见的tab的数量
     *
     * @param count：tab的数量
     */
    public void setVisibleTabCount(int count) {
        // Existing tabs keep their width; only widths computed afterwards use the new count.
        this.visibleTabCount = count;
    }

    /**
     * Applies to tabs created or reset afterwards.
     */
    public void setmNormalColor(int mNormalColor) {
        this.normalColor = mNormalColor;
    }

    /**
     * linePaint takes this color only when setTabItemTitles next rebuilds it.
     */
    public void setmPanitColor(int mPanitColor) {
        this.panitColor = mPanitColor;
    }

    public void setmSelectColor(int mSelectColor) {
        this.selectColor = mSelectColor;
    }

    /**
     * Only tabs created afterwards by setTabItemTitles use this width.
     */
    public void setmTvWidth(int mTvWidth) {
        this.tvWidth = mTvWidth;
    }

}
