/*
 * Builds a seal image from up to six typed Chinese characters, with brush images for each
 * character set in layout boxes over a chosen background, colour, weight and spacing, and uploads
 * it on save. Confirmed text becomes splitText, and scheduleRefresh debounces a RenderTask whose
 * worker thread runs prepareSealItems to fill fontFolder, sealBitmap, sealThumbnail and pageItems.
 * onLoadDone then posts to the main thread, where applyItemsToPanel gives these to the move panel
 * and the resulting state is pushed onto a capped undo history. undo, redo and restoreState write
 * a stored BrushConfig back into the fields and controls. The worker and the main thread share
 * these fields, and the CancelFlag checks plus cancelLoadTask are how a superseded load is told to
 * stop before it writes its results.
 */
package com.seldalia.cloudbrush3.camera;

import app.api.SignedApiRequest;
import app.brush.BoxLayoutUtils;
import app.brush.presets.BrushPresets;
import app.AppContext;
import org.greenrobot.eventbus.EventBus;
import app.font.FontEditPanel;
import app.font.FontItem;
import app.font.FontItemConfig;
import app.panel.DarkIconProvider;
import task.CancelFlag;
import task.RenderTask;
import task.TaskExecutor;
import text.TextConverter;
import app.util.ActionLimiter;
import app.util.ActivityStarter;
import app.util.AppLog;
import app.util.ImageLoader;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.StringUnicodeUtils;
import app.util.DialogHelper;
import app.util.ToastUtils;
import androidx.annotation.Nullable;
import com.seldalia.cloudbrush3.common.BaseActivity;
import evlabex.BrushConfig;
import event.EventMessage;
import font.FontRenderer;
import font.TextStyle;
import gallery.PictureItem;
import gesture.TouchEvent;
import com.bumptech.glide.request.RequestOptions;
import app.dict.remote.DictRemoteApi;
import seekbar.ScaledSeekBar;
import transform2.ChangeBackgroundTransformation;
import transform2.TintTransformation;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.dalvevel.cloudbrushcore.components.move_panel.AbstractMovePanel;
import com.dalvevel.cloudbrushcore.components.move_panel.WMRect;
import com.dalvevel.cloudbrushcore.components.move_panel.WMoveStage;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.bean.FontBean;
import com.seldalia.cloudbrush3.camera.view.seal.SealLayoutConfigView;
import com.seldalia.cloudbrush3.camera.view.seal.font.SealFontConfigView;
import com.seldalia.cloudbrush3.camera.view.seal.list.FF_SealModel;
import com.seldalia.cloudbrush3.camera.view.seal.seal_bg.FF_SealBgConfigView;
import com.seldalia.cloudbrush3.dict.FontPreCollectionActivity;
import com.seldalia.cloudbrush3.dict.SingleFontSelectActivity;
import com.seldalia.cloudbrush3.dict.bean.FontColBean;
import com.seldalia.cloudbrush3.dict.bean.FontColLayoutModel;
import com.seldalia.cloudbrush3.dict.bean.FontFolderBean;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategoryOption;
import com.seldalia.cloudbrush3.dict.view.DictCategory.DictCategorySearchOption;
import com.seldalia.cloudbrush3.dict.view.FontFgBgColorView;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class SealActivity extends BaseActivity {

    /**
     * Serves both as the log tag in onSaveResult and as the debounce tag in scheduleRefresh, so
     * all refresh requests share one debounce slot.
     */
    public static final String logTag = "SealActivity";
    /**
     * Reference size given to the hollow-text transformation in getHollowConfig, matching the
     * 300x300 override used when brush images are fetched.
     */
    public static final int smallSize = 300;
    /**
     * Pixel size passed to FontRenderer.composeImages when the seal-name thumbnail is built.
     */
    public static final int largeSize = 600;

    public LoadingLayout loadingLayout;
    /**
     * Created in onCreate and set to null in onDestroy; nearly every handler reads it, so it is
     * only usable between those two callbacks.
     */
    public FontEditPanel moveController;


    /**
     * Starts the screen from the application context through ActivityStarter, so callers need no
     * Activity of their own.
     */
    public static void start() {
        Application application = AppContext.getApplication();
        Intent intent = new Intent(application, SealActivity.class);
        ActivityStarter.startActivity(intent);
    }

    public ViewGroup canvasContainer;
    public SealLayoutConfigView layoutConfigView;
    public ViewGroup layoutPanel;
    public SealFontConfigView fontConfigView;
    public AppCompatTextView fontNameText;
    public View fontInfoView;
    public FontFgBgColorView colorView;
    public View spacingPanel;
    public ScaledSeekBar spacingSlider;
    public WTabBarItem chooseFontTab;
    public WTabBarItem prevTab;
    public WTabBarItem nextTab;

    public TextInputEditText inputEditText;
    public CustomDialog inputDialog;

    public FontBean font;
    public CameraItem colorModel;        //颜色
    public PictureItem sealBgConfig;   //印章背景

    public FontFolderBean fontFolder;           //每个字体体验集（多个字）
    public Bitmap sealBitmap;       //印章全场合背景
    public Bitmap sealThumbnail;   //印文缩略图

    public List<FontItem> pageItems;         //动态字体列表（显示用）
    public FontColLayoutModel layoutModel; //文字布局

    /**
     * Set by onInputConfirmed and cleared by prepareSealItems once matchLoadedFonts has run
     * without being cancelled, so a cancelled load leaves it set for the next run.
     */
    public boolean textChanged;    //标记文字变化

    public String splitText;   //印文文字排版
    public String sealName;   //印章印文名字
    public String inputText;  //输入的原始印文文字

    public int fontWeight;             //笔画粗细            [0,100]
    public final BoxLayoutUtils.BoxLayoutConfig layoutState = new BoxLayoutUtils.BoxLayoutConfig(); //盒子布局配置项
    /**
     * Stored as a percentage offset; applyContentSettings turns it into the factor (100 +
     * contentScale) / 100, so 0 leaves the content rect unchanged.
     */
    public int contentScale;           //内容放缩偏移          [-100,100]

    /**
     * Undo history of captured states; entries after historyIndex are redo states that pushState
     * discards when a new state arrives.
     */
    public final LinkedList<BrushConfig> history = new LinkedList<>();
    /**
     * Points at the state now shown; stays 0 while history is empty, so currentState returns null
     * until the first push.
     */
    public int historyIndex = 0;
    public final int maxHistory = 50;
    /**
     * Held so cancelLoadTask can set its CancelFlag before a new load starts or the activity is
     * destroyed.
     */
    public RenderTask loadTask;
    /**
     * Set by initViews after the canvas has been measured; buildState, saveSealToServer and
     * onMoveStageChanged do nothing until it is true.
     */
    public boolean ready = false;   //环境初始化完成
    public boolean colorsLoaded;    //颜色已加载
    public boolean bgLoaded;        //背景已加载

    @Override
    public boolean handleBackPressed() {
        // A selected box takes the first back press: it is deselected and the activity stays open.
        if (moveController.getActiveBox() != null) {
            moveController.deselect();
            return true;
        }
        // A first back press within exitInterval only shows the hint (setDoubleBackExit).
        long now = System.currentTimeMillis();
        if (exitHint != null && now - lastBackTime > exitInterval) {
            lastBackTime = now;
            ToastUtils.showShortText(exitHint);
            return true;
        }
        return super.handleBackPressed();
    }

    /**
     * Hint text and window for the double-back exit; while exitHint is null, handleBackPressed
     * skips the hint and defers straight to the base class.
     */
    public String exitHint;
    public int exitInterval;
    public long lastBackTime;

    /**
     * With intervalMs 2000, a second back press within two seconds of the hint falls through to
     * the base handling; a later one shows the hint again.
     */
    public void setDoubleBackExit(String hint, int intervalMs) {
        exitHint = hint;
        exitInterval = intervalMs;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: moveController must exist before initTabs and initTabBar register
        // their callbacks on it, and showLayoutPanel must run after initSliders and
        // initSpacingSlider have found the panels it hides.
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(R.layout.camera_ac_seal);
        initTitleBar();

        findViewById(R.id.back_btn).setOnClickListener(this::onBackClick);
        //入参判断
        if (getIntent() == null) {
            return;
        }
        setDoubleBackExit("再按一次确认退出", 2000);

        loadingLayout = findViewById(R.id.loading_layout);
        canvasContainer = findViewById(R.id.rect_border_layout);
        canvasContainer.setOnClickListener(this::onClearClick);
        WMoveStage loadingTag = findViewById(R.id.image_rect_widget);
        // The tap listener registered below routes taps on the stage to onMoveStageChanged, which
        // opens the input dialog while no text is set.
        moveController = new DarkIconProvider(this, loadingTag);
        // Gestures and editing are on from the panel's constructor; a tap on the stage reports here.
        moveController.editEnabled = true;
        moveController.getGestures().getTapEvent().addListener((i_, stage) -> onMoveStageChanged(i_, stage));
        colorView = findViewById(R.id.color_selection_panel);
        // Deferred with post so setupAfterLayout reads the container's measured width and height,
        // which are still zero during onCreate.
        canvasContainer.post(this::setupAfterLayout);
        //初始化控件事件
        initButtons();
        initLayoutConfig();
        initSliders();
        initSpacingSlider();
        initTabs();
        initTabBar();
        // Opens with the layout panel visible; its hideAllPanels call also hides the background
        // and colour panels.
        showLayoutPanel();
    }

    /**
     * Runs as the dictionary query callback and hands a value to the thread polling in
     * loadFontFolder. SynchronousQueue.offer hands it over only while that thread is still
     * polling. When the flag is already cancelled, it returns before offering, so the poll waits
     * out its full 10 seconds.
     */
    public static void onFontsLoaded(CancelFlag cancelFlag, FontFolderBean fontFolder, AtomicReference reference, ArrayList list) {
        if (cancelFlag.get()) {
            return;
        }
        fontFolder.setItems(list);
        SynchronousQueue<String> queue = (SynchronousQueue<String>) (reference.get());
        queue.offer("success");
    }

    /**
     * Used by the dialog's cancel button: hides the keyboard and dismisses without touching
     * inputText or splitText.
     */
    public static void hideInputDialog(TextInputEditText editText, CustomDialog dialog, View view) {
        KeyboardUtils.hideSoftInput(editText);
        dialog.doDismiss();
    }

    public ImageLoader bitmapCache;

    /**
     * Lazily creates one ImageLoader backed by a cache subdirectory; loadBitmap, prepareSealItems
     * and onDestroy all go through this, so they share one cache.
     */
    private ImageLoader getBitmapCache() {
        if (bitmapCache == null) {
            String cacheDir = FileHelper.getCacheSubdirectory(context, "FilterAndFrameActivity");
            bitmapCache = new ImageLoader(context, 0, cacheDir);
        }
        return bitmapCache;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling first tells a running prepareSealItems to stop before the panel and cache it
        // would use are released.
        cancelLoadTask();
        //释放资源
        AbstractMovePanel panel = this.moveController;
        if (panel != null) {
            panel.resetGestures();
            moveController = null;
        }
        // Goes through the getter, so a cache that was never used is created here only to be
        // released.
        getBitmapCache().release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        //获取字库信息
        FontFolderBean fontFolderBeanTemp = FontPreCollectionActivity.parseSelectedFolder(requestCode, resultCode, data);
        // A non-null result means the pre-collection screen returned a whole folder, which
        // replaces the current one and triggers a fresh load.
        if (fontFolderBeanTemp != null) {
            // Clears the font before fontFolder is assigned, because setFont replaces the current
            // folder with an empty one. It does nothing when no font is set.
            setFont(null);
            fontFolder = fontFolderBeanTemp;
            scheduleRefresh();
            return;
        }
        //获取单字
        if (pendingItem != null) {
            // pendingItem is set by pickFont, so this branch only handles results from a
            // single-character pick started on this screen.
            SingleEvlaBex singleFontItemBean = SingleFontSelectActivity.getResultWord(requestCode, resultCode, data);
            if (singleFontItemBean != null) {
                DialogHelper.scheduleShowDialog(activity, 100);
                pendingItem.fontCol = new FontColBean(singleFontItemBean);
                FontItem item = pendingItem;
                // loadBitmap blocks on a Glide request, so the bitmap is fetched on the executor;
                // renderItemBitmap then posts the refresh back to the main thread.
                TaskExecutor.getExecutor().execute(() -> renderItemBitmap(item));
                pendingItem = null;
                //获取选中的字库分类
                DictCategoryOption categoryBean = SingleFontSelectActivity.getResultOption(requestCode, resultCode, data);
                if (categoryBean != null) {
                    this.categoryOption = new DictCategoryOption(categoryBean);
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the layout config view whenever any of its settings change; the box layout is only
     * rebuilt when the converted layout type differs, while yin and the seal name are copied every
     * time.
     */
    public final void onLayoutChanged(Void null_) {
        layoutModel.yin = !layoutConfigView.isYang();
        sealName = layoutConfigView.getCurrentYhName();
        // TextStyle.toggleAlign converts the view's type to the layout type; applyLayoutValue
        // converts back with TextStyle.toggleType.
        int newLayoutType = TextStyle.toggleAlign(layoutConfigView.getCurrentType());
        if (newLayoutType != layoutModel.layoutType) {
            layoutModel.layoutType = newLayoutType;
            relayoutItems();
        }
        scheduleRefresh();
    }

    /**
     * Lays the boxes out again from the current arrangement and the per-line character counts,
     * then applies background and content scaling to the new boxes before a refresh is scheduled.
     */
    public final void relayoutItems() {
        layoutState.arrangement = layoutModel.layoutType;
        int[] lineLengths = computeLineLengths();
        layoutState.layoutBoxesWithSizes(fontFolder.getItems(), lineLengths, true, false);
        applyContentSettings();
        scheduleRefresh();
    }

    public final void onPrevClick(View v) {
        undo();
    }

    public final void onNextClick(View v) {
        redo();
    }

    public final void onFontTabClick(View tab) {
        pickFont(moveController.getSelectedBox());
    }

    private void onBackClick(View view) {
        finish();
    }
    private void onClearClick(View view) {
        moveController.deselect();
    }


    /**
     * Remembers the item whose character is being replaced and opens the single-character picker
     * searching the folder's characters; onActivityResult later swaps the item's brush.
     */
    public final void pickFont(FontItem item) {
        if (item == null) {
            return;
        }
        this.pendingItem = item;
        SingleEvlaBex bc = item.fontCol.getEvlaBex();
        DictCategorySearchOption searchOption = new DictCategorySearchOption();
        searchOption.keyword = fontFolder.getCn_char();
        // Passes -1 as the font type when the item's brush has a local path, otherwise the brush's
        // own font type.
        SingleFontSelectActivity.start(activity, bc.getCnChar(), item.fontCol.getLocalPath() == null ? bc.getFontType() : -1, searchOption, this.categoryOption);
    }

    //设置状态
    public final void applyState(BrushConfig state) {
        // Restores the box layout, the folder's brush entries and its character string from a
        // stored state; the characters are re-extracted from splitText so line breaks are dropped.
        layoutState.applyBoxData(state);
        fontFolder.setItems(state.getFonts());
        fontFolder.setCn_char(StringUnicodeUtils.extractChinese(state.splitText));
    }

    public final List<FontItem> buildItems() {
        // Makes one FontItem per laid-out box, in box order, each carrying the panel's icons;
        // prepareSealItems pairs them by index with fontFolder's entries.
        List<FontItem> result = new ArrayList<>(layoutState.boxCount);
        for (int i = 0; i < layoutState.boxCount; i++) {
            FontItem item = new FontItem();
            item.applyConfig(layoutState.getBoxes().get(i));
            item.bottomIcon = moveController.getMainIcon();
            item.topIcon = moveController.getRotateIcon();
            item.rightIcon = moveController.getCopyIcon();
            result.add(item);
        }
        return result;
    }

    @Nullable
    public final FontColBean findMatchingFont(@Nullable List<FontColBean> candidates, String char_) {
        if (candidates == null) {
            return null;
        }
        for (FontColBean candidate : candidates) {
            if (candidate != null && candidate.getEvlaBex().getCnChar().equals(char_)) {
                return candidate;
            }
        }
        return null;
    }

    public final void onFontPicked(FontBean font) {
        if (activity.isDestroyed()) {
            return;
        }
        setFont(font);
    }

    public FontItem pendingItem = null;    //准备更换的印章项
    public DictCategoryOption categoryOption;  //字库类别

    public final void updateFontName() {
        // Shows a default label and hides the info view while no font is chosen.
        this.fontNameText.setText(font == null ? "名家字体" : font.name);
        this.fontInfoView.setVisibility(font == null ? View.GONE : View.VISIBLE);
    }

    public FF_SealBgConfigView bgConfigView;
    /**
     * The view is found and wired once, but its data is reloaded on every call, so each
     * showBgPanel fetches backgrounds again.
     */
    public final FF_SealBgConfigView getBgConfigView() {
        if (bgConfigView == null) {
            bgConfigView = findViewById(R.id.layout_bg_panel);
            bgConfigView.setup(activity, this::onBgSelected, this::onSealBgChanged);
        }
        //重新加载数据
        bgConfigView.loadData(activity);
        return bgConfigView;
    }

    public final void onSaveClick(View v) {
        saveSealToServer();
    }

    /**
     * Requires a ready screen and some laid-out text; an empty text opens the input dialog instead
     * of saving.
     */
    public final void saveSealToServer() {
        if (!ready) {
            return;
        }
        if (StringUtils.isEmpty(splitText)) {
            showInputDialog();
            return;
        }
        File file = new File(FileHelper.getCacheSubdirectory(context, "seal"), "cache.png");
        // Exports the panel at 600x600 and writes it as a PNG at quality 100; a failed write stops
        // here before any upload starts.
        if (!FileHelper.saveBitmap(moveController.exportBitmap(600, 600, true, 0), file, 100)) {
            ToastUtils.showText("保存失败");
            return;
        }
        DialogHelper.showLoadingNow();
        // The upload reports to onSaveResult, which closes the loading dialog shown above.
        SignedApiRequest.newInstance().setUrl("/user/addUserSeal").withCallback(this::onSaveResult).addFile(file).upload().execute();
    }

    public final void onInputClick(View view) {
        showInputDialog();
    }

    /**
     * Without input text the dialog opens first; otherwise the pre-collection screen gets the
     * current folder when no font is chosen, or the raw input text when one is.
     */
    public final void onPreCollectionClick(View view) {
        if (StringUtils.isEmpty(inputText)) {
            showInputDialog();
            return;
        }
        FontBean fo = this.font;
        if (fo == null) {
            FontPreCollectionActivity.startForCreateSeal(activity, fontFolder);
        }
        else {
            FontPreCollectionActivity.startForCreateSeal(activity, inputText);
        }
    }



    //颜色状态图标
    public final void applyColorValue() {
        // Guards against writing the colour back before initColors has filled the colour view.
        if (colorsLoaded) {
            colorView.setValueWithConfig(this.colorModel);
        }
    }

    //字体状态图标
    public final void applyFontValue() {
        updateFontName();
    }

    //字体布局图标
    public final void applyLayoutValue() {
        // Pushes the stored layout model and seal name back into the layout config view, for
        // example after undo or redo.
        FontColLayoutModel lc = this.layoutModel;
        if (lc == null) {
            return;
        }
        this.layoutConfigView.setCurrentIsYang(!lc.yin);
        this.layoutConfigView.setCurrentType(TextStyle.toggleType(layoutModel.layoutType));
        layoutConfigView.setCurrentYhByName(sealName);
    }

    //背景状态图标
    public final void applyBgValue() {
        // bgConfigView only exists after getBgConfigView, and bgLoaded is only set by its load
        // callback, so this waits for both.
        if (bgLoaded) {
            bgConfigView.setValueWithConfig(this.sealBgConfig);
        }
    }

    public final void showDefaultDialog() {
        showInputDialog();
    }

    public ScaledSeekBar fontWeightSlider;
    public boolean weightSliderTracking = false;
    @Nullable
    public final int[] computeLineLengths() {
        if (StringUtils.isEmpty(splitText)) {
            return null;
        }
        String[] lines = splitText.split("\n");
        int[] result = new int[lines.length];
        for (int i = 0; i < lines.length; i++) {
            result[i] = lines[i].length();
        }
        return result;
    }

    /**
     * Only changes reported with fromUser true schedule a refresh; other changes are just stored,
     * which lets restoreState sync the slider without starting a load of its own.
     */
    public final void setFontWeight(int value, boolean fromUser) {
        if (value == fontWeight) {
            return;
        }
        fontWeight = value;
        if (!fromUser) {
            return;
        }
        scheduleRefresh();
    }

    public final void applyFontWeight() {
        if (fontWeightSlider == null) {
            return;
        }
        fontWeightSlider.setValue(fontWeight);
    }

    public final void initSpacingSlider() {
        spacingPanel = findViewById(R.id.choose_bg_panel);
        // The spacing slider spans -100 to 100, the same range as contentScale.
        spacingSlider = new ScaledSeekBar((SeekBar) findViewById(R.id.bottom_seek_bar), findViewById(R.id.bottom_seekbar_text), -100, 100);
        spacingSlider.setValue(0);
        spacingSlider.setListener(new ScaledSeekBar.ValueListener() {
            @Override
            public void onValueChanged(ScaledSeekBar bar, int value, boolean fromUser) {
                setContentScale(value, fromUser);
            }

            @Override
            public void onValueChangeStart(ScaledSeekBar bar, int value) {
                spacingSliderTracking = true;
            }

            // The history entry is pushed when the drag ends; tryRefresh skips pushing while a
            // drag is in progress, so one drag yields one entry.
            @Override
            public void onValueChangeEnd(ScaledSeekBar bar, int progress, int value) {
                spacingSliderTracking = false;
                requestRedraw();
            }
        });
    }

    public boolean spacingSliderTracking = false;

    public final void applyContentScale() {
        if (spacingSlider == null) {
            return;
        }
        spacingSlider.setValue(contentScale);
    }

    public final void showLayoutPanel() {
        // Each show method first hides all panels, so at most one of the layout, background and
        // colour panels is visible and its button is the only one selected.
        hideAllPanels();
        layoutConfigView.fontButton.setSelected(true);
        layoutPanel.setVisibility(View.VISIBLE);
    }

    public final void hideLayoutPanel() {
        layoutConfigView.fontButton.setSelected(false);
        // The button is reset even when the panel view has not been found yet.
        if (layoutPanel == null) {
            return;
        }
        layoutPanel.setVisibility(View.GONE);
    }

    public final void showBgPanel() {
        hideAllPanels();
        layoutConfigView.bgButton.setSelected(true);
        getBgConfigView();
        spacingPanel.setVisibility(View.VISIBLE);
    }

    public final void hideSpacingPanel() {
        layoutConfigView.bgButton.setSelected(false);
        spacingPanel.setVisibility(View.GONE);
    }

    /**
     * Undo needs an earlier entry; index 0 is the oldest state kept.
     */
    public final boolean canUndo() {
        return historyIndex > 0 && !history.isEmpty();
    }

    @Nullable
    public final BrushConfig currentState() {
        if (history.size() <= historyIndex) {
            return null;
        }
        return history.get(historyIndex);
    }

    public void setColorModel(CameraItem configItem) {
        // An equal colour, as judged by BrushConfig.colorModelIsEqual, is ignored so re-selecting
        // the same swatch does not reload.
        if (BrushConfig.colorModelIsEqual(configItem, this.colorModel)) {
            return;
        }
        this.colorModel = configItem;
        scheduleRefresh();
    }

    public final void showColorPanel() {
        hideAllPanels();
        layoutConfigView.fgButton.setSelected(true);
        colorView.setVisibility(View.VISIBLE);
    }

    public final boolean isSameState(BrushConfig s1, BrushConfig s2) {
        return Objects.equals(s1, s2);
    }

    /**
     * Moves one step back and writes that state into the fields; refreshTabs then updates the undo
     * and redo buttons.
     */
    public final void undo() {
        if (!canUndo()) {
            return;
        }
        historyIndex--;
        restoreState(currentState());
        refreshTabs();
    }

    /**
     * With 3 entries and historyIndex 1, redo is possible; at index 2 it is not.
     */
    public final boolean canRedo() {
        return historyIndex < history.size() - 1;
    }

    public final void redo() {
        if (!canRedo()) {
            return;
        }
        historyIndex++;
        restoreState(currentState());
        refreshTabs();
    }

    /**
     * A new font invalidates the loaded brush entries, so the running load is cancelled and the
     * folder emptied for loadFontFolder to rebuild on the next load.
     */
    public final void setFont(FontBean font) {
        if (BrushConfig.fontIsEqual(font, this.font)) {
            return;
        }
        this.font = font;
        updateFontName();
        cancelLoadTask();
        this.fontFolder = new FontFolderBean();
        scheduleRefresh();
    }

    /**
     * Does nothing without text; otherwise schedules the loading dialog after 300 ms and starts a
     * load through a 10 ms debounce under logTag, so several changes in a row start one load.
     */
    private void scheduleRefresh() {
        if (StringUtils.isEmpty(splitText)) {
            return;
        }
        // 显示加载中
        DialogHelper.scheduleShowDialog(activity, 300);
        ActionLimiter.debounceWithTag(() -> startLoad(), 10, logTag);
    }

    /**
     * Replaces any running load: the old task is cancelled before the new one is handed to the
     * executor.
     */
    public final void startLoad() {
        if (activity.isDestroyed()) {
            return;
        }
        cancelLoadTask();
        loadTask = new RenderTask(this::loadSafely, this::onLoadDone);
        TaskExecutor.getExecutor().execute(loadTask);
    }

    /**
     * Called on the main thread after a single brush image changes: closes dialogs, releases the
     * panel and pushes the new state onto history.
     */
    public final void doRefreshPreview() {
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        this.moveController.release();
        requestRedraw();
    }


    /**
     * Writes a stored state into every field and control, then schedules a reload; a state equal
     * to the one built from the current fields is skipped.
     */
    public final void restoreState(BrushConfig state) {
        BrushConfig cur = buildState();
        if (isSameState(state, cur)) {
            return;
        }

        // A fresh layout model is built so the stored state's model is not shared with the live
        // one.
        FontColLayoutModel layout = new FontColLayoutModel();
        layout.yin = state.layout.yin;
        layout.layoutType = state.layout.layoutType;
        this.layoutModel = layout;
        this.sealName = state.sealYhName;
        applyLayoutValue();

        this.sealBgConfig = state.sealBg;
        applyBgValue();

        this.contentScale = state.contentScaleOffset;
        applyContentScale();

        this.colorModel = state.fgColor;
        applyColorValue();

        this.font = state.font;
        applyFontValue();

        this.fontWeight = state.fontWeightScale;
        applyFontWeight();

        // Both texts are restored before applyState, which derives the folder's characters from
        // splitText.
        inputText = state.inputText;
        splitText = state.splitText;

        //布局
        applyState(state);

        scheduleRefresh();
    }

    /**
     * Only user-driven changes lay the boxes out again; setSealBg passes fromUser false and lays
     * them out itself.
     */
    public final void setContentScale(int progress, boolean fromUser) {
        final int value = progress;
        if (contentScale == value) {
            return;
        }
        contentScale = value;
        if (!fromUser) {
            return;
        }
        relayoutItems();
    }

    /**
     * Remote-query callback for loadFontsForText: installs the returned entries as the folder and,
     * when willLoad is true, lays the boxes out again.
     */
    public final void updateItemsFromList(FontFolderBean targetFolder, boolean willLoad, ArrayList list) {
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();

        targetFolder.setItems(list);
        this.fontFolder = targetFolder;
        //重新布局排版显示
        if (willLoad) {
            this.relayoutItems();
        }
    }

    /**
     * Binds the font panel views, loads the font list into the font config view and wires the
     * weight slider, which runs from 0 to 100 like fontWeight.
     */
    public final void initSliders() {
        fontInfoView = findViewById(R.id.info_text_view);
        layoutPanel = findViewById(R.id.font_config_panel);
        SealFontConfigView fontConfigView1 = findViewById(R.id.font_view);
        fontConfigView1.setHideVipBadge(UserHelper.isVipActive());
        this.fontConfigView = fontConfigView1;
        fontNameText = findViewById(R.id.font_name_text);
        fontConfigView1.loadFonts(this, this::onFontPicked);
        fontWeightSlider = new ScaledSeekBar(findViewById(R.id.top_seekbar), findViewById(R.id.top_text), 0, 100);
        fontWeightSlider.setValue(0);
        fontWeightSlider.setListener(new ScaledSeekBar.ValueListener() {
            @Override
            public void onValueChanged(ScaledSeekBar bar, int value, boolean fromUser) {
                setFontWeight(value, fromUser);
            }

            @Override
            public void onValueChangeStart(ScaledSeekBar bar, int value) {
                weightSliderTracking = true;
            }

            @Override
            public void onValueChangeEnd(ScaledSeekBar bar, int progress, int value) {
                weightSliderTracking = false;
                requestRedraw();
            }
        });
        this.updateFontName();
    }

    /**
     * Called when the background list has loaded; restores the stored background if there is one,
     * otherwise selects the first entry.
     */
    public final void onBgSelected(Boolean result) {
        bgLoaded = true;
        if (sealBgConfig != null) {
            applyBgValue();
        }
        else {
            bgConfigView.setSelectedIndex(0);
        }
    }

    public ChangeBackgroundTransformation hollowConfig;
    public TintTransformation bgEffect;
    /**
     * Index 0 is treated as no background, so it clears sealBgConfig.
     */
    public final void onSealBgChanged(PictureItem config, int index, boolean willLoad) {
        setSealBg(index == 0 ? null : config);
    }
    /**
     * Closes dialogs, then pushes history unless a slider is mid-drag; the drag's end handler
     * pushes instead.
     */
    public final void tryRefresh() {
        DialogHelper.dismissAll();
        if (weightSliderTracking || spacingSliderTracking) {
            return;
        }
        requestRedraw();
    }
    /**
     * The replace-font tab is visible only while a box is selected.
     */
    public final void onSealItemChanged(FontItem item) {
        int newVisibility = item == null ? View.GONE : View.VISIBLE;
        chooseFontTab.setVisibility(newVisibility);
    }

    /**
     * Builds a folder for the characters in splitText; when a typeface is available or a relayout
     * is forced, entries are created locally, otherwise they come from a remote dictionary query.
     */
    public final void loadFontsForText(boolean willLoad, boolean shouldReLayout) {
        if (StringUtils.isEmpty(splitText)) {
            return;
        }
        String cnChar = StringUnicodeUtils.extractChinese(splitText);
        FontFolderBean targetFolder = new FontFolderBean();
        targetFolder.setCn_char(cnChar);
        FontBean font = this.font;
        Typeface face = font == null ? null : font.getTypeface(context, fontWeightSlider.getValue());
        // Local entries carry only the character, converted with TextConverter.toTraditional when
        // the font's traditional flag is 1.
        if (shouldReLayout || face != null) {
            boolean isTraditional = this.font.traditional == 1;
            ArrayList<FontColBean> items = new ArrayList<>(cnChar.length());
            for (int i = 0; i < cnChar.length(); i++) {
                String char_ = String.valueOf(cnChar.charAt(i));
                if (isTraditional) {
                    char_ = TextConverter.toTraditional(char_);
                }
                FontColBean fontColBean = new FontColBean();
                SingleEvlaBex evlaBex = new SingleEvlaBex();
                evlaBex.setCnChar(char_);
                fontColBean.setEvlaBex(evlaBex);
                items.add(fontColBean);
            }
            targetFolder.setItems(items);
            if (willLoad) {
                this.relayoutItems();
            }
        }
        else {
            // 显示加载中
            DialogHelper.scheduleShowDialog(activity, 100);
            // The query reports asynchronously; updateItemsFromList applies the result and closes
            // the loading dialog.
            DictRemoteApi.queryDictMulti(activity, cnChar, -1,null,  null,0,null, list->this.updateItemsFromList(targetFolder, willLoad, list));
        }
    }

    /**
     * 初始化输入弹出框
     **/
    public final void bindInputDialog(final CustomDialog dialog, View v) {
        TextInputEditText editText = v.findViewById(R.id.edit_text);
        View cancelBtn = v.findViewById(R.id.cancel_btn);
        View saveBtn = v.findViewById(R.id.save_btn);
        this.inputEditText = editText;
        editText.setText(inputText);
        saveBtn.setOnClickListener(view -> onInputConfirmed(editText, dialog, view));
        cancelBtn.setOnClickListener(view -> hideInputDialog(editText, dialog, view));
    }

    //处理标签点击事件
    public final void onFontClick(WTabBarItem wTabBarItem) {
        showLayoutPanel();
    }

    public final void onBgClick(WTabBarItem wTabBarItem) {
        showBgPanel();
    }

    //初始化控件
    public final void initLayoutConfig() {
        // A fresh layout model is created before the view's listeners are attached, so
        // onLayoutChanged always has one to write into.
        layoutModel = new FontColLayoutModel();
        layoutConfigView = findViewById(R.id.seal_layout_view);
        layoutConfigView.setOnChangeListener(this::onLayoutChanged);
        layoutConfigView.setOnClickBtnFontListener(this::onFontClick);
        layoutConfigView.setOnClickBtnBgListener(this::onBgClick);
        layoutConfigView.setOnClickBtnChangeFgListener(this::onColorClick);
    }

    public final void onColorClick(WTabBarItem wTabBarItem) {
        showColorPanel();
    }

    //按背景和内容放缩偏移调整各方块
    public final void applyContentSettings() {
        final BoxLayoutUtils.BoxLayoutConfig bc = this.layoutState;
        if (bc.boxCount == 0) {
            return;
        }
        if (sealBgConfig != null) {   //存在背景
            WMRect oc = bc.getContentRect();
            PictureItem imageConfig = sealBgConfig;
            // For example w 8000 gives a scale of 0.8, and x 500 on a content rect 400 wide gives
            // an offset of 20.
            float scaleX = imageConfig.w / 10000f;
            float scaleY = imageConfig.h / 10000f;
            float offsetX = (float) oc.width * imageConfig.x / 10000f;
            float offsetY = (float) oc.height * imageConfig.y / 10000f;
            if (scaleX != 1 || scaleY != 1 || offsetX != 0 || offsetY != 0) {
                for (final FontItemConfig item : bc.getBoxes()) {
                    item.rect.scale(scaleX, scaleY, oc.centerX(), oc.centerY());
                    item.rect.move(offsetX, offsetY);
                }
            }
        }
        if (contentScale == 0) {
            return;
        }
        // For example contentScale 20 gives a factor of 1.2, and -50 gives 0.5.
        float scale = (100f + contentScale) / 100f;
        WMRect oc = bc.getContentRect();
        oc.scale(scale, scale, oc.centerX(), oc.centerY());
    }

    @Nullable
    public final BrushConfig buildState() {
        if (!ready) {
            return null;
        }

        final BrushConfig state = new BrushConfig();
        // Spacing and box data come from layoutState, while yin comes from the separate layout
        // model.
        state.layout = new FontColLayoutModel(this.layoutState); //字距间距行距
        state.layout.yin = this.layoutModel.yin; //用印阴阳

        state.boxConfigs = this.moveController.getConfigs();
        state.bgBoxArea = new WMRect(moveController.getDefaultItem().bounds);
        state.contentScaleOffset = contentScale;    //内容比例缩放
        state.fgColor = colorModel; //前景色
        state.sealBg = sealBgConfig;
        state.sealYhName = sealName;
        state.font = font;
        state.fontWeightScale = fontWeight;
        state.inputText = inputText;
        state.splitText = splitText;
        return state;
    }

    /**
     * After a text change, keeps brushes chosen earlier: each new character takes the matching
     * entry from the current history state, or keeps its own entry when there is none.
     */
    public final void matchLoadedFonts(CancelFlag cancelFlag) {
        if (StringUtils.isEmpty(splitText)) {
            return;
        }
        if (cancelFlag.get()) {
            return;
        }
        ArrayList<FontColBean> items = fontFolder.getItems();
        BrushConfig currentState = currentState();
        // Before any history exists, the folder is matched against itself, so each entry is kept.
        ArrayList<FontColBean> fonts = currentState != null ? currentState.getFonts() : items;
        ArrayList<FontColBean> results = new ArrayList<>(items.size());
        for (FontColBean gridBean : items) {
            FontColBean matchedFont = findMatchingFont(fonts, gridBean.getEvlaBex().getCnChar());
            if (cancelFlag.get()) {
                return;
            }
            // For example with "AB" shown and a custom brush picked for A, a new text "AC" reuses
            // that brush for A and keeps the fresh entry for C.
            results.add(matchedFont != null ? matchedFont : gridBean);
        }
        if (cancelFlag.get()) {
            return;
        }
        fontFolder.setItems(results);
        layoutState.layoutBoxesWithSizes(fontFolder.getItems(), computeLineLengths(), true, false);
        applyContentSettings();
    }

    /**
     * Ignores null, invalid and unchanged states; otherwise drops the redo tail, appends, trims
     * the oldest entries beyond maxHistory and points historyIndex at the new last entry.
     */
    public final void pushState(BrushConfig config) {
        if (config == null || !config.isValid()) {
            return;
        }
        if (isSameState(currentState(), config)) {
            return;
        }
        // With 5 entries and historyIndex 2, this removes the last two, so the new state becomes
        // entry 3.
        while (true) {
            if (history.size() - 1 > historyIndex) {
                history.removeLast();
                continue;
            }
            break;
        }
        history.add(config);
        // Keeps at most 50 entries by discarding the oldest ones.
        while (history.size() > maxHistory) {
            history.removeFirst();
        }
        historyIndex = history.size() - 1;
        refreshTabs();
    }

    /**
     * Updates the undo and redo buttons and re-applies the current entry's box data, folder
     * entries and characters.
     */
    public final void refreshTabs() {
        prevTab.setMDisabled(!canUndo());
        nextTab.setMDisabled(!canRedo());
        applyState(currentState());
    }

    /**
     * When StringUtils.equals holds for the old and new centre keys, a reload is enough. Otherwise the content
     * scale is reset to 0 without a refresh, the slider is synced, and the boxes are laid out
     * again.
     */
    public final void setSealBg(PictureItem config) {
        if (BrushConfig.sealBgIsEqual(config, this.sealBgConfig)) {
             //相同背景图
            return;
        }
        String oSize = PictureItem.getCentreKey(this.sealBgConfig);
        String nSize = PictureItem.getCentreKey(config);
        this.sealBgConfig = config;
        if (StringUtils.equals(oSize,nSize)) {
            scheduleRefresh();
        }
        else {
            setContentScale(0, false);
            applyContentScale();
            relayoutItems();
        }
    }

    /**
     * Selecting a box through the panel's select callback opens the character picker for it; the
     * selection listener shows or hides the replace tab.
     */
    public final void initTabs() {
        chooseFontTab = findViewById(R.id.seal_layout_item1);
        moveController.setSelectCallback(this::pickFont);
        chooseFontTab.setOnClickListener(this::onFontTabClick);
        this.moveController.setSelectionListener(this::onSealItemChanged);
    }

    public final void initTabBar() {
        prevTab = findViewById(R.id.seal_layout_prev);
        nextTab = findViewById(R.id.seal_layout_next);
        prevTab.setOnClickListener(this::onPrevClick);
        nextTab.setOnClickListener(this::onNextClick);
        // When the panel dismisses an edit, the new state is pushed onto history.
        this.moveController.setDismissCallback(this::requestRedraw);
    }

    public final void resetLoading() {
        loadingLayout.hideLoading();
    }

    /**
     * Fills the colour view with the preset palette and marks colours as loaded so applyColorValue
     * may write to it.
     */
    public final void initColors() {
        List<CameraItem> colors = BrushPresets.loadSixColorPalette();
        colorsLoaded = true;

        this.colorView.initWithColors(activity, colors, this::onColorSelected);
        this.colorView.setSelectedIndex(0);
    }

    public final void initButtons() {
        findViewById(R.id.paste_btn).setOnClickListener(this::onInputClick);
        findViewById(R.id.pre_collection_btn).setOnClickListener(this::onPreCollectionClick);
    }

    public final void hideColorPanel() {
        layoutConfigView.fgButton.setSelected(false);
        colorView.setVisibility(View.GONE);
    }

    /**
     * Clearing the selection first also hides the replace-font tab via onSealItemChanged.
     */
    public final void hideAllPanels() {
        moveController.deselect();
        hideLayoutPanel();
        hideSpacingPanel();
        hideColorPanel();
    }



    public final void createInputDialog() {
        // Built once and reused by showInputDialog; not cancelable, so only its save and cancel
        // buttons close it.
        inputDialog = CustomDialog.build(activity, R.layout.component_dialog_init,this::bindInputDialog)
                .setCancelable(false)
                .setOnShowListener(this::onDialogShown);
    }

    public final void onDialogShown(BaseDialog dialog) {
        // Opens the keyboard for the edit text stored by bindInputDialog.
        KeyboardUtils.showSoftInput(inputEditText);
    }

    public final void showLoading() {
        loadingLayout.showLoading();
    }

    /**
     * 在后台准备字体、背景图与各方块的数据
     */
    private void prepareSealItems(CancelFlag cancelFlag) {
        if (cancelFlag.get()) {
            return;
        }
        // Does nothing when the folder already has entries, so only a cleared folder triggers a
        // font lookup.
        loadFontFolder(cancelFlag);
        if (cancelFlag.get()) {
            return;
        }
        if (this.textChanged) {
            matchLoadedFonts(cancelFlag);
            // Cleared only after a complete match, so a cancelled run leaves textChanged set for
            // the next load.
            if (!cancelFlag.get()) {
                this.textChanged = false;
            }
        }
        if (cancelFlag.get()) {
            return;
        }

        // Rebuilt on every load because it depends on both the background and the yin setting.
        this.sealBitmap = FontRenderer.loadPreviewBitmap(activity, sealBgConfig, layoutModel.yin, getBitmapCache());
        if (cancelFlag.get()) {
            return;
        }

        if (StringUtils.isEmpty(sealName)) {
            this.sealThumbnail = null;
        }
        else {
            // Seal-name thumbnails are kept in the memory cache under the name, so a name is
            // composed once until the cache is released.
            this.sealThumbnail = getBitmapCache().getFromMemory(sealName);
            if (sealThumbnail == null) {
                this.sealThumbnail = FontRenderer.composeImages(context, SealLayoutConfigView.parseYhList(sealName), largeSize);
            }
            if (sealThumbnail != null) {
                getBitmapCache().putMemory(sealName, sealThumbnail);
            }
        }
        if (cancelFlag.get()) {
            return;
        }

        // With no brush entries nothing is drawn, so pageItems is cleared.
        if (this.fontFolder.getItems().isEmpty()) {
            this.pageItems = null;
            return;
        }

        if (cancelFlag.get()) {
            return;
        }
        // Uses a fixed weight of 400 for the item typeface, independent of the weight slider.
        Typeface face = font == null ? null : font.getTypeface(context, 400);
        // For example fontWeight 50 on a density of 3 gives 0.8 * 50 / 10 * 3 = 12 pixels of
        // padding.
        float boxPadding = 0.8f * fontWeight / 10 * ScreenUtils.getDensity();
        List<FontItem> pageItems = buildItems();
        for (int i = 0, len = pageItems.size(); i < len; i++) {
            FontItem item = pageItems.get(i);
            item.typeface = face;
            item.textPadding = boxPadding;
            if (cancelFlag.get()) {
                return;
            }
            // When there are fewer entries than boxes, the run stops here and pageItems keeps its
            // previous value.
            if (i + 1 > this.fontFolder.getItems().size()) {
                return;
            }
            item.fontCol = this.fontFolder.getItems().get(i);
            Bitmap bitmap = loadBitmap(item.fontCol);
            if (cancelFlag.get()) {
                return;
            }
            item.bitmap = bitmap;
        }
        if (cancelFlag.get()) {
            return;
        }
        // Assigned only after every item has its bitmap, so the main thread never sees a
        // half-filled list from this run.
        this.pageItems = pageItems;
        return;
    }

    /**
     * Fills an empty folder for the characters in splitText, from a blocking remote dictionary
     * query when the font gives no typeface, or from locally made entries when it does.
     */
    public final void loadFontFolder(CancelFlag cancelFlag) {
        if (!this.fontFolder.getItems().isEmpty()) {
            return;
        }
        // 文本为空
        if (StringUtils.isEmpty(splitText)) {
            return;
        }
        if (cancelFlag.get()) {
            return;
        }
        FontBean fontBean = font;
        Typeface typeface = fontBean == null ? null : fontBean.getTypeface(context, fontWeightSlider.getValue());
        String cnChars = StringUnicodeUtils.extractChinese(splitText);
        FontFolderBean fontFolderBean = new FontFolderBean();
        fontFolderBean.setCn_char(cnChars);
        if (typeface == null) {
            // Blocks this worker thread until onFontsLoaded hands a value over or 10 seconds pass.
            // The poll result is not checked, so unless the load was cancelled, fontFolder is
            // replaced below with whatever items the callback managed to set.
            AtomicReference reference = new AtomicReference(new SynchronousQueue());
            DictRemoteApi.queryDictMulti(activity, cnChars, -1,null,  null,0,null, list->onFontsLoaded(cancelFlag, fontFolderBean, reference, list));
            try {
                ((SynchronousQueue)(reference.get())).poll(10, TimeUnit.SECONDS);
            }
            catch (InterruptedException ex) {
            }
        }
        else {
            // Characters are converted with TextConverter.toTraditional when the font's
            // traditional flag is 1.
            boolean isTraditional = this.font.traditional == 1;
            ArrayList<FontColBean> items = new ArrayList<>(cnChars.length());
            for (int i = 0, len = cnChars.length(); i < len; i++) {
                if (cancelFlag.get()) {
                    return;
                }
                String char_ = String.valueOf(cnChars.charAt(i));
                if (isTraditional) {
                    char_ = TextConverter.toTraditional(char_);
                }
                FontColBean fontColBean = new FontColBean();
                SingleEvlaBex evlaBex = new SingleEvlaBex();
                evlaBex.setCnChar(char_);
                fontColBean.setEvlaBex(evlaBex);
                items.add(fontColBean);
            }
            fontFolderBean.setItems(items);
        }
        if (cancelFlag.get()) {
            return;
        }
        // A cancelled run returns before this, so it never replaces the folder a newer load is
        // using.
        this.fontFolder = fontFolderBean;
        return;
    }

    /**
     * Any exception from the preparation is caught here, so a failing lookup or bitmap load does
     * not escape the executor task.
     */
    public final void loadSafely(CancelFlag cancelFlag) {
        try {
            prepareSealItems(cancelFlag);
        }
        catch (Exception exception) {
        }
    }

    /**
     * Runs on the main thread; skips applying when the load was cancelled or the activity is gone.
     */
    public final void onPreviewReady(boolean cancel) {
        if (!cancel && !activity.isDestroyed()) {
            applyItemsToPanel();
        }
    }

    /**
     * Hands the prepared data to the panel: content bounds, seal-name thumbnail, background
     * bitmap, yin mask, colour and the item list, then clears the selection and pushes the result
     * onto history.
     */
    public final void applyItemsToPanel() {
        this.moveController.getDefaultItem().bounds = new WMRect(layoutState.getContentRect());
        this.moveController.getShadowItem().bitmap = sealThumbnail;
        this.moveController.getDraftItem().bitmap = sealBitmap;
        AbstractMovePanel panel = this.moveController;
        panel.invertMask = layoutModel.yin;
        CameraItem colorModel = this.colorModel;
        // No colour chosen gives a background colour of 0.
        panel.backgroundColor = colorModel == null ? 0 : colorModel.color;
        panel.setBoxes(pageItems);
        this.moveController.deselect();
        this.moveController.release();
        tryRefresh();
    }

    /**
     * Called when the RenderTask ends; only an uncancelled load posts onPreviewReady to the main
     * thread.
     */
    public final void onLoadDone(boolean cancel) {
        if (cancel) {
            return;
        }
        TaskExecutor.getMainHandler().post(() -> onPreviewReady(cancel));
    }

    /**
     * Setting the task to null also lets the next startLoad begin without cancelling it twice.
     */
    public final void cancelLoadTask() {
        if (this.loadTask != null) {
            this.loadTask.cancel();
            this.loadTask = null;
        }
    }

    /**
     * Runs once the container is measured: sizes the box layout to it with 0.15 spacing and 120 dp
     * padding, finishes setup, then asks for the seal text.
     */
    public final void setupAfterLayout() {
        showLoading();
        this.inputText = "";
        int widgetWidth = canvasContainer.getWidth();
        int widgetHeight = canvasContainer.getHeight();
        layoutState.setContainerSize(widgetWidth, widgetHeight);
        layoutState.spacing = 0.15f;
        layoutState.padding = ScreenUtils.dpToPx(120);
        initViews();
        showDefaultDialog();
    }

    /**
     * Colour view callback; setColorModel ignores a repeat of the current colour.
     */
    public final void onColorSelected(CameraItem config, int index, boolean willLoad) {
        setColorModel(config);
    }

    /**
     * Sets ready, gives fontFolder its first empty instance, creates the type-1 brush
     * transformation and loads the colours; the save button is only wired from here.
     */
    public final void initViews() {
        this.ready = true;
        resetLoading();
        this.fontFolder = new FontFolderBean();
        this.bgEffect = BoxLayoutUtils.createLayout(null);
        initColors();
        findViewById(R.id.save_btn).setOnClickListener(this::onSaveClick);
    }

    /**
     * Creates the dialog on first use and shows the same instance afterwards.
     */
    public final void showInputDialog() {
        if (inputDialog == null) {
            createInputDialog();
        }
        inputDialog.show();
    }


    /**
     * Must run off the main thread because loadBitmap blocks; the refresh is posted back to the
     * main thread.
     */
    public final void renderItemBitmap(FontItem item) {
        item.bitmap = loadBitmap(item.fontCol);
        TaskExecutor.getMainHandler().post(() -> doRefreshPreview());
    }

    /**
     * 加载书法字图片
     */
    public final Bitmap loadBitmap(FontColBean fontBean) {
        // Hollow bitmaps are cached under their own key with a _hollow suffix, so a brush of a type
        // other than 1 never returns the plain image when a hollow config is active, and the reverse.
        String cacheKey = fontBean.getImgUrl();
        // Hollow rendering applies only to brushes whose type is not 1, and only while the current
        // colour model enables it.
        final ChangeBackgroundTransformation config = getHollowConfig();
        if (fontBean.getEvlaBex().getType() != 1 && config != null) {
            cacheKey = cacheKey + "_hollow";
        }
        Bitmap cached = getBitmapCache().loadBitmap(cacheKey);
        if (cached != null) {
            return cached;
        }

        // Requests the brush image at 300x300; type-1 brushes go through bgEffect, others through
        // the hollow transformation when one is active.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(activity).asBitmap().load(fontBean.getImgUrl()).override(300, 300);
        if (fontBean.getEvlaBex().getType() == 1) {
            requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(bgEffect));
        }
        else {
            if (config != null) {
                requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(config));
            }
        }
        Bitmap result = null;
        try {
            // submit().get() blocks the calling thread until Glide finishes; any failure leaves
            // result null.
            result = requestBuilder.submit().get();
        }
        catch (Exception e) {
        }

        // Only successful loads are cached, so a failed image is requested again on the next load.
        if (result != null) {
            getBitmapCache().putMemory(cacheKey, result);
        }
        return result;
    }

    //空心字效果
    @Nullable
    public final ChangeBackgroundTransformation getHollowConfig() {
        // Returns null unless the colour model has type 0; the transformation is created once and
        // reused afterwards.
        CameraItem cc = this.colorModel;
        if (cc == null || cc.type != 0) {
            return null;
        }
        if (hollowConfig == null) {
            ChangeBackgroundTransformation config = new ChangeBackgroundTransformation(-1, 0, 7, 2, 8, -1);
            //全局图大小固定
            config.referenceSize = smallSize;
            hollowConfig = config;
        }
        return hollowConfig;
    }

    /**
     * Only reacts after setup; a tap on the stage opens the input dialog while no seal text has
     * been set.
     */
    public final void onMoveStageChanged(TouchEvent i_, WMoveStage stage) {
        if (!ready) {
            return;
        }
        if (StringUtils.isEmpty(splitText)) {
            // 设置印文弹窗
            showInputDialog();
        }
    }

    /**
     * Captures the current screen and adds it to the undo history; pushState drops null or
     * unchanged states.
     */
    public final void requestRedraw() {
        pushState(buildState());
    }



    /**
     * Validates the typed text, keeps it as inputText, splits it into lines when the user entered
     * none, and starts a reload when the laid-out text changed.
     */
    public final void onInputConfirmed(TextInputEditText editText, CustomDialog dialog, View v) {
        // Trimming also removes leading and trailing line breaks.
        String text = editText.getText() == null ? "" : editText.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            ToastUtils.showErrorText("内容不能为空");
            return;
        }
        //非汉字
        if (!text.replaceAll("[^一-龥\n]+", "").equals(text)) {
            // Reached when any character other than a CJK ideograph in the range U+4E00 to U+9FA5
            // or a line break is present.
            ToastUtils.showErrorText("请输入中文");
            return;
        }

        //合并连续换行
        text = text.replaceAll("\n+", "\n").replaceAll("^\n+|\n+$", "\n");
        //去掉换行后的文字
        String checkText = text.replaceAll("\n+", "");
        // A text made only of line breaks counts as empty.
        if (StringUtils.isEmpty(checkText)) {
            ToastUtils.showErrorText("内容不能为空");
            return;
        }
        // Counts characters without line breaks, so "AB\nCD" counts as 4.
        if (checkText.length() > 6) {
            ToastUtils.showErrorText("不能超过6个汉字");
            return;
        }


        // The raw text, including any line breaks the user typed, is kept as inputText.
        inputText = text;
        //自动排版
        if (text.equals(checkText)) {
            // Automatic line breaking applies only when the user typed none; for example "AB\nC"
            // keeps the user's breaks.
            switch (text.length()) {
                case 3:
                    // For 3 characters the first stands alone: "ABC" becomes "A\nBC".
                    text = text.charAt(0) + "\n" + text.substring(1);
                    break;
                case 4:
                    // For 4 characters: "ABCD" becomes "AB\nCD".
                    text = text.substring(0, 2) + "\n" + text.substring(2);
                    break;
                case 5:
                case 6:
                case 7:
                    // For 5 or 6 characters the first line holds three: "ABCDE" becomes "ABC\nDE".
                    text = text.substring(0, 3) + "\n" + text.substring(3);
                    break;
                case 8:
                case 9:
                    text = text.substring(0, 3) + "\n" + text.substring(3, 6) + "\n" + text.substring(6);
                    break;
            }
        }

        KeyboardUtils.hideSoftInput(editText);
        dialog.doDismiss();
        // An unchanged layout keeps the current folder and preview without reloading.
        if (text.equals(splitText)) {
            return;
        }

        splitText = text;
        // An empty folder makes loadFontFolder rebuild it. textChanged then makes
        // prepareSealItems carry over matching picks from history.
        cancelLoadTask();
        this.fontFolder = new FontFolderBean();

        this.textChanged = true;
        scheduleRefresh();
    }

    @Override
    public boolean onHandleEvent(int taskType, int code, String message, Bundle data) {
        // Any event handled here releases the bitmap cache if one exists, and true is returned for
        // every event.
        if (this.bitmapCache != null) {
            this.bitmapCache.release();
        }
        return true;
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        // For code 350 the folder takes the event's int value as its id, but only while its id is
        // still 0.
        if (event.getCode() == 350) {
            if (this.fontFolder != null && this.fontFolder.getId() == 0) {
                this.fontFolder.setId(event.getIntValue());
            }
        }
        // For code 3 the VIP flag is read again and the font panel's badge visibility updated.
        if (event.getCode() == 3) {
            if (activity.isDestroyed()) {
                return;
            }
            boolean isVip = UserHelper.isVipActive();
            SealFontConfigView fontConfigView = this.fontConfigView;
            if (fontConfigView != null) {
                fontConfigView.setHideVipBadge(isVip);
            }
        }
    }

    /**
     * Handles the save upload result: a transport error or a non-zero code is logged and shown as
     * an error toast, while success broadcasts the saved seal and closes the screen.
     */
    public final void onSaveResult(Exception e, String json) {
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        try {
            if (e != null) {
                throw e;
            }
            JSONObject jsonObject = JSON.parseObject(json);
            // The server's message becomes the exception text, so it is what the error toast
            // shows.
            if (jsonObject.getIntValue("code") != 0) {
                throw new Exception(jsonObject.getString("message"));
            }
            // The data object is converted to FF_SealModel and posted on EventBus as a parcelable
            // under "data" with event code 601.
            FF_SealModel seal = jsonObject.getJSONObject("data").toJavaObject(FF_SealModel.class);
            Bundle extras = new Bundle();
            extras.putParcelable("data", seal);
            EventBus.getDefault().post(new EventMessage(601, extras));
            if (!activity.isDestroyed()) {
                finish();
            }
        }
        catch (Exception e2) {
            AppLog.logError(logTag, e2.getMessage());
            DialogHelper.showErrorToast(e2.getMessage());
        }
    }

}
