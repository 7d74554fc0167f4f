/*
 * Bottom bar of four buttons that switch between an article's views. bind receives the index of
 * the current view and the article. It shows the word, page and zoom buttons only when the article
 * has that content, and wires each button to open its view. Each click handler ignores taps on the
 * button of the view already showing. Before opening a view, it finishes any open activity of the
 * same class that reports the same article id through PageIdProvider.
 */
package com.seldalia.cloudbrush3.gtie.view;

import app.bean.Article;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppUtils;

import com.blankj.utilcode.util.StringUtils;
import com.coorchice.library.SuperTextView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.gtie.GoodTiePageV2Activity;
import com.seldalia.cloudbrush3.gtie.GoodTieWordActivity;
import com.seldalia.cloudbrush3.tiezi.TieziActivity;
import com.seldalia.cloudbrush3.web.WebViewActivity;

import app.AppContext;

public class TypeBottomView extends FrameLayout {

  /**
   * Implemented by activities so canOpenNew can tell which article they show.
   */
  public interface PageIdProvider {
    int getPageId();
  }

  /**
   * Indexed by view type: 0 tiezi, 1 word, 2 page, 3 zoom. This matches the type passed to bind
   * and the checks in the click handlers.
   */
  public final SuperTextView[] buttons;
  public final SuperTextView tieziButton;
  public final SuperTextView wordButton;
  public final SuperTextView pageButton;
  public final SuperTextView zoomButton;

  /**
   * Set by bind from the article; zoomed is true only when a usable zoom image URL exists.
   */
  public boolean fine = false;
  public boolean pic = false;
  public boolean zoomed = false;
  public boolean active = false;

  public TypeBottomView(@NonNull Context context) {
    this(context, null);
  }

  public TypeBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    View view = LayoutInflater.from(context).inflate(R.layout.type_bottom_view, this, false);
    addView(view);
    // The fields are assigned inside the array initializer, so the array and the named fields
    // refer to the same views.
    buttons = new SuperTextView[] {
        tieziButton = (SuperTextView) view.findViewById(R.id.type_btn_tiezi),
        wordButton = (SuperTextView) view.findViewById(R.id.type_btn_word),
        pageButton = (SuperTextView) view.findViewById(R.id.type_btn_page),
        zoomButton = (SuperTextView) view.findViewById(R.id.type_btn_zoom)
    };
  }

  public void bind(int type, Article article) {
    // type must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException here.
    SuperTextView bt = buttons[type];
    bt.T(bt.getDrawable2());

    int articleId = article.getId();
    boolean fine = article.getIs_fine();
    boolean pic = article.getIs_pic();
    String zoomImg = article.getZoom_image();

    // An empty string and the literal text "null" both count as no zoom image, which hides the
    // zoom button.
    if (StringUtils.isEmpty(zoomImg) || zoomImg.equals("null")) {
      zoomImg = null;
    }

    this.fine = fine;
    this.pic = pic;
    this.zoomed = zoomImg != null;

    // In the tiezi view, active is true when any other view is available; the word and page views
    // are always active, and the zoom view never is.
    switch (type) {
      case 0:
        active = fine || pic || zoomed;
        break;
      case 1:
      case 2:
        active = true;
        break;
      case 3:
        active = false;
        break;
    }

    // bind does not change the tiezi button's visibility, so it stays as the layout set it.
    tieziButton.setOnClickListener(v -> onTieziClick(type, articleId, v));
    wordButton.setVisibility(fine ? VISIBLE : GONE);
    wordButton.setOnClickListener(v -> onWordClick(type, articleId, article, v));
    pageButton.setVisibility(pic ? VISIBLE : GONE);
    pageButton.setOnClickListener(v -> onPageClick(type, articleId, v));
    zoomButton.setVisibility(zoomed ? VISIBLE : GONE);

    // Copied into an effectively final local so the lambda can capture the value, which may have
    // been set to null above.
    String finalZoomImg = zoomImg;
    zoomButton.setOnClickListener(v -> openZoomImage(type, finalZoomImg, v));
  }

  public final void onTieziClick(int viewIndex, int articleId, View tieziButton) {
    if (viewIndex == 0) return;

    if (canOpenNew(TieziActivity.class, articleId)) {
      TieziActivity.launch(articleId);
    }
  }

  public final void onWordClick(int viewIndex, int articleId, Article article, View wordButton) {
    if (viewIndex == 1) return;

    if (canOpenNew(GoodTieWordActivity.class, articleId)) {
      GoodTieWordActivity.startWithPage(articleId, article.getWord_read_page());
    }
  }

  public final void onPageClick(int viewIndex, int articleId, View pageButton) {
    if (viewIndex == 2) return;

    if (canOpenNew(GoodTiePageV2Activity.class, articleId)) {
      GoodTiePageV2Activity.startWithId(articleId);
    }
  }

  /** Finishes an already open activity of the given class showing the same id; returns true so a new one opens. */
  public final boolean canOpenNew(Class<? extends Activity> activityClass, int articleId) {
    // Only the first matching activity is finished, and this happens before the caller launches
    // the new one.
    for (Activity activity : com.blankj.utilcode.util.ActivityUtils.getActivityList()) {
      if (activity.getClass().equals(activityClass)
          && activity instanceof PageIdProvider
          && ((PageIdProvider) activity).getPageId() == articleId) {
        com.blankj.utilcode.util.ActivityUtils.finishActivity(activity, false);
        return true;
      }
    }
    return true;
  }

  public static void openZoomImage(int viewIndex, String url, View zoomButton) {
    // Does nothing when the zoom view is already showing.
    if (viewIndex == 3) return;

    WebViewActivity.start(url, true, false);
  }
}
