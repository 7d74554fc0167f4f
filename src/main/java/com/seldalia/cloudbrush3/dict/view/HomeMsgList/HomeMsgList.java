/*
 * Wraps a single list view (refresh and load-more switched off, page background) in a frame layout
 * and shows home message items through a HomeMsgListAdapter. The list is built in the constructor;
 * attachActivity must be called later to give the adapter its activity and trigger loading of the
 * pinned items.
 */
package com.seldalia.cloudbrush3.dict.view.HomeMsgList;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.common.util.ResUtil;
import app.brush.common.ui.home.model.HomeMsgItem;

import com.dalvevel.cloudbrushcore.ui.list.BaseQuickList;
import com.seldalia.cloudbrush3.R;

public class HomeMsgList extends FrameLayout {
    private final BaseQuickList<HomeMsgListAdapter, HomeMsgItem> list;

    public HomeMsgList(@NonNull Context context) {
        this(context, null);
    }
    
    /**
     * The activity is handed to the adapter before loadPinned runs, so loading happens with the
     * activity already set. Calling this before construction finishes is impossible because the
     * list is final and built in the constructor.
     */
    public void attachActivity(Activity activity) {
        list.getAdapter().setActivity(activity);
        list.getAdapter().loadPinned();
    }

    public HomeMsgList(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        list = new BaseQuickList<>(context);
        list.setupDefaults();
        list.setAdapter(new HomeMsgListAdapter());
        list.setEnablePullRefresh(false);
        list.setEnableLoadMore(false);
        list.setBackgroundColor(ResUtil.getColor(R.color.page_bg));
        
        addView(list);
    }
}
