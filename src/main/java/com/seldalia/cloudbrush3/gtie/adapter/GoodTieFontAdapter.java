/*
 * Shows the word images of one article and fetches them from the server through four static
 * request helpers. Each helper hands its parsed SingleEvlaBex list to a caller's callback, or null
 * on a network or parse error. Tapping an item opens FullShowWordGalleryActivity over the whole
 * current list at that position, with the current selectedType. While the adapter is attached to a
 * RecyclerView it listens on the default EventBus, and event codes 310 and 311 set or clear the
 * star flag of matching items.
 */
package com.seldalia.cloudbrush3.gtie.adapter;

import app.brush.BrushUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.api.SignedApiRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.FullShowWordGalleryActivity;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import event.EventMessage;

import callback.Callback;
import callback.PageCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodTieFontAdapter extends BaseQuickAdapter<SingleEvlaBex, BaseViewHolder> {

    /**
     * Page size for the paged word requests; getPageSize returns the literal 36 rather than this
     * constant, so the two values must be kept equal.
     */
    public static final int PAGE_SIZE = 36;

    /**
     * All four response handlers below turn their JSON array into models through this one method.
     */
    public static List<SingleEvlaBex> parseModels(JSONArray modelsJsonArray) {

        return BrushUtils.parseCollectModels(modelsJsonArray);
    }

    public int selectedType = 0;

    public GoodTieFontAdapter() {
        super(R.layout.item_wf);

        setOnItemClickListener(this::onItemClick);
    }

    public static int getPageSize() {
        return 36;
    }

    /**
     * Cursor-style fetch: asks /news/wordList for up to getPageSize() words of article articleId
     * that follow afterWordId; onWordListParsed expects the body to be a bare JSON array.
     */
    public static void requestWordList(int articleId, int afterWordId, Callback<List<SingleEvlaBex>> callback) {

        SignedApiRequest.newInstance()
                .setUrl("/news/wordList")
                .addParam("news_id", articleId)
                .addParam("after", afterWordId)
                .addParam("limit", getPageSize())
               .withCallback((localException, responseText) -> onWordListParsed(callback, localException, responseText))
                .get()
                .execute();
    }

    /**
     * Page-number fetch from /news/wordListByPageV2; unlike requestWordList, the body is an object
     * with retCode and a data block, and a second callback may receive a server message (see
     * onWordListPageParsed).
     */
    public static void requestWordListByPage(int articleId, int pageIndex,
                                             PageCallback<Integer, Integer, List<SingleEvlaBex>> pageCallback,
                                             Callback<String> callback) {

        SignedApiRequest.newInstance()
                .setUrl("/news/wordListByPageV2")
                .addParam("news_id", articleId)
                .addParam("page", pageIndex)
                .addParam("pageSize", getPageSize())
                .withCallback((localException, responseText) ->
                        onWordListPageParsed(pageCallback, callback, localException, responseText)
                )
                .get()
                .execute();
    }

    /**
     * Fetches an article's collection entries in one request with no paging parameters;
     * onCollectionsParsed reads the body as a bare array.
     */
    public static void requestCollections(int articleId, Callback<List<SingleEvlaBex>> callback) {

        SignedApiRequest.newInstance()
                .setUrl("/news/getJpgCollections")
                .addParam("news_id", articleId)
                .withCallback((localException, responseText) -> onCollectionsParsed(callback, localException, responseText))
                .get()
                .execute();
    }

    /**
     * Keyword search within one article via /news/search2; the results arrive through
     * onSearchParsed as a bare JSON array.
     */
    public static void searchWords(int articleId, String unicode, Callback<List<SingleEvlaBex>> callback) {

        SignedApiRequest.newInstance()
                .setUrl("/news/search2")
                .withEmptyParams()
                .addParam("news_id", articleId)
                .addParam("keyword", unicode)
                .withCallback((e, r) -> onSearchParsed(callback, e, r))
                .get()
                .execute();
    }

    /**
     * The callback gets null both when the request failed and when JSON.parseArray or parseModels
     * rejects the body; otherwise it gets the parsed list.
     */
    public static void onSearchParsed(Callback<List<SingleEvlaBex>> callback, Exception e, String r) {

        if (e != null) {
            callback.invoke(null);
            return;
        }

        try {
            callback.invoke(parseModels(JSON.parseArray(r)));
        } catch (Exception ex) {
            callback.invoke(null);
        }
    }

    /**
     * Same null-on-failure contract as onSearchParsed, so a caller cannot tell a transport error
     * from a malformed body.
     */
    public static void onWordListParsed(Callback<List<SingleEvlaBex>> callback, Exception localException, String responseText) {

        if (localException != null) {
            callback.invoke(null);
            return;
        }

        try {
            List<SingleEvlaBex> models = parseModels(JSON.parseArray(responseText));

            callback.invoke(models);
        } catch (Exception e) {
            callback.invoke(null);
        }
    }

    public static void onCollectionsParsed(Callback<List<SingleEvlaBex>> callback, Exception localException, String responseText) {

        if (localException != null) {
            callback.invoke(null);
            return;
        }

        try {
            List<SingleEvlaBex> models = parseModels(JSON.parseArray(responseText));

            callback.invoke(models);
        } catch (Exception e) {
            callback.invoke(null);
        }
    }

    /**
     * Unpacks the paged response: for retCode 0 or 1001, pageCallback gets data.currentPage,
     * data.lastPage and the parsed newsJpgList, and for any other code it gets (0, 0, null).
     * Afterwards, callback runs only with a retMessage from a 1001 reply. For example,
     * {retCode:1001, retMessage:m, data:{currentPage:2, lastPage:5, ...}} yields pageCallback(2,
     * 5, list) and then callback(m). If parsing fails partway, page numbers already read are still
     * passed, with models null.
     */
    public static void onWordListPageParsed(PageCallback<Integer, Integer, List<SingleEvlaBex>> pageCallback,
                                             Callback<String> callback, Exception localException, String responseText) {
        if (localException != null) {
            pageCallback.invoke(0, 0, null);
            return;
        }

        // These defaults are what pageCallback receives for a retCode other than 0 or 1001, or
        // when parsing fails before they are set.
        int currentPage = 0;
        int lastPage = 0;
        List<SingleEvlaBex> models = null;
        String retMessage = null;

        try {
            JSONObject result = JSON.parseObject(responseText);

            int code = result.getIntValue("retCode");
            retMessage = result.getString("retMessage");

            // 只有 1001 时才回传提示信息
            if (code != 1001) {
                retMessage = null;
            }

            if (code == 0 || code == 1001) {
                JSONObject data = result.getJSONObject("data");

                currentPage = data.getIntValue("currentPage");
                lastPage = data.getIntValue("lastPage");

                models = parseModels(data.getJSONArray("newsJpgList"));
            }

        } catch (Exception e) {

            // The error is only printed; execution continues below, so pageCallback is still
            // called after a parse failure.
            e.printStackTrace();
        }

        pageCallback.invoke(currentPage, lastPage, models);

        if (retMessage != null) {
            callback.invoke(retMessage);
        }
    }

    /**
     * No rebind is triggered here, because selectedType is read only when an item is clicked.
     */
    public void setSelectedType(int type) {

        this.selectedType = type;
    }

    @Override
    public void convert(BaseViewHolder holder, SingleEvlaBex d) {

        Glide.with(getContext()).load(d.getBreviaryUrl()).into((ImageView) holder.getView(R.id.wf_image_view));

        holder.setText(R.id.wf_order_tv, "" + d.getOrderId());
        holder.setText(R.id.wf_char_tv, d.getCnChar());
    }

    /**
     * Hands the adapter's own data list, cast to ArrayList, to the gallery; getData() must hold an
     * ArrayList at click time or the cast throws ClassCastException.
     */
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

        FullShowWordGalleryActivity.launchWithOptions((ArrayList<SingleEvlaBex>) getData(), position, true, true, selectedType);
    }

    /**
     * Runs on the main thread; code 310 sets the star on items whose srcId matches the event
     * bundle, 311 clears it, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage messageEvent) {

        if (messageEvent.getCode() == 310) {

            updateStarState(messageEvent.getBundle(), true);
        }
        else if (messageEvent.getCode() == 311) {

            updateStarState(messageEvent.getBundle(), false);
        }
    }

    public void attachContext(Context context) {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // EventBus.register throws if the same subscriber is registered twice, and the adapter can
        // be attached again, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering on detach keeps the bus from holding on to the adapter and delivering
        // events after the list is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the "srcId" int from the bundle (0 if absent) and updates every item with that id, not
     * only the first. No notify call is made; the changed flag travels with the list that
     * onItemClick passes to the gallery.
     */
    public final void updateStarState(Bundle bundle, boolean isCollected) {

        int jpgId = bundle.getInt("srcId");

        for (SingleEvlaBex model : getData()) {
            if (model.getSrcId() == jpgId) {

                model.setStar(isCollected);
            }
        }
    }
}
