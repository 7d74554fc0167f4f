/*
 * Lists articles with title, author, reading progress and an optional cover. Static helpers fetch
 * article lists from two server endpoints and pass the parsed list, or null on failure, to a
 * callback. The no-argument constructor uses item_good_tie with mode 1, which also fills the hit
 * count and font type; the int constructor uses item_good_tie_home with the given mode. Tapping a
 * row increments its hit count and records the read through ArticleHelper. While attached, the
 * adapter listens on EventBus and rebinds the row that ArticleHelper matches to an event.
 */
package com.seldalia.cloudbrush3.gtie.view;

import app.bean.Article;

import app.article.ArticleHelper;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.SignedApiRequest;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import event.EventMessage;

import callback.Callback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodTieListAdapter extends BaseQuickAdapter<Article, BaseViewHolder> {

    /**
     * Only mode 1 fills the hits and metas labels in convert; for any other value convert leaves
     * those views untouched.
     */
    public final int listMode;

    public GoodTieListAdapter() {
        super(R.layout.item_good_tie);

        this.listMode = 1;

        bindItemClick();
    }

    public GoodTieListAdapter(int listMode) {
        super(R.layout.item_good_tie_home);

        this.listMode = listMode;

        bindItemClick();
    }

    /**
     * Cursor paging against /news/fineList2: after is sent only when it is above 0 and orderBy
     * only when it is non-empty, under the parameter name key. With after = 0 and a null orderBy,
     * only limit is sent.
     */
    public static void requestFineList(int after, int pageSize, @Nullable String orderBy, Callback<List<Article>> callback) {

        SignedApiRequest request = SignedApiRequest.newInstance()
                .setUrl("/news/fineList2")
                .withEmptyParams()
                .addParam("limit", pageSize);

        if (after > 0) {

            request.addParam("after", after);
        }
        if (!StringUtils.isEmpty(orderBy)) {

            request.addParam("key", orderBy);
        }

        request.withCallback((localException, responseText) -> onFineListParsed(callback, localException, responseText))
                .get()
                .execute();
    }

    /**
     * Delegates with fontId -1, which fails the fontId >= 0 test, so no font_id is sent.
     */
    public static void requestFineListV2(int pageIndex, int pageSize, @Nullable String orderBy, @Nullable String itemTransform, Callback<List<Article>> callback) {
        requestFineListV2(pageIndex, pageSize, orderBy, itemTransform, -1, callback);
    }

    /**
     * The same with a font filter: font_id is sent when fontId >= 0 (0..4 篆隶楷行草).
     */
    public static void requestFineListV2(int pageIndex, int pageSize, @Nullable String orderBy, @Nullable String itemTransform, int fontId, Callback<List<Article>> callback) {

        // Page-number paging against /news/fineListV2, with optional parameters added only when
        // set: order_by when orderBy is non-empty, page when pageIndex > 0, and key when
        // itemTransform is non-empty. For example, pageIndex 0, orderBy null, itemTransform "x"
        // and fontId 2 send pageSize, key=x and font_id=2.
        SignedApiRequest request = SignedApiRequest.newInstance()
                .setUrl("/news/fineListV2")
                .withEmptyParams()
                .addParam("pageSize", pageSize);

        if (!StringUtils.isEmpty(orderBy)) {

            request.addParam("order_by", orderBy);
        }
        if (pageIndex > 0) {

            request.addParam("page", pageIndex);
        }
        if (!StringUtils.isEmpty(itemTransform)) {

            request.addParam("key", itemTransform);
        }
        if (fontId >= 0) {
            request.addParam("font_id", fontId);
        }

        request.withCallback((localException, responseText) -> onFineListV2Parsed(callback, localException, responseText))
                .get()
                .execute();
    }

    /**
     * Both parse handlers give the callback null on a transport error or an unparseable body;
     * otherwise they give the array mapped to Article by fastjson.
     */
    public static void onFineListParsed(Callback<List<Article>> callback, Exception e, String responseText) {

        if (e != null) {
            callback.invoke(null);
            return;
        }

        List<Article> models = null;

        try {
            models = JSON.parseArray(responseText, Article.class);
        } catch (Exception ex) {
            // nothing
        }

        callback.invoke(models);
    }

    public static void onFineListV2Parsed(Callback<List<Article>> callback, Exception e, String responseText) {

        if (e != null) {
            callback.invoke(null);
            return;
        }

        List<Article> models = null;

        try {
            models = JSON.parseArray(responseText, Article.class);
        } catch (Exception ex) {
            // nothing
        }

        callback.invoke(models);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void convert(BaseViewHolder holder, Article d) {

        holder.setText(R.id.gtl_title_label, d.getHeadline());
        holder.setText(R.id.gtl_author_label, d.getAuthor());

        // %% is the escaped literal percent sign, and %s prints the percentage in its default
        // string form.
        holder.setText(R.id.gtl_read_percent_label, String.format("完成%s%%", d.getWord_read_percent()));
        holder.setVisible(R.id.gtl_read_percent_label, d.getWord_read_percent() != 0);

        AppCompatImageView coverImageView = holder.getView(R.id.gtl_cover_img_view);
        String resourceUrl = d.getImageUrl();

        // Only a null URL hides the cover; an empty string is still handed to Glide.
        if (resourceUrl == null) {

            coverImageView.setVisibility(View.GONE);
        }
        else {

            coverImageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(resourceUrl)
                    .centerCrop()
                    .into(coverImageView);
        }

        if (listMode == 1) {

            // A hit count of 0 blanks the label instead of showing a zero count.
            holder.setText(R.id.gtl_read_hits_label, d.getHits() == 0 ? "" : "阅读 " + d.getHitsText());
            holder.setText(R.id.gtl_metas_label, d.getFont_type() == null ? "--" : d.getFont_type());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage messageEvent) {
        // 先判断数据是否为空，若是空直接返回
        if (getData().isEmpty()) {
            return;
        }

        // ArticleHelper.indexOfEvent returns -1 when no row matches the event, so at most the one
        // matching row is rebound.
        int i = ArticleHelper.indexOfEvent(messageEvent, getData());

        if (i != -1) {
            notifyItemChanged(i);
        }
    }

    public final void bindItemClick() {

        setOnItemClickListener(this::onItemClicked);
    }

    public final void onItemClicked(BaseQuickAdapter<?, ?> adapter, View view, int position) {

        Article article = (Article) adapter.getItem(position);

        if (article == null) {
            return;
        }

        // The count is raised locally and the row rebound before recordRead is called, so the
        // visible count changes at tap time.
        article.setHits(article.getHits() + 1);

        notifyItemChanged(position);

        ArticleHelper.recordRead(article);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
    }
}
