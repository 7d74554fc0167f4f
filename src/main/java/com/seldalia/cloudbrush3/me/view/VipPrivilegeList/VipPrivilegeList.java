/*
 * Fixed-height frame holding a horizontal, transparent RecyclerView whose single
 * VipPrivilegeAdapter is created lazily. Callers fill the list through getAdapter.
 */
package com.seldalia.cloudbrush3.me.view.VipPrivilegeList;

import androidx.annotation.NonNull;


import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvevel.cloudbrushcore.ui.RpxFrameLayout;

import androidx.annotation.Nullable;

public class VipPrivilegeList extends RpxFrameLayout {

    public VipPrivilegeAdapter adapter;

    public VipPrivilegeList(@NonNull Context context) {
        // Delegates to the two-argument constructor, where all setup happens.
        this(context, null);
    }

    /**
     * Creates the adapter on first call and returns that same instance afterwards. The constructor
     * and outside callers therefore share one adapter.
     */
    public VipPrivilegeAdapter getAdapter() {
        if (this.adapter == null) {
            this.adapter = new VipPrivilegeAdapter();
        }
        return this.adapter;
    }

    public VipPrivilegeList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // 设置高度
        this.setRpxHeight(187.5f);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this.getAdapter());

        this.addView(recyclerView);
    }
}
