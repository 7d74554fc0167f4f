/*
 * Shows a swipeable full-screen gallery of word images, opened through launch or
 * launchWithOptions, which clamp the start index and cap the list before packing it into an
 * Intent. onCreate reads those extras back and builds a ViewPager of FontPreviewFragment pages
 * plus an optional thumbnail strip. It keeps currentModel and currentIndex in step with the
 * selected page, so the header, the favorite toggle and the more-menu actions work on the word
 * being shown. Display settings (grid, brush style, line mode) live in activity fields: new pages
 * read them when created, and the cycle and toggle methods push them to pages that already exist.
 * A lock panel and a lazily found hand-write view take back presses before the default handling.
 */
package com.seldalia.cloudbrush3.dict;

import app.api.SignedApiRequest;
import pager.FragmentPagerAdapterBase;
import app.AppContext;
import app.dict.remote.SessionManager;
import app.util.AppUtils;
import app.brush.BrushUtils;
import org.greenrobot.eventbus.EventBus;
import app.dict.remote.DictRemoteApi;
import app.dict2.FontPreviewFragment;
import event.EventMessage;
import app.support.ActivityResultHelper;
import app.support.PermissionDialogs;
import app.util.ActivityStarter;
import app.util.DialogHelper;
import app.util.PrefsUtils;
import app.util.ScreenLockHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.CustomDialog;
import com.dalvevel.cloudbrushcore.ui.dialog.list_popup.MyListPopupView;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.WordHandWriteView.WordHandWriteView;
import com.seldalia.cloudbrush3.gtie.GoodTieCreateTieActivity;
import com.seldalia.cloudbrush3.gtie.GoodTiePageV2Activity;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the pager's page-change listener so onPageSelected can refresh the header,
 * and as the click listener of four toolbar buttons, which onClick tells apart by comparing view
 * references.
 */
