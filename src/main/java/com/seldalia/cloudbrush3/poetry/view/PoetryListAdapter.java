/*
 * Binds poems into list rows and holds the network calls and parsers for poem lists, details,
 * collections and search. Each fetch builds a signed GET and routes the response to its matching
 * parse method. The parser deserialises the body, runs PoetryModel's handleData or handleDataList
 * on the result and passes it to the callback. It passes null instead when the request failed or
 * anything in parsing or processing threw. PoetryQueryBuilder collects list filters and forwards
 * them to fetchPoetryList.
 */
package com.seldalia.cloudbrush3.poetry.view;

import app.util.AppLog;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.poetry.PoetryPagerActivity;
import com.seldalia.cloudbrush3.poetry.bean.PoetryModel;

import androidx.annotation.Nullable;

import callback.Callback;

import java.util.ArrayList;
import java.util.List;

import app.api.SignedApiRequest;

public class PoetryListAdapter extends BaseQuickAdapter<PoetryModel, BaseViewHolder> {
    public static final String TAG = "PoetryListAdapter";
    public PoetryListAdapter() {
        super(R.layout.item_poetry_list);

        // The click handler is registered in the constructor, so every instance opens the pager
        // when a row is tapped.
        setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The adapter's data must be an ArrayList, because getData is cast to one to pass to the
        // pager.
        ArrayList<PoetryModel> data = (ArrayList<PoetryModel>) getData();
        // The pager receives all loaded poems and the tapped index, so it opens at that poem and
        // can move to its neighbours.
        PoetryPagerActivity.launch(data, position);
    }

    /**
     * 解析诗词列表数据，不会出现异常
     *
     * @param body 诗词列表数据
     */
    public static void parseListResponse(Callback<List<PoetryModel>> complete, Exception e, String body) {
        if (e != null) {
            complete.invoke(null);
            return;
        }
        try {
            // The expected body is an object with a "list" array. A missing array throws, and that
            // is reported as null.
            List<PoetryModel> poetryList = JSON.parseObject(body).getJSONArray("list")
                    .toJavaList(PoetryModel.class);
            // Processing runs before the callback, so callers always receive handled models, and
            // an error inside it also yields null.
            PoetryModel.handleDataList(poetryList);
            complete.invoke(poetryList);
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            complete.invoke(null);
        }
    }

    /**
     * 解析诗词详情数据，不会出现异常
     *
     * @param body 详情数据字符串数据
     */
    public static void parseDetailResponse(Callback<PoetryModel> complete, Exception e, String body) {
        if (e != null) {
            complete.invoke(null);
            return;
        }
        try {
            // Unlike the list responses, a detail body is the poem object itself at the top level.
            PoetryModel exceptedResult = JSON.parseObject(body, PoetryModel.class);
            PoetryModel.handleData(exceptedResult);
            complete.invoke(exceptedResult);
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            complete.invoke(null);
        }
    }

    /**
     * 解析收藏列表数据
     */
    public static void parseCollectionResponse(Callback<List<PoetryModel>> complete, Exception e, String body) {
        if (e != null) {
            complete.invoke(null);
            return;
        }
        try {
            // Collections use the same body shape and processing as parseListResponse.
            List<PoetryModel> poetryList = JSON.parseObject(body).getJSONArray("list")
                    .toJavaList(PoetryModel.class);
            PoetryModel.handleDataList(poetryList);
            complete.invoke(poetryList);
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            complete.invoke(null);
        }
    }

    /**
     * 解析搜索结果数据，不会出现异常
     *
     * @param body 列表数据
     */
    public static void parseSearchResponse(Callback<List<PoetryModel>> complete, Exception e, String body) {
        if (e != null) {
            complete.invoke(null);
            return;
        }
        try {
            // Search results sit one level deeper, under "poetryList" and then "list".
            List<PoetryModel> poetryList = JSON.parseObject(body).getJSONObject("poetryList").getJSONArray("list")
                    .toJavaList(PoetryModel.class);
            PoetryModel.handleDataList(poetryList);
            complete.invoke(poetryList);
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            complete.invoke(null);
        }
    }

