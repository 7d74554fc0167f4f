/*
 * Shows a list of articles with two row layouts and loads article pages from several server
 * endpoints. Each load method builds a signed GET request and sends the raw response to a parser.
 * The parser passes the caller's callback a parsed list, or null on a network or parse error.
 * Tapping a row bumps its local hit count and opens the article either natively or through the
 * dispatcher. While attached to a RecyclerView, the adapter listens on the EventBus and redraws
 * the row that an incoming event points to.
 */
package com.seldalia.cloudbrush3.tiezi.view;

import app.api.SignedApiRequest;
import app.article.ArticleHelper;
import app.bean.Article;
import app.dispatch.Dispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import callback.Callback;
import event.EventMessage;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArticleListAdapter extends BaseQuickAdapter<Article, BaseViewHolder> {

    /**
     * Selects the row binding in convert: 1 fills title, reporter and hit count; any other value
     * fills headline and author. The layout passed in must contain the view ids that its branch
     * looks up.
     */
    public final int layoutType;

    public ArticleListAdapter(){
        // The no-argument form pairs this layout with layoutType 1, so the layout must contain
        // article_title, article_reporter, article_hits and article_image.
        super(R.layout.item_acticle_list);
        this.layoutType = 1;
        bindItemClick();
    }

    public ArticleListAdapter(int layout_id, int layoutType){
        super(layout_id);
        this.layoutType = layoutType;
        bindItemClick();
    }

    /**
     * Called from both constructors, so every instance gets the same click handling.
     */
    private void bindItemClick(){
        this.setOnItemClickListener((adapter, view, position) -> {
            Article article = (Article)adapter.getItem(position);
            if (article == null){
                return;
            }

            // Only the local count is raised; notifyItemChanged re-runs convert for this row so
            // the new "阅读" count shows at once.
            article.setHits(article.getHits() + 1);
            notifyItemChanged(position);

            // A false show_direction opens the native detail screen; true hands the article's link
            // to the dispatcher along with this adapter's context.
            if(!article.getShow_direction()) {
                //文章详情调用原生界面
                ArticleHelper.openDetail(article);
            }
            else{
                Dispatcher.dispatchWithContext(article.getLink(), getContext());
            }
        });
    }

    /**
     * Shared contract of the four parsers: a request error and a parse failure both end in
     * callback.invoke(null), so callers cannot tell the two apart. A successful parse hands over
     * the list as fastjson returns it.
     */
    public static void parseCollectionsResponse(
            Callback<List<Article>> callback,
            Exception err,
            String response
    ) {
        if(err != null){
            callback.invoke(null);
            return;
        }
        List<Article> articleList;
        try {
            articleList = JSON.parseArray(response, Article.class);
        }catch (Exception e){
            articleList = null;
        }
        callback.invoke(articleList);
    }

    private static void parseSearchResponse(
            Callback<List<Article>> callback,
            Exception err,
            String response
    ) {
        if(err != null){
            callback.invoke(null);
            return;
        }
        List<Article> articleList;
        try {
            articleList = JSON.parseArray(response, Article.class);
        }catch (Exception e){
            articleList = null;
        }
        callback.invoke(articleList);
    }

    public static void parseCorrelationsResponse(
            Callback<List<Article>> callback,
            Exception err,
            String response
    ) {
        if(err != null){
            callback.invoke(null);
            return;
        }
        List<Article> articleList;
        try {
            articleList = JSON.parseArray(response, Article.class);
        }catch (Exception e){
            articleList = null;
        }
        callback.invoke(articleList);
    }

    public static void parsePinnedResponse(
            Callback<List<Article>> callback,
            Exception err,
            String response
    ) {
        if(err != null){
            callback.invoke(null);
            return;
        }
        List<Article> articleList;
        try {
            articleList = JSON.parseArray(response, Article.class);
        }catch (Exception e){
            articleList = null;
        }
        callback.invoke(articleList);
    }

    /**
     * A page of 0 or less sends only "limit", which fetches the first page. A positive page is
     * sent as "after", for example page 3 with size 20 sends limit=20&after=3.
     */
    public static void loadCollections(int currentArticlePage, int pageSize, Callback<List<Article>> callback) {
        SignedApiRequest request = SignedApiRequest
                .newInstance()
                .setUrl("/news/collections")
                .addParam("limit", pageSize);
        if(currentArticlePage > 0){
            request.addParam("after", currentArticlePage);
        }
        request
                .withCallback((err, res) -> parseCollectionsResponse(callback, err, res))
                .get()
                .execute();
    }

    public static void loadArticleList(
            int currentArticlePage,
            int pageSize,
            @Nullable String keyword,
            @Nullable String author,
            Callback<List<Article>> callback
    ) {
        // "cate" is fixed at 1. author and keyword are added even when null, so how a null is
        // encoded depends on SignedApiRequest.addParam.
        SignedApiRequest request = SignedApiRequest
                .newInstance()
                .setUrl("/news/list2")
                .withEmptyParams()
                .addParam("cate", 1)
                .addParam("limit", pageSize)
                .addParam("author", author)
                .addParam("key", keyword);
        // Same paging rule as loadCollections: "after" is added only for pages above 0.
        if(currentArticlePage > 0){
            request.addParam("after", currentArticlePage);
        }
        request
                .withCallback((err, res) -> parseSearchResponse(callback, err, res))
                .get()
                .execute();
    }

    //获取关联文章
    public static void loadCorrelations(int newsId, int limit, Callback<List<Article>> callback) {
        // The id is placed straight into the path, so news 42 requests /news/42/correlations.
        SignedApiRequest request = SignedApiRequest.newInstance()
                .setUrl("/news/{news_id}/correlations".replace("{news_id}", newsId + ""));

        // A limit of 0 or below leaves the parameter out, which leaves the result count to the
        // server.
        if(limit > 0){
            request.addParam("limit", limit);
        }

        request.withCallback((err, res) -> parseCorrelationsResponse(callback, err, res))
                .get()
                .execute();
    }

    public static void loadPinnedArticles(Callback<List<Article>> callback) {
        SignedApiRequest request = SignedApiRequest.newInstance()
                .setUrl("/news/categories/pinneds2");

        request.withCallback((err, res) -> parsePinnedResponse(callback, err, res))
                .get()
                .execute();
    }

    /**
     * Runs on the main thread because notifyItemChanged must touch the RecyclerView from there.
     * The handler receives every EventMessage posted while the adapter is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage event) {
        if(this.getData().isEmpty()){
            return;
        }

        // ArticleHelper decides which row the event refers to; -1 means no row matches, and in
        // that case nothing is redrawn.
        int currentArticleIndex = ArticleHelper.findIndex(event, this.getData());

        if(-1 != currentArticleIndex){
            notifyItemChanged(currentArticleIndex);
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void convert(BaseViewHolder holder, Article item) {
        if(layoutType == 1){
            TextView title = (TextView) holder.getView(R.id.article_title);
            TextView reporter = (TextView) holder.getView(R.id.article_reporter);
            TextView hits = (TextView) holder.getView(R.id.article_hits);

            title.setText(item.getTitle());
            reporter.setText(item.getAuthor());
            // A zero count shows an empty string rather than "阅读 0". Any other count shows the
            // formatted text from getHitsText.
            hits.setText(item.getHits() == 0 ? "" : "阅读 " + item.getHitsText());
        } else {
            holder.setText(R.id.article_title, item.getHeadline());
            holder.setText(R.id.article_author, item.getAuthor());
        }

        ImageView imageView = holder.getView(R.id.article_image);

        final String imageUrl = item.getImageUrl();
        if (imageUrl == null) {
            // The visibility is set in both branches because row views are recycled; a view hidden
            // for one article would otherwise stay hidden for the next.
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide
                    .with(getContext())
                    .load(imageUrl)
                    .centerCrop()
                    .into(imageView);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The guard is needed because EventBus throws if the same subscriber registers twice,
        // which can happen when the adapter is attached again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering on detach stops events from reaching an adapter that no longer has a
        // visible list.
        EventBus.getDefault().unregister(this);
    }
}