public class FullShowWordGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Extra keys written by launchWithOptions and read back by onCreate; writer and reader must
     * use the same constants.
     */
    public static final String EXTRA_BRUSH_LIST = "FullShowSvgGalleryActivity.fonts";
    public static final String EXTRA_INDEX = "FullShowSvgGalleryActivity.index";
    public static final String EXTRA_SHOW_PAGINATION = "KEY_SHOW_PAGINATION";
    public static final String EXTRA_IS_FROM_GT = "KEY_IS_FROM_GT";
    public static final String EXTRA_PIC_TYPE = "KEY_PIC_TYPE";

    /**
     * Cycle order for the brush style; nextBrushStyle steps through it as 0 → 1 → 3 → 0.
     */
    public static final int[] STYLE_OPTIONS = {0, 1, 3};

    public WordPagerAdapter pagerAdapter;
    public ThumbnailAdapter thumbnailAdapter;
    public WordHandWriteView handWriteView;
    public View bottomBar;
    /**
     * Items backing both the pager and the thumbnail strip; page positions index straight into
     * this list.
     */
    public List<SingleEvlaBex> brushList;
    /**
     * Model of the selected page, set in onCreate and again on every onPageSelected; the header,
     * star, download, compare and hand-write actions all read it.
     */
    public SingleEvlaBex currentModel;
    public int currentIndex;
    public boolean showPagination;
    public ActivityResultHelper activityResultHelper;
    public AppCompatTextView titleView;
    public AppCompatImageView gridToggleButton;
    public AppCompatImageView brushStyleButton;
    public AppCompatImageView favoriteButton;
    public AppCompatImageView lineModeButton;
    public AppCompatImageView newsButton;
    public RecyclerView thumbnailList;
    public View lockPanel;
    public View lockButton;
    public View unlockView;
    /**
     * Read by WordPagerAdapter.createFragment, so pages built after a toggle start in the current
     * state.
     */
    public boolean showGrid = false;
    public int brushStyle = 0;
    // 是否来自字帖页
    public boolean isFromGtCreatePage = false;
    /**
     * Line modes cycled by nextLineMode in array order: 0 → 1 → 2 → 0.
     */
    public final int[] lineModeOptions = {0, 1, 2};
    public int lineMode = 0;
    /**
     * Touch-down position recorded by onLockPanelTouch and compared against the lift-off point.
     */
    public float touchDownX = 0.0F;
    public float touchDownY = 0.0F;

    private void onHandWriteClicked(View view) {
        openHandWrite();
    }

    /**
     * Applies the same non-zero news id check that refreshHeader uses to show the button.
     */
    private void onNewsClicked(View view) {
        SingleEvlaBex model = this.currentModel;
        if (model != null && model.getNewsId() != 0) {
            GoodTiePageV2Activity.startWithBrush(this.currentModel);
        }
    }

    /**
     * Dismisses the first-run guide dialog; bindGuide wires this to a click on the guide's view.
     */
    public static void dismissGuide(CustomDialog dialog, View view) {
        dialog.doDismiss();
    }

    public static void bindGuide(CustomDialog dialog, View view) {
        view.setOnClickListener(clicked -> dismissGuide(dialog, clicked));
    }

    public static void launch(ArrayList<SingleEvlaBex> brushList, int index, boolean showPagination) {
        launchWithOptions(brushList, index, showPagination, false, 0);
    }

    /**
     * Clamps index into [0, count - 1]. For an empty list the index becomes -1, and onCreate then
     * finishes the activity because the list is empty.
     */
    public static void launchWithOptions(ArrayList<SingleEvlaBex> brushList, int index, boolean showPagination, boolean isFromGT, int picType) {
        int count = brushList.size();

        if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count - 1;
        }

        // 列表超过 150 项时只截取当前位置前后的一段
        if (count > 150) {
            int start = index - 75;
            int end = index + 76;

            if (start < 0) {
                end -= start;
                start = 0;
            } else if (end > count) {
                start -= (end - count);
                end = count;
            }

            // subList is only a view of the larger list, so it is copied into a new ArrayList,
            // which putParcelableArrayListExtra requires.
            brushList = new ArrayList<>(brushList.subList(start, end));
            // Rebases the index onto the window; in the index 190 example it becomes 141.
            index -= start;
        }

        Intent intent = new Intent(AppContext.getApplication(), FullShowWordGalleryActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_BRUSH_LIST, brushList);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putExtra(EXTRA_SHOW_PAGINATION, showPagination);
        intent.putExtra(EXTRA_IS_FROM_GT, isFromGT);
        intent.putExtra(EXTRA_PIC_TYPE, picType);
        ActivityStarter.startActivity(intent);
    }

    /**
     * Passes a one-item list holding only the current model to the tie-creation screen.
     */
    private void createTie() {
        if (currentModel == null) {
            return;
        }
        ArrayList<SingleEvlaBex> list = new ArrayList<>();
        list.add(currentModel);
        GoodTieCreateTieActivity.startWithFonts(list);
    }

    /**
     * Receives the image path produced by ActivityResultHelper after a photo is taken or picked,
     * and opens the up/down comparison for the current model.
     */
    private void compareUpDown(String path) {
        FontUpDownCompareActivity.start(currentModel, path);
    }

    /**
     * The menu has two entries; their positions, 0 and 1, pick the branch in
     * onUpDownSourceSelected.
     */
    private void showUpDownSourceMenu() {
        BottomMenu.build(activity).setStyle(DialogSettings.STYLE.STYLE_KONGZUE)
                .setTitle("\u8bf7\u9009\u62e9\u83b7\u53d6\u65b9\u5f0f")
                .setMenuTextList(new String[]{"\u76f8\u673a", "\u672c\u5730\u76f8\u518c"})
                .setOnMenuItemClickListener((text, index) -> onUpDownSourceSelected(text, index)).show();
    }

    /**
     * Sets the title, swaps the favorite icon for the star state and shows or hides the news
     * button's cell; called after a page change and after a collect result.
     */
    private void refreshHeader() {
        SingleEvlaBex model = this.currentModel;
        if (model == null) {
            return;
        }
        setTitle(BrushUtils.buildCaption(model));

        if (this.currentModel.isStar()) {
            favoriteButton.setImageResource(2131165894);
        } else {
            favoriteButton.setImageResource(2131165893);
        }

        // 有关联的帖子时才显示定位按钮
        boolean hasNews = this.currentModel.getNewsId() != 0;
        // The button's cell (with its word) is hidden unless the model has a news id; onNewsClicked
        // checks the same condition again.
        ((View) newsButton.getParent()).setVisibility(hasNews ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the pager and, only when pagination is on, the horizontal thumbnail strip.
     * thumbnailList is assigned before the adapter is created because setSelectedPosition scrolls
     * it.
     */
    private void init() {
        ViewPager pager = (ViewPager) findViewById(2131232179);
        pager.setAdapter(pagerAdapter = new WordPagerAdapter());
        // The initial item is set before this activity is added as listener, so onPageSelected is
        // not called for it; onCreate has already set currentModel for that index.
        pager.setCurrentItem(currentIndex);
        pager.addOnPageChangeListener(this);
        if (showPagination) {
            (thumbnailList = (RecyclerView) findViewById(2131231658)).setVisibility(View.VISIBLE);
            thumbnailList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            thumbnailAdapter = new ThumbnailAdapter(brushList);
            thumbnailList.setAdapter(thumbnailAdapter);
            // A thumbnail tap jumps to the page without animation; the resulting page change runs
            // onPageSelected, which moves the thumbnail highlight.
            thumbnailAdapter.setOnItemClickListener((adapter, view, position) -> onThumbnailClicked(pager, adapter, view, position));
            thumbnailAdapter.setSelectedPosition(currentIndex);
        }
    }

    /**
     * Pager jumps straight to the tapped position; the adapter, view and position come from the
     * thumbnail adapter's click callback.
     */
    public static void onThumbnailClicked(ViewPager pager, BaseQuickAdapter adapter, View view, int position) {
        pager.setCurrentItem(position, false);
    }

    /**
     * The visible lock panel is handled first, then the visible hand-write view; each consumes the
     * press. Otherwise the base class decides.
     */
    @Override
    public boolean handleBackPressed() {
        View panel = this.lockPanel;
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            unlockPage();
            return true;
        }
        View view = handWriteView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            handWriteView.hide();
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Position 0 takes a photo and position 1 picks from the album; any other position does
     * nothing. Both paths end in compareUpDown through the helper's callback.
     */
    public final void onUpDownSourceSelected(String text, int index) {
        if (index != 0) {
            if (index == 1) {
                activityResultHelper.pickFromAlbum(activity, null,
                        "\u201c\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u201d\u9700\u8981\u5f00\u542f\u5b58\u50a8\u6743\u9650\uff0c\u52a0\u8f7d\u76f8\u518c\u56fe\u7247\u4e3a\u60a8\u6bd4\u5bf9",
                        null,
                        "\u672a\u53d6\u5f97\u6743\u9650\u65e0\u6cd5\u52a0\u8f7d\u76f8\u518c\u56fe\u7247\u8fdb\u884c\u6bd4\u5bf9\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u4e66\u6cd5\u5b57\u5178\u5927\u5168-\u6743\u9650\uff0c\u6253\u5f00\u5b58\u50a8\u6743\u9650");
            }
        } else {
            activityResultHelper.takePhoto(activity, null,
                    "\u201c\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u201d\u9700\u8981\u4f7f\u7528\u76f8\u673a\u4e3a\u60a8\u62cd\u7167\u6bd4\u5bf9\uff0c\u4e0d\u5f00\u542f\u5c06\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd",
                    null,
                    "\u60a8\u62d2\u7edd\u4e86\u6388\u6743\u76f8\u673a\u6743\u9650\uff0c\u5c06\u4e0d\u80fd\u6b63\u5e38\u4f7f\u7528\u62cd\u7167\u6bd4\u5bf9\u529f\u80fd\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u4e66\u6cd5\u5b57\u5178\u5927\u5168-\u6743\u9650\uff0c\u6253\u5f00\u76f8\u673a\u6743\u9650");
        }
    }

    /**
     * Starts the camera comparison only when the permission request reports success.
     */
    public final void onCameraPermissionResult(Boolean granted) {
        if (!granted) {
            return;
        }
        FontCameraCompareActivity.start(currentModel);
    }

    /**
     * Unlike handleBackPressed, the title-bar back only closes the hand-write view and ignores the
     * lock panel.
     */
    @Override
    public boolean onTitleBackPressed() {
        View view = handWriteView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            handWriteView.hide();
            return true;
        }
        return super.onTitleBackPressed();
    }

    /**
     * Dispatches on exact equality with the title strings, so any title changed in showMoreMenu
     * must be changed here too. Every branch returns false.
     */
    public final boolean onMenuItemClicked(MyListPopupView.ListItem item, int position) {
        if (StringUtils.equals(item.title, "\u5b9a\u4f4d\u81f3\u5e16")) {
            SingleEvlaBex model = this.currentModel;
            if (model != null && model.getNewsId() != 0) {
                GoodTiePageV2Activity.startWithBrush(this.currentModel);
            }
            return false;
        }
        if (StringUtils.equals(item.title, "\u751f\u6210\u5b57\u5e16")) {
            createTie();
            return false;
        }
        if (StringUtils.equals(item.title, "\u6bd4\u4e00\u6bd4")) {
            PermissionDialogs.requestCameraPermission(activity, null,
                    "\u201c\u4e66\u6cd5\u5b57\u5178\u5927\u5168\u201d\u9700\u8981\u4f7f\u7528\u76f8\u673a\u4e3a\u60a8\u62cd\u7167\u6bd4\u5bf9\uff0c\u4e0d\u5f00\u542f\u5c06\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd",
                    null,
                    "\u60a8\u62d2\u7edd\u4e86\u6388\u6743\u76f8\u673a\u6743\u9650\uff0c\u5c06\u4e0d\u80fd\u6b63\u5e38\u4f7f\u7528\u62cd\u7167\u6bd4\u5bf9\u529f\u80fd\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e-\u4e66\u6cd5\u5b57\u5178\u5927\u5168-\u6743\u9650\uff0c\u6253\u5f00\u76f8\u673a\u6743\u9650",
                    granted -> onCameraPermissionResult(granted));
            return false;
        }
        if (StringUtils.equals(item.title, "\u4e0a\u4e0b\u5bf9\u6bd4")) {
            showUpDownSourceMenu();
            return false;
        }
        if (StringUtils.equals(item.title, "\u4e0b\u8f7d")) {
            download();
        }
        return false;
    }

    /**
     * Marks the lock button selected, which onLockButtonClicked reads to choose between lock and
     * unlock, and shows the touch-absorbing panel.
     */
    public final void lockPage() {
        lockButton.setSelected(true);
        lockPanel.setVisibility(View.VISIBLE);
        ScreenLockHelper.lock(activity);
        ToastUtils.showShortText("\u9875\u9762\u5df2\u9501\u5b9a\uff0c\u53ef\u4ee5\u4e34\u6479\u4e86");
    }

    /**
     * Moves to the next option with wrap-around. Example: lineMode 2 is at index 2, (2 + 1) % 3 =
     * 0, so it becomes 0. A value not in the array gives index -1, which also lands on 0.
     */
    public final void nextLineMode() {
        int[] options = this.lineModeOptions;
        int length = options.length;
        int next = (ArrayUtils.indexOf(options, lineMode) + 1) % length;
        lineMode = this.lineModeOptions[next];
    }

    /**
     * Same wrap-around as nextLineMode. Example: style 3 is at index 2, (2 + 1) % 3 = 0, so it
     * returns to 0.
     */
    public final void nextBrushStyle() {
        int[] options = STYLE_OPTIONS;
        int length = options.length;
        brushStyle = options[(ArrayUtils.indexOf(options, brushStyle) + 1) % length];
    }

    public final void download() {
        SingleEvlaBex model = this.currentModel;
        if (model == null) {
            return;
        }
        WordSaveAndShareActivity.start(context, model);
    }

    /**
     * Getting the view through getHandWriteView finds and wires it on first use before the model
     * is set.
     */
    public final void openHandWrite() {
        getHandWriteView().setModel(currentModel);
    }

    /**
     * Builds the popup items. The download entry is left out when the screen was opened from the
     * tie-creation page.
     */
    public final void showMoreMenu() {
        List<MyListPopupView.ListItem> list = new ArrayList<>();
        list.add(new MyListPopupView.ListItem("\u751f\u6210\u5b57\u5e16", 2131165986));
        list.add(new MyListPopupView.ListItem("\u6bd4\u4e00\u6bd4", 2131165552));
        list.add(new MyListPopupView.ListItem("\u4e0a\u4e0b\u5bf9\u6bd4", 2131165552));
        if (!isFromGtCreatePage) {
            list.add(new MyListPopupView.ListItem("\u4e0b\u8f7d", 2131165311));
        }
        MyListPopupView.create(context).setData(list).setItemClickInterceptor((item, position) -> onMenuItemClicked(item, position))
                .showAsDropDown(findViewById(2131230811));
    }

    public final void showMenuBar() {}

    /**
     * Treats the unlock view as shown when it is not GONE and its alpha is at least 0.01, and then
     * hides the bar; otherwise shows it.
     */
    public final void toggleMenuBar() {
        if (unlockView.getVisibility() != View.GONE && !(unlockView.getAlpha() < 0.01F)) {
            hideMenuBar();
        } else {
            showMenuBar();
        }
    }

    /**
     * Reverses every step of lockPage except the toast; back presses also come here while the
     * panel is visible.
     */
    public final void unlockPage() {
        lockButton.setSelected(false);
        lockPanel.setVisibility(View.GONE);
        ScreenLockHelper.unlock(activity);
    }

    /**
     * Only fragments already held by the adapter are updated; pages created later pick up lineMode
     * in createFragment. Null entries are skipped.
     */
    public final void cycleLineMode() {
        if (pagerAdapter == null) {
            return;
        }
        nextLineMode();
        int size = pagerAdapter.getFragments().size();
        for (int i = 0; i < size; i++) {
            FontPreviewFragment fragment = (FontPreviewFragment) pagerAdapter.getFragments().valueAt(i);
            if (fragment != null) {
                fragment.setBgType2(lineMode);
            }
        }
    }

    /**
     * Flips the flag and calls toggleFlip on each existing fragment, so created pages and the flag
     * stay in step only while every page is toggled here together.
     */
    public final void toggleGrid() {
        FragmentPagerAdapterBase<FontPreviewFragment> adapter = pagerAdapter;
        if (adapter == null) {
            return;
        }
        showGrid ^= true;
        int size = adapter.getFragments().size();
        for (int i = 0; i < size; i++) {
            FontPreviewFragment fragment = (FontPreviewFragment) pagerAdapter.getFragments().valueAt(i);
            if (fragment != null) {
                fragment.toggleFlip();
            }
        }
    }

    /**
     * Advances the style, then pushes it to each existing fragment; later pages receive it through
     * createFragment.
     */
    public final void cycleBrushStyle() {
        if (pagerAdapter == null) {
            return;
        }
        nextBrushStyle();
        int size = pagerAdapter.getFragments().size();
        for (int i = 0; i < size; i++) {
            FontPreviewFragment fragment = (FontPreviewFragment) pagerAdapter.getFragments().valueAt(i);
            if (fragment != null) {
                fragment.setMigeType2(brushStyle);
            }
        }
    }

    /**
     * Toggles the favorite state of the current model through one of two remote calls; the star
     * and header change only after the server result.
     */
    public final void toggleStar() {
        SingleEvlaBex model = this.currentModel;
        if (model == null) {
            return;
        }
        int srcId = model.getSrcId();
        boolean collect = !this.currentModel.isStar();
        // Logging in is required only to add a favorite; removing one goes ahead for any user.
        if (collect && !UserHelper.isLoggedIn()) {
            UserHelper.showLoginDialog(activity, null);
            return;
        }
        String message = collect ? "\u6536\u85cf\u6210\u529f" : "\u53d6\u6d88\u6536\u85cf\u6210\u529f";
        short type = this.currentModel.getType();
        // Event code 310 is posted for a collect and 311 for an uncollect, along with the item's
        // type and source id.
        int eventCode = collect ? 310 : 311;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("srcId", srcId);
        // The progress dialog is scheduled after 300 ms; both result callbacks call
        // DialogHelper.dismissAll.
        DialogHelper.scheduleShowDialog(activity, 300L);
        // Pages opened from the tie-creation page use the signed news endpoints with the model's
        // news id; the others go through DictRemoteApi.
        if (isFromGtCreatePage) {
            SignedApiRequest request = SignedApiRequest.newInstance();
            request.setUrl(collect ? "/news/collectJpg" : "/news/cancelCollectJpg").addParam("id", srcId).addParam("news_id", this.currentModel.getNewsId())
                    .withCallback((error, result) -> onCollectJpgResult(collect, message, eventCode, bundle, error, result)).post().execute();
        } else {
            DictRemoteApi.setCollected(collect, this.currentModel, success -> onCollectResult(collect, message, eventCode, bundle, success));
        }
    }

    /**
     * Finds the hand-write view and bottom bar on first call only, binding the activity and a
     * visibility listener once.
     */
    public WordHandWriteView getHandWriteView() {
        if (handWriteView == null) {
            handWriteView = (WordHandWriteView) findViewById(2131232198);
            bottomBar = findViewById(2131232133);
            handWriteView.bindActivity(activity);
            // The listener lets the hand-write view tell the activity when it shows or hides, so
            // the bottom bar can be swapped.
            handWriteView.setIView(visibility -> onHandWriteVisibilityChanged(visibility));
        }
        return handWriteView;
    }

    public final void hideMenuBar() {}

    public final void refreshUser() {
        SessionManager.getUserInfo((error, result) -> {
        });
    }

    /**
     * The result helper gets the first chance at camera or album results; only results it does not
     * handle reach the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHelper helper = this.activityResultHelper;
        if (helper != null && helper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unmatched views fall through with no action.
     */
    @Override
    public void onClick(View view) {
        if (view == gridToggleButton) {
            toggleGrid();
        } else if (view == favoriteButton) {
            // Adding a favorite first asks for confirmation through onCollectConfirmed; removing
            // one goes straight to toggleStar.
            if (!currentModel.isStar()) {
                PermissionDialogs.confirmCollect(activity, confirmed -> onCollectConfirmed(confirmed));
            } else {
                toggleStar();
            }
        } else if (view == brushStyleButton) {
            cycleBrushStyle();
        } else if (view == lineModeButton) {
            cycleLineMode();
        }
    }

    /**
     * Reads the launch extras and wires the views; a null or empty list finishes the activity
     * without building anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427386);
        initTitleBar();
        initStatusBar();
        titleView = (AppCompatTextView) findViewById(2131231889);
        Intent intent = getIntent();
        this.brushList = intent.getParcelableArrayListExtra(EXTRA_BRUSH_LIST);
        this.currentIndex = intent.getIntExtra(EXTRA_INDEX, 0);
        showPagination = intent.getBooleanExtra(EXTRA_SHOW_PAGINATION, false);
        isFromGtCreatePage = intent.getBooleanExtra(EXTRA_IS_FROM_GT, false);
        int pictureType = intent.getIntExtra(EXTRA_PIC_TYPE, 0);
        List<SingleEvlaBex> list = this.brushList;
        if (list != null && !list.isEmpty()) {
            initMoreButton();
            // Each model gets the picture type passed at launch, 0 when the extra is absent.
            for (SingleEvlaBex model : this.brushList) {
                model.setPic_style(pictureType);
            }
            int index = this.currentIndex;
            // An out-of-range index falls back to 0 here, not to the last item as in
            // launchWithOptions.
            if (index < 0 || index > this.brushList.size() - 1) {
                this.currentIndex = 0;
            }
            currentModel = this.brushList.get(this.currentIndex);
            (gridToggleButton = (AppCompatImageView) findViewById(2131230906)).setOnClickListener(this);
            (brushStyleButton = (AppCompatImageView) findViewById(2131230904)).setOnClickListener(this);
            (lineModeButton = (AppCompatImageView) findViewById(2131230900)).setOnClickListener(this);
            (favoriteButton = (AppCompatImageView) findViewById(2131230907)).setOnClickListener(this);
            findViewById(2131230983).setOnClickListener(view -> onHandWriteClicked(view));
            (newsButton = (AppCompatImageView) findViewById(2131230980)).setOnClickListener(view -> onNewsClicked(view));
            // Buttons are found before init and refreshHeader run, because refreshHeader uses
            // favoriteButton and newsButton.
            init();
            refreshUser();
            refreshHeader();
            // 首次进入时显示操作引导
            if (!PrefsUtils.getBooleanDefaultFalse("FULL_SHOW_WORD_GUIDE")) {
                CustomDialog.build(activity, 2131427501, (dialog, view) -> bindGuide(dialog, view)).setFullScreen(true).show();
                // The flag is written right after showing, so the guide appears only on the first
                // open, however it is dismissed.
                PrefsUtils.putValue("FULL_SHOW_WORD_GUIDE", true);
            }
            // Created before any menu action can reach takePhoto or pickFromAlbum, and before
            // onActivityResult can use it.
            activityResultHelper = new ActivityResultHelper(activity, path -> compareUpDown(path));
            initLockViews();
            return;
        }
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * Keeps the current model, index, thumbnail highlight and header in step with the pager; it
     * does nothing when the list is empty.
     */
    @Override
    public void onPageSelected(int position) {
        List<SingleEvlaBex> list = this.brushList;
        if (list != null && !list.isEmpty()) {
            currentModel = this.brushList.get(position);
            this.currentIndex = position;
            ThumbnailAdapter adapter = thumbnailAdapter;
            if (adapter != null) {
                adapter.setSelectedPosition(position);
            }
            refreshHeader();
        }
    }

    /**
     * Finds the lock panel, lock button and unlock view, and routes their touches and clicks to
     * the handlers below.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initLockViews() {
        (lockPanel = findViewById(2131232127)).setOnTouchListener((view, event) -> onLockPanelTouch(view, event));
        (lockButton = findViewById(2131230805)).setOnClickListener(view -> onLockButtonClicked(view));
        (unlockView = findViewById(2131231052)).setOnClickListener(view -> onUnlockClicked(view));
    }

    @SuppressLint("NonConstantResourceId")
    public final void initMoreButton() {
        findViewById(2131230811).setOnClickListener(view -> onMoreClicked(view));
    }

    /**
     * Handles the signed-request result: an error only dismisses the dialog and shows its message;
     * success updates the star, refreshes the header, toasts and posts the event.
     */
    public final void onCollectJpgResult(boolean collect, String message, int eventCode, Bundle bundle, Exception error, String result) {
        DialogHelper.dismissAll();
        if (error != null) {
            DialogHelper.showErrorToast(error.getMessage());
            return;
        }
        currentModel.setStar(collect);
        refreshHeader();
        ToastUtils.showShortText(message);
        EventBus.getDefault().post(new EventMessage(eventCode, bundle));
    }

    /**
     * On success does the same steps as onCollectJpgResult; on failure only the dialog is
     * dismissed.
     */
    public final void onCollectResult(boolean collect, String message, int eventCode, Bundle bundle, Boolean success) {
        DialogHelper.dismissAll();
        if (success) {
            currentModel.setStar(collect);
            refreshHeader();
            ToastUtils.showShortText(message);
            EventBus.getDefault().post(new EventMessage(eventCode, bundle));
        }
    }

    /**
     * Mirrors the title into the custom titleView, which onCreate finds before refreshHeader first
     * calls this.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    public final void onHandWriteVisibilityChanged(int visibility) {
        // The bottom bar shows only when the hand-write view reports GONE; INVISIBLE or VISIBLE
        // both hide it.
        bottomBar.setVisibility(visibility == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Detects taps on the lock panel: ACTION_DOWN records the start, and ACTION_UP toggles the
     * menu bar if the finger moved less than 20 dp, for example dx 6 px, dy 8 px gives 10 px.
     */
    public final boolean onLockPanelTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                float dx = event.getX() - touchDownX;
                float dy = event.getY() - touchDownY;
                // 移动距离很小时视为点击
                if (Math.sqrt(dx * dx + dy * dy) < ScreenUtils.dp2px(20.0F)) {
                    toggleMenuBar();
                }
            }
        } else {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }
        // Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
        // listener; other actions are consumed as well.
        return true;
    }

    /**
     * The button's selected state, set by lockPage and cleared by unlockPage, decides the
     * direction.
     */
    public final void onLockButtonClicked(View view) {
        if (!view.isSelected()) {
            lockPage();
        } else {
            unlockPage();
        }
    }

    public final void onUnlockClicked(View view) {
        unlockPage();
    }

    public final void onMoreClicked(View view) {
        showMoreMenu();
    }

    /**
     * Continues to toggleStar only when the collect confirmation reports true.
     */
    public final void onCollectConfirmed(Boolean confirmed) {
        if (!confirmed) {
            return;
        }
        toggleStar();
    }

    /**
     * Pages map one-to-one onto brushList. Each fragment is built from the current showGrid,
     * brushStyle and lineMode, and the cycle methods walk this adapter's getFragments().
     */
    public class WordPagerAdapter extends FragmentPagerAdapterBase<FontPreviewFragment> {
        public WordPagerAdapter() {
            super(FullShowWordGalleryActivity.this.activity.getSupportFragmentManager());
        }

        @Override
        public FontPreviewFragment createFragment(int position) {
            return FontPreviewFragment.newInstance(brushList.get(position), showGrid, brushStyle, lineMode);
        }

        @Override
        public int getCount() {
            return brushList.size();
        }
    }

    /**
     * Thumbnail row holding brushList; one image per item, plus a selection marker shown only on
     * selectedPosition.
     */
    public class ThumbnailAdapter extends BaseQuickAdapter<SingleEvlaBex, BaseViewHolder> {
        public int selectedPosition = 0;

        public ThumbnailAdapter(@Nullable List<SingleEvlaBex> data) {
            super(2131427576, data);
            setAnimationEnable(false);
        }

        @Override
        public void convert(BaseViewHolder helper, SingleEvlaBex item) {
            // The marker is bound by layout position, so setSelectedPosition must re-notify both
            // the old and new rows.
            helper.setVisible(2131232137, helper.getLayoutPosition() == selectedPosition);
            Glide.with(getContext()).load(item.getBreviaryUrl()).into((ImageView) helper.getView(2131231353));
        }

        /**
         * Rebinds the previously and newly selected rows so only one marker shows, then scrolls
         * the strip to bring the new one into view.
         */
        public void setSelectedPosition(int position) {
            int previous = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previous);
            notifyItemChanged(position);
            thumbnailList.scrollToPosition(position);
        }
    }
}
