/*
 * Wraps the signed news endpoints. Each call builds a SignedApiRequest, sets its URL, params and
 * HTTP method, runs execute, and reports through one Callback. Article and author-list responses
 * are parsed with fastjson, and any request or parse error becomes null. Write calls report only
 * success or failure. The short-named methods getTieDetail, collect, checkCollect and report pass
 * their arguments unchanged to the descriptive ones.
 */
package app.dict.remote;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.util.List;

import app.api.SignedApiRequest;
import app.bean.Article;
import app.util.ToastUtils;
import bean.AuthorSection;
import callback.Callback;
import event.EventMessage;
import org.greenrobot.eventbus.EventBus;

/**
 * Article detail, collect state, reading progress and author groups (API v3 /news).
 */
public class CollectApi {

    /**
     * GET /news/{id}; null on error.
     */
    public static void fetchArticle(int id, Callback<Article> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/news/" + id)
                .withCallback((e, result) -> {
                    // Starts as null, so a transport error and a body fastjson cannot map both
                    // reach the caller as null; the callback runs once either way.
                    Article article = null;
                    if (e == null) {
                        try {
                            article = JSON.parseObject(result, Article.class);
                        } catch (Exception ignore) {
                        }
                    }
                    callback.invoke(article);
                })
                .get()
                .execute();
    }

    public static void getTieDetail(int id, Callback<Article> callback) {
        fetchArticle(id, callback);
    }

    /**
     * POST (collect) / DELETE (uncollect) /news/{id}/collections; on success posts event 210/211 with the id.
     */
    public static void setCollect(int id, boolean collect, Callback<Boolean> callback) {
        SignedApiRequest request = SignedApiRequest.newInstance().setUrl("/news/" + id + "/collections");
        // On error the caller gets false and neither the toast nor the event fires, so listeners
        // only hear of changes the server accepted.
        request.withCallback((e, result) -> {
            if (e != null) {
                callback.invoke(false);
                return;
            }
            ToastUtils.showSuccessText(collect ? "收藏成功" : "取消收藏成功");
            EventBus.getDefault().post(EventMessage.of(collect ? 210 : 211, id));
            callback.invoke(true);
        });
        // The HTTP verb is chosen before execute: collect true sends POST and false sends DELETE,
        // both to the same collections URL.
        if (collect) {
            request.post();
        } else {
            request.delete();
        }
        request.execute();
    }

    public static void collect(int id, boolean collect, Callback<Boolean> callback) {
        setCollect(id, collect, callback);
    }

    /**
     * Login gate: not logged in shows the login dialog, otherwise answers true.
     */
    public static void fetchCollectState(Activity activity, Callback<Boolean> callback) {
        // When the user is logged out the callback is never invoked, and an activity that is not
        // an AppCompatActivity gets no dialog either, so callers must not wait on an answer.
        if (!UserHelper.isLoggedIn()) {
            if (activity instanceof AppCompatActivity) {
                UserHelper.showLoginDialog((AppCompatActivity) activity, null);
            }
            return;
        }
        callback.invoke(true);
    }

    public static void checkCollect(Activity activity, Callback<Boolean> callback) {
        fetchCollectState(activity, callback);
    }

    /**
     * /news/addHistory: type 1 pages, 2 characters.
     */
    public static void syncPages(int id, int type, int page, int total, Callback<Boolean> callback) {
        SignedApiRequest.newInstance()
                .setUrl("/news/addHistory")
                .addParam("news_id", id)
                .addParam("type", type)
                .addParam("page", page)
                .addParam("total", total)
                .withCallback((e, result) -> callback.invoke(e == null))
                .get()
                .execute();
    }

    public static void report(int id, int type, int page, int total, Callback<Boolean> callback) {
        syncPages(id, type, page, total, callback);
    }

    /**
     * /news/queryGrpAuthor: author sections of one font; null on error.
     */
    public static void getAuthorGroupList(int fontId, int page, int limit, Callback<List<AuthorSection>> callback) {
        SignedApiRequest request = SignedApiRequest.newInstance()
                .setUrl("/news/queryGrpAuthor")
                .addParam("page", page)
                .addParam("limit", limit);
        // A negative fontId leaves out font_id, e.g. -1 asks for author sections with no font
        // filter.
        if (fontId >= 0) {
            request.addParam("font_id", fontId);
        }
        request.withCallback((e, result) -> {
            // A failed request or an unparsable body gives null, which callers can tell apart from
            // an empty list sent by the server.
            List<AuthorSection> list = null;
            if (e == null) {
                try {
                    list = JSON.parseArray(result, AuthorSection.class);
                } catch (Exception ignore) {
                }
            }
            callback.invoke(list);
        }).get().execute();
    }
}
