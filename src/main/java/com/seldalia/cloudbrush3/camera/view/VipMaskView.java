/*
 * Inflates view_vip_mask into this frame with a title, an upgrade button and a content block.
 * Clicking upgrade opens the member center with its flag set to true, and setTitlePos moves the
 * content block to the top or bottom.
 */
package com.seldalia.cloudbrush3.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VipMaskView extends FrameLayout {
    public final AppCompatTextView titleView;
    public final LinearLayoutCompat contentLayout;

    public VipMaskView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Uses the context given to the constructor; the clicked view is ignored.
     */
    public static void onUpgradeClick(Context context, View v) {
        UserHelper.openMemberCenterWithFlag(context, true);
    }

    public VipMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_vip_mask, this, false);

        addView(view);

        titleView = view.findViewById(R.id.vip_mask_title);

        view.findViewById(R.id.vip_mask_upgrade).setOnClickListener(v -> onUpgradeClick(context, v));

        contentLayout = view.findViewById(R.id.vip_mask_content);
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    /**
     * A gravity of 1 puts the content at the top (Gravity.TOP); any other value puts it at the
     * bottom (Gravity.BOTTOM).
     */
    public void setTitlePos(int gravity) {
        // Returns without change while the content block has no layout params.
        if (contentLayout.getLayoutParams() == null) return;

        // The cast needs FrameLayout params, so the content block's parent in the layout must be a
        // FrameLayout or a ClassCastException follows.
        LayoutParams props = (LayoutParams) contentLayout.getLayoutParams();
        props.gravity = Gravity.TOP;
        if (gravity != 1) {
            props.gravity = Gravity.BOTTOM;
        }
        contentLayout.setLayoutParams(props);
    }
}
