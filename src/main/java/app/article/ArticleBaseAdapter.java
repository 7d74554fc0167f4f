/*
 * Builds the rows of an article detail list from JSON: position 0 is a header with title, author
 * and subject, the last position is a related-articles footer (or an empty Space), and each
 * position between shows one JSONArray from rows. A row whose element 0 is 101 becomes a feed ad;
 * any other row is a text and/or image row. Ad containers are created once per position, kept in
 * cardViews and moved into whichever recycled frame shows that position, until releaseCards
 * destroys them. Image taps open the row's link or the photo viewer over photoUrls, and the footer
 * fills in when related articles for the header's id arrive.
 */
package app.article;

import app.api.ApiEndpoints;
import app.dispatch.Dispatcher;
import app.util.ResourceUtils;
import app.util.ScreenUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.dalvevel.cloudbrushcore.ui.AspectRatioView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.component.PhotoView.PhotoViewActivity;
import com.seldalia.cloudbrush3.tiezi.view.ArticleListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ads.AdLoader;

import ads.feed.FeedAdContainer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleBaseAdapter extends BaseAdapter {
    public final Activity activity;
    public final JSONObject header;
    public final ArrayList<String> photoUrls;
    /**
     * Each element is one body row; element 0 is its type, and getCardView and getRowView read the
     * other indices according to that type.
     */
    public final List<JSONArray> rows;
    public final boolean hasFooter;
    public ArticleListAdapter articleAdapter;
    /**
     * Not final, so a subclass constructor can replace this and the two colors after this
     * constructor sets the defaults; they are read again on every bind.
     */
    public int horizontalMargin;

    public int titleColor, contentColor;
    /**
     * Keyed by adapter position, not by row index, so position 1 holds the ad for rows.get(0).
     */
    public final SparseArray<FeedAdContainer> cardViews = new SparseArray<>();

    public ArticleBaseAdapter(Activity activity, JSONObject header, ArrayList<String> photoUrls, List<JSONArray> rows, boolean hasFooter) {
        this.activity = activity;
        this.header = header;
        this.photoUrls = photoUrls;
        this.rows = rows;
        this.hasFooter = hasFooter;

        horizontalMargin = ScreenUtils.dpToPx(10);
        titleColor = ResourceUtils.getColor2(R.color.text_dark);
        contentColor = ResourceUtils.getColor2(R.color.text_gray2);
    }

    private Activity getActivity() {
        return activity;
    }

    private Context getContext() {
        return activity;
    }

    @Override
    public int getCount() {
        // One extra slot each for the header and the footer; for example 3 rows give a count of 5,
        // with rows at positions 1 to 3 and the footer at 4.
        return rows.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return header;
        } else if (position == getCount() - 1) {
            return -1;
        } else {
            return rows.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 0;
        if (position == getCount() - 1) return -1;
        // Header is type 0, ad rows type 2 and every other body row type 1, so recycled views only
        // come back to rows of the same kind.
        if (rows.get(position - 1).optInt(0) == 101) return 2;
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return getHeaderView(convertView, parent);
        } else if (position == getCount() - 1) {
            if (hasFooter) {
                return getFooterView(convertView, parent);
            } else {
                // Without a footer the last position still needs a view, so a fresh empty Space is
                // returned on each call.
                return new Space(getActivity());
            }
        } else {
            JSONArray row = rows.get(position - 1);
            int type = row.optInt(0);
            // type 101 rows hold a feed ad
            if (type == 101) {
                return getCardView(position, convertView, parent);
            } else {
                return getRowView(position, convertView, parent);
            }
        }
    }

    public final View getHeaderView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation happens only when there is no view to reuse; the binding below runs on
            // every call so a recycled header shows current values.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout._activity_blog_detail_title, parent, false);
        }

        TextView titleView = convertView.findViewById(R.id.title);
        TextView authorView = convertView.findViewById(R.id.author);
        TextView subjectView = convertView.findViewById(R.id.subject);
        ImageView infoImage = convertView.findViewById(R.id.info_image);

        titleView.setTextColor(titleColor);
        subjectView.setTextColor(contentColor);

        // With a null header the colors are still applied, but a recycled view keeps whatever
        // texts it last showed.
        if (header != null) {
            String subject = header.optString("subject");
            String title = header.optString("title", "");
            titleView.setText(title);
            String author = header.optString("author", "");
            authorView.setText(author);
            // Placeholder authors "-" and "_" are hidden just like an empty one.
            authorView.setVisibility(StringUtils.isEmpty(author) || "-".equals(author) || "_".equals(author) ? View.GONE : View.VISIBLE);
            infoImage.setVisibility(View.GONE);
            if (TextUtils.isEmpty(subject) || "null".equals(subject)) {
                subjectView.setVisibility(View.GONE);
            } else {
                subjectView.setVisibility(View.VISIBLE);
                subjectView.setText(subject);
            }
        }

        return convertView;
    }

    public final View getFooterView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The RecyclerView is set up only when the footer is inflated; a reused footer view
            // keeps the adapter it already has.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout._activity_blog_detail_recommend, parent, false);
            RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The first call to getArticleAdapter creates the adapter and starts loading related
            // articles, so the load is requested once per adapter.
            recyclerView.setAdapter(getArticleAdapter());
        }
        return convertView;
    }

    public final View getCardView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new FrameLayout(getContext());
        }
        FeedAdContainer cardView = cardViews.get(position);
        ViewGroup frameLayout = (ViewGroup) convertView;
        // If the recycled frame already holds this position's ad, it is returned untouched rather
        // than detached and added again.
        if (frameLayout.getChildCount() > 0 && frameLayout.getChildAt(0) == cardView) {
            return convertView;
        }

        if (cardView == null) {
            JSONArray row = rows.get(position - 1);
            // Ad rows hold the unit type at index 1 and the unit id at index 2.
            int unitType = row.optInt(1);
            String unitId = row.optString(2);
            float width = ScreenUtils.pxToDp(ScreenUtils.getScreenWidth());
            // The ad is sized in dp at full screen width with a 4:3 shape; for example a 360 dp
            // wide screen gives 270 dp of height.
            float height = width * 0.75f;
            cardView = AdLoader.createFeedAd(getActivity(), unitId, String.valueOf(unitType), width, height, null, true, false, false);
            if (cardView == null) {
                // No container is cached when creation fails, so the frame is left empty and the
                // next bind of this position tries again.
                cardViews.remove(position);
            } else {
                cardViews.put(position, cardView);
                cardView.loadAd();
            }
        }
        // Clears any ad a recycled frame was showing for another position.
        frameLayout.removeAllViews();
        if (cardView != null) {
            ViewGroup oldParent = (ViewGroup) cardView.getView().getParent();
            // A view can have only one parent, and ViewGroup.addView throws if the child still has
            // one, so the container is first taken out of the frame that held it before.
            if (oldParent != null) oldParent.removeView(cardView.getView());
            frameLayout.addView(cardView.getView());
        }

        return convertView;
    }

    public final View getRowView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout._activity_article_content_row, parent, false);
        }

        View imageParent = convertView.findViewById(R.id.imageParent);
        ImageView imageView = convertView.findViewById(R.id.rowImage);
        TextView textView = convertView.findViewById(R.id.rowText);
        textView.setTextColor(contentColor);

        JSONArray row = rows.get(position - 1);
        int rowType = row.optInt(0);
        // types 2 and 3 carry an image; 1 and 4 carry title text; 4 is shown bold
        boolean hasImage = (rowType == 2 || rowType == 3) && !StringUtils.isEmpty(row.optString(1));
        String imageUrl = null;
        if (hasImage) {
            imageUrl = row.optString(1);
            // Elements 3 and 4 hold the image size. Without a positive height the ratio is cleared,
            // so a recycled view does not keep the last image's. For example, 800 by 600 gives 1.33.
            int width = row.optInt(3);
            int height = row.optInt(4);
            if (imageParent instanceof AspectRatioView) {
                ((AspectRatioView) imageParent).setRatio(height > 0 ? (float) width / (float) height : 0);
            }
            // The cast expects the image parent to sit in a LinearLayout.
            ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) imageParent.getLayoutParams();
            if (rowType == 2) {
                // Type 2 images get a 10 dp top margin, and type 3 images none, so consecutive
                // type 3 images stack without a gap.
                lp.setMargins(horizontalMargin, ScreenUtils.dpToPx(10), horizontalMargin, ScreenUtils.dpToPx(0));
            } else {
                lp.setMargins(horizontalMargin, ScreenUtils.dpToPx(0), horizontalMargin, ScreenUtils.dpToPx(0));
            }
            imageParent.setLayoutParams(lp);
            if (TextUtils.isDigitsOnly(imageUrl)) {
                // A plain numeric id is turned into a full address; for example "12345" becomes
                // the files URL followed by "12345".
                imageUrl = ApiEndpoints.getFilesUrl() + imageUrl;
            }
            // Only http and https addresses are loaded; anything else hides the image area.
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                imageParent.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(imageUrl)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(imageView);
            } else {
                imageParent.setVisibility(View.GONE);
                imageView.setOnClickListener(null);
            }
        } else {
            ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) imageParent.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            imageParent.setLayoutParams(lp);
            imageParent.setVisibility(View.GONE);
            imageView.setOnClickListener(null);
        }

        // Types 1 and 4 keep their text at index 1, where image rows keep their URL; other rows
        // keep text at index 2.
        String text = rowType == 1 || rowType == 4 ?
                row.optString(1) : row.optString(2);
        // The literal string "null" counts as no text.
        if ("null".equals(text)) text = "";
        // A row with neither image nor text gets a single space, so its TextView stays visible and
        // the row keeps some height.
        if (!hasImage && StringUtils.isEmpty(text)) text = " ";
        // Typeface and size are set in both branches because a recycled view may still have the
        // other style.
        if (rowType == 4) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            int textSize = getActivity().getResources().getDimensionPixelSize(R.dimen.x34);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            textView.setTypeface(Typeface.DEFAULT);
            int textSize = getActivity().getResources().getDimensionPixelSize(R.dimen.x30);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        textView.setText(text);
        textView.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        // A non-empty link at index 5 takes priority over opening the photo viewer.
        String link = row.optString(5);
        if (!StringUtils.isEmpty(link) && !"null".equals(link)) {
            imageView.setOnClickListener(v -> openLink(link, v));
        } else if (!StringUtils.isEmpty(imageUrl)) {
            // indexOf compares the resolved URL, after any files-URL prefix, so photoUrls must
            // hold addresses in that same form to find a match.
            final int photoIndex = photoUrls.indexOf(imageUrl);
            imageView.setOnClickListener(v -> onPhotoClicked(photoIndex, v));
        }

        return convertView;
    }

    /**
     * Resets the view to the normal style, then if the text contains a <b>…</b> pair it returns
     * only the text inside and switches to bold x34. For example "Intro <b>Note</b> end" returns
     * "Note". Because .* is greedy, the match runs to the last </b> in the text. Text without a
     * match comes back unchanged, and "null" comes back as "".
     */
    public final String applyHighlight(String text, TextView textView) {
        textView.setTypeface(Typeface.DEFAULT);
        int textSize = this.activity.getResources().getDimensionPixelSize(R.dimen.x30);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // 特殊标记位置
        if ("null".equals(text)) text = "";
        if (!StringUtils.isEmpty(text)) {
            Pattern pattern = Pattern.compile("<b>(.*)</b>");
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                text = matcher.group(1);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textSize = this.activity.getResources().getDimensionPixelSize(R.dimen.x34);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }

        return text;
    }

    public final void onPhotoClicked(int position, View view) {
        openPhotoViewer(position);
    }

    /**
     * The view is not used; the URL is passed straight to Dispatcher.
     */
    public static void openLink(String url, View view) {
        Dispatcher.dispatch(url);
    }

    public ArticleListAdapter getArticleAdapter() {
        if (this.articleAdapter == null) {
            articleAdapter = new ArticleListAdapter(R.layout._item_article_vertical_blog, 1);
            // Related articles are requested by the header's id, so the header must be non-null
            // whenever a footer is shown; onArticlesLoaded receives the result.
            ArticleListAdapter.loadCorrelations(header.optInt("id"), 0, this::onArticlesLoaded);
        }
        return articleAdapter;
    }

    public final void openPhotoViewer(int index) {
        PhotoViewActivity.start(photoUrls, index);
    }

    public final void onArticlesLoaded(List result) {
        // The result can arrive after the screen is gone, and it is dropped in that case; a null
        // or empty result leaves the list as it was.
        if (getActivity().isDestroyed()) return;
        if (result != null && !result.isEmpty()) {
            articleAdapter.setNewData(result);
        }
    }

    /**
     * Destroys every cached ad container and empties the cache; any exception thrown along the way
     * is swallowed.
     */
    public void releaseCards() {
        try {
            for (int i = 0; i < cardViews.size(); i++) {
                cardViews.valueAt(i).destroy();
            }
            cardViews.clear();
        } catch (Exception ignored) {

        }
    }
}
