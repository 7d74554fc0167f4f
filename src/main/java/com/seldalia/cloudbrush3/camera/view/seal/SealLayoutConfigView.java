/*
 * Holds a seal's layout choices behind a side bar of seven tab items and keeps each item's
 * selected state in step with them. Clicks on the type, order, yang and yh items go through
 * setters that store the new value, run refreshButtons and call onChangeListener. Each setter
 * returns early when the value is unchanged, so the listener fires only on real changes. Clicks on
 * the bg, font and fg items only hand their own item to the matching listener. applyParams copies
 * the current choices into a TextStyle, and getCurrentYhName and parseYhList turn the yh array
 * into JSON text and back.
 */
package com.seldalia.cloudbrush3.camera.view.seal;

import font.TextStyle;
import font.FontRenderer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callback.Callback;

import java.util.List;

public class SealLayoutConfigView extends FrameLayout {

    public final WTabBarItem typeButton;
    public final WTabBarItem orderButton;
    public final WTabBarItem yangButton;
    public final WTabBarItem yhButton;
    public final WTabBarItem bgButton;
    public final WTabBarItem fontButton;
    public final WTabBarItem fgButton;
    public Callback<Void> onChangeListener;

    public SealLayoutConfigView(@NonNull Context context) {
        this(context, null);
    }

    public Callback<WTabBarItem> fontButtonListener;
    public Callback<WTabBarItem> bgButtonListener;
    public Callback<WTabBarItem> fgButtonListener;

    /**
     * Clicks toggle this between 1 and 2, and refreshButtons marks the type item selected for any
     * value other than 1; applyParams writes it to TextStyle.gravity.
     */
    public int currentType = 1;
    public int currentOrder = 1;
    public boolean currentIsYang = true;
    /**
     * Null means no yh is set, and refreshButtons selects yhButton only when this is non-null.
     */
    public String[] currentYh;
    public String[] currentBg;

    public int yhIndex = 0;
    private String[] getNextYh() {
        // Cycles yhIndex through 1, 2, 0. Starting from 0, three clicks give a random pair,
        // another random pair, then null, so every third step clears yh.
        yhIndex = (yhIndex + 1) % 3;
        return yhIndex == 0 ? null : FontRenderer.randomBackgrounds(2);
    }

    /**
     * Starts at -1 so that the first getNextStyle call yields pair 0.
     */
    public int getBgIndex = -1;

    public String[] getNextStyle() {
        getBgIndex++;
        // With a pair count of 3, successive calls return pairs 0, 1 and 2, then null as the index
        // wraps to -1, then pair 0 again; with a count of 0 every call returns null.
        int pairCount = FontRenderer.getPairCount();
        if (getBgIndex == pairCount) {
            getBgIndex = -1;
        }
        if (getBgIndex == -1) {
            return null;
        }
        return FontRenderer.getBackgroundPair(getBgIndex);
    }

    /**
     * Returns null when StringUtils.isEmpty accepts the name. Otherwise the name must be a JSON string array;
     * for example ["a","b"] gives a two-element array. This is the inverse of getCurrentYhName.
     */
    public static String[] parseYhList(String name) {
        if (StringUtils.isEmpty(name)){
            return null;
        }
        List<String> list = JSON.parseArray(name, String.class);
        String[] yh = new String[list.size()];
        for (int i = 0, size = list.size(); i < size; i++) {
            yh[i] = list.get(i);
        }
        return yh;
    }

    public SealLayoutConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating against this view with attachToRoot false gives the content FrameLayout layout
        // params, and the explicit addView then attaches it once.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_seal_config, this, false);
        addView(contentView);

        typeButton = contentView.findViewById(R.id.sideBar_btn_type);
        orderButton = contentView.findViewById(R.id.sideBar_btn_order);
        yangButton = contentView.findViewById(R.id.sideBar_btn_yangYin);
        yhButton = contentView.findViewById(R.id.sideBar_btn_biaoKuangType);
        bgButton = contentView.findViewById(R.id.sideBar_btn_bg);
        fontButton = contentView.findViewById(R.id.sideBar_btn_changeFon);
        fgButton = contentView.findViewById(R.id.sideBar_btn_biaokuang);


        typeButton.setOnClickListener(this::onTypeClick);

        orderButton.setOnClickListener(this::onOrderClick);

        yangButton.setOnClickListener(this::onYangClick);

        yhButton.setOnClickListener(this::onYhClick);

        fontButton.setOnClickListener(this::onFontClick);

