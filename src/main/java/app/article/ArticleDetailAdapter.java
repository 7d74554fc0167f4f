/*
 * Article adapter that, after the base constructor sets its defaults, replaces the side margin
 * with designWidthToPx(160), the title color with black and the content color with the
 * text_juanzhou resource; all row building stays in ArticleBaseAdapter.
 */
package app.article;

import app.util.ResourceUtils;
import app.util.ScreenUtils;

import android.app.Activity;
import android.graphics.Color;

import com.seldalia.cloudbrush3.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleDetailAdapter extends ArticleBaseAdapter {
    public ArticleDetailAdapter(Activity activity, JSONObject header, ArrayList<String> photoUrls, List<JSONArray> rows, boolean hasFooter) {
        super(activity, header, photoUrls, rows, hasFooter);
        super.horizontalMargin = ScreenUtils.designWidthToPx(160);
        super.titleColor = Color.BLACK;
        super.contentColor = ResourceUtils.getColor2(R.color.text_juanzhou);
    }
}
