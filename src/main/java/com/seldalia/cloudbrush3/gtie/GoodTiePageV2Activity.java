/*
 * Shows a multi-page image article, with one caption per page, opened either by article id or by a
 * brush-stroke object that points to one picture. onCreate reads the intent and picks one of two
 * signed GET endpoints. Either response ends in applyNewsData, which runs parseNews (fills news,
 * pageModels, pageCount and currentPage), then setupPopup, showPage and initView, in that order.
 * Page changes from pageFullView flow back through onPageChanged into showPage, which keeps the
 * caption, the "n/total" title and the popup selection in step. A lock mode covers the screen with
 * a touch-eating overlay. Saving a page goes through a login check and permission callbacks, and
 * reading progress is reported from onStop.
 */
package com.seldalia.cloudbrush3.gtie;

import app.api.SignedApiRequest;
import app.bean.Article;
import app.support.PermissionDialogs;
import app.util.ActivityStarter;
import app.util.AppLog;
import app.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import java.text.SimpleDateFormat;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ArrayUtils;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.gtie.bean.GoodTiePageModel;
import com.seldalia.cloudbrush3.gtie.view.TypeBottomView;
import com.seldalia.cloudbrush3.gtie.view.goodTiePageFullView.GoodTiePageFullView;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

import event.EventMessage;

import widget.PopupMenu;

