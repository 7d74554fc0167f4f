/*
 * Section adapter for the article list. Each NewsSection gives a header with its name and a more
 * button, plus one row per article with headline, author and an optional image. Tapping an article
 * raises its hit count locally and records it in ReadHistory. While attached to a RecyclerView,
 * the adapter is registered on the default EventBus. On the main thread, each EventMessage is
 * passed to ReadHistory.applyEvent together with every section's article list.
 */
package com.seldalia.cloudbrush3.gtie.view.GoodTieCategory;

import app.bean.Article;
import bean.NewsSection;
import history.ReadHistory;

import event.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalvevel.cloudbrushcore.ui.list.BaseQuickSectionAdapter;
import com.seldalia.cloudbrush3.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 名贴分类列表适配器
 *
 */
public class GoodTieCategoryListAdapter extends BaseQuickSectionAdapter<NewsSection, Article, BaseViewHolder> {

    public GoodTieCategoryListAdapter() {
        super(R.layout.row_gtie_category);

        this.setItemClickListener(this::onNewsClick);
    }

    /**
     * 点击文章
     */
    private void onNewsClick(BaseQuickSectionAdapter adapter, View view, int sectionIndex, int rowIndex) {
        Article article = getRowData(sectionIndex, rowIndex);
        if (article == null) return;
        // The local hit count is raised before recording, so record sees the updated value.
        article.setHits(article.getHits() + 1);
        ReadHistory.record(article);                                // 记录浏览历史
    }

    @Override
    public int getSectionSize(int index) {
        NewsSection section = this.getSectionData(index);
        // A missing section or a null article list counts as zero rows.
        return section == null || section.newsList == null ? 0 : section.newsList.size();
    }

    @Override
    public int getSectionCount() {
        return this.getSections().size();
    }

    @Override
    @Nullable
    public Article getRowData(int sectionIndex, int rowIndex) {
        NewsSection section = this.getSectionData(sectionIndex);
        if (section == null) {
            return null;
        }
        if (rowIndex < 0 || rowIndex >= section.newsList.size()) {
            return null;
        }
        return section.newsList.get(rowIndex);
    }

    @Override
    @Nullable
    public NewsSection getSectionData(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= this.getSections().size()) {
            return null;
        }
        return this.getSections().get(sectionIndex);
    }

    /**
     * MAIN mode makes EventBus call this on the main thread, where the same lists are read for
     * drawing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage event) {
        if (this.getSections().isEmpty()) return;
        for (NewsSection section : this.getSections()) {
            ReadHistory.applyEvent(event, section.newsList);
        }
    }

    @Override
    public void convertSection(BaseViewHolder helper, int sectionIndex) {
        NewsSection section = this.getSectionData(sectionIndex);
        if (section == null) {
            return;
        }
        helper.setText(R.id.SingleLineTextView1, section.sectionName);
        // The more button shows only when newsTotal exceeds the loaded rows: a total of 20 with 6
        // loaded shows it, while 6 of 6 hides it.
        boolean hasMoreWidget = section.newsList != null && section.newsTotal > section.newsList.size();
        helper.setVisible(R.id.SuperButton1, hasMoreWidget);
        // Registers the button so its clicks reach the adapter's child click listener.
        helper.addOnClickListener(R.id.SuperButton1);
    }

    @Override
    public void convertChild(BaseViewHolder helper, int sectionIndex, int rowIndex) {
        Article item = this.getRowData(sectionIndex, rowIndex);
        if (item == null) {
            return;
        }
        helper.setText(R.id.SingleLineTextView1, item.getHeadline());
        helper.setText(R.id.SingleLineTextView3, item.getAuthor());
        ImageView imageView = helper.getView(R.id.ImageView3);
        String imgUrl = item.getImageUrl();
        // Both branches set visibility because a recycled holder may still carry the other state
        // from a previous row.
        if (imgUrl == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(imgUrl)
                    .h()
                    .into(imageView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // EventBus rejects registering the same subscriber twice, and the adapter can be attached
        // more than once, so the check comes first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering on detach stops events from reaching an adapter that is no longer on
        // screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getHeaderLayoutId() {
        return R.layout.header_gtie_category;
    }

}
