package com.seldalia.cloudbrush3.dict.adapter;

import android.content.Context;

import com.seldalia.cloudbrush3.camera.view.borderInset.BorderInsetColorAdapter;

/**
 * Adds no behaviour of its own; all colour handling comes from BorderInsetColorAdapter.
 */
public class FgBgColorAdapter extends BorderInsetColorAdapter {
    public FgBgColorAdapter(Context context) {
        super(context);
    }

}
