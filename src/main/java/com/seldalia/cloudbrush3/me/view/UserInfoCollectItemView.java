/*
 * Compound row view that inflates its own layout and exposes the title, subtitle, content, arrow
 * and divider views as public fields for callers to fill in.
 */
package com.seldalia.cloudbrush3.me.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UserInfoCollectItemView extends FrameLayout {

    public AppCompatTextView titleText;
    public AppCompatTextView subtitleText;
    public AppCompatTextView contentText;
    public View arrowView;
    public View dividerView;

    public UserInfoCollectItemView(@NonNull Context context) {
        // Both shorter constructors delegate down to the three-argument one, so inflation always
        // happens there.
        this(context, null);
    }

    public UserInfoCollectItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInfoCollectItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // lookups below search them directly.
        LayoutInflater.from(context).inflate(R.layout.widget_user_info_collect_item_view, this, true);
        titleText = findViewById(R.id.title_text_view);
        subtitleText = findViewById(R.id.subtitle_text_view);
        contentText = findViewById(R.id.content_text_view);
        arrowView = findViewById(R.id.arrow_image_view);
        dividerView = findViewById(R.id.divider_view);
    }
}
