/*
 * Loads images through Glide with the same headers a SignedApiRequest would carry for that URL,
 * using the shared DEFAULT instance.
 */
package app.support;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Map;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import app.api.SignedApiRequest;

public class ImageLoader {
    public static final ImageLoader DEFAULT = new ImageLoader();

    public static ImageLoader getDefault() {
        return DEFAULT;
    }

    public GlideUrl buildGlideUrl(String url) {
        app.api.SignedApiRequest request = new app.api.SignedApiRequest();
        // The request is used only for its headers. After its setup chain through onBeforeRequest
        // runs, every header it holds is copied into LazyHeaders, so Glide sends them with the
        // image fetch.
        request.setUrl(url).withEmptyParams().enableAppKey().onBeforeRequest();
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return new GlideUrl(url, builder.build());
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        Glide.with(context).load(buildGlideUrl(url)).into(imageView);
    }
}
