/*
 * Arranges a set of character images into an editable grid and lets the user restyle it with a
 * filter or with foreground and background colors, swap single characters, undo and redo, and then
 * share or upload the result. Startup reads the intent and searches remotely unless a folder was
 * passed in. setupGrid then sizes gridParams from the measured container and may load a saved
 * collection. scheduleBuild starts a background RenderTask that loads every character bitmap into
 * items. On the main thread, refreshPanel hands those items to movePanel and records the resulting
 * BrushConfig in a bounded history list that undo and redo walk.
 */
package com.seldalia.cloudbrush3.dict;

import androidx.annotation.Nullable;

import app.AppContext;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.brush.BoxLayoutUtils;

import evlabex.BrushConfig;

import callback.Callback;

import event.EventMessage;

import app.filter.FilterHelper;
import app.filter.FilterItem;

import app.font.FontEditPanel;
import app.font.FontItem;

import app.category.FrameCategory;

import gesture.TouchEvent;

import com.bumptech.glide.request.RequestOptions;

import imagefilter.ImageFilter;

import app.prefab.model.FgBgConfig;
import app.prefab.model.FilterConfig;
import app.prefab.model.TemplateItem;

import app.brush.presets.BrushPresets;

import app.dict.remote.DictRemoteApi;

import task.CancelFlag;
import task.RenderTask;
import task.TaskExecutor;

import transform.BgTransformFactory;

import transform2.ChangeBackgroundTransformation;
import transform2.TintTransformation;

import app.util.ActionLimiter;
import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.ImageLoader;
import app.util.PermissionHelper;
import app.util.ResourceUtils;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalvevel.cloudbrushcore.components.move_panel.AbstractMovePanel;
import com.dalvevel.cloudbrushcore.components.move_panel.WAMConfig;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRectF;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.PicSaveAndShareActivity;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.view.BgColorConfigView.BgColorConfigView;
import com.seldalia.cloudbrush3.camera.view.VipMaskView;
import com.seldalia.cloudbrush3.camera.view.common.FF_FirstTabIndicator;
import com.seldalia.cloudbrush3.camera.view.filterConfigView.FilterConfigView;
import com.seldalia.cloudbrush3.camera.view.filterView.FilterView;
import com.seldalia.cloudbrush3.dict.bean.FontCnLayout;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontColLayoutModel;
import com.seldalia.cloudbrush3.dict.bean.FontColUploadData;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryControlView;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryController;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategorySearchOption;
import com.seldalia.cloudbrush3.dict.view.FontLayoutTypeView;
import com.seldalia.cloudbrush3.gtie.GoodTieCreateTieActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Almost all state lives in public fields touched on the main thread. The exception is
 * buildFontCollection and renderItemBitmap, which run on executor threads: they read the style
 * fields and folder and write items or a bitmap.
 */
public class FontCollectionActivity extends BaseActivity {

    /**
     * TAG is also the debounce tag in scheduleBuild, so bursts of build requests from this screen
     * collapse into one startLoadTask call.
     */
    public static final String TAG = FontCollectionActivity.class.getSimpleName();
    public static final String PARAM_QUERY = "PARAM_QUERY";
    /**
     * When a folder is passed, onCreate replaces the query with the folder's character string and
     * loadIfNeeded skips the remote search.
     */
    public static final String PARAM_FONT_FOLDER = "PARAM_FONT_FOLDER";
    public static final String PARAM_CN_LAYOUT = "PARAM_CN_LAYOUT";
    public static final String PARAM_OPTIONS = "PARAM_OPTIONS";
    /**
     * Columns per row is 5 by default and 7 when rows average more than 5 characters. In both
     * cases it is capped by the number of items, so 3 items give 3 columns.
     */
    public static final int DEFAULT_MAIN_AXIS_NUM = 5;
    public static final int MAX_MAIN_AXIS_NUM = 7;
    /**
     * Every Glide request in loadItemBitmap is overridden to this square size before any
     * transformation runs.
     */
    public static final int IMAGE_SIZE = 400;
    /**
     * While false, shareImage calls shareResult directly without a storage permission request, and
     * shareResult writes into the cache directory instead of the album.
     */
    public static final Boolean SAVE_TO_ALBUM = false;
    /**
     * Upper bound on history entries. pushHistory drops the oldest entries beyond it.
     */
    public final int maxHistory;
    /**
     * Cleared by the first refreshPanel that has boxes, so only the first build selects the first
     * box automatically.
     */
    public boolean autoSelectFirst;
    /**
     * Filter strength chosen on the slider. getThresholdValue uses it as the base of the threshold
     * while a filter is set.
     */
    public int filterStrength;
    /**
     * Set by initViews once the grid data is ready. Before that, tab clicks, character picks,
     * builds and buildCurrentConfig all return early.
     */
    public boolean initialized;
    public String query;
    /**
     * -1 means no bottom tab is open. 0 opens the layout-type panel and 1 opens the filter and
     * background panel, following the order of tabViews and tabButtons.
     */
    public int selectedIndex;
    /**
     * Becomes true for good once the user picks a column count by hand. After that, arrangement
     * changes in onMainAxisNumSelected no longer recompute columnsPerRow.
     */
    public boolean mainAxisFixed;
    /**
     * The raw user choice. Drawing uses getBgColorModel, which substitutes the filter's colors
     * whenever a filter is set.
     */
    public CameraItem bgColorModel;
    public CameraItem fgColorModel;
    public FontColLayoutModel layout;
    public FilterItem filterItem;
    /**
     * Non-null while a background transformation is chosen. setFilterItem and setBgTransformation
     * each clear the other side when given a non-null value.
     */
    public ChangeBackgroundTransformation bgTransformation;
    /**
     * Edge width copied from the chosen background transformation. It feeds getThresholdValue and
     * is stored in the fgBgConfig of built configs.
     */
    public int thresholdFix;
    public ViewGroup container;
    public LoadingLayout loadingLayout;
    public VipMaskView vipMask;

    public FontEditPanel movePanel;
    public FilterConfigView filterConfigView;
    public FilterView filterView;
    public BgColorConfigView bgColorConfigView;
    /**
     * Created in initViews and applied as the Glide bitmap transformation for characters whose
     * type is 1.
     */
    public TintTransformation gridLayout;
    /**
     * Written by the background build, and only when it finishes uncancelled. refreshPanel reads
     * it on the main thread afterwards.
     */
    public List<FontItem> items;

    /**
     * Shared layout state: container size, box count, columns per row, spacing, padding,
     * arrangement and the computed box rectangles. Item building, config building and uploads all
     * read it.
     */
    public final BoxLayoutUtils.BoxLayoutConfig gridParams;

    /**
     * historyIndex points at the current entry and entries after it are redo steps. With an empty
     * list, index 0 counts as no current entry.
     */
    public final LinkedList<BrushConfig> history;
    public int historyIndex;

    public ImageLoader imageCache;

    /**
     * Rows of the input text. Each row's length drives the row averages in setupGrid and the row
     * splitting in buildColumnLayout.
     */
    public FontCnLayout cnLayout;
    /**
     * The saved state this screen started from, or the state adopted after event 350. uploadConfig
     * and buildUploadData do nothing while the current entry equals it.
     */
    public BrushConfig originalConfig;

    /**
     * Its keyword is the query. It is passed to the single-character picker and to the category
     * presenter.
     */
    public DictCategorySearchOption searchOption;
    /**
     * Category option forwarded to the single-character picker. It is replaced by a copy when the
     * picker returns an option or when the category panel closes with a change.
     */
    public DictCategoryOption intentOption;

    public DictCategoryController categoryView;
    /**
     * Snapshot taken when the category panel opens, so that onClosed can tell whether anything
     * changed.
     */
    public DictCategoryOption currentOption;
    /**
     * The build task currently running, if any. startLoadTask cancels it before starting another,
     * so at most one build writes items at a time.
     */
    public RenderTask loadTask;

    public FontFolderBean folder;

    public WTabBarItem undoTab;
    public WTabBarItem redoTab;
    public WTabBarItem charPickTab;

    /**
     * The box whose character is being replaced while the picker is open. onActivityResult clears
     * it once a word comes back.
     */
    public FontItem editingItem;

    /**
     * Parallel to tabViews: tapping tabButtons[i] toggles the visibility of tabViews[i].
     */
    public AppCompatButton[] tabButtons;
    public AppCompatButton firstTabButton;
    public View[] tabViews;

    public FontLayoutTypeView layoutTypeView;

