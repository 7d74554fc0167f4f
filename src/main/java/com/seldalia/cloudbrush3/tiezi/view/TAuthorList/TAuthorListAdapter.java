/*
 * Lists article authors by name and loads them from the author-list endpoint. loadAuthors sends a
 * signed GET request. parseAuthorList reads the "list" array from the JSON object reply and hands
 * it to the callback, or passes null on any failure. Tapping a row opens ArticleForAuthorActivity
 * for that author's name.
 */
package com.seldalia.cloudbrush3.tiezi.view.TAuthorList;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.tiezi.ArticleForAuthorActivity;

import androidx.annotation.Nullable;

import callback.Callback;

import java.util.List;

import app.api.SignedApiRequest;

public class TAuthorListAdapter extends BaseQuickAdapter<TAuthorBean, BaseViewHolder> {

    public TAuthorListAdapter(){
        super(R.layout.item_template_list);

        // The row tap is forwarded to onAuthorClicked, which reads the tapped author from the
        // adapter's data.
        this.setOnItemClickListener((adapter, view, position) -> {
            onAuthorClicked(adapter, view, position);
        });
    }

    @Override
    public void convert(BaseViewHolder holder, TAuthorBean item) {
        holder.setText(R.id.article_title, item.getName());
    }

    private static void parseAuthorList(
            Callback<List<TAuthorBean>> callback,
            Exception err,
            String response
    ) {
        // A request error passes null at once. A reply without a "list" array raises an exception
        // inside the try, so it also ends in null.
        if(err != null){
            callback.invoke(null);
            return;
        }
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            callback.invoke(jsonObject.getJSONArray("list").toJavaList(TAuthorBean.class));
        }catch (Exception e){
            e.printStackTrace();
            callback.invoke(null);
        }
    }

    private void onAuthorClicked(BaseQuickAdapter adapter, View view, int position) {
        // Looks up the author by position in the current data and passes only the name to the
        // launched screen.
        ArticleForAuthorActivity.launch(getData().get(position).getName());
    }

    /**
     * Unlike the article loaders, "page" is always sent, including 0. "level" is sent only when
     * authorLevel is 0 or higher, so -1 requests all levels.
     */
    public static void loadAuthors(int page, int pageSize, @Nullable String keyword, int authorLevel, Callback<List<TAuthorBean>> callback) {
        SignedApiRequest request = SignedApiRequest
                .newInstance()
                .setUrl("/news/getAuthorList")
                .addParam("page", page)
                .addParam("limit", pageSize)
                .addParam("name", keyword);
        if(authorLevel >= 0){
            request.addParam("level", authorLevel);
        }
        request
                .withCallback((err, res) -> parseAuthorList(callback, err, res))
                .get()
                .execute();
    }
}
