/*
 * Opens a post detail screen by numeric id when act is "detail" or absent; any other act value is
 * ignored. A title, when present, is passed along.
 */
package app.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.dispatch.Dispatcher;

import com.seldalia.cloudbrush3.tiezi.TieziActivity;

import java.util.HashMap;

public enum TieziDetailRouteHandler implements Dispatcher.UrlHandler {
    INSTANCE;

    @Override
    public void handle(HashMap<String, String> args, Context context, Dispatcher.Callback callback) {
        String act = args.get("act");
        if (TextUtils.isEmpty(act)) {
            act = "detail";
        }
        if ("detail".equals(act)) {
            String id = args.get("id");
            if (id == null) return;
            // A missing id returns quietly, while a non-numeric id makes parseInt throw out of
            // handle.
            int iid = Integer.parseInt(id);
            String title = args.get("title");
            Intent intent = new Intent(context, TieziActivity.class);
            intent.putExtra("id", iid);
            if (title != null) {
                intent.putExtra("title", title);
            }
            // The new-task flag is added whatever kind of context is passed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