    /**
     * 点击取消，取消编辑状态
     */
    private void onPanelCloseClick(View view) {
        // Clearing both the box selection and the open tab returns the screen to its idle editing
        // state.
        movePanel.deselect();
        clearTabSelection();
    }

    private void refreshLayoutType() {
        // Seeded lazily from a freshly built config. The first call comes from initFilterAndBg,
        // after initViews has set initialized, so buildCurrentConfig returns a config there.
        if (this.layout == null) {
            this.layout = buildCurrentConfig().layout;
        }
        if (this.layoutTypeView != null) {
            this.layoutTypeView.setValueWithConfig(this.layout);
        }
    }


    /**
     * 点击重试
     */
    private void onRetryClick(View view) {
        // Retry reruns the whole load path, including the remote search when no folder exists yet.
        loadFonts();
    }

    /**
     * 设置撤销重做可用性
     */
    private void updateTabButtons() {
        undoTab.setMDisabled(!canUndo());
        redoTab.setMDisabled(!canRedo());
        // Besides enabling and disabling the buttons, this re-applies the current history entry's
        // boxes to gridParams and its fonts to folder. Those two therefore follow every push, undo
        // and redo.
        applyItemsFromConfig(getCurrentConfig());
    }

    /**
     * 点击撤销
     */
    private void onUndoClick(View view) {
        undo();
    }

    /**
     * 点击重做
     */
    public final void onRedoClick(View view) {
        redo();
    }

    public FontCollectionActivity() {
        // The history starts empty with index 0, which getCurrentConfig treats as having no
        // current entry.
        this.selectedIndex = -1;
        this.initialized = false;
        this.gridParams = new BoxLayoutUtils.BoxLayoutConfig();
        this.history = new LinkedList<>();
        this.historyIndex = 0;
        this.maxHistory = 50;
        this.editingItem = null;
        this.tabButtons = new AppCompatButton[0];
        this.tabViews = new View[0];
        this.autoSelectFirst = true;
        this.filterStrength = 0;
    }

    /**
     * 如果可改变，才进行历史记录
     */
    private void pushHistory(BrushConfig config) {
        // Null configs, such as those built before initialization, and invalid ones never become
        // history steps.
        if (config == null || !config.isValid()) {
            return;
        }
        // A config equal to the current entry adds no step, so refreshes that change nothing
        // create no undo points.
        if (isSameConfig(getCurrentConfig(), config)) {
            return;
        }
        // Drops the redo tail. With 5 entries and index 2, s runs 4 then 3, leaving 3 entries. The
        // new config then lands at index 3.
        for (int s = this.history.size() - 1; s > this.historyIndex; s--) {
            this.history.removeLast();
        }
        this.history.add(config);
        // Trims the oldest entries. With 51 entries and a maximum of 50, one removeFirst runs,
        // leaving 50.
        for (int i = this.history.size(); i > this.maxHistory; i--) {
            this.history.removeFirst();
        }
        // After a push the newest entry is always current, so redo is disabled until the next
        // undo.
        this.historyIndex = this.history.size() - 1;
        updateTabButtons();
    }

    /**
     * 只要用户触控操作移动面板，就取消底部tab选中状态
     */
    private void onMoveStageChange(TouchEvent touch, WMoveStage stage) {
        // Any tap on the stage closes the open bottom tab, so the tab panels do not cover the
        // boxes being edited.
        clearTabSelection();
    }

    private boolean isSameConfig(BrushConfig first, BrushConfig second) {
        return Objects.equals(first, second);
    }

    private boolean isSameColorModel(CameraItem first, CameraItem second) {
        // Color models are compared through BrushConfig's own rule, which lets the setters below
        // skip rebuilding when the user picks an equal color.
        return BrushConfig.colorModelIsEqual(first, second);
    }

    private boolean isSameFilter(FilterItem first, FilterItem second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        // Filters with id 0 only match when they are the same object, so two distinct unnamed
        // filters always count as a change.
        return first.id != 0 && first.id == second.id;
    }

    private boolean hasVipResource() {
        // VIP users never see the VIP mask or prompt. For others, only the filter and fg/bg parts
        // of the current state decide whether VIP resources are in use.
        if (UserHelper.isVipActive()) {
            return false;
        }
        TemplateItem item = new TemplateItem();
        BrushConfig config = buildCurrentConfig();
        item.filterConfig = config.filterConfig;
        item.fgBgConfig = config.fgBgConfig;
        return TemplateItem.hasVipResourceForConfig(item);
    }

    private void cancelLoadTask() {
        // Cancelling and dropping the reference keeps a later postLoadDone from a stale task from
        // doing anything but report cancellation.
        if (this.loadTask != null) {
            this.loadTask.cancel();
            this.loadTask = null;
        }
    }

    private void postLoadDone(boolean cancelled) {
        // The task's completion may arrive on a worker thread, so handling is moved onto the main
        // handler before touching views.
        TaskExecutor.getMainHandler().post(() -> onLoadDone(cancelled));
    }

    private void onLoadDone(boolean cancelled) {
        // Posted to the main thread, so it may run after destroy. refreshPanel runs only when the
        // task was not cancelled.
        if (this.activity.isDestroyed()) {
            return;
        }
        if (cancelled) {
            return;
        }
        refreshPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base setup and layout inflation must come before any findViewById below.
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.activity_font_collection);
        initTitleBar();

        Intent intent = getIntent();
        // Without an intent, onCreate returns before binding any view, leaving movePanel, the tabs
        // and the category view unset.
        if (intent == null) {
            return;
        }
        this.query = intent.getStringExtra(PARAM_QUERY);
        this.cnLayout = intent.getParcelableExtra(PARAM_CN_LAYOUT);
        this.folder = intent.getParcelableExtra(PARAM_FONT_FOLDER);
        // A passed folder wins over the query string: its character string becomes the query and
        // the search keyword.
        if (this.folder != null) {
            this.query = this.folder.getCn_char();
        }
        this.searchOption = new DictCategorySearchOption();
        this.searchOption.keyword = this.query;

        findViewById(R.id.ibClose).setOnClickListener(this::onPanelCloseClick);
        this.loadingLayout = findViewById(R.id.loadingLayout);
        this.loadingLayout.setOnRetryListener(this::onRetryClick);
        this.vipMask = findViewById(R.id.vipMaskView);
        this.vipMask.setTitlePos(1);
        this.container = findViewById(R.id.fl_panel);

        // 创建移动面板
        WMoveStage stage = findViewById(R.id.moveStage);
        this.movePanel = new FontEditPanel(this, stage);
        // Taps on the stage are routed to onMoveStageChange, which closes any open bottom tab.
        this.movePanel.getGestures().getTapEvent().addListener(this::onMoveStageChange);
        // Gives the panel a supplier for per-region filter effects, so exported and drawn images
        // follow the active filter.
        bindMovePanel(this.movePanel);

        // 绘制底部tab项
        this.tabViews = new View[]{
                this.layoutTypeView = findViewById(R.id.layoutTypePanel),
                findViewById(R.id.filterAndBgPanel)
        };
        this.tabButtons = new AppCompatButton[]{
                findViewById(R.id.btnTabLayoutType),
                findViewById(R.id.btnTabFilterAndBg)
        };
        this.firstTabButton = this.tabButtons[0];
        // forAllDo passes each index with its button, so each click listener captures its own tab
        // index.
        ArrayUtils.forAllDo(this.tabButtons, this::bindTabButton);

