/*
 * Keeps one shared font list fetched from "/param/fontList" and notifies every waiting caller once
 * the response arrives. Callers that ask while a request is in flight only queue their callback,
 * so one request serves them all. After a successful parse each font is asked to check and
 * download itself. Then the queued callbacks run and the queue is cleared.
 */
package app.image;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.seldalia.cloudbrush3.camera.bean.FontBean;

import androidx.annotation.Nullable;

import callback.Callback;

import java.util.ArrayList;
import java.util.List;

import app.api.SignedApiRequest;

public final class FontListLoader {
    public static List<FontBean> fontList = new ArrayList<>();
    public static final List<Callback<List<FontBean>>> callbacks = new ArrayList<>();
    /**
     * True from the moment a request is sent until its response is handled; it prevents a second
     * request for the same list.
     */
    public static boolean loading;

    public static final String BASE_PATH = "";

    public static void checkAndDownloadAll(Context context) {
        for (FontBean fontBean : fontList) {
            fontBean.checkAndDownload(context);
        }
    }

    public static void onFontListLoaded(Context context, Exception __, String json) {
        // This is reset before the callbacks run, so a later requestFontList call sends a new
        // request.
        loading = false;
        try {
            if (__ == null) {
                // When the request fails or parsing throws, fontList keeps its previous contents,
                // and the callbacks receive that older list.
                fontList = JSON.parseArray(json, FontBean.class);
                checkAndDownloadAll(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Callback<List<FontBean>> setter : callbacks) {
            setter.invoke(fontList);
        }
        callbacks.clear();
    }

    public static void requestFontList(Context context, @Nullable Callback<List<FontBean>> setter) {
        if (setter != null) {
            // The callback is queued before the loading check, so a caller that arrives during a
            // request still receives the result.
            callbacks.add(setter);
        }
        if (loading) {
            return;
        }
        loading = true;
        SignedApiRequest.newInstance().setUrl("/param/fontList").withCallback((__, result) -> {
            onFontListLoaded(context, __, result);
        }).get().execute();
    }
}
