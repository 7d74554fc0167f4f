package com.seldalia.cloudbrush3.dict.adapter;

import android.content.Context;

import com.seldalia.cloudbrush3.camera.view.borderInset.BorderInsetAdapter;

/**
 * Adds no behaviour of its own; all colour handling comes from BorderInsetAdapter.
 */
public class FgBgColorAdapter extends BorderInsetAdapter {
    public FgBgColorAdapter(Context context) {
        super(context);
    }

}
