/*
 * Builds a grid of two rows with three tappable TextView cells each, from a list of module keys.
 * setDataStrings copies the keys and, when the list is non-empty, calls populateViews. That method
 * looks up each key's title and icon resource in two JSONObject tables, fills the cells in order,
 * and pads any cells past the list with invisible placeholders, so every row keeps three columns
 * of equal weight. Each real cell gets a ModulePartClickListener built with this view and its key.
 */
package com.rennenex.ngj.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenex.ngj.R;
import com.rennenex.sdk.utils.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 带有6个模块的控件。
 */
public class SixModulePart extends LinearLayout {
    /**
     * This is the view's own copy of the module keys. Only setDataStrings fills it and
     * populateViews reads it, so it is null until the first setDataStrings call.
     */
    private ArrayList<String> dataStrings;
    private Context context;

    /**
     * These map a module key to its title and to its icon resource id. They are built on the first
     * populateViews and reused on later calls.
     */
    private JSONObject titleMap, iconMap;
    ModuleClickListener modulePartListener;


    public SixModulePart(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SixModulePart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SixModulePart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * @param module 模块标识
     */
    private TextView createItemView(String title, final String module, int iconResour) {
        // Each cell has weight 1 inside a horizontal row, so the three cells of a row share its
        // width equally. The icon is drawn above the title.
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.weight = 1.0f;
        textView.setLayoutParams(lp);
        textView.setBackgroundResource(R.drawable.bg_my_btn_gray_aa_bottom_right);
        textView.setTextColor(getResources().getColor(R.color.gray_88));
        textView.setTextSize(12);
        textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.my_margin_50), 0, getResources().getDimensionPixelSize(R.dimen
                .my_margin_40));

        Drawable drawable = getResources().getDrawable(iconResour);

// 设置边界，这是必须要做的，如果没有设置相当于没有设置图片 :
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
// 以（距左侧，距上方，距右侧，距下方）的顺序（上下左右）分别设置四周图片 :
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.my_margin_40));

        // The listener is built with this view and the cell's module key.
        textView.setOnClickListener(new ModulePartClickListener(this, module));
        textView.setText(title);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        return textView;
    }


    private void init() {
    }

    /**
     * Rebuilds every row from dataStrings. setDataStrings calls it only with a non-empty list.
     * dataStrings must already be set, or size() below throws.
     */
    private void populateViews() {
        // Icons are stored as int resource ids and read back with getInt.
        if (iconMap == null) {
            iconMap = new JSONObject();
            try {
                iconMap.put("jffw", R.mipmap.icon_list_jf);
                iconMap.put("tnsc", R.mipmap.icon_list_sc);
                iconMap.put("fwgg", R.mipmap.icon_list_gg);
                iconMap.put("fwfk", R.mipmap.icon_list_fwfk);
                iconMap.put("bxfw", R.mipmap.icon_list_bxfw);
                iconMap.put("lxwy", R.mipmap.icon_list_lxwy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (titleMap == null) {
            titleMap = new JSONObject();
            try {
                titleMap.put("jffw", "缴费服务");
                titleMap.put("tnsc", "示例商城");
                titleMap.put("fwgg", "服务公告");
                titleMap.put("fwfk", "服务反馈");
                titleMap.put("bxfw", "报修服务");
                titleMap.put("lxwy", "联系物业");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing first means a repeated call replaces the grid instead of appending to it.
        this.removeAllViews();
        LinearLayout linearLayout = null;
        // The grid is fixed at six cells. i % 3 == 0 opens a new row at i = 0 and at i = 3, which
        // gives two rows of three.
        int totalModule = 6;
        int validModule = dataStrings.size();
        for (int i = 0; i < totalModule; i++) {
            if (i % 3 == 0) {
                linearLayout = createRow();
                this.addView(linearLayout);
            }
            Logger.e(getClass().getSimpleName(), dataStrings.toString());
            Logger.e(getClass().getSimpleName(), iconMap.toString());

            // Keys after the sixth are never shown. Example: with 4 keys, cells 0 to 3 are real
            // and cells 4 and 5 are placeholders. A key missing from either table makes getString
            // or getInt throw; the catch then skips that cell, leaving its row with fewer than
            // three columns.
            if (i + 1 <= validModule) {
                try {
                    linearLayout.addView(createItemView(titleMap.getString(dataStrings.get(i)), dataStrings.get(i), iconMap.getInt(dataStrings
                            .get(i))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e(getClass().getSimpleName(), "sddf");
                linearLayout.addView(createPlaceholderView());
            }
        }
    }

    /**
     * 创建行布局
     */
    private LinearLayout createRow() {
        LinearLayout linearLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * 创建占位布局
     */
    private TextView createPlaceholderView() {
        // The placeholder copies a real cell's weight, padding and icon so rows keep the same
        // height and column widths. It is INVISIBLE rather than GONE, so it still takes up its
        // space.
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.weight = 1.0f;
        textView.setLayoutParams(lp);
        textView.setBackgroundResource(R.drawable.bg_my_btn_gray_aa_bottom_right);

        textView.setTextColor(getResources().getColor(R.color.gray_88));
        textView.setTextSize(12);
        textView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.my_margin_50), 0, getResources().getDimensionPixelSize(R.dimen
                .my_margin_40));

        Drawable drawable = getResources().getDrawable(R.mipmap.icon_list_lxwy);

// 设置边界，这是必须要做的，如果没有设置相当于没有设置图片 :
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
// 以（距左侧，距上方，距右侧，距下方）的顺序（上下左右）分别设置四周图片 :
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.my_margin_40));

        textView.setText("空白");
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setVisibility(INVISIBLE);

        return textView;
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the grid. A null
     * argument throws in the loop. An empty list clears the stored keys but leaves the current
     * cells on screen, because populateViews is not called.
     */
    public void setDataStrings(ArrayList<String> dataStrings) {
        if (this.dataStrings == null) {
            this.dataStrings = new ArrayList<>();
        } else {
            this.dataStrings.clear();
        }
        for (String str : dataStrings) {
            this.dataStrings.add(str);
        }
        if (this.dataStrings != null && this.dataStrings.size() > 0) {
            populateViews();
        }
    }

    public void setOnClickModulePartListener(ModuleClickListener listener) {
        this.modulePartListener = listener;
    }
}
