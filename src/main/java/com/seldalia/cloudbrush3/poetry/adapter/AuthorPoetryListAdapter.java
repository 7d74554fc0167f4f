/*
 * Adapter for a poetry list with a text header view that stays visible even when the list has no
 * rows; showInfo fills that header with author information.
 */
package com.seldalia.cloudbrush3.poetry.adapter;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.seldalia.cloudbrush3.poetry.view.PoetryListAdapter;

import widget.HeaderTextView;

public class AuthorPoetryListAdapter extends PoetryListAdapter {
    public final HeaderTextView headerView;

    public AuthorPoetryListAdapter(Context context) {
        super();
        // Keeps the header shown while the data list is empty.
        setHeaderWithEmptyEnable(true);
        headerView = new HeaderTextView(context);
        setHeaderView(headerView);
    }

    /**
     * When StringUtils.isTrimEmpty accepts the text, a fixed placeholder is shown instead.
     */
    public void showInfo(String about) {
        if (StringUtils.isTrimEmpty(about)) {
            about = "暂无相关信息";
        }
        headerView.setText(about);
    }
}
