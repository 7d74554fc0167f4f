/*
 * Shows one font entry: its icon loaded from icon_url, a download progress bar, a VIP badge and a
 * selection mark. setModel registers the view as the bean's progress listener. While a download
 * runs, onProgress updates the bar, and onComplete reports the finished bean to downloadListener.
 * Rebinding to another bean first unregisters from the old one.
 */
package com.seldalia.cloudbrush3.camera.view.seal.font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.FontBean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FontItemView extends FrameLayout implements FontBean.FontProgressListener {


    public final AppCompatImageView iconView;
    public final ProgressBar progressBar;
    public final View badgeView;
    public final View vipBadge;
    public final View selectedMark;

    public boolean hideVipBadge;

    @Override
    public void onProgress(long downloadedBytes, long totalBytes, int progress) {
        progressBar.setProgress(progress);
        // The bar is hidden only at exactly 100; a progress of 42 keeps it visible and filled to
        // 42.
        progressBar.setVisibility(progress == 100 ? GONE : VISIBLE);
    }

    @Override
    public void onComplete() {
        if (downloadListener != null) {
            downloadListener.onDownloadComplete(model);
        }
    }

    public interface DownloadCompleteListener {
        void onDownloadComplete(FontBean fontBean);
    }


    public DownloadCompleteListener downloadListener;

    public final Context context;

    public void setDownloadCompleteListener(DownloadCompleteListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public FontItemView(@NonNull Context context) {
        this(context, null);
    }

    public FontItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_font, this, false);
        addView(contentView);

        iconView = contentView.findViewById(R.id.iv_icon);
        progressBar = contentView.findViewById(R.id.pb_progress);
        badgeView = contentView.findViewById(R.id.v_badge);
        vipBadge = contentView.findViewById(R.id.v_vip);
        selectedMark = contentView.findViewById(R.id.imageView);
    }

    public void setMSelected(boolean MSelected) {
        selectedMark.setVisibility(MSelected ? VISIBLE : GONE);
    }

    public FontBean model;

    public void setModel(FontBean model) {
        if (this.model != null) {
            // Recycled rows are rebound to new beans. Without removing this listener, the old
            // bean's downloads would keep moving this view's bar, and their completion would
            // report the current model instead.
            this.model.removeOnProgressListener(this);
        }
        this.model = model;
        model.addOnProgressListener(this);
        boolean isExist = model.isExist(getContext());
        // The bar shows only while the font isn't on the device, and it starts at the bean's
        // stored progress.
        progressBar.setVisibility(isExist ? GONE : VISIBLE);
        progressBar.setProgress(this.model.getPg_progress());
        Glide.with(context)
                .load(this.model.icon_url)
                .into(iconView);

        if (!this.model.auto_download && !this.model.isExist(getContext())) {
            this.model.isLoading();
        }

        badgeView.setVisibility(GONE);

        // The VIP badge shows only when vip is nonzero and the adapter hasn't set hideVipBadge.
        vipBadge.setVisibility(hideVipBadge || this.model.vip == 0 ? GONE : VISIBLE);
    }
}