        bgButton.setOnClickListener(this::onBgClick);

        fgButton.setOnClickListener(this::onFgClick);

        // Syncs the item states with the defaults, which leave all four toggled items unselected.
        refreshButtons();
    }

    public final void onTypeClick(View view) {
        // Any value other than 1, such as one passed to setCurrentType, goes back to 1 on the next
        // click.
        setCurrentType(currentType == 1 ? 2 : 1);
    }

    public final void onOrderClick(View view) {
        setCurrentOrder(currentOrder == 1 ? 2 : 1);
    }

    public final void onYangClick(View view) {
        setCurrentIsYang(!currentIsYang);
    }

    public final void onYhClick(View view) {
        setCurrentYh(getNextYh());
    }

    public final void onFontClick(View view) {
        // The font, bg and fg items keep no state here; their clicks only pass the tapped item to
        // a listener and do nothing when none is set.
        if (fontButtonListener != null) {
            fontButtonListener.invoke(fontButton);
        }
    }
    public final void onBgClick(View view) {
        if (bgButtonListener != null) {
            bgButtonListener.invoke(bgButton);
        }
    }
    public final void onFgClick(View view) {
        if (fgButtonListener != null) {
            fgButtonListener.invoke(fgButton);
        }
    }

    public int getCurrentType() {
        return currentType;
    }

    public boolean isYang() {
        return currentIsYang;
    }

    public String[] getCurrentYh() {
        return currentYh;
    }

    @Nullable
    public String getCurrentYhName() {
        if (currentYh == null) {
            return null;
        }
        // Produces the JSON array text that parseYhList reads back, so setCurrentYhByName restores
        // the same elements.
        return JSON.toJSONString(currentYh);
    }



    public void setOnChangeListener(Callback<Void> onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setOnClickBtnBgListener(Callback<WTabBarItem> bgButtonListener) {
        this.bgButtonListener = bgButtonListener;
    }

    public void setOnClickBtnChangeFgListener(Callback<WTabBarItem> fgButtonListener) {
        this.fgButtonListener = fgButtonListener;
    }

    public void setOnClickBtnFontListener(Callback<WTabBarItem> fontButtonListener) {
        this.fontButtonListener = fontButtonListener;
    }

    public final void refreshButtons() {
        // Each item is selected when its value differs from the default: type or order not 1, yang
        // false, or yh present.
        setButtonSelected(typeButton, currentType != 1);
        setButtonSelected(orderButton, currentOrder != 1);
        setButtonSelected(yangButton, !currentIsYang);
        setButtonSelected(yhButton, currentYh != null);
    }

    public final void setButtonSelected(WTabBarItem button, boolean selected) {
        button.setSelected(selected);
    }

    public void setCurrentType(int currentType) {
        if (currentType == this.currentType) {
            return;
        }
        this.currentType = currentType;
        refreshButtons();
        notifyChange();
    }

    public void setCurrentOrder(int currentOrder) {
        if (currentOrder == this.currentOrder) {
            return;
        }
        this.currentOrder = currentOrder;
        refreshButtons();
        notifyChange();
    }

    public void setCurrentIsYang(boolean currentIsYang) {
        if (currentIsYang == this.currentIsYang) {
            return;
        }
        this.currentIsYang = currentIsYang;
        refreshButtons();
        notifyChange();
    }

    public void setCurrentYh(String[] currentYh) {
        // Stops here when ArrayUtils.equals matches the new and old arrays. Otherwise the new array is
        // stored, refreshed and notified.
        if (ArrayUtils.equals(currentYh, this.currentYh)) {
            return;
        }
        this.currentYh = currentYh;
        refreshButtons();
        notifyChange();
    }

    public void setCurrentYhByName(String name) {
        setCurrentYh(parseYhList(name));
    }
    public void setCurrentBg(String[] currentBg) {
        // Compares by reference, so a different array with equal contents still counts as a change
        // and notifies.
        if (currentBg == this.currentBg) {
            return;
        }
        this.currentBg = currentBg;
        refreshButtons();
        notifyChange();
    }

    public final void notifyChange() {
        if (onChangeListener != null) {
            // The callback carries no data, so listeners must read the new state from this view.
            onChangeListener.invoke(null);
        }
    }

    public void applyParams(TextStyle params) {
        // Only type, yang, yh and order are written; currentBg is not, and lines receives the same
        // yh array object rather than a copy.
        params.gravity = currentType;
        params.bold = currentIsYang;
        params.lines = currentYh;
        params.alignment = currentOrder;

    }
}