    /**
     * 加载诗词列表
     *
     * @param after    上一页的ID
     * @param limit    分页大小
     * @param authorId 作者ID
     * @param callback 回调函数
     */
    public static void fetchPoetryList(int after,
                                       int limit,
                                       int authorId,
                                       @Nullable String tags,
                                       @Nullable String author,
                                       @Nullable String dynasty,
                                       Callback<List<PoetryModel>> callback) {
        // limit is always sent, while every other parameter below is added only when it carries a
        // value.
        SignedApiRequest request = SignedApiRequest.newInstance()
                .setUrl("/poetry/getPoetryList")
                .addParam("limit", limit);
        // An after value of 0 means the first page, so no cursor is sent.
        if (after > 0) {
            request.addParam("after", after);
        }
        // A non-positive authorId and null string filters are left out entirely rather than sent
        // empty.
        if (authorId > 0) {
            request.addParam("authorId", authorId);
        }
        if (tags != null) {
            request.addParam("tags", tags);
        }
        if (author != null) {
            request.addParam("author", author);
        }
        if (dynasty != null) {
            request.addParam("dynasty", dynasty);
        }
        request.withCallback((e, body) -> {
                    parseListResponse(callback, e, body);
                })
                .get()
                .execute();
    }

    /**
     * 加载诗词详情
     *
     * @param id       诗词ID
     * @param callback 回调函数
     */
    public static void fetchPoetryDetail(int id,
                                         Callback<PoetryModel> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/poetry/getPoetryDetail")
                .addParam("id", id)
                .withCallback((e, body) -> {
                    parseDetailResponse(callback, e, body);
                })
                .get()
                .execute();
    }

    /**
     * 拉取收藏列表
     *
     * @param type          类型
     * @param after         上一页的ID
     * @param pageSize      分页大小
     * @param callback      回调函数
     */
    public static void fetchCollectionList(int type,
                                           int after,
                                           int pageSize,
                                           Callback<List<PoetryModel>> callback) {
        // type and limit are always sent, and after only for pages past the first.
        SignedApiRequest request = SignedApiRequest.newInstance()
                .setUrl("/poetry/listWithCollections")
                .addParam("type", type)
                .addParam("limit", pageSize);
        if (after > 0) {
            request.addParam("after", after);
        }
        request.withCallback((e, body) -> {
                    parseCollectionResponse(callback, e, body);
                })
                .get()
                .execute();
    }

    /**
     * 搜索诗词
     *
     * @param keyword  关键词
     * @param page     当前页
     * @param pageSize 分页大小
     * @param callback 回调函数
     */
    public static void searchPoetry(int type,
                                    String keyword,
                                    int page,
                                    int pageSize,
                                    Callback<List<PoetryModel>> callback) {
        // Search pages by page number and page size instead of by an after cursor.
        SignedApiRequest.newInstance()
                .setUrl("/poetry/search")
                .addParam("type", type)
                .addParam("keyword", keyword)
                .addParam("currPage", page)
                .addParam("pageSize", pageSize)
                .withCallback((e, body) -> {
                    parseSearchResponse(callback, e, body);
                })
                .get()
                .execute();
    }

    @Override
    public void convert(BaseViewHolder helper, PoetryModel item) {
        // 设置标题
        helper.setText(R.id.tv_title, item.getName());
        // 设置作者
        helper.setText(R.id.item_poetry_list_author_tv, item.getdAuthor());
        // 内容
        helper.setText(R.id.item_poetry_list_content_tv, item.getCont());
    }

    /**
     * 加载诗词列表的构建器
     */
    public static class PoetryQueryBuilder {
        /**
         * Zero defaults count as unset: an authorId or after of 0 is omitted from the request, but
         * a limit of 0 is still sent as 0.
         */
        public int authorId = 0;
        public String tags;
        public String author;
        public String dynasty;
        public int limit = 0;
        public int after = 0;
        public Callback<List<PoetryModel>> callback;

        /**
         * callback must be set before execute, because fetchPoetryList hands the parsed response
         * to it.
         */
        public void execute() {
            fetchPoetryList(after, limit, authorId, tags, author, dynasty, callback);
        }

        public PoetryQueryBuilder after(int after) {
            this.after = after;
            return this;
        }

        public PoetryQueryBuilder author(String author) {
            this.author = author;
            return this;
        }

        public PoetryQueryBuilder authorId(int authorId) {
            this.authorId = authorId;
            return this;
        }

        public PoetryQueryBuilder callback(Callback<List<PoetryModel>> callback) {
            this.callback = callback;
            return this;
        }

        public PoetryQueryBuilder dynasty(String dynasty) {
            this.dynasty = dynasty;
            return this;
        }

        public PoetryQueryBuilder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public PoetryQueryBuilder tags(String tags) {
            this.tags = tags;
            return this;
        }
    }
}
