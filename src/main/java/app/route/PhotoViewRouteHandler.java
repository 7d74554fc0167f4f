/*
 * Opens the photo viewer from a comma-separated urls argument and an optional start index. For
 * example, urls=a.jpg,b.jpg with index=1 opens at b.jpg. An empty urls argument does nothing.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.dispatch.Dispatcher;

import com.seldalia.cloudbrush3.component.PhotoView.PhotoViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public enum PhotoViewRouteHandler implements Dispatcher.UrlHandler {
    INSTANCE;

    @Override
    public void handle(HashMap<String, String> args, Context context, Dispatcher.Callback callback) {
        String urls = args.get("urls");
        String index = args.get("index");
        if (TextUtils.isEmpty(urls)) return;
        String[] split = urls.split(",");
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, split);
        int iindex = 0;
        // The index falls back to 0 when it is absent or not all digits, so "-1" also gives 0. It
        // is not checked against the list size.
        if (!TextUtils.isEmpty(index) && TextUtils.isDigitsOnly(index)) {
            iindex = Integer.parseInt(index);
        }

        Intent intent = new Intent(context, PhotoViewActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putStringArrayListExtra("urls", list);
        intent.putExtra("index", iindex);
        context.startActivity(intent);
    }
}
