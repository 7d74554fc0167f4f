/*
 * Downloads image bytes in the background and shows them in an ImageView. The bytes come from the
 * explicit url if one was given, otherwise from the model's breviary URL. onPostExecute passes
 * them to ImageLoader2 and, when the task was built from a model, stores them on it with setBm so
 * later users can reuse them.
 */
package app.dict.task;

import app.dict.ServerApi;
import app.support.BackgroundTask;
import app.support.ImageLoader2;

import android.content.Context;
import android.widget.ImageView;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

/**
 * 加载一个笔墨图片
 */
public class ImageLoadTask  extends BackgroundTask<String, Integer, byte[]> {
    public Context context;
    public SingleEvlaBex evlaBex;
    public ImageView imageView;
    public String url;

    public static final String TAG = "Za.h";

    /**
     * With this constructor evlaBex stays null, and the bytes are neither cached nor read from
     * a model.
     */
    public ImageLoadTask(Context context, String url, ImageView iv) {
        this.context = context;
        this.url = url;
        this.imageView = iv;
    }

    public ImageLoadTask(Context context, SingleEvlaBex evlaBex, ImageView iv) {
        this.context = context;
        this.evlaBex = evlaBex;
        this.imageView = iv;
    }

    @Override
    public byte[] doInBackground(String... param) {
        byte[] bm = null;
        // Retries until bytes arrive, up to three downloads; the url field decides the source on
        // every attempt, so a task built with a url never touches evlaBex.
        for (int i = 0; i < 3; i++) {
            if(url != null) {
                bm = ServerApi.downloadBytes(url);
            }else{
                bm = ServerApi.downloadBytes(evlaBex.getBreviaryUrl());
            }
            if (bm != null) {
                break;
            }
        }
        return bm;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(byte[] bm) {
        // bm may be null after three failed downloads; it is still handed to the loader and, for a
        // model, stored as null.
        ImageLoader2.loadImageBytes(context, bm, imageView);
        if(evlaBex!=null) {
            evlaBex.setBm(bm);
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onProgressUpdate(Integer... values) {
    }
}