        // Posted rather than called so that it runs after onCreate finishes. By then categoryView,
        // created below, exists for the getCategory* calls, and the container has been measured
        // for setupGrid.
        this.container.post(this::loadFonts);
        initCategoryView();
        // Pushes the keyword option into the category presenter now that categoryView exists.
        updateSearchOption();
        initTabBar();
        initTabBarItems();
        findViewById(R.id.tv_create_tie).setOnClickListener(this::onCreateTieClick);
    }

    public final void updateSearchOption() {
        // Guarded because onCreate may have returned before creating the category view.
        if (this.categoryView == null) {
            return;
        }
        this.categoryView.presenter.setSearchOption(getSearchOption());
    }


    /**
     * 点击创作字帖
     */
    private void onCreateTieClick(View view) {
        startGoodTie();
    }

    /**
     * 显示加载中，确保字体数据已加载后建立网格
     */
    private void loadFonts() {
        // The loading view stays up until hideLoading in onFontsLoaded or initViews.
        showLoading();
        // Either calls back at once with true when a folder was passed, or after the remote
        // search.
        loadIfNeeded(this::onLoadResult);
    }

    /**
     * 接收任务，建立网格
     */
    public final void onLoadResult(Boolean isSuccess) {
        // The result arrives asynchronously, so a destroyed screen is left untouched.
        if (this.activity.isDestroyed()) {
            return;
        }
        if (!isSuccess) {
            this.loadingLayout.showError();
            return;
        }

        // On success the folder holds its items, which setupGrid needs for counts and row
        // averages.
        setupGrid();
    }

    /**
     * 点击Tab，切换选中状态
     */
    public final void onTabClick(int index, View view) {
        // Tabs do nothing until the grid has been built once.
        if (!this.initialized) {
            return;
        }

        // Deselecting the box first keeps box editing controls and tab panels from showing
        // together.
        this.movePanel.deselect();

        // Tapping the already open tab closes it. For example, with tab 1 open, tapping 1 sets -1.
        setSelectedIndex(this.selectedIndex == index ? -1 : index);
    }

    /**
     * 取消底部tab选中状态
     */
    public final void clearTabSelection() {
        setSelectedIndex(-1);
    }

    public final void setSelectedIndex(int selection) {
        this.selectedIndex = selection;
        updateTabState();
    }

    /**
     * 更新Tab选中状态
     */
    public final void updateTabState() {
        ArrayUtils.forAllDo(this.tabButtons, this::updateTabSelected);

        ArrayUtils.forAllDo(this.tabViews, this::updateTabVisibility);

        // The filter config view is hidden on every change and shown again only for tab 1.
        // hideFilterConfig never creates the view, while showFilterConfig creates it on first use.
        hideFilterConfig();

        if (this.selectedIndex == 1) {
            showFilterConfig();
        }
    }

    public final void updateTabSelected(int index, AppCompatButton view) {
        view.setSelected(index == this.selectedIndex);
    }

    public final void bindTabButton(int i, AppCompatButton button) {
        button.setOnClickListener(e -> onTabClick(i, e));
    }

    public final void updateTabVisibility(int i, View view) {
        view.setVisibility(i == this.selectedIndex ? View.VISIBLE : View.GONE);
    }

    private void initTabBar() {
        this.charPickTab = findViewById(R.id.tvSelectedWordItem);
        // Selection callbacks from the panel take the same path as the character-pick tab, so both
        // lead to the picker.
        this.movePanel.setSelectCallback(this::onItemSelected);
        // The tab edits whichever box is selected at the moment it is tapped.
        this.charPickTab.setOnClickListener(this::onCharPickClick);
        this.charPickTab.setVisibility(View.VISIBLE);
    }

    public final void onCharPickClick(View view) {
        onItemSelected(this.movePanel.getSelectedBox());
    }

    private void onItemSelected(FontItem model) {
        if (!this.initialized) {
            return;
        }
        if (model == null) {
            // With no box selected, the user gets a hint and the first box is selected, but the
            // picker does not open. A second tap then edits that box.
            DialogHelper.showAlert("请先点击下图中的单字，或直接双击单字进行换字", null);
            model = this.movePanel.getBoxes().get(0);
            this.movePanel.setSelectedBox(model);
            return;
        }
        this.editingItem = model;
        SingleEvlaBex evlaBex = model.fontCol.getEvlaBex();
        // A font type is passed only when the character has no local path; otherwise -1 is passed.
        // The current search and category options go along so the picker starts from the same
        // filters.
        SingleFontSelectActivity.start(this.activity, evlaBex.getCnChar(), model.fontCol.getLocalPath() == null ? evlaBex.getFontType() : -1, this.searchOption, intentOption);
    }

    private void initTabBarItems() {
        this.undoTab = findViewById(R.id.tvUndo);
        this.redoTab = findViewById(R.id.tvRedo);
        this.undoTab.setOnClickListener(this::onUndoClick);
        this.redoTab.setOnClickListener(this::onRedoClick);
        // Dismissing the panel's edit state records the current arrangement as a history step.
        this.movePanel.setDismissCallback(this::saveCurrentConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results that carry a word while a box is being edited are handled here. Everything
        // else goes to the base class.
        if (this.editingItem != null) {
            SingleEvlaBex selectedWord = SingleFontSelectActivity.getResultWord(requestCode, resultCode, data);
            if (selectedWord != null) {
                // A progress dialog is scheduled with a 100 delay while the new bitmap loads.
                // onBitmapReady dismisses it.
                DialogHelper.scheduleShowDialog(this.activity, 100L);
                this.editingItem.fontCol = new FontColBean(selectedWord);
                // Copied into a local variable because the background lambda needs the box after
                // editingItem is cleared below.
                FontItem model = this.editingItem;
                TaskExecutor.getExecutor().execute(() -> {
                    // loadItemBitmap blocks on Glide, so it runs on the executor and not on the
                    // main thread.
                    renderItemBitmap(model);
                });
                this.editingItem = null;

                // The picker's category choice becomes the starting option for the next pick.
                DictCategoryOption resultOption = SingleFontSelectActivity.getResultOption(requestCode, resultCode, data);
                if (resultOption != null) {
                    this.intentOption = new DictCategoryOption(resultOption);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void renderItemBitmap(FontItem model) {
        // Runs on a worker thread. The panel is refreshed through the main handler once the bitmap
        // is set.
        model.bitmap = loadItemBitmap(model.fontCol);
        TaskExecutor.getMainHandler().post(this::onBitmapReady);
    }


    /**
     * 单字图片加载完成后刷新
     */
    public final void onBitmapReady() {
        if (this.activity.isDestroyed()) {
            return;
        }

        DialogHelper.dismissAll();
        // Releasing the panel makes it redraw with the new bitmap. The swap is then saved as an
        // undoable step.
        this.movePanel.release();

        saveCurrentConfig();
    }

    @Override
    public boolean handleBackPressed() {
        // Back first drops the box selection, then closes an open tab, and only then leaves the
        // screen.
        if (this.movePanel.getActiveBox() != null) {
            this.movePanel.deselect();
            return true;
        }

        if (this.selectedIndex != -1) {
            setSelectedIndex(-1);
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the build stops further bitmap work. Callbacks that are already posted check
        // isDestroyed before doing anything.
        this.cancelLoadTask();
        AbstractMovePanel panel = this.movePanel;
        if (panel != null) {
            panel.resetGestures();
            // movePanel is nulled after its gestures are reset, so later code paths that run after
            // destroy must not reach it.
            this.movePanel = null;
        }

        // Only the memory part of the image cache is cleared; the disk directory is left alone.
        getImageCache().clearMemory();
    }


    private void refreshPanel() {
        CameraItem fgColorModel = getFgColorModel();
        CameraItem bgColorModel = getBgColorModel();
        // The default item is the backdrop box. It takes the effective background, which may come
        // from a filter.
        this.movePanel.getDefaultItem().cameraBean = bgColorModel;
        // With no effective background it is painted in the no-paint color; otherwise it is
        // transparent so the camera bean shows through.
        this.movePanel.getDefaultItem().backgroundColor = bgColorModel == null ? ResourceUtils.getColor2(R.color.bgColorNoPaint) : Color.TRANSPARENT;
        // The backdrop covers the grid's content rectangle, which is the container minus padding.
        this.movePanel.getDefaultItem().bounds = new WMRect(this.gridParams.getContentRect());
        // The panel's own background takes the effective foreground color, or stays transparent
        // when there is none.
        this.movePanel.backgroundColor = fgColorModel == null ? Color.TRANSPARENT : fgColorModel.color;
        this.movePanel.setBoxes(this.items);
        // Boxes were just replaced, so any old selection is dropped before the optional
        // auto-selection.
        this.movePanel.deselect();
        if (this.autoSelectFirst && !this.movePanel.getBoxes().isEmpty()) {
            this.autoSelectFirst = false; // 自动选中第一个，但只执行一次
            this.movePanel.setSelectedBox(this.movePanel.getBoxes().get(0));
        }
        this.movePanel.release();
        // Dismisses the progress dialog, records the new state in history and updates the VIP
        // mask.
        onConfigUpdated();
    }

    /**
     * 生成画框配置
     */
    @Nullable
    private BrushConfig buildCurrentConfig() {
        // Returns null before initViews, which pushHistory and applyConfig both tolerate.
        if (!this.initialized) {
            return null;
        }
        BrushConfig config = new BrushConfig();
        config.layout = new FontColLayoutModel(this.gridParams);
        // Box configs come from the panel, so the user's moves and scaling are included, not just
        // the computed grid.
        config.boxConfigs = this.movePanel.getConfigs();
        config.bgBoxArea = new WMRect(this.movePanel.getDefaultItem().bounds);

        // 保存过滤器配置
        if (this.filterItem != null) {
            config.filterConfig = new FilterConfig();
            config.filterConfig.config = this.filterItem;
            config.filterConfig.strength = this.filterStrength;
        }

        // 保存背景色和前景色配置
        if (this.bgTransformation != null) {
            config.fgBgConfig = new FgBgConfig();
            config.fgBgConfig.fgColorModel = this.fgColorModel;
            config.fgBgConfig.bgColor = this.bgColorModel;
            config.fgBgConfig.thresholdFix = this.thresholdFix;
        }
        return config;
    }

    private void onConfigUpdated() {
        DialogHelper.dismissAll();
        saveCurrentConfig();
        // The VIP mask follows the current style after every rebuild. handleBaseEventInMainThread
        // hides it again once VIP becomes active.
        this.vipMask.setVisibility(hasVipResource() ? View.VISIBLE : View.GONE);
    }

    /**
     * 撤销重做，获取当前历史记录
     */
    @Nullable
    private BrushConfig getCurrentConfig() {
        // The size check covers the empty history, where index 0 has no entry.
        if (this.history.size() <= this.historyIndex) {
            return null;
        }
        return this.history.get(this.historyIndex);
    }

    /**
     * 撤销能否
     */
    private boolean canUndo() {
        // Undo needs an entry before the current one. Index 0 can never undo.
        return this.historyIndex > 0 && !this.history.isEmpty();
    }

    /**
     * 重做能否
     */
    private boolean canRedo() {
        // Redo is possible only while the current entry is not the newest. For example, with 4
        // entries and index 2, it is possible.
        return this.historyIndex < this.history.size() - 1;
    }

    /**
     * 撤销操作
     */
    private void undo() {
        // The tab closes even when there is nothing to undo.
        setSelectedIndex(-1);
        if (!canUndo()) {
            return;
        }
        this.historyIndex--;
        // Restoring the previous entry schedules a rebuild. That rebuild's refreshPanel pushes a
        // config equal to the entry, which pushHistory ignores.
        applyConfig(getCurrentConfig());
        updateTabButtons();
    }

    /**
     * 重做操作
     */
    private void redo() {
        setSelectedIndex(-1);

        if (!canRedo()) {
            return;
        }
        this.historyIndex++;
        applyConfig(getCurrentConfig());
        updateTabButtons();
    }

    /**
     * 保存当前配置到历史记录
     */
    private void saveCurrentConfig() {
        pushHistory(buildCurrentConfig());
    }

    /**
     * 把历史配置恢复到布局、滤镜和前景背景色
     */
    private void applyConfig(BrushConfig config) {
        // Restoring a state equal to the one already on screen skips the rebuild entirely.
        if (isSameConfig(config, buildCurrentConfig())) {
            return;
        }
        this.layout = config.layout;
        refreshLayoutType();
        FilterConfig filterConfig = config.filterConfig;
        // A missing filter part means no filter with strength 0.
        if (filterConfig == null) {
            this.filterItem = null;
            this.filterStrength = 0;
        } else {
            this.filterItem = filterConfig.config;
            this.filterStrength = filterConfig.strength;
        }
        // The filter view is synced only if it has already been created.
        updateFilterView();
        FgBgConfig fgBgConfig = config.fgBgConfig;
        if (fgBgConfig == null) {
            this.fgColorModel = null;
            this.bgColorModel = null;
            this.thresholdFix = 0;
            this.bgTransformation = null;
        } else {
            this.fgColorModel = fgBgConfig.fgColorModel;
            // Older configs store the foreground as a plain color. It is wrapped into a CameraItem
            // marked type 2 when no model is stored.
            if (this.fgColorModel == null && fgBgConfig.fgColor != 0) {
                this.fgColorModel = new CameraItem(fgBgConfig.fgColor);
                this.fgColorModel.type = 2;
            }
            this.bgColorModel = fgBgConfig.bgColor;
            this.thresholdFix = fgBgConfig.thresholdFix;
            // The transformation itself is not stored in configs; it is rebuilt from the two color
            // models and the edge width.
            this.bgTransformation = BgTransformFactory.create(this.bgColorModel, this.fgColorModel, this.thresholdFix);
        }
        updateBgColorConfig();
        // Puts the config's boxes into gridParams and its fonts into folder, so the rebuild draws
        // that entry's characters.
        applyItemsFromConfig(config);
        scheduleBuild();
    }

    private void applyItemsFromConfig(BrushConfig config) {
        this.gridParams.applyBoxData(config);
        // Replaces the folder's item list, so startGoodTie and later searches see the restored
        // characters.
        this.folder.setItems(config.getFonts());
    }

    public final void onUploadClick(View view) {
        uploadConfig();
    }

    public final void onShareClick(View view) {
        shareImage();
    }

    private void hideFilterConfig() {
        FilterConfigView filterConfigView = this.filterConfigView;
        if (filterConfigView == null) {
            return;
        }
        filterConfigView.setVisibility(View.GONE);
    }

    private void showFilterConfig() {
        getFilterConfigView().setVisibility(View.VISIBLE);
    }

    private FilterConfigView getFilterConfigView() {
        if (this.filterConfigView == null) {
            initFilterConfigView();
        }
        // The activity is attached on every access, not only when the view is first created.
        this.filterConfigView.attachActivity(this.activity);
        return this.filterConfigView;
    }

    /**
     * 初始化滤镜配置面板
     */
    private void initFilterConfigView() {
        this.filterConfigView = findViewById(R.id.filterConfigView);
        FF_FirstTabIndicator indicator = findViewById(R.id.tabIndicatorView);
        List<FrameCategory> categories = new ArrayList<>();
        // The indicator gets two categories, ids 1 and 2. The names are passed as the strings
        // shown.
        categories.add(new FrameCategory("滤镜", 1));
        categories.add(new FrameCategory("自定义", 2));
        indicator.setData(categories);
        this.filterConfigView.setIndicator(indicator);
        Bitmap bitmap = BitmapUtils.decodeResource(this.context, R.drawable.img_filter_preview);
        // The preview bitmap feeds the filter thumbnails. The four callbacks report load
        // completion, filter choice, foreground change and background change.
        this.filterConfigView.prepare(this.activity, bitmap, getImageCache(),
                this::refreshFilterAndBg,
                this::onFilterItemChanged,
                this::onFgColorChanged,
                this::onBgColorChanged);
        this.filterView = this.filterConfigView.getFilterView();
        // Threshold changes are reported only when the slider is released, which avoids a rebuild
        // for every step of a drag.
        this.filterView.setThresholdFixChangeOnEnd(true); // 结束滑动才刷新图片
        this.filterView.setAlwaysShowStrengthSeekbar(true);
        this.filterConfigView.getFilterView().setOnStrengthChangeListener(this::onStrengthChanged);
        this.bgColorConfigView = this.filterConfigView.getBgColorConfigView();
        this.bgColorConfigView.setThresholdFixChangeOnEnd(true); // 结束滑动才刷新
        // Every background change, including threshold and color edits, reaches onBgChanged
        // through this one listener.
        this.bgColorConfigView.setOnChangeListener(this::onBgChanged); // 变更背景色统一用监听
    }

    private void initViews() {
        // Set first so that the scheduleBuild reached from updateGridAndItems or applyConfig is
        // not skipped.
        this.initialized = true;
        hideLoading();
        // Created with no argument. loadItemBitmap uses it as the transformation for type-1
        // characters.
        this.gridLayout = BoxLayoutUtils.createLayout(null);
        initFilterAndBg();
        findViewById(R.id.btnUpload).setOnClickListener(this::onUploadClick);
        findViewById(R.id.btnShare).setOnClickListener(this::onShareClick);
    }

    private ImageLoader getImageCache() {
        if (this.imageCache == null) {
            // Created on first use in a named cache subdirectory. onDestroy and onHandleEvent
            // clear only its memory part.
            String dirPath = FileHelper.getCacheSubdirectory(this.context, "FilterAndFrameActivity");
            this.imageCache = new ImageLoader(this.context, 0, dirPath);
        }
        return this.imageCache;
    }

    public final void initFilterAndBg() {
        refreshLayoutType();
        this.layoutTypeView.setTypeSelectListener(this::onMainAxisNumSelected);
        // The layout-type view is told the item count so that it can offer column choices. Its
        // initial column count is capped at 5.
        this.layoutTypeView.setup(this.folder.getItems().size(), this::onCategoryTypeSelected);
        this.layoutTypeView.setMainAxisNum(Math.min(this.folder.getItems().size(), DEFAULT_MAIN_AXIS_NUM));
    }

    public final void refreshFilterAndBg(Boolean isSuccess) {
        // Called by the filter config view once it has prepared. Only on success are both views
        // synced with the current state.
        if (!isSuccess) {
            return;
        }
        updateFilterView();
        updateBgColorConfig();
    }

    /**
     * 同步前景背景色配置到面板
     */
    private void updateBgColorConfig() {
        if (this.bgColorConfigView == null) {
            return;
        }
        // A fresh FgBgConfig carries the current raw fields, so the panel shows what applyConfig
        // or the setters last stored.
        FgBgConfig config = new FgBgConfig();
        config.bgColor = this.bgColorModel;
        config.fgColorModel = this.fgColorModel;
        config.thresholdFix = this.thresholdFix;
        this.bgColorConfigView.setValueWithConfig(config);
    }

    /**
     * 滤镜变更
     */
    public final void onFilterItemChanged(FilterItem item, int type, boolean complete) {
        // The type and complete flags are ignored; every filter change goes straight to the
        // setter.
        setFilterItem(item);
    }

    public final void onFgColorChanged(CameraItem item, int type, boolean complete) {
        setFgColorModel(item);
    }

    public final void onBgColorChanged(CameraItem item, int type, boolean complete) {
        setBgColorModel(item);
    }

    /**
     * 滤镜强度变更
     */
    public final void onStrengthChanged(int strength, boolean complete) {
        setFilterStrength(strength);
    }

    public final void onBgChanged() {
        // The view builds the transformation from its own controls, and the setter compares it
        // with the current one.
        setBgTransformation(this.bgColorConfigView.getCurrentChangeBgTransformation());
    }

    private void updateFilterView() {
        if (this.filterView == null) {
            return;
        }
        FilterConfig config = new FilterConfig();
        config.config = this.filterItem;
        config.strength = this.filterStrength;
        this.filterView.setValueWithConfig(config);
    }


    /**
     * With a filter set, the threshold is strength + 8, so strength 4 gives 12. With only a
     * background transformation, it is thresholdFix + 8. With neither, it is 8.
     */
    public final int getThresholdValue() {
        final int value;
        if (this.filterItem != null) {
            value = this.filterStrength;
        } else if (this.bgTransformation != null) {
            value = this.thresholdFix;
        } else {
            return 8;
        }
        return value + 8;
    }

    @Nullable
    private ChangeBackgroundTransformation buildFgBgTransform() {
        CameraItem fg = getFgColorModel();
        // hasFg reads the effective model from getFgColorModel, while hasBg reads the bgColorModel
        // field directly. With neither set, no transformation is applied.
        boolean hasFg = fg != null && fg.type == 0;
        CameraItem bg = this.bgColorModel;
        boolean hasBg = bg != null && !bg.isUseOwnColor();
        if (!hasFg && !hasBg) {
            return null;
        }
        ChangeBackgroundTransformation tf = new ChangeBackgroundTransformation(-1, 0, 1, 1, getThresholdValue(), -1);
        // The result feeds both Glide requests and the hollow cache key in loadItemBitmap.
        tf.referenceSize = 300;
        return tf;
    }

    /**
     * 滤镜是否带有图片变换
     */
    public final boolean isFilterActive() {
        // A filter of type 3, or one without an image filter, only supplies colors. Only the
        // others count as active and produce region effects.
        return this.filterItem != null && this.filterItem.type != 3 && this.filterItem.getTf() != null;
    }

    private void setFgColorModel(CameraItem item) {
        // Equal colors cause no rebuild. Otherwise the transformation is taken from the background
        // view, which is expected to have been created by then.
        if (isSameColorModel(item, this.fgColorModel)) {
            return;
        }
        this.fgColorModel = item;
        setBgTransformation(this.bgColorConfigView.getCurrentChangeBgTransformation());
    }

    private void setBgColorModel(CameraItem item) {
        if (isSameColorModel(item, this.bgColorModel)) {
            return;
        }
        this.bgColorModel = item;
        setBgTransformation(this.bgColorConfigView.getCurrentChangeBgTransformation());
    }

    /**
     * 过滤配置变更后，
     * - 执行过滤器调整
     * - 取消背景色变换
     */
    private void setFilterItem(FilterItem item) {
        // Choosing a non-null filter turns the background transformation off. Choosing null leaves
        // that transformation as it is.
        if (isSameFilter(item, this.filterItem)) {
            return;
        }
        this.filterItem = item;
        if (item != null) {
            this.bgTransformation = null;
        }
        scheduleBuild();
    }

    /**
     * 设置背景配置变更后，
     * - 取消滤镜配置
     */
    private void setBgTransformation(ChangeBackgroundTransformation item) {
        // Equal transformations cause no rebuild. A non-null one turns off the filter and takes
        // its edge width as thresholdFix.
        if (Objects.equals(item, this.bgTransformation)) {
            return;
        }
        this.bgTransformation = item;
        if (item != null) {
            this.filterItem = null;
            this.thresholdFix = item.edgeWidth;
        }
        scheduleBuild();
    }

    private void setFilterStrength(int strength) {
        // Unchanged strength skips the rebuild, since slider callbacks can repeat the same value.
        if (strength == this.filterStrength) {
            return;
        }
        this.filterStrength = strength;
        scheduleBuild();
    }

    /**
     * 获取当前有效背景
     */
    public final CameraItem getBgColorModel() {
        // While a filter is set, the background comes from the filter: null for an active filter,
        // otherwise a new item with the filter's background color.
        if (this.filterItem != null) {
            return isFilterActive() ? null : new CameraItem(this.filterItem.bgColor);
        }
        return this.bgColorModel;
    }

    /**
     * 滤镜带图片变换时前景色为白色，否则为滤镜的前景色；背景变换时为对应的前景色
     */
    public final CameraItem getFgColorModel() {
        CameraItem itemInFilter = null;
        if (this.filterItem != null) {
            itemInFilter = new CameraItem(isFilterActive() ? Color.WHITE : this.filterItem.fgColor);
        } else if (this.bgTransformation != null) {
            itemInFilter = this.fgColorModel;
        }
        // Items that use their own color count as no foreground, so callers only see a real
        // override or null.
        return itemInFilter == null || itemInFilter.isUseOwnColor() ? null : itemInFilter;
    }

    private void scheduleBuild() {
        // Requests before initialization are dropped. setupGrid and applyConfig trigger the first
        // real build afterwards.
        if (!this.initialized) {
            return;
        }
        // A progress dialog is scheduled with a 300 delay, so quick builds may finish before it
        // shows. onConfigUpdated dismisses it.
        DialogHelper.scheduleShowDialog(this.activity, 300L);
        // Debounced under TAG with 10 as the interval, so several setter calls in a row lead to
        // one build.
        ActionLimiter.debounceWithTag(this::startLoadTask, 10, TAG);
    }

    /**
     * 异步生成字体图片
     */
    private void startLoadTask() {
        if (this.activity.isDestroyed()) {
            return;
        }
        // Only one build runs at a time: the previous task is cancelled before a new one is
        // created with its completion routed to postLoadDone.
        cancelLoadTask();
        this.loadTask = new RenderTask(this::buildFontCollection, this::postLoadDone);
        TaskExecutor.getExecutor().execute(this.loadTask);
    }

    /**
     * 确保item和bg数据齐全，图片加载全部到位，然后再进行操作
     */
    private void buildFontCollection(CancelFlag cancelFlag) {
        // The cancel flag is checked between each slow step, so a newer build stops this one
        // before it writes items.
        if (cancelFlag.get()) {
            return;
        }
        if (this.bgColorModel != null) {
            // The background item's inset bitmap is loaded into the cache before characters
            // render.
            BrushPresets.bindBitmap(this.activity, this.bgColorModel.getInsetBean(), this.bgColorModel, getImageCache(), cancelFlag);
        }
        if (cancelFlag.get()) {
            return;
        }
        if (this.filterItem != null) {
            // Filter resources are prepared in advance so that later region effects and thumbnails
            // can use them.
            FilterHelper.prepareFilter(this.activity, this.filterItem, getImageCache(), cancelFlag);
        }
        if (cancelFlag.get()) {
            return;
        }
        // With no fonts there is nothing to draw. items becomes null and refreshPanel passes that
        // to the panel.
        if (this.folder.getItems().isEmpty()) {
            this.items = null;
            return;
        }
        if (cancelFlag.get()) {
            return;
        }
        // Boxes come from gridParams, one FontItem per computed box, and the fonts are paired with
        // them by index.
        List<FontItem> fontItems = buildItemList();
        for (int i = 0, size = fontItems.size(); i < size; i++) {
            FontItem item = fontItems.get(i);
            if (cancelFlag.get()) {
                return;
            }
            // Stops when there are more boxes than fonts. In that case items keeps its previous
            // value.
            if (i + 1 > this.folder.getItems().size()) {
                return;
            }
            item.fontCol = this.folder.getItems().get(i);
            Bitmap bitmap = loadItemBitmap(item.fontCol);
            if (cancelFlag.get()) {
                return;
            }
            item.bitmap = bitmap;
        }
        // Assigned only after every box has its bitmap, so refreshPanel never sees a partly filled
        // list.
        this.items = fontItems;
    }

    private List<FontItem> buildItemList() {
        // Assumes gridParams.getBoxes holds at least boxCount entries, as laid out by
        // layoutBoxesWithSizes or applyBoxData.
        List<FontItem> items = new ArrayList<>(this.gridParams.boxCount);
        int length = this.gridParams.boxCount;
        for (int i = 0; i < length; i++) {
            FontItem item = new FontItem();
            item.applyConfig(this.gridParams.getBoxes().get(i));
            // Each box gets the panel's three action icons, one for each edge.
            item.bottomIcon = this.movePanel.getMainIcon();
            item.topIcon = this.movePanel.getRotateIcon();
            item.rightIcon = this.movePanel.getCopyIcon();
            items.add(item);
        }
        return items;
    }

    private Bitmap loadItemBitmap(FontColBean data) {
        String req = data.getImgUrl();
        StringUtils.isEmpty(req);
        // The fg/bg transformation is built once and used for both the cache key and the request.
        ChangeBackgroundTransformation bgTf = buildFgBgTransform();
        // Type-2 characters with a transformation are cached under a separate key per threshold.
        // For example, url becomes url_hollow_12, so versions at different thresholds never mix.
        if (data.getEvlaBex().getType() == 2 && bgTf != null) {
            // 添加参数，做缓存隔离使用
            req = req + "_hollow_" + getThresholdValue();
        }

        // The cache is checked before any network or decode work.
        Bitmap bitmap = getImageCache().loadBitmap(req);
        if (bitmap != null) {
            return bitmap;
        }

        // Loaded from the original URL, not from the cache key, and sized to 400×400.
        RequestBuilder<Bitmap> action = Glide.with(this.activity)
                .asBitmap().load(data.getImgUrl()).override(IMAGE_SIZE, IMAGE_SIZE);
        // Type-1 characters always use the grid layout transformation and ignore the fg/bg
        // transformation. Other types use the fg/bg one when present.
        if (data.getEvlaBex().getType() == 1) {
            action = action.apply(RequestOptions.bitmapTransform(this.gridLayout));
        } else if (bgTf != null) {
            action = action.apply(RequestOptions.bitmapTransform(bgTf));
        }
        try {
            // submit().get() blocks until Glide finishes, so callers run on worker threads. Any
            // failure leaves bitmap null, and a null bitmap is never cached.
            bitmap = action.submit().get();
        } catch (Exception ignored) {
        }

        if (bitmap != null) {
            getImageCache().putMemory(req, bitmap);
        }
        return bitmap;
    }

    public final void bindMovePanel(FontEditPanel panel) {
        // The supplier is re-evaluated by the panel, so the effect list follows whether a filter
        // is active at that moment.
        AbstractMovePanel.BitmapEffect bitmapFilter = this::applyFilterToRegion;
        panel.setEffectSupplier(() -> buildBitmapFilters(bitmapFilter));
    }

    /**
     * 截取区域应用滤镜后绘制回原图
     */
    public final Bitmap applyFilterToRegion(Bitmap bitmap, WMRectF region) {
        // Without an active filter the bitmap is returned unchanged.
        if (!isFilterActive()) {
            return bitmap;
        }
        // Zero or negative sized regions are skipped. Otherwise the region is copied into its own
        // ARGB bitmap, filtered, and drawn back over the same rectangle.
        if (!(region.width <= 0.0F) && !(region.height <= 0.0F)) {
            Rect rect = region.toRect();
            Bitmap cropped = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
            new Canvas(cropped).drawBitmap(bitmap, rect, new Rect(0, 0, rect.width(), rect.height()), null);
            ImageFilter tf = this.filterItem.getTf();
            Bitmap filtered = tf.transform(this.context, Glide.get(this.context).getBitmapPool(),
                    cropped, cropped.getWidth(), cropped.getHeight());
            // Drawing back goes into the passed bitmap itself, so it must be mutable. The filtered
            // copy is scaled to the rectangle if its size differs.
            new Canvas(bitmap).drawBitmap(filtered, null, rect, null);
        }
        return bitmap;
    }

    public final List<AbstractMovePanel.BitmapEffect> buildBitmapFilters(AbstractMovePanel.BitmapEffect bitmapFilter) {
        // A null list means no effects. With an active filter the list holds exactly one effect,
        // the region filter.
        if (!isFilterActive()) {
            return null;
        }
        List<AbstractMovePanel.BitmapEffect> filters = new ArrayList<>();
        filters.add(bitmapFilter);
        return filters;
    }

    public final void initCategoryView() {
        this.categoryView = new DictCategoryController(this.activity, (DictCategoryControlView) findViewById(R.id.dictCategoryView));

        View categoryControl = this.categoryView.controlView.findViewById(R.id.tv_user_collection);
        // The user-collection entry of the category control is hidden on this screen.
        categoryControl.setVisibility(View.GONE);

        this.categoryView.setCallback(new DictCategoryController.ControllerCallback() {

            @Override
            public void onPrimarySelected(int index) {
            }

            @Override
            public void onClosed() {
                DictCategoryOption categoryOption = FontCollectionActivity.this.categoryView.getOption();
                // Closing the panel with the option unchanged triggers no new search.
                if (categoryOption.equals(FontCollectionActivity.this.currentOption)) {
                    return;
                }
                FontCollectionActivity.this.intentOption = new DictCategoryOption(categoryOption);
                // A changed category reloads the fonts with no callback. onFontsLoaded then
                // schedules a rebuild directly instead of calling setupGrid again.
                loadFontData(null);
            }

            @Override
            public void onOpened() {
                FontCollectionActivity.this.currentOption = FontCollectionActivity.this.categoryView.getOption();
            }

            @Override
            public void onSecondarySelected(int index) {
            }

            @Override
            public void onModeChanged(int index) {
            }

            @Override
            public void onChanged() {
            }
        });
        // intentOption gets a copy of the intent's option, while the category view receives the
        // option itself.
        DictCategoryOption option = getIntent().getParcelableExtra(PARAM_OPTIONS);
        this.intentOption = new DictCategoryOption(option);
        this.categoryView.setOption(option);
    }

    public final void loadFontData(@Nullable Callback<Boolean> callback) {
        showLoading();
        // Items already in the folder are passed along with the category values. Null is passed
        // when no folder exists yet.
        ArrayList<FontColBean> loadedItems = this.folder == null ? null : this.folder.getItems();
        DictRemoteApi.searchFonts(this.activity, this.query, getCategoryMode(), getCategoryTag(), getCategoryQuery(),
                getCategoryIndex(), loadedItems, datas -> onFontsLoaded(callback, datas));
    }

    public final void loadIfNeeded(Callback<Boolean> callback) {
        // A passed folder counts as already loaded, so the callback reports success without a
        // request.
        if (this.folder == null) {
            loadFontData(callback);
        } else {
            callback.invoke(true);
        }
    }

    @Nullable
    public final String getCategoryTag() {
        return this.categoryView.getOption().primaryValue;
    }

    @Nullable
    public final String getCategoryQuery() {
        return this.categoryView.getOption().secondaryValue;
    }

    public final int getCategoryMode() {
        // Mode is the secondary index and the category index is the primary index. The tag and
        // query are their string values.
        return this.categoryView.getOption().secondaryIndex;
    }

    public final int getCategoryIndex() {
        return this.categoryView.getOption().primaryIndex;
    }

    public final DictCategorySearchOption getSearchOption() {
        return this.searchOption;
    }

    public final void uploadConfig() {
        BrushConfig current = getCurrentConfig();
        // Only a valid current history entry can be uploaded.
        if (current == null || !current.isValid()) {
            return;
        }
        if (!UserHelper.isLoggedIn()) {
            UserHelper.showLoginDialog(this.activity, null);
            return;
        }
        // An unchanged state only shows the updated toast without uploading.
        if (isSameConfig(current, this.originalConfig)) {
            ToastUtils.showWarningText("收藏已更新");
            return;
        }
        // The folder id is read before the asynchronous upload, so onFavoriteSaved can tell a
        // first save from an update.
        int originId = this.folder.getId();
        FontColUploadData data = buildUploadData();
        if (data == null) {
            return;
        }

        DialogHelper.scheduleShowDialog(this.activity, 300L);
        DictRemoteApi.uploadCollectedDict(data, remoteId -> onFavoriteSaved(originId, remoteId));
    }

    @Nullable
    public final FontColUploadData buildUploadData() {
        BrushConfig current = getCurrentConfig();
        if (current == null || !current.isValid()) {
            return null;
        }
        // Returns null when nothing changed since the last save, which shareResult passes on
        // as-is.
        if (isSameConfig(current, this.originalConfig)) {
            return null;
        }
        int originId = this.folder.getId();
        // A copy is converted so that the history entry keeps pixel units. Rectangles are turned
        // into rpx relative to containerWidth, the reverse of onCollectionLoaded.
        BrushConfig configForUpload = current.newCopyForUpload();
        configForUpload.bgBoxArea = BrushConfig.pxRect2rpxRect(configForUpload.bgBoxArea, this.gridParams.containerWidth);
        BrushConfig.transListFromPxRect2RpxRect(configForUpload.boxConfigs, this.gridParams.containerWidth);
        FontColUploadData data = new FontColUploadData();
        data.setupData(originId, configForUpload);
        if (this.cnLayout != null) {
            // The row layout is attached as a JSON string through fastjson.
            data.cn_layout = JSON.toJSONString(this.cnLayout);
        }
        return data;
    }

    public final void onFavoriteSaved(int originId, Integer remoteId) {
        // Upload results can arrive after the screen is gone.
        if (this.activity.isDestroyed()) {
            return;
        }

        DialogHelper.dismissAll();
        // A remote id of 0 ends here, after the dialog is dismissed, with no toast.
        if (remoteId == 0) {
            return;
        }
        if (originId == 0) {
            // A first save adopts the server id, so later uploads count as updates.
            this.folder.setId(remoteId);
            ToastUtils.showWarningText("收藏成功");
        } else {
            ToastUtils.showWarningText("收藏已更新");
        }
    }


    public final void shareImage() {
        if (!this.initialized) {
            return;
        }
        // Nothing is shared before the grid exists or when it has no boxes.
        if (this.gridParams.boxCount == 0) {
            return;
        }
        // Non-VIP users with VIP resources in use get the VIP prompt instead of a share.
        if (hasVipResource()) {
            UserHelper.showVipDialog(this.activity, "您使用了VIP专享功能，立即开通VIP会员吗？");
            return;
        }
        if (!SAVE_TO_ALBUM) {
            shareResult();
            return;
        }
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        permissionHelper.requestPermissions(this, PermissionHelper.getWritePermissions(this.activity), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                FontCollectionActivity.this.shareResult();
            }

            @Override
            public void onSettingsOpened() {
            }

            @Override
            public void onDenied(boolean handled, int requestCode) {
                // Denials the helper already handled show no extra dialog.
                if (handled) {
                    return;
                }
                permissionHelper.showDialog(FontCollectionActivity.this.activity, "权限申请", "书法字典大全需要存储权限，请到系统设置-书法字典大全-权限，打开存储权限");
            }
        });
    }

    private void shareResult() {
        if (!this.initialized) {
            return;
        }
        if (this.gridParams.boxCount == 0) {
            return;
        }
        // Exported at 2560×2560 on a transparent background, with the filter effects supplied
        // through bindMovePanel.
        Bitmap out = this.movePanel.exportBitmap(2560, 2560, true, Color.TRANSPARENT);
        String outPath;
        if (SAVE_TO_ALBUM) {
            String fileName = "shufazidian_jpeg_" + System.currentTimeMillis() + ".jpeg";
            outPath = FileHelper.saveBitmap(out, fileName);
        } else {
            // The cache file has a fixed name, so each share overwrites the previous image. It is
            // saved at quality 98.
            File outFile = new File(FileHelper.getCacheSubdirectory(this.context, "/collection"), "share.jpeg");
            if (FileHelper.saveBitmapToFile(out, outFile, 98)) {
                outPath = outFile.getPath();
            } else {
                outPath = null;
            }
        }
        // Success is judged only by whether the output file exists.
        boolean isSuccess = FileUtils.isFileExists(outPath);
        if (isSuccess) {
            // 弹出分享框
            PicSaveAndShareActivity.openActivity(this.activity, outPath, "集字预览", null, buildUploadData(), true, false, false);
        } else {
            ToastUtils.showShortText("图片生成失败");
        }
    }

    public final void startGoodTie() {
        BrushConfig current = getCurrentConfig();
        List<FontColBean> fonts;
        if (current != null) {
            // The current history entry's fonts are preferred, so swapped characters carry over.
            // Folder items are used only when there is no history yet.
            fonts = current.getFonts();
        } else {
            if (this.folder == null) {
                return;
            }
            fonts = this.folder.getItems();
        }
        // An empty or null font list opens nothing.
        if (fonts != null && !fonts.isEmpty()) {
            ArrayList<SingleEvlaBex> brushModels = new ArrayList<>(fonts.size());
            for (FontColBean bean : fonts) {
                brushModels.add(bean.getEvlaBex());
            }
            GoodTieCreateTieActivity.startWithFonts(brushModels);
        }
    }

    public final void onFontsLoaded(Callback<Boolean> callback, ArrayList<FontColBean> datas) {
        if (this.activity.isDestroyed()) {
            return;
        }

        // Both outcomes hide the loading view. A null list counts as failure and shows the retry
        // state.
        hideLoading();
        if (datas == null) {
            this.loadingLayout.showError();
            if (callback != null) {
                callback.invoke(false);
            }
        } else {
            if (this.folder == null) {
                // A query-only launch gets a new, unsaved folder with id 0 whose character string
                // is the query.
                this.folder = new FontFolderBean();
                this.folder.setCn_char(this.query);
            }
            this.folder.setItems(datas);
            // Skipped until initialized. On first load the callback leads to setupGrid instead.
            scheduleBuild();

            if (callback != null) {
                callback.invoke(true);
            }
        }
    }

    private void showLoading() {
        this.loadingLayout.show();
    }

    private void hideLoading() {
        this.loadingLayout.hide();
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage msg) {
        super.handleBaseEventInMainThread(msg);
        int code = msg.getCode();
        // Event 3 hides the VIP mask once VIP is active.
        if (code == 3) {
            if (this.activity.isDestroyed()) {
                return;
            }
            if (this.vipMask != null && UserHelper.isVipActive()) {
                this.vipMask.setVisibility(View.GONE);
            }
        } else if (code == 350) {
            // Event 350 is adopted when the folder is unsaved or already has the event's id. The
            // current entry then becomes the saved baseline.
            if (this.folder != null && (this.folder.getId() == 0 || this.folder.getId() == msg.getId())) {
                // 原id为空，或本次点击生成id并收藏
                this.folder.setId(msg.getId());
                this.originalConfig = getCurrentConfig();
            }
        }
    }

    @Override
    public boolean onHandleEvent(int action, int code, String message, Bundle data) {
        // Any handled event clears the memory image cache and reports it as handled.
        if (this.imageCache != null) {
            this.imageCache.clearMemory();
        }
        return true;
    }

    public static void launchFolder(FontFolderBean folder) {
        // Opens a saved or prepared folder with no row layout and no category option.
        launchFolderWithOptions(folder, null, null);
    }

    public static void launchFolderWithOptions(FontFolderBean folder, @Nullable FontCnLayout laytout, @Nullable DictCategoryOption option) {
        // Built from the application context and started through ActivityStarter, so it can be
        // called without an activity.
        Application context = AppContext.getApplication();
        Intent intent = new Intent(context, FontCollectionActivity.class);
        intent.putExtra(PARAM_FONT_FOLDER, folder);
        intent.putExtra(PARAM_CN_LAYOUT, laytout);
        intent.putExtra(PARAM_OPTIONS, option);
        ActivityStarter.startActivity(intent);
    }

    public static void launchQuery(String query, @Nullable FontCnLayout laytout, @Nullable DictCategoryOption option) {
        Application context = AppContext.getApplication();
        Intent intent = new Intent(context, FontCollectionActivity.class);
        // A query launch has no folder, so onCreate triggers a remote search.
        intent.putExtra(PARAM_QUERY, query);
        intent.putExtra(PARAM_CN_LAYOUT, laytout);
        intent.putExtra(PARAM_OPTIONS, option);
        ActivityStarter.startActivity(intent);
    }

    /**
     * 按字数和行数初始化网格，有收藏id时先拉取收藏配置
     */
    public final void setupGrid() {
        // Uses the measured container, which is why loadFonts is posted to it in onCreate.
        this.gridParams.setContainerSize(this.container.getWidth(), this.container.getHeight());
        this.gridParams.boxCount = this.folder.getItems().size();
        // A first cap to 5, overwritten below once the row average is known.
        this.gridParams.columnsPerRow = Math.min(this.folder.getItems().size(), DEFAULT_MAIN_AXIS_NUM);
        this.gridParams.spacing = 0.5F;
        this.gridParams.padding = ScreenUtils.dp2px(24.0F);
        // 每行平均字数，多于3行时去掉最长和最短的一行
        int[] rowCounts = buildRowCounts();
        int averageCount;
        if (rowCounts == null) {
            averageCount = this.folder.getItems().size();
        } else {
            int total = 0;
            int minCount = this.folder.getItems().size();
            int maxCount = 0;
            for (int count : rowCounts) {
                total += count;
                if (count < minCount) {
                    minCount = count;
                }
                if (count > maxCount) {
                    maxCount = count;
                }
            }
            int length = rowCounts.length;
            // With more than 3 rows, the shortest and longest rows are dropped. For example,
            // [3,7,5,4,6] totals 25, becomes 15 over 3 rows, and 15/3 + 0.5 rounds down to 5. That
            // is not above 5, so 5 columns and arrangement 0 are used.
            if (length > 3) {
                total = total - minCount - maxCount;
                length -= 2;
            }
            // Adding 0.5 before the cast rounds to the nearest whole number.
            averageCount = (int) ((float) total / length + 0.5F);
        }
        // Averages above 5 switch to up to 7 columns with arrangement 3. Without row data, the
        // item count stands in for the average.
        boolean isLongRow = averageCount > DEFAULT_MAIN_AXIS_NUM;
        this.gridParams.columnsPerRow = Math.min(this.folder.getItems().size(), isLongRow ? MAX_MAIN_AXIS_NUM : DEFAULT_MAIN_AXIS_NUM);
        this.gridParams.arrangement = isLongRow ? 3 : 0;
        // An unsaved folder builds its grid right away. A saved one first loads its stored layout.
        if (this.folder.getId() == 0) {
            initViews();
            updateGridAndItems();
            return;
        }
        DictRemoteApi.loadCollection(this.folder.getId(), this.folder.getItems(), this::onCollectionLoaded);
    }

    /**
     * 收藏配置加载完成，把画框缩放并居中到当前容器
     */
    public final void onCollectionLoaded(BrushConfig config) {
        if (this.activity.isDestroyed()) {
            return;
        }
        // A failed load shows the retry state and leaves the screen uninitialized.
        if (config == null) {
            this.loadingLayout.showError();
            return;
        }
        initViews();
        // An invalid stored config falls back to the computed grid.
        if (!config.isValid()) {
            updateGridAndItems();
        } else {
            // Stored rectangles are in rpx relative to container width. They are turned into
            // pixels before fitting.
            config.bgBoxArea = BrushConfig.rpxRect2pxRect(config.bgBoxArea, this.gridParams.containerWidth);
            BrushConfig.transListFromRpxRect2PxRect(config.boxConfigs, this.gridParams.containerWidth);
            float padding = this.gridParams.padding;
            WMRect bgBoxArea = config.bgBoxArea;
            float left = bgBoxArea.x;
            float top = bgBoxArea.y;
            float doublePadding = padding * 2.0F;
            float contentWidth = this.gridParams.containerWidth - doublePadding;
            float contentHeight = this.gridParams.containerHeight - doublePadding;
            float width = bgBoxArea.width;
            float height = bgBoxArea.height;
            // Fits the stored backdrop into the padded content area. For example, with a 1048×848
            // container and padding 24, the content is 1000×800. A 500×200 backdrop at (10,10)
            // gets scale min(2,4) = 2, pivot (24,224) and shift (14,214).
            float scale = Math.min(contentWidth / width, contentHeight / height);
            float pivotX = (contentWidth - width * scale) / 2.0F + padding;
            float pivotY = padding + (contentHeight - height * scale) / 2.0F;
            float dx = pivotX - left;
            float dy = pivotY - top;
            // The backdrop's top-left is first moved to the pivot and then scaled about it. Every
            // box gets the same shift and pivot, so the arrangement keeps its proportions.
            config.bgBoxArea.move(dx, dy);
            config.bgBoxArea.scale(scale, scale, pivotX, pivotY);
            for (WAMConfig box : config.boxConfigs) {
                box.rect.move(dx, dy);
                box.rect.scale(scale, scale, pivotX, pivotY);
            }
            // 旧版配置的前景背景色迁移到fgBgConfig
            if (config.fgBgConfig == null && (config.fgColor != null || config.bgColor != null)) {
                FgBgConfig fgBgConfig = new FgBgConfig();
                config.fgBgConfig = fgBgConfig;
                fgBgConfig.bgColor = config.bgColor;
                fgBgConfig.fgColorModel = config.fgColor;
                // Migrated foreground models are marked type 2, as in applyConfig.
                if (fgBgConfig.fgColorModel != null) {
                    fgBgConfig.fgColorModel.type = 2;
                }
                config.fgColor = null;
                config.bgColor = null;
            }
            // gridParams takes the stored boxes before applyConfig. originalConfig is set first so
            // the loaded state counts as already saved.
            this.gridParams.applyBoxData(config);
            this.cnLayout = config.cnLayout;
            this.originalConfig = config;
            applyConfig(config);
        }
    }

    public final void onMainAxisNumSelected(Integer number, Boolean userSelected) {
        // Only choices made by the user are handled, not values set in code.
        if (!userSelected) {
            return;
        }
        this.gridParams.arrangement = number;
        if (!this.mainAxisFixed) {
            // 未自定义划分的项目数量，则自动划分
            int count = this.gridParams.boxCount;
            // Arrangements 0 and 1 use up to 5 columns and the others up to 7. Both are capped by
            // the box count; for example, 6 boxes with arrangement 3 give 6.
            int columns = number == 0 || number == 1 ? Math.min(DEFAULT_MAIN_AXIS_NUM, count) : Math.min(MAX_MAIN_AXIS_NUM, count);
            this.gridParams.columnsPerRow = columns;
            this.layoutTypeView.setMainAxisNum(columns);
        }
        updateGridAndItems();
    }

    /**
     * 用户自定义
     */
    public final void onCategoryTypeSelected(Integer number, Boolean userSelected) {
        // A manual column choice is handled only when made by the user.
        if (!userSelected) {
            return;
        }
        // Set even when the number is unchanged, so later arrangement changes keep the user's
        // column count.
        this.mainAxisFixed = true;
        if (number == this.gridParams.columnsPerRow) {
            return;
        }
        this.gridParams.columnsPerRow = number;
        updateGridAndItems();
    }

    /**
     * 重新排列画框并生成
     */
    private void updateGridAndItems() {
        // Lays out the boxes again from folder items and the row split, resets the panel's view
        // matrix, then rebuilds.
        this.gridParams.layoutBoxesWithSizes(this.folder.getItems(), buildColumnLayout(), false, false);
        this.movePanel.resetViewMatrix();
        scheduleBuild();
    }

    @Nullable
    public final int[] buildColumnLayout() {
        int[] rowsPerColumn = buildRowCounts();
        // No row data means null, which is passed on to layoutBoxesWithSizes.
        if (rowsPerColumn == null) {
            return null;
        }
        List<Integer> columnsInEveryRow = new ArrayList<>();
        // Rows longer than the column count are split into full rows plus a remainder. For rows
        // [7,3] with 5 columns, the result is [5,2,3]. A row of exactly 5 stays one row.
        final int columnNum = this.gridParams.columnsPerRow;
        for (int rowAmount : rowsPerColumn) {
            int remain = rowAmount;
            while (remain > columnNum) {
                columnsInEveryRow.add(columnNum);
                remain -= columnNum;
            }
            columnsInEveryRow.add(remain);
        }
        int i = 0;
        int[] result = new int[columnsInEveryRow.size()];
        for (int item : columnsInEveryRow) {
            result[i++] = item;
        }
        return result;
    }

    @Nullable
    public final int[] buildRowCounts() {
        // Without a row layout or its input rows, the callers fall back to counts based on items.
        if (this.cnLayout == null || this.cnLayout.input == null) {
            return null;
        }
        int[] rowCounts = new int[this.cnLayout.input.size()];
        int index = 0;
        for (String row : this.cnLayout.input) {
            // Each row's count is its string length in UTF-16 units.
            rowCounts[index++] = row.length();
        }
        return rowCounts;
    }
}
