/*
 * Wraps a Material TabLayout, inflated from a layout resource, as tabs labeled from a list of
 * FrameCategory items, and forwards selections to one listener as the matching item and index. Tab
 * indices match list indices because setItems rebuilds the tabs in list order, which lets
 * onTabSelected look items up by position.
 */
package com.seldalia.cloudbrush3.camera.view.common;

import app.category.FrameCategory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.Nullable;

import java.util.List;

public class FF_SubTabLayout extends FrameLayout {

    public interface ItemClickListener {
        void onItemClick(FrameCategory item, int position);
    }

    public final TabLayout tabLayout;

    public List<FrameCategory> items;
    public ItemClickListener listener;

    public FF_SubTabLayout(@androidx.annotation.NonNull Context context) {
        this(context, null);
    }

    public FF_SubTabLayout(@androidx.annotation.NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        var layout = LayoutInflater.from(context).inflate(2131427750, this, false);
        addView(layout);

        // The lookup succeeds only because the inflated layout was added to this frame just above.
        tabLayout = findViewById(R.id.tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FF_SubTabLayout.this.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab also notifies the listener, so a repeat tap is
                // reported like a new choice.
                FF_SubTabLayout.this.onTabSelected(tab);
            }
        });
    }

    public final void onTabSelected(TabLayout.Tab tab) {
        if (listener == null || items == null) return;
        var position = tab.getPosition();
        listener.onItemClick(items.get(position), position);
    }

    public void setItems(List<FrameCategory> items) {
        // Compared by reference: the same list instance returns early and keeps the existing tabs
        // even if its contents changed. A null list clears all tabs.
        if (items == this.items) return;
        this.items = items;
        tabLayout.removeAllTabs();
        if (items != null) {
            for (var item : items) {
                var tab = tabLayout.newTab();
                tab.setText(item.getTabName());
                // Added unselected, so building the tabs does not itself select one.
                tabLayout.addTab(tab, false);
            }
        }
    }

    public void setOnClickItemListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setScrollPosition(int position) {
        tabLayout.setScrollPosition(position, 0f, true);
    }

    /**
     * Moves to the first item of that type, e.g. types [1, 2] with type 2 go to index 1; an
     * unmatched type falls back to index 0, and with no items nothing moves.
     */
    public void setScrollPositionByType(int type) {
        if (items == null || items.isEmpty()) return;
        for (int i = 0, n = items.size(); i < n; i++) {
            if (items.get(i).getType() == type) {
                setScrollPosition(i);
                return;
            }
        }
        setScrollPosition(0);
    }
}