import app.dict.remote.CollectApi;
import app.dict.remote.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class GoodTiePageV2Activity extends BaseActivity implements TypeBottomView.PageIdProvider {

    public static final String TAG = "GoodTiePageV2Activity";

    /**
     * Intent extra keys: KEY_ID carries an int article id, and KEY_FONT carries a Parcelable
     * SingleEvlaBex. When KEY_FONT is present it overrides the id in onCreate.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_FONT = "font";

    /**
     * Id taken from the intent; getPageId returns it only until news has been parsed.
     */
    public int newsId;
    public LoadingLayout loadingLayout;
    public GoodTiePageFullView pageFullView;
    public AppCompatTextView captionText;
    /**
     * 菜单面板
     */
    public ViewGroup menuPanel;
    /**
     * Full-screen view shown while the page is locked; its touch listener returns true, so touches
     * never reach the pages below it.
     */
    public View touchOverlay;
    public View tipView;
    public View hintView;
    public WTabBarItem toolTab;
    public WTabBarItem menuTab;
    public TypeBottomView typeBottomView;
    public PopupMenu popupWindow;

    /**
     * Cleared in onCreate when the activity is opened from a brush, so reportPageView never
     * reports in that mode.
     */
    public boolean shouldReport = true;

    /**
     * 资讯基础信息
     */
    public Article news;
    /**
     * 资讯页面数据
     */
    public List<GoodTiePageModel> pageModels = new ArrayList<>();
    /**
     * 当前页码
     */
    public int currentPage = 1;
    /**
     * 总页数
     */
    public int pageCount = 1;
    /**
     * Non-null only when opened through startWithBrush; it decides which endpoint loadData calls
     * and which page parseNews starts on.
     */
    public SingleEvlaBex evlaBex;

    /**
     * bgTypeIndex holds one of these values itself rather than a position in the array, and
     * cycleBgType looks its position up with indexOf.
     */
    public static final int[] BG_TYPES = new int[]{0, 1, 2};
    public int bgTypeIndex = 0;

    /**
     * Coordinates of the last ACTION_DOWN on the overlay, used to tell a tap from a drag on
     * ACTION_UP.
     */
    public float downX = 0, downY = 0;

    /**
     * Page last sent to CollectApi. parseNews sets it to the starting page, so leaving without
     * turning a page sends no report.
     */
    public int lastReportedPage;

    public static void startWithId(int id) {
        Intent intent = new Intent(AppContext.getContext(), GoodTiePageV2Activity.class);
        intent.putExtra(KEY_ID, id);
        ActivityStarter.startActivity(intent);
    }

    /**
     * 匹配单个笔触对应的资讯
     *
     * @param evlaBex 笔触对象
     */
    public static void startWithBrush(SingleEvlaBex evlaBex) {
        Intent intent = new Intent(AppContext.getContext(), GoodTiePageV2Activity.class);
        intent.putExtra(KEY_FONT, evlaBex);
        ActivityStarter.startActivity(intent);
    }

    /**
     * 请求保存图片到本地
     */
    private void requestSave() {
        // The order of steps matters: the chrome is restored first, then an image must exist, then
        // the user must be logged in, and only then is the album permission dialog shown.
        if (news == null) {
            return;
        }
        showChrome();
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            ToastUtils.showCustomText("没有可保存的图片");
            return;
        }
        if (!UserHelper.isLoggedIn()) {
            UserHelper.showLoginDialog(activity, null);
            return;
        }
        // The dialog's outcome arrives in onSaveAllowed, which adds a second, session-level step
        // before anything is written.
        PermissionDialogs.requestAlbumPermission(activity, null, null,
                null, null, this::onSaveAllowed);
    }

    private void cycleBgType() {
        // Example: bgTypeIndex 2 is at position 2, (2 + 1) % 3 = 0, so the next value is
        // BG_TYPES[0] = 0; starting from 0, the values cycle 0 → 1 → 2 → 0.
        bgTypeIndex = BG_TYPES[(ArrayUtils.indexOf(BG_TYPES, bgTypeIndex) + 1) % BG_TYPES.length];
        pageFullView.setBgType(bgTypeIndex);
    }

    /**
     * 显示提示一段时间然后隐藏
     */
    private void showTipBriefly() {
        // A running fade is cancelled before alpha and visibility are reset, so that fade cannot
        // finish and hide the tip after it has been shown again.
        tipView.animate().cancel();
        tipView.setAlpha(1f);
        tipView.setVisibility(View.VISIBLE);
        // The tip stays fully visible for 2000 ms, fades over 300 ms, and HideOnAnimationEnd then
        // sets it to GONE.
        tipView.animate()
                .setDuration(300)
                .alpha(0f)
                .setStartDelay(2000)
                .setListener(new HideOnAnimationEnd(tipView))
                .start();
    }

    /**
     * 显示提示和交互视图
     */
    private void showChrome() {
        showView(hintView);
        showView(typeBottomView);
    }

    /**
     * 切换提示条的显示与隐藏
     */
    private void toggleTip() {
        // A tip that has faded to near-zero alpha counts as hidden even if it is still VISIBLE, so
        // a tap brings it back rather than fading it again.
        if (tipView.getVisibility() == View.GONE || tipView.getAlpha() < 0.01f) {
            // 如果已经是隐藏状态，显示一段时间后自动隐藏
            showTipBriefly();
        } else {
            // 如果是显示状态，则直接隐藏
            fadeOutTip();
        }
    }

    /**
     * Undoes lockPage: removes the overlay, brings back the hint and bottom views, and lets the
     * screen turn off again.
     */
    private void hideOverlay() {
        touchOverlay.setVisibility(View.GONE);
        showChrome();
        AppUtils.allowScreenOff(activity);
    }

    private void requestSavePermission() {
        // Registers saveIfGranted with SessionManager under action code 2; it is later called back
        // with an Integer, and only a positive value leads to a save.
        SessionManager.addAction(2, this::saveIfGranted);
    }

    private void saveBitmapToAlbum() {
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap == null) {
            return;
        }
        // The name carries a timestamp to the second, so two saves within the same second produce
        // the same file name.
        String name = "shufazidian_img_" + TimeUtils.getNowString(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")) + ".jpg";
        FileHelper.saveBitmap(bitmap, name);
        ToastUtils.showWarningText("图片已保存至相册");
    }

    /**
     * setStartDelay(0) is needed because the view's animator keeps the 2000 ms delay set by
     * showTipBriefly; without it, this quick hide would wait two seconds.
     */
    private void fadeOutTip() {
        tipView.animate().cancel();
        tipView.animate()
                .setDuration(100)
                .alpha(0f)
                .setStartDelay(0)
                .setListener(new HideOnAnimationEnd(tipView))
                .start();
    }

    private void hideChrome() {
        fadeOutView(hintView);
        fadeOutView(typeBottomView);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Runs from applyNewsData after parseNews, because it reads news.level; toolTab itself was
        // already bound in onCreate.
        findViewById(R.id.lock_btn).setOnClickListener(this::onLockClick);
        tipView = findViewById(R.id.tip_tv);
        tipView.setOnClickListener(this::onCloseClick);
        findViewById(R.id.menu_btn).setOnClickListener(clickListener);
        findViewById(R.id.bg_btn).setOnClickListener(clickListener);
        findViewById(R.id.save_btn).setOnClickListener(this::onSaveClick);

        menuTab = (WTabBarItem) findViewById(R.id.menu_btn);
        toolTab.setOnClickListener(this::onToolClick);

        // The tool tab appears only for articles whose level is above 1.
        toolTab.setVisibility(news.level > 1 ? View.VISIBLE : View.GONE);

        pageFullView.setOnPageChangeListener(this::onPageChanged);
        touchOverlay = findViewById(R.id.view_overlay);
        // The overlay is looked up here, after data has loaded, so lockPage guards on news to
        // avoid using it before this point.
        touchOverlay.setOnTouchListener(this::onTouchOverlay);
    }

    private void onLoadRetry(View v) {
        loadData();
    }

    private void onMenuClose(View v) {
        setMenuVisible(false);
    }

    /**
     * The back key closes the lock overlay first, then the menu panel, and only then falls through
     * to the default handling.
     */
    @Override
    public boolean handleBackPressed() {
        if (touchOverlay != null && touchOverlay.getVisibility() == View.VISIBLE) {
            hideOverlay();
            return true;
        }
        if (menuPanel != null && menuPanel.getVisibility() == View.VISIBLE) {
            setMenuVisible(false);
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * The destroyed check comes first because this callback can arrive after the user has left the
     * screen.
     */
    public final void onSaveAllowed(Boolean allowed) {
        if (activity.isDestroyed()) {
            return;
        }
        if (!allowed) return;
        requestSavePermission();
    }

    /**
     * 加载指定笔触对应的资讯页面
     */
    public final void loadPicsFromSource() {
        // Sends srcId along with the id; the reply is unwrapped by onNewsPicsLoaded, which checks
        // retCode and reads the nested "data" object.
        loadingLayout.showLoading();
        SignedApiRequest.newInstance()
                .setUrl("/news/getNewsPicListV2")
                .addParam("news_id", getPageId())
                .addParam("srcId", evlaBex.getSrcId())
                .withCallback(this::onNewsPicsLoaded)
                .get()
                .execute();
    }

    /**
     * The reply goes to onPicsLoaded, which hands the whole parsed response to applyNewsData
     * without any retCode check.
     */
    public final void loadPics() {
        loadingLayout.showLoading();
        SignedApiRequest.newInstance()
                .setUrl("/news/getNewsPicList")
                .addParam("news_id", getPageId())
                .withCallback(this::onPicsLoaded)
                .get()
                .execute();
    }

    /**
     * Called from onStop, so it may run several times during one visit; lastReportedPage limits it
     * to one report per distinct page.
     */
    public final void reportPageView() {
        if (!shouldReport) {
            return;
        }
        if (news == null || pageCount == 0 || currentPage == lastReportedPage) {
            return;
        }
        lastReportedPage = currentPage;
        // 上报资讯阅读数据统计信息
        CollectApi.report(getPageId(), 1,
                currentPage, pageCount,
                GoodTiePageV2Activity::onReportResult);
    }

    /**
     * Only the upper bound is clamped, and page is 1-based while the caption index is 0-based.
     * Example: with pageCount 5 and page 7, currentPage becomes 5, the caption at index 4 is shown
     * and the title reads "5/5 ▼".
     */
    public final void showPage(int page) {
        currentPage = Math.min(page, pageCount);
        showPageCaption(currentPage - 1);

        setTitle(currentPage + "/" + pageCount + " ▼");
        if (popupWindow != null) {
            popupWindow.select(currentPage - 1);
        }
    }

    /**
     * 解析资讯数据
     *
     * @param jsonData JSON数据
     */
    public final void parseNews(JSONObject jsonData) {
        if (jsonData == null) return;
        try {
            JSONObject newsJson = jsonData.getJSONObject("news");
            news = JSON.parseObject(newsJson.toJSONString(), Article.class);
            // pageCount follows the list size and can be 0; showPageCaption and reportPageView
            // both guard that case.
            pageModels = jsonData.getJSONArray("newsPicList").toJavaList(GoodTiePageModel.class);
            pageCount = pageModels.size();

            if (evlaBex != null) {
                // 单字符请求跳转到对应的图片
                SingleEvlaBex tGoodTieModel = jsonData.getObject("newsJpg", SingleEvlaBex.class);
                if (tGoodTieModel != null) {
                    evlaBex.setCnChar(tGoodTieModel.getCnChar());
                    evlaBex.picId = tGoodTieModel.picId;
                    evlaBex.point = tGoodTieModel.point;
                    evlaBex.position = tGoodTieModel.position;
                }
                // 查找对应图片所在页
                for (int i = 0; i < pageCount; i++) {
                    GoodTiePageModel model = pageModels.get(i);
                    if (model.getId() == evlaBex.picId) {
                        currentPage = i + 1;
                        break;
                    }
                }
            } else {
                // 如果不是只请求单字符，则按照上次浏览的结果来处理 (a tie never read has page 0: start at 1)
                currentPage = Math.min(pageCount, Math.max(1, news.getPic_read_page()));
            }

            lastReportedPage = currentPage;
            // 填充资讯背景类型
            int style = newsJson.getIntValue("pic_style");
            for (GoodTiePageModel model : pageModels) {
                model.setPic_style(style);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError(TAG, "转换资讯数据出错: " + e.getMessage());
            loadingLayout.showEmpty();
            return;
        }

        // 显示页面数据
        pageFullView.setPages(activity, pageModels, evlaBex);
        // 设置资讯选项类型
        showTypeBottom();
    }

    /**
     * position is 0-based and is not range-checked; the empty-list guard covers only a load with
     * no pages.
     */
    public final void showPageCaption(int position) {
        if (pageModels.isEmpty()) {
            return;
        }
        GoodTiePageModel model = pageModels.get(position);
        captionText.setText(model.getCont());
    }

    /**
     * Only changes state when the requested visibility differs. Opening the menu deselects the
     * tool tab, so the two are never both active.
     */
    public final void setMenuVisible(boolean visible) {
        if (news == null) {
            return;
        }
        boolean shown = menuPanel.getVisibility() == View.VISIBLE;
        if (visible == shown) {
            return;
        }
        menuTab.setSelected(visible);
        menuPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            setToolSelected(false);
        }
    }

    /**
     * Cancelling first stops a running fadeOutView, whose end listener would otherwise set the
     * view back to GONE.
     */
    public final void showView(View view) {
        if (view == null) return;
        view.animate().cancel();
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Deselecting also turns off the points layer, and selecting closes the menu. The mutual calls
     * with setMenuVisible stop because each returns early once its state already matches.
     */
    public final void setToolSelected(boolean selected) {
        if (news == null) {
            return;
        }
        if (selected == toolTab.isSelected()) {
            return;
        }
        toolTab.setSelected(selected);
        pageFullView.setShowFonts(selected);
        if (!selected) {
            pageFullView.setShowPoints(false);
        }
        if (selected) {
            setMenuVisible(false);
        }
    }

    /**
     * Asks for the opposite of the current flag; news.has_collect is updated only through events
     * 210/211 in handleBaseEventInMainThread, since onCollectResult ignores the result.
     */
    public final void toggleCollect() {
        if (news == null) {
            return;
        }
        CollectApi.collect(getPageId(), !news.getHas_collect(),
                GoodTiePageV2Activity::onCollectResult);
    }

    public final void toggleMenu() {
        setMenuVisible(menuPanel.getVisibility() == View.GONE);
    }

    public final void cycleBg() {
        cycleBgType();
    }

    @Override
    public int getPageId() {
        // Falls back to the intent id before parsing, which lets both load requests send an id
        // before news exists.
        return news == null ? newsId : news.getId();
    }

    @Nullable
    public final Bitmap getCurrentBitmap() {
        return pageFullView.getCurrentBitmap();
    }

    /**
     * parseNews must run first because setupPopup, showPage and initView all read pageCount,
     * currentPage or news.
     */
    public final void applyNewsData(JSONObject jsonData) {
        parseNews(jsonData);
        setupPopup();
        showPage(currentPage);
        initView();

        // With a target point, positioning is left to pageFullView, which received evlaBex in
        // setData.
        if (evlaBex == null || evlaBex.point == null) {
            // No target point: scroll to the current page
            pageFullView.post(() -> pageFullView.scrollToPage(currentPage - 1, false));
        }
    }

    /**
     * Reporting and collecting results are ignored.
     */
    public static void onReportResult(Boolean ret) {
    }

    public static void onCollectResult(Boolean ret) {
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage msg) {
        super.handleBaseEventInMainThread(msg);
        if (news == null) return;
        int what = msg.getType();
        // 210: 已收藏, 211: 取消收藏
        if ((what == 210 || what == 211) && msg.getId() == getPageId()) {
            news.setHas_collect(what == 210);
        }
    }

    /**
     * Sets its view to GONE when an animation ends but leaves alpha at 0, which is why showView
     * and showTipBriefly set alpha back to 1 before showing.
     */
    public static class HideOnAnimationEnd implements Animator.AnimatorListener {

        public View view;

        public HideOnAnimationEnd(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(@NonNull Animator animation) {
        }

        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(@NonNull Animator animation) {
        }

        @Override
        public void onAnimationRepeat(@NonNull Animator animation) {

        }
    }

    /**
     * Unlike fadeOutTip, it sets no start delay, so the animator keeps whatever delay it last
     * used.
     */
    public final void fadeOutView(View view) {
        if (view == null) return;
        view.animate().cancel();
        view.animate()
                .setDuration(100)
                .alpha(0f)
                .setListener(new HideOnAnimationEnd(view))
                .start();
    }

    public final void showTypeBottom() {
        // typeBottomView is looked up only once data has been parsed, so it is null before that;
        // showView and fadeOutView check for null.
        typeBottomView = (TypeBottomView) findViewById(R.id.type_view);
        typeBottomView.bind(2, news);
    }

    public final void setupPopup() {
        // The popup and the title click listener are created only once, while the page count is
        // refreshed on every load.
        if (popupWindow == null) {
            popupWindow = new PopupMenu(context, this::onPopupSelect);
            titleView.setOnClickListener(this::showPopup);
        }
        popupWindow.setCount(pageCount);
    }

    public final void loadData() {
        if (evlaBex == null) {
            loadPics();
        } else {
            loadPicsFromSource();
        }
    }

    public final void saveIfGranted(Integer given) {
        if (activity.isDestroyed()) {
            return;
        }
        if (given > 0) {
            saveBitmapToAlbum();
        }
    }

    public final void onPopupSelect(String title, int position) {
        // position is 0-based. The scroll fires pageFullView's page-change listener, which updates
        // the title and caption through onPageChanged.
        pageFullView.scrollToPage(position, true);
    }

    public final void showPopup(View view) {
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodtie_v2_page);
        initStatusBar();
        initTitleBar(R.id.toolbar);
        bindTitleView(R.id.toolbar_title);

        hintView = findViewById(R.id.hint_tv);
        findViewById(R.id.like_btn).setOnClickListener(v -> toggleCollect());

        setTitle("1/1");

        Intent intent = getIntent();
        // Without an intent, the method returns before the views are bound and before any load
        // starts.
        if (intent == null) {
            return;
        }
        newsId = intent.getIntExtra(KEY_ID, 0);

        // A brush extra replaces the id with the brush's article id and turns off page reporting.
        evlaBex = intent.getParcelableExtra(KEY_FONT);
        if (evlaBex != null) {
            newsId = evlaBex.getNewsId();
            shouldReport = false;
        }

        loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
        loadingLayout.setOnRetryListener(this::onLoadRetry);
        pageFullView = (GoodTiePageFullView) findViewById(R.id.gp_view);
        toolTab = (WTabBarItem) findViewById(R.id.tool_btn);
        menuPanel = (ViewGroup) findViewById(R.id.menu_layout);
        captionText = (AppCompatTextView) findViewById(R.id.caption_tv);
        findViewById(R.id.menu_close_btn).setOnClickListener(this::onMenuClose);
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        reportPageView();
    }

    /**
     * A non-zero retCode shows retMessage with retry enabled, then throws into the local catch,
     * which logs the error and calls showEmpty.
     */
    public final void onNewsPicsLoaded(Exception e, String res) {
        if (activity.isDestroyed()) {
            return;
        }
        loadingLayout.hideLoading();
        if (e != null) {
            AppLog.logError(TAG, e.getMessage());
            loadingLayout.showEmpty();
            return;
        }

        try {
            JSONObject json = JSON.parseObject(res);
            int ret = json.getIntValue("retCode");
            String message = json.getString("retMessage");
            if (ret != 0) {
                loadingLayout.showError(message);
                loadingLayout.setRetryEnabled(true);
                throw new Exception(message);
            }
            applyNewsData(json.getJSONObject("data"));
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            loadingLayout.showEmpty();
        }
    }

    /**
     * Any parse error, including one thrown inside applyNewsData, lands in the catch and shows the
     * empty state.
     */
    public final void onPicsLoaded(Exception e, String res) {
        if (activity.isDestroyed()) {
            return;
        }
        loadingLayout.hideLoading();
        if (e != null) {
            AppLog.logError(TAG, e.getMessage());
            loadingLayout.showEmpty();
            return;
        }

        try {
            applyNewsData(JSON.parseObject(res));
        } catch (Exception ex) {
            AppLog.logError(TAG, ex.getMessage());
            loadingLayout.showEmpty();
        }
    }

    /*
    ------------------- 页面UI事件监听 -------------------
     */

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = v -> {
        // Shared by the menu and background buttons, so it chooses the action by view id.
        switch (v.getId()) {
            case R.id.menu_btn:
                toggleMenu();
                break;
            case R.id.bg_btn:
                cycleBg();
                break;

        }
    };

    public final void onLockClick(View v) {
        lockPage();
    }

    public final void onCloseClick(View v) {
        hideOverlay();
    }

    public final void onSaveClick(View v) {
        requestSave();
    }

    public final void onToolClick(View v) {
        setToolSelected(!toolTab.isSelected());
    }

    public final void onPageChanged(int page) {
        // The view reports 0-based pages, while showPage expects 1-based ones.
        showPage(page + 1);
    }

    /**
     * Always returns true, so the overlay takes every touch and the pages cannot scroll while
     * locked; only a near-still tap does anything.
     */
    public final boolean onTouchOverlay(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Squared movement is compared with the squared dpToPx(20), so moves up to that
                // distance count as a tap.
                float tapSlop = ScreenUtils.dpToPx(20F);
                if (dx * dx + dy * dy < tapSlop * tapSlop) {
                    // 点击就切换提示条的显示
                    toggleTip();
                }
                break;
        }
        return true;
    }

    /**
     * 锁定资讯页面，显示遮罩拦截触摸
     */
    private void lockPage() {
        // Does nothing until data has loaded, since touchOverlay is bound in initView.
        if (news == null) {
            return;
        }
        // 显示全屏遮罩
        touchOverlay.setVisibility(View.VISIBLE);
        // 隐藏提示
        fadeOutTip();
        // 隐藏界面元素
        hideChrome();
        // 使屏幕常亮
        AppUtils.keepScreenOn(activity);
        ToastUtils.showErrorText("页面已锁定，可以临摹了");
    }

}
