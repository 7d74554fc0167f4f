/*
 * Shows a horizontal strip of fonts and decides what a tap does. onItemClick shows the VIP dialog
 * when a user without an active membership taps a VIP font. It starts a download when the font's
 * progress isn't 100, and otherwise hands the bean to fontClickListener. When a row reports a
 * finished download, deferFontClick makes that hand-off after 500 ms for beans that aren't
 * auto_download. loadFonts has to run to set the listener and fill the list.
 */
package com.seldalia.cloudbrush3.camera.view.seal.font;

import app.util.ScreenUtils;
import app.util.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.FontBean;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.image.FontListLoader;

public class SealFontConfigView extends FrameLayout {
    public RecyclerView recyclerView;
    public FontAdapter fontAdapter;

    public interface FontClickListener {
        void onFontClick(FontBean fontBean);
    }

    public FontClickListener fontClickListener;

    public final void notifyFontClick(FontBean fontBean) {
        // Exceptions from the listener, including a missing listener, are caught and printed so
        // that the delayed main-thread callback cannot throw.
        try {
            fontClickListener.onFontClick(fontBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SealFontConfigView(@NonNull Context context) {
        this(context, null);
    }

    public SealFontConfigView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRecyclerView(context);
        addView(recyclerView);
        initAdapter();
    }

    public final void initRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.color.super_black);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Right padding of 10 dp with clipToPadding off leaves a gap after the last font while
        // items still scroll through the padded area.
        recyclerView.setPadding(0, 0, ScreenUtils.dpToPx(10.0F), 0);
        recyclerView.setClipToPadding(false);
    }

    public final void initAdapter() {
        fontAdapter = new FontAdapter(this::deferFontClick);
        recyclerView.setAdapter(fontAdapter);

        fontAdapter.setOnItemClickListener(this::onItemClick);
    }

    public final void deferFontClick(FontBean bean) {
        // Auto-download beans get no callback here; others are reported to the listener once their
        // download finishes, after the delay below.
        if (!bean.auto_download) {
            // 延迟 500ms 后回调
            AppContext.getMainHandler().postDelayed(() -> {
                notifyFontClick(bean);
            }, 500);
        }
    }

    public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FontBean bean = (FontBean) adapter.getItem(position);
        if (bean == null) return;

        if (bean.vip != 0 && !UserHelper.isVipActive()) {
            UserHelper.showVipDialogForTopActivity();
            return;
        }

        if (bean.getPg_progress() != 100) {
            boolean needDownload = bean.auto_download || bean.isLoading();
            // A bean that is neither auto_download nor loading gets its download started, a toast
            // with its name, and a row refresh so that setModel shows the progress bar again.
            if (!needDownload) {
                bean.download(getContext());
                String text = bean.name + "正在下载，请稍后";
                ToastUtils.showErrorText(text);
                fontAdapter.notifyItemChanged(position);
            } else {
                bean.download(getContext());
                ToastUtils.showErrorText("字体下载中");
            }
            return;
        }

        if (fontClickListener != null) {
            fontClickListener.onFontClick(bean);
        }
    }

    public boolean hideVipBadge;

    public final void applyFontList(Activity activity, List<FontBean> fontBeans) {
        // Results that arrive after the activity is destroyed are dropped instead of reaching the
        // adapter.
        if (activity.isDestroyed()) {
            return;
        }
        fontAdapter.setNewData(fontBeans);
    }

    public void loadFonts(Activity activity, FontClickListener listener) {
        this.fontClickListener = listener;
        FontListLoader.requestFontList(activity, fontBeans -> {
            applyFontList(activity, fontBeans);
        });
    }

    public void setHideVipBadge(boolean hideVipBadge) {
        this.hideVipBadge = hideVipBadge;
        if (fontAdapter != null) {
            // The adapter rebinds all rows, so the badges follow the new flag.
            fontAdapter.setHideVipBadge(hideVipBadge);
        }
    }

    public boolean isHideVipBadge() {
        return hideVipBadge;
    }
}
