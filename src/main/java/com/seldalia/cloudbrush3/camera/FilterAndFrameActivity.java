/*
 * Hosts the photo framing editor: it decodes the image named in the launch intent, keeps every
 * edit (border, inset, filter, background swap, scene, stickers, watermark) in its own fields, and
 * lets one tool panel at a time change them through callbacks. Each setter ignores unchanged
 * values and otherwise schedules a debounced background render task that preloads resources and
 * rebuilds the filtered bitmap, after which renderPreview composes the preview on the main thread.
 * Saving runs the same pipeline on the full-size image off the main thread and writes a file.
 * Templates move between these fields and TemplateItem through applyConfigBean and
 * buildCurrentConfig.
 */
package com.seldalia.cloudbrush3.camera;

import app.brush.presets.BrushPresets;

import app.util.ActivityStarter;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.ImageLoader;
import app.util.PermissionHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;
import app.util.ActionLimiter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.bitmap.InsetRenderer;
import app.bitmap.PosterRenderer;

import app.filter.FilterHelper;
import app.filter.FilterItem;

import app.border.BorderItem;
import app.border.ThumbnailLoader;

import app.model2.ModelApi;

import app.prefab.model.BorderConfig;
import app.prefab.model.FgBgConfig;
import app.prefab.model.FilterConfig;
import app.prefab.model.InsetConfig;
import app.prefab.model.TemplateItem;
import app.prefab.model.WallConfig;

import transform2.ChangeBackgroundTransformation;

import transform.BgTransformFactory;

import imagefilter.ImageFilter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.image.CameraImageFiles;

import app.wallpaper.PictureItem;
import app.wallpaper.WallpaperLoader;

import task.CancelFlag;
import task.RenderTask;
import task.TaskExecutor;

import androidx.annotation.Nullable;

import event.EventMessage;

import callback.Callback;

import app.AppContext;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9EdgeInsetsF;
import com.dalvevel.cloudbrushcore.utils.D9Bitmap.D9PosConfig;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.adapter.ImageControlAdapter;
import com.seldalia.cloudbrush3.camera.bean.CameraItem;
import com.seldalia.cloudbrush3.camera.bean.ToolItem;
import com.seldalia.cloudbrush3.camera.view.BgColorConfigView.BgColorConfigView;
import com.seldalia.cloudbrush3.camera.view.BgWall.BgWallConfigView;
import com.seldalia.cloudbrush3.camera.view.BgWall.BgWallIV;
import com.seldalia.cloudbrush3.camera.view.CropView;
import com.seldalia.cloudbrush3.camera.view.StickerView.BitmapStickerCtrView;
import com.seldalia.cloudbrush3.camera.view.StickerView.TextStickerCtrView;
import com.seldalia.cloudbrush3.camera.view.VipMaskView;
import com.seldalia.cloudbrush3.camera.view.borderInset.BorderInsetConfigView;
import com.seldalia.cloudbrush3.camera.view.filterConfigView.FilterConfigView;
import com.seldalia.cloudbrush3.camera.view.filterView.FilterView;
import com.seldalia.cloudbrush3.camera.view.frameView.BorderFrameView;
import com.seldalia.cloudbrush3.camera.view.prefab.PrefabConfigView;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterAndFrameActivity extends BaseActivity {
    public static final String CONFIG_KEY = "config"; // 配置键
    public static final String TAG;
    public static final String FILE_PATH_KEY = "filePath"; // 文件路径键
    /**
     * Size bound for the saved image only: renderFinalBitmap hands it to both renderers, while
     * every preview render uses previewSize instead.
     */
    public final Point maxSize = new Point(2560, 2560); // 最终图片最大尺寸

    static {
        TAG = "FilterAndFrameActivity";
    }

    /**
     * Template whose values were last applied; the panels' loaded callbacks seed themselves from
     * it when it is non-null, and onRenderComplete sets it to null once ModelApi reports it had to
     * load models, then re-applies it.
     */
    public TemplateItem currentConfig;
    public String filePath; // 当前图片的路径
    public Point previewSize; // 预览图尺寸

    /**
     * The three bitmaps form a pipeline: originalBitmap feeds the Glide pass that yields
     * processedBitmap, which renderPreview frames into renderedBitmap. A null processedBitmap
     * means the Glide pass must run again on the next render task.
     */
    public Bitmap originalBitmap; // 原图（不包含滤镜效果）
    public Bitmap processedBitmap; // 原图（包含滤镜效果）
    public Bitmap renderedBitmap; // 加上边框、内描边后的图片，用于融入场景

    public ImageViewTouch imageView; // 显示处理后的图片
    public ViewGroup previewPanel;
    public ViewGroup mainPanel; // 主菜单布局
    public RenderTask renderTask; // 渲染任务
    public ImageLoader cacheManager; // 资源缓存

    /**
     * -1 means no tool panel is open; 0 to 8 and 20 select the panels in dispatchPanelMode, and
     * the same numbers key the messages in getDiscardMessages.
     */
    public int panelMode = -1; // 当前操作面板模式

    public AppCompatTextView titleView;
    public ViewGroup configPanel;
    public final InsetRenderer imageRenderer = new InsetRenderer(); // 图片渲染器
    public BorderFrameView borderFrameView;
    /**
     * Set when setBorderConfig or onInsetReady switched the inset on for a border;
     * onDiscardConfirmed then resets the inset, and handleBackPress clears the flag when the
     * border panel is closed normally.
     */
    public boolean insetPending; // 内描边是因为边框需要而自动开启的
    /**
     * Recomputed by each renderPreview; while true, setBorderConfig leaves the inset alone instead
     * of switching it on or off for the border.
     */
    public boolean useInsetPreview; // 内描边已生效，且不是由边框自动开启
    public BorderInsetConfigView insetView;
    public CropView cropView;
    public FilterConfigView filterConfigView;
    public FilterView filterView;
    public BgColorConfigView bgColorConfigView;
    public BitmapStickerCtrView bitmapStickerView;
    public BgWallConfigView bgWallConfigView;
    public TextStickerCtrView textStickerView;


    // 边框
    public BorderItem borderConfig; // 边框配置
    public float borderScale = 1.0F; // 边框缩放比例

    // 内描边
    public CameraItem insetConfig; // 内描边贴图
    /**
     * An empty value means no inset scaling; buildCurrentConfig leaves the inset out of a template
     * when this is empty, even if insetConfig is set.
     */
    public D9EdgeInsetsF insetScale = D9EdgeInsetsF.Empty(); // 内部缩放倍率

    // 滤镜
    public FilterItem filterConfig; // 当前滤镜
    public int filterStrength = 0; // 滤镜强度

    // 背景
    public ChangeBackgroundTransformation bgTransform;
    public CameraItem fgColorModel; // 自定义前景色
    public CameraItem bgColor; // 自定义背景色
    /**
     * Copied from the transform's edgeWidth whenever a non-null transform is set, so templates
     * built later carry the same value.
     */
    public int thresholdFix; // 背景色的阈值调整系数


    public final PosterRenderer tileRenderer = new PosterRenderer();
    public ImageControlAdapter imageControlAdapter;

    // 场景
    public PictureItem wallConfig;
    /**
     * Handed to tileRenderer and taken from templates only as copies made with the D9PosConfig
     * copy constructor.
     */
    public D9PosConfig posConfig; // 场景贴图的位置配置

    public PrefabConfigView prefabConfigView;
    public VipMaskView vipMaskView;

    public SparseArray<String> discardMessages;

    /**
     * Read and written only inside synchronized(this); decodeGlideBitmap keeps its result only if
     * the value has not moved, so a decode started before the settings changed is dropped.
     */
    private int bitmapVersion; // 预览图版本，每次清空时递增

    public static void launchWithFile(String filePath) {
        launchEditor(filePath, null);
    }

    /**
     * configBean is TemplateItem JSON that onCreate parses; the extras use the same literal keys
     * as FILE_PATH_KEY and CONFIG_KEY, and the intent is built from the application context.
     */
    public static void launchEditor(String filePath, @Nullable String configBean) {
        Application application = AppContext.getContext();
        Intent intent = new Intent(application, FilterAndFrameActivity.class);
        intent.putExtra("filePath", filePath);
        if (configBean != null) {
            intent.putExtra("config", configBean);
        }
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // The file must exist before anything else is set up; otherwise the activity shows a toast
        // and finishes before initialize runs.
        super.onCreate(bundle);
        initStatusBar();
        setContentView(2131427380);
        initTitleBar(2131231889);
        findViewById(2131231004).setOnClickListener(this::onBackClicked);
        Intent intent = getIntent();
        if (!FileUtils.isFileExists(filePath = intent.getStringExtra("filePath"))) {
            ToastUtils.showShortText("图片已损坏");
            finish();
            return;
        }
        // previewSize must be set before initialize, because loadInitialBitmap decodes at this
        // size; for density 3.0 it becomes 1080 x 1920 pixels.
        float density = ScreenUtils.getDensity();
        previewSize = new Point((int) (360.0F * density), (int) (density * 640.0F));
        initialize();
        // The template is applied after initialize so the bitmaps and views it pushes values into
        // already exist; a template with no values is ignored.
        String config = intent.getStringExtra("config");
        if (config != null) {
            TemplateItem item = JSON.parseObject(config, TemplateItem.class);
            if (item.hasValue()) {
                applyConfigBean(item);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the render task stops its background work; getCacheManager creates the loader
        // if none exists yet, so the trim always runs.
        super.onDestroy();
        releaseRenderTask();
        getCacheManager().trimToEntrySizeLimit();
    }

    private void onBackClicked(View view) {
        handleBackPressed();
    }

    public void initialize() {
        imageView = findViewById(R.id.image_view);
        vipMaskView = findViewById(R.id.vip_mask_wv);

        setTitleText("装裱");

        // 初始化图片
        loadInitialBitmap();

        // 初始化界面
        initViews();

        // 初始化面板
        hideAllPanels();

        // 保存按钮
        findViewById(R.id.iv_ff_save).setOnClickListener(this::onSaveClicked);
    }

    @Override
    public boolean onHandleEvent(int task, int subtask, String result, Bundle params) {
        ImageLoader loader = cacheManager;
        if (loader != null) {
            loader.trimToEntrySizeLimit();
        }
        return true;
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage msg) {
        super.handleBaseEventInMainThread(msg);
        // For event type 3 the VIP state is read again: the mask is only ever hidden here, never
        // shown, and badges are updated only on panels already created.
        if (msg.getEventType() == 3) {
            if (activity.isDestroyed()) {
                return;
            }
            boolean isVip = UserHelper.isVipActive();
            if (vipMaskView != null) {
                if (isVip) vipMaskView.setVisibility(View.GONE);
            }
            if (prefabConfigView != null) prefabConfigView.setHideVipBadge(isVip);
            if (borderFrameView != null) borderFrameView.setHideVipBadge(isVip);
            if (insetView != null) insetView.setHideVipBadge(isVip);
            if (filterConfigView != null) filterConfigView.setHideVipBadge(isVip);
            if (bgWallConfigView != null) bgWallConfigView.setHideVipBadge(isVip);

        }
    }

    @Override
    public boolean handleBackPressed() {
        // 显示二次确认弹窗
        DialogHelper.showConfirm("是否放弃所有修改", (baseDialog, v) -> {
            finish();
            return false;
        }, FilterAndFrameActivity::keepEditingOnDismiss);
        return true;
    }

    /**
     * 初始化各个控件
     */
    public final void initViews() {
        configPanel = findViewById(R.id.config_panel);
        mainPanel = findViewById(R.id.camera_renovation_panel);
        previewPanel = findViewById(R.id.iv_preview_panel);

        titleView = findViewById(R.id.tv_ff_title);

        // 初始化确认和取消按钮
        findViewById(R.id.btn_instructions).setOnClickListener(this::onOkButtonClicked);
        findViewById(R.id.btn_contact_us).setOnClickListener(this::onCancelButtonClicked);
        // The span count equals the number of tool items, so with the default vertical grid all
        // tools sit in one row; each click goes to onItemClicked.
        RecyclerView recyclerView = findViewById(R.id.filter_frame_list_view);
        imageControlAdapter = new ImageControlAdapter();
        // grid效果 只需要修改布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(context, imageControlAdapter.getData().size()));
        recyclerView.setAdapter(imageControlAdapter);
        // 设置条目的监听
        imageControlAdapter.setOnItemClickListener(this::onItemClicked);
    }

    public final void onOkButtonClicked(View v) {
        confirmPanel();
    }

    public final void onCancelButtonClicked(View v) {
        cancelPanel();
    }

    public final void cancelPanel() {
        handleBackPress();
    }

    /**
     * For the open panel, when its view reports nothing pending (not running, crop not busy, no
     * stickers) the view is reset and the panel closes through handleBackPress; otherwise the
     * switch breaks and a dialog asks whether to discard, with the message picked by panelMode and
     * confirmation handled by onDiscardConfirmed.
     */
    public final void confirmPanel() {
        // 判断当前编辑处于什么状态
        // 没有未保存的修改时直接关闭面板，否则询问是否放弃
        switch (panelMode) {
            case 0: // 边框
                if (!getBorderFrameView().isRunning()) {
                    getBorderFrameView().reset();
                    handleBackPress();
                    return;
                }
                break;
            case 1: // 内描边
                if (!getBorderInsetView().isRunning()) {
                    getBorderInsetView().reset();
                    handleBackPress();
                    return;
                }
                break;
            case 2: // 滤镜
                if (!getFilterView().isRunning()) {
                    getFilterView().reset();
                    handleBackPress();
                    return;
                }
                break;
            case 3: // 裁剪
                if (!cropView.isBusy()) {
                    handleBackPress();
                    return;
                }
                break;
            case 4: // 背景色
                if (!getBgColorConfigView().isRunning()) {
                    getBgColorConfigView().reset();
                    handleBackPress();
                    return;
                }
                break;
            case 5: // 贴纸
                if (!getBitmapStickerView().hasItems()) {
                    handleBackPress();
                    return;
                }
                break;
            case 6: // 场景
                if (!getBgWallConfigView().isRunning()) {
                    getBgWallConfigView().reset();
                    handleBackPress();
                    return;
                }
                break;
            case 7: // 水印
                if (!textStickerView.hasSticker()) {
                    handleBackPress();
                    return;
                }
                break;
            case 8: // 模板
                if (!getPrefabConfigView().isRunning()) {
                    getPrefabConfigView().reset();
                    handleBackPress();
                    return;
                }
                break;
            case 20: // 滤镜选择
                if (!getFilterConfigView().isRunning()) {
                    getFilterConfigView().reset();
                    handleBackPress();
                    return;
                }
                break;
            default:
                break;
        }
        DialogHelper.showConfirm(getDiscardMessages().get(panelMode), this::onDiscardConfirmed,
                FilterAndFrameActivity::keepEditingOnCancel);
    }

    /**
     * 返回（返回按钮、取消按钮）
     */
    public final void handleBackPress() {
        if (panelMode == 0) { // 边框
            insetPending = false;
        } else if (panelMode == 7) { // 水印：直接生效
            textStickerView.applySticker();
        } else if (panelMode == 5) {
            getBitmapStickerView().captureSticker();
        } else if (panelMode == 6) { // 场景
            getBgWallConfigView().refreshWall();
        } else if (panelMode == 3) { // 裁剪
            // While the crop view is loading, the crop is saved and the panel stays open;
            // CropListener.onCropped calls handleBackPress again once the cropped image is
            // decoded.
            if (cropView.isLoading()) {
                cropView.cropAndSave();
                return;
            }
        }
        // 如果在操作面板
        if (panelMode != -1) {
            panelMode = -1;
            dispatchPanelMode();
            return;
        }

        // 未操作面板，保存图片
        if (isVipConfigUsed()) {
            UserHelper.showVipDialog(activity, "您使用了VIP专享功能，立即开通VIP会员吗？");
            return;
        }

        // 检测权限
        PermissionHelper.getInstance().requestPermissions(activity,
                PermissionHelper.getWritePermissions(activity), new PermissionHelper.EmptyPermissionCallback() {
                    @Override
                    public void onDenied(boolean doNotAskAgain, int code) {
                        if (!doNotAskAgain) {
                            PermissionHelper.getInstance().showDialog(activity, "权限申请", "书法字典大全需要存储权限，请到系统设置-书法字典大全-权限，打开存储权限");
                        }
                    }

                    @Override
                    public void onGranted() {
                        cropOrSaveImage();
                    }
                });

    }

    /**
     * Tapping the tool whose panel is already open closes it by switching panelMode back to -1.
     */
    public final void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        ToolItem item = (ToolItem) adapter.getItem(position);
        if (item == null) return;

        int panelMode = item.getIndex();
        if (panelMode == this.panelMode) {
            this.panelMode = -1;
        } else {
            this.panelMode = panelMode;
        }
        dispatchPanelMode();
    }

    public final void setTitleText(String title) {
        setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The wall host lets the scene view read the framed preview, the border type and the VIP
     * state, and report chosen scenes and positions back into the setters. getBackground returns
     * renderedBitmap, which is null between clearCacheAndRefresh and the next finished render.
     */
    public final void initWallView() {
        bgWallConfigView = findViewById(R.id.bg_wall_config_view);
        bgWallConfigView.setHideVipBadge(UserHelper.isVipActive());

        bgWallConfigView.setIndicator(findViewById(2131230867));

        bgWallConfigView.init(activity, getCacheManager(), findViewById(R.id.bg_wall_config_iv), new BgWallIV.WallHost() {
            @Override
            public Bitmap getBackground() {
                return renderedBitmap;
            }

            @Override
            public int getSelectedId() {
                return getBorderType();
            }

            @Override
            public void applyModel(@Nullable PictureItem config) {
                // 如果当前配置后达到VIP阈值
                boolean hasVipInUsed = false;
                // A candidate scene is tested against the VIP rule by building the current
                // template with the scene swapped in, before anything is committed; VIP users
                // never see the mask.
                if (!UserHelper.isVipActive()) {
                    TemplateItem currentConfig = buildCurrentConfig();
                    if (currentConfig == null) {
                        currentConfig = new TemplateItem();
                    }
                    WallConfig wallConfig = new WallConfig();
                    currentConfig.wallConfig = wallConfig;
                    wallConfig.config = config;
                    // 校验每一个模块，判断是否用到VIP资源
                    hasVipInUsed = TemplateItem.hasVipResourceForConfig(currentConfig);
                }
                vipMaskView.setVisibility(hasVipInUsed ? View.VISIBLE : View.GONE);
            }

            @Override
            public void saveConfig(D9PosConfig config, PictureItem bean) {
                // 保存位置参数
                setWallPosConfig(config);
                // 保存场景模型
                setWallConfig(bean);
            }

            @Override
            public boolean isHideVip() {
                // Reports whether an inset is allowed, so borders with their own outer shadow
                // change this answer.
                return isInsetAllowed();
            }
        }, originalBitmap, this::onWallLoaded);
    }

    /**
     * Runs once the scene list is loaded; a template in effect seeds the view, otherwise the view
     * shows the current fields.
     */
    public final void onWallLoaded(Boolean hasLayout) {
        if (!hasLayout) {
            return;
        }
        // 存在模板时候初始化
        if (currentConfig != null && currentConfig.wallConfig != null) {
            bgWallConfigView.setValueWithConfig(currentConfig.wallConfig);
        } else {
            applyWallConfigView();
        }
    }

    /**
     * All three pipeline stages start as the same preview-sized bitmap; if decoding returns null
     * the fields and the image view stay unchanged.
     */
    public final void loadInitialBitmap() {
        Bitmap bitmap = loadSourceBitmap();
        if (bitmap == null) return;

        originalBitmap = bitmap;
        processedBitmap = bitmap;
        renderedBitmap = bitmap;
        imageView.setImageBitmap(bitmap); // 显示容器的图片
    }

    /**
     * Used only by the save path, whereas loadSourceBitmap bounds the decode by previewSize.
     */
    public final Bitmap loadBitmapFromPath() {
        return BitmapUtils.decodeFile(context, filePath, null);
    }


    /***** 裁剪面板 *******************************************************/
    @SuppressLint("CheckResult")
    public final void showCropPanel() {
        if (cropView == null) {
            initCropView();
        }
        hideAllPanels();
        showPreviewPanel();
        cropView.setVisibility(View.VISIBLE);
        setTitleText("裁剪");
    }

    /**
     * The crop view works on a fresh decode of the source file, so filters and stickers are not
     * part of what is cropped.
     */
    public final void initCropView() {
        cropView = findViewById(R.id.crop_image_view);
        cropView.attach(activity, originalBitmap,
                findViewById(R.id.crop_view),
                new CropView.CropListener() {
                    @Override
                    public Bitmap getBitmap() {
                        // 按预览尺寸读取原图
                        return loadSourceBitmap();
                    }

                    @Override
                    public void onCropped(Uri uri) {
                        // 更新图片资源
                        Bitmap bitmap = BitmapUtils.decodeFromUri(context, uri, null);
                        if (bitmap != null) {
                            originalBitmap = bitmap;
                            handleBackPress(); // 隐藏面板
                            onImageChangedAfterReset();
                        } else {
                            ToastUtils.showShortRes(R.string.Image_save_failed);
                        }
                    }
                });
        cropView.getResetBtn().setVisibility(View.GONE); // 隐藏重置按钮
    }

    public final void hideCropView() {
        if (cropView == null) {
            return;
        }
        cropView.setVisibility(View.GONE);
    }



    /***** 滤镜面板 ****************************************************/
    public final void showFilterViewPanel() {
        hideAllPanels();
        showPreviewPanel();
        getFilterView().pause();
        // 显示滤镜面板
        getFilterView().setVisibility(View.VISIBLE);
        setTitleText("选择滤镜");
    }

    /**
     * 滤镜选择（含背景色配置）
     */
    public final FilterConfigView getFilterConfigView() {
        if (filterConfigView == null) {
            initFilterConfigView();
        }
        filterConfigView.attachActivity(activity);
        return filterConfigView;
    }

    /**
     * The filter and background colour views used afterwards are the children of this combined
     * view: filterView and bgColorConfigView are reassigned here, so getFilterView and
     * getBgColorConfigView no longer create their standalone views.
     */
    public final void initFilterConfigView() {
        filterConfigView = findViewById(R.id.bg_adj_config_view);
        filterConfigView.setHideVipBadge(UserHelper.isVipActive());

        filterConfigView.setIndicator(findViewById(2131231230));

        filterConfigView.prepare(activity, originalBitmap, getCacheManager(), this::onFilterConfigLoaded, this::onFilterChanged, this::onForegroundColorChanged, this::onBgColorPicked);
        // 再初始化内部的filterView及bgColorConfigView
        filterView = filterConfigView.getFilterView();
        filterConfigView.getFilterView().setOnStrengthChangeListener(this::onFilterStrengthChanged);
        // 绑定背景色
        bgColorConfigView = filterConfigView.getBgColorConfigView();
        bgColorConfigView.setOnChangeListener(this::onFilterBgTransformChanged);
    }

    /**
     * Seeds both children once loaded, filter first and then the foreground/background colours,
     * each from the template when it has that part or else from the current fields.
     */
    public final void onFilterConfigLoaded(Boolean hasLayout) {
        if (!hasLayout) {
            return;
        }
        // 存在模板时候初始化
        if (currentConfig != null && currentConfig.filterConfig != null) {
            filterView.setValueWithConfig(currentConfig.filterConfig);
        } else {
            // 更新视图
            applyFilterConfig();
        }
        // 初始化输入底色
        if (currentConfig != null && currentConfig.fgBgConfig != null) {
            bgColorConfigView.setValueWithConfig(currentConfig.fgBgConfig);
            return;
        }
        applyBgColorConfig();
    }

    /**
     * Passes the item through unchanged, unlike onFilterSelected, which treats index 0 as no
     * filter.
     */
    public final void onFilterChanged(FilterItem item, int index, boolean isRecover) {
        setFilterConfig(item);
    }

    public final void onFilterStrengthChanged(int strength, boolean isFinish) {
        setFilterStrength(strength);
    }

    public final void onFilterBgTransformChanged() {
        setBgTransform(bgColorConfigView.getCurrentChangeBgTransformation());
    }

    /**
     * Pushes the current filter and strength into the view; before the view exists it does
     * nothing, and applyConfigBean relies on the loaded callback seeding it later.
     */
    public final void applyFilterConfig() {
        if (filterView == null) return;
        // 根据当前的filterItem更新视图
        FilterConfig config = new FilterConfig();
        config.config = filterConfig;
        config.strength = filterStrength;
        filterView.setValueWithConfig(config);
    }

    /**
     * 滤镜选择
     */
    public FilterView getFilterView() {
        if (filterView == null) {
            initFilterView();
        }
        filterView.attach(activity);
        return filterView;
    }

    public final void initFilterView() {
        filterView = findViewById(R.id.filter_view);
        filterView.setup(activity, originalBitmap, getCacheManager(),
                this::onFilterLoaded,
                this::onFilterSelected);
        filterView.setOnStrengthChangeListener(this::onStrengthChanged);
    }

    public final void onFilterLoaded(Boolean hasLayout) {
        // 存在模板时候初始化
        if (!hasLayout) {
            return;
        }
        if (currentConfig != null && currentConfig.filterConfig != null) {
            filterView.setValueWithConfig(currentConfig.filterConfig);
        } else {
            applyFilterConfig();
        }
    }

    /**
     * Index 0 in the list is stored as a null filter, which applyGlideFilters then skips.
     */
    public final void onFilterSelected(FilterItem item, int index, boolean isRecover) {
        setFilterConfig(index == 0 ? null : item);
    }

    public final void onStrengthChanged(int strength, boolean isFinish) {
        setFilterStrength(strength);
    }

    public final void hideFilterView() {
        if (filterView == null) {
            return;
        }
        filterView.setVisibility(View.GONE);
    }

    public final void hideFilterConfigView() {
        if (filterConfigView == null) {
            return;
        }
        filterConfigView.setVisibility(View.GONE);
    }

    /***** 滤镜选择面板 *************************************************/

    public final void showFilterSelectPanel() {
        hideAllPanels();
        showPreviewPanel();
        getFilterConfigView().pause();
        // 显示滤镜选择面板
        getFilterConfigView().setVisibility(View.VISIBLE);
        setTitleText("选择滤镜");
    }



    /**
     * Filters are compared by id through isSameFilterConfig; a non-null filter drops bgTransform,
     * and any change throws away processedBitmap because the filter is baked in by the Glide pass.
     */
    public final void setFilterConfig(FilterItem item) {
        if (isSameFilterConfig(item, filterConfig)) return;

        filterConfig = item;
        if (item != null) { // 只能选其中一个
            bgTransform = null; // 取消背景变换
        }
        // 清空已渲染过的过渡图
        clearCacheAndRefresh();
    }

    /**
     * Debounced under TAG, so several setter calls in a row (as applyConfigBean makes) end in one
     * startRenderTask after the short delay.
     */
    public final void schedulePreviewTask() {
        ActionLimiter.debounceWithTag(this::startRenderTask, 10, TAG);
    }

    /***** 边框配置面板 ***********************************************************************/

    /**
     * 获取边框部分的View
     */
    public BorderFrameView getBorderFrameView() {
        if (borderFrameView == null) {
            initBorderFrameView();
        }
        borderFrameView.loadFrames(activity);
        return borderFrameView;
    }

    public final void initBorderFrameView() {
        borderFrameView = findViewById(R.id.border_config_view);
        borderFrameView.setHideVipBadge(UserHelper.isVipActive());

        borderFrameView.setIndicator(findViewById(2131230873));

        // 初始化边框列表
        borderFrameView.setupFrames(activity, originalBitmap, this::onBorderLoaded, this::onBorderSelected);
        borderFrameView.setOnFrameWidthProgressChangeListener(this::onBorderScaleChanged);
    }

    /**
     * Runs once the border list is loaded; a template border seeds the view, otherwise the current
     * fields do.
     */
    public final void onBorderLoaded(Boolean hasLayout) {
        // 存在模板时候初始化
        if (!hasLayout) {
            return;
        }
        if (currentConfig != null && currentConfig.borderConfig != null) {
            borderFrameView.setValueWithConfig(currentConfig.borderConfig);
        } else {
            applyBorderConfig();
        }
    }

    /**
     * Rebuilds a BorderConfig from the fields; when the view does not exist yet, onBorderLoaded
     * seeds it later.
     */
    public final void applyBorderConfig() {
        BorderConfig borderConfig = new BorderConfig();
        borderConfig.config = this.borderConfig;
        borderConfig.forSizeRateCoefficient = borderScale;
        if (borderFrameView != null) {
            borderFrameView.setValueWithConfig(borderConfig);
        }
    }

    public final void onBorderSelected(BorderItem item, boolean isRecover) {
        // An entry with id 0 is stored as no border.
        setBorderConfig(item != null && item.id == 0 ? null : item);
    }

    /**
     * Borders flagged needAddInset switch the inset on automatically, unless the user's own inset
     * is already showing. If the inset list has not been created, a loading dialog is shown and
     * the method returns early; onInsetReady finishes the job and schedules the render. A border
     * without the flag clears insetPending and resets the inset to zero.
     */
    public final void setBorderConfig(BorderItem item) {
        if (isSameBorderConfig(item, borderConfig)) {
            return;
        }
        borderConfig = item;
        if (!useInsetPreview) {
            if (item != null && item.needAddInset) { // 边框需要内描边，自动开启内描边配置
                if (insetConfig == null || insetScale.isEmpty()) {
                    if (insetView == null) { // 先加载内描边列表
                        DialogHelper.showLoading();
                        initInsetView(this::onInsetReady);
                        return;
                    }
                    insetPending = true;
                    getBorderInsetView().restoreDefaultSelection();
                }
            } else {
                insetPending = false; // 标定没有自带内描边
                if (insetView != null) {
                    insetView.resetAll(); // 重置为0
                }
            }
        }
        scheduleInsetRefresh();
    }

    public final void onBorderScaleChanged(float progress, boolean isFinish) {
        setBorderScale(progress);
    }

    public final void setBorderScale(float scale) {
        // Exact float comparison: any slider change, however small, schedules a render.
        if (scale == borderScale) return;
        borderScale = scale;
        scheduleInsetRefresh();
    }

    public final void hideBorderFrameView() {
        if (borderFrameView == null) {
            return;
        }
        borderFrameView.setVisibility(View.GONE);
    }



    /**** 内描边部分 *****************************************************************************/
    public BorderInsetConfigView getBorderInsetView() {
        if (insetView == null) {
            initInsetView(null);
        }
        insetView.requestInsetList(activity);
        return insetView;
    }

    /**
     * The optional callback fires only from onInsetLoaded, after the list reports a layout;
     * setBorderConfig uses it to finish switching the inset on.
     */
    public final void initInsetView(@Nullable Callback<Boolean> callback) {
        insetView = findViewById(R.id.inset_config_view);
        insetView.setHideVipBadge(UserHelper.isVipActive());

        insetView.setIndicator(findViewById(R.id.tab_indicator_c_view));

        insetView.setOnInsetConfigChangeListener(this::onInsetScaleChanged);
        insetView.initPicker(activity, has -> onInsetLoaded(callback, has), this::onInsetSelected);
    }

    public final void onInsetLoaded(Callback<Boolean> callback, Boolean hasLayout) {
        // 存在模板时候初始化
        if (!hasLayout) {
            return;
        }
        if (currentConfig != null && currentConfig.insetConfig != null) {
            insetView.setValueWithConfig(currentConfig.insetConfig);
        } else {
            applyInsetConfig();
        }
        if (callback != null) {
            callback.invoke(Boolean.TRUE);
        }
    }

    /**
     * Ids of zero or below are stored as no inset.
     */
    public final void onInsetSelected(CameraItem item, boolean isRecover) {
        // 如果是None，那就剔除掉
        if (item != null && item.id <= 0) {
            setInsetConfig(null);
        } else {
            setInsetConfig(item);
        }
    }

    public final void applyInsetConfig() {
        InsetConfig insetConfig = new InsetConfig();
        insetConfig.config = this.insetConfig;
        insetConfig.insetScale = insetScale;
        if (insetView != null) {
            insetView.setValueWithConfig(insetConfig);
        }
    }

    /**
     * Compared with isSameBgColor, so two entries of the same type match by colour or id. A new
     * item restores the view's default scale selection, and clearing it resets the scale to zero;
     * only a render is scheduled because the inset is applied after the Glide pass.
     */
    public final void setInsetConfig(CameraItem item) {
        if (isSameBgColor(item, insetConfig)) return;

        insetConfig = item;
        if (insetView != null) {
            if (item != null) {
                insetView.restoreDefaultSelection();
            } else {
                insetView.resetAll();
            }
        }
        scheduleInsetScaleRefresh();
    }

    /**
     * Uses Objects.equals, so a D9EdgeInsetsF that is equal but a different object does not
     * trigger a render.
     */
    public final void setInsetScale(D9EdgeInsetsF edges) {
        if (Objects.equals(edges, insetScale)) {
            return;
        }
        insetScale = edges;
        scheduleInsetScaleRefresh();
    }

    public final void onInsetScaleChanged(D9EdgeInsetsF scale, boolean isFinish) {
        setInsetScale(scale);
    }

    /**
     * Also passed to WallpaperLoader.fillLayer and reported to the scene view as its VIP answer.
     */
    public final boolean isInsetAllowed() {
        // 边框自带外阴影时不可用
        return borderConfig == null || !borderConfig.selfHasOutShadow;
    }

    public final void hideInsetView() {
        if (insetView == null) {
            return;
        }
        insetView.setVisibility(View.GONE);
    }

    /**
     * Every show*Panel follows this order: hide all panels, switch to the preview layout, pause
     * the panel's view, then make it visible.
     */
    public final void showInsetPanel() {
        hideAllPanels();
        showPreviewPanel();
        getBorderInsetView().pause();
        // 显示内描边面板
        getBorderInsetView().setVisibility(View.VISIBLE);
        setTitleText("");
    }





    /**** 切换底色 *********************************************************************************/

    public BgColorConfigView getBgColorConfigView() {
        if (bgColorConfigView == null) {
            initBgColorView();
        }
        bgColorConfigView.attach(activity);

        return bgColorConfigView;
    }

    /**
     * Registers both the list callbacks and a change listener that rebuilds bgTransform from the
     * view's current state.
     */
    public final void initBgColorView() {
        bgColorConfigView = findViewById(R.id.bg_color_config_view);
        // 初始化颜色列表
        bgColorConfigView.loadColorLists(activity, this::onBgColorLoaded, this::onForegroundColorSelected, this::onBgTransformPicked);
        // 初始化变化监听
        bgColorConfigView.setOnChangeListener(this::onBgTransformChanged);
    }

    /**
     * Runs once the colour lists are loaded; a template's foreground/background part seeds the
     * view, otherwise the current fields do.
     */
    public final void onBgColorLoaded(Boolean hasLayout) {
        // 存在模板时候初始化
        if (!hasLayout) {
            return;
        }
        if (currentConfig != null && currentConfig.fgBgConfig != null) {
            bgColorConfigView.setValueWithConfig(currentConfig.fgBgConfig);
        } else {
            applyBgColorConfig();
        }

    }

    /**
     * 选择了前景色
     *
     * @param item
     * @param index
     * @param isRecover
     */
    public final void onForegroundColorSelected(CameraItem item, int index, boolean isRecover) {
        updateForegroundColor(index == 0 ? null : item);
    }

    public final void onForegroundColorChanged(CameraItem item, int index, boolean isRecover) {
        updateForegroundColor(item);
    }

    /**
     * 选择了背景色配置
     *
     * @param bean
     * @param index
     * @param isRecover
     */
    public final void onBgColorPicked(CameraItem bean, int index, boolean isRecover) {
        setBgColor(bean);
    }

    /**
     * Index 0 in this list is stored as no background colour, while onBgColorPicked stores
     * whatever it is given.
     */
    public final void onBgTransformPicked(CameraItem bean, int index, boolean isRecover) {
        setBgColor(index == 0 ? null : bean);
    }

    /**
     * 变换了配置
     */
    public final void onBgTransformChanged() {
        setBgTransform(bgColorConfigView.getCurrentChangeBgTransformation());
    }

    /**
     * A non-null transform clears filterConfig directly rather than through setFilterConfig, so
     * only one clearCacheAndRefresh runs, and it copies edgeWidth into thresholdFix. A null
     * transform leaves filterConfig and thresholdFix as they are.
     */
    public void setBgTransform(ChangeBackgroundTransformation t) {
        if (Objects.equals(bgTransform, t)) return;
        bgTransform = t;
        if (t != null) {
            filterConfig = null;
            thresholdFix = t.edgeWidth;
        }
        clearCacheAndRefresh();
    }

    /**
     * Pushes the stored colours and threshold into the view; nothing happens before the view
     * exists.
     */
    public final void applyBgColorConfig() {
        if (bgColorConfigView == null) return;
        FgBgConfig config = new FgBgConfig();
        config.bgColor = bgColor;
        config.fgColorModel = fgColorModel;
        config.thresholdFix = thresholdFix;
        bgColorConfigView.setValueWithConfig(config);
    }
    /**** 贴纸 ***********************************************************************************/
    /**
     * 贴纸
     */
    public BitmapStickerCtrView getBitmapStickerView() {
        // Created on first use; startLoad runs on every call.
        if (bitmapStickerView == null) {
            initStickerView();
        }
        bitmapStickerView.startLoad(activity);
        return bitmapStickerView;
    }

    public final void initStickerView() {
        bitmapStickerView = findViewById(R.id.bitmap_stctr_view);
        // The controller's reset re-runs the whole pipeline, because the sticker is baked in by
        // the Glide pass through getStickerTF.
        bitmapStickerView.bind(activity, findViewById(R.id.bitmap_sticker_view), new BitmapStickerCtrView.StickerController() {
            @Override
            public Bitmap getBitmap() {
                return originalBitmap;
            }

            @Override
            public void reset() {
                FilterAndFrameActivity.this.clearCacheAndRefresh();
            }
        }, FilterAndFrameActivity::onStickerVisibilityChanged);
    }

    public final void showStickerPanel() {
        hideAllPanels();
        showPreviewPanel();
        getBitmapStickerView().setVisibility(View.VISIBLE);
        setTitleText("添加印章");
    }

    public final void hideBitmapStickerView() {
        if (bitmapStickerView == null) {
            return;
        }
        bitmapStickerView.setVisibility(View.GONE);
    }




    /**** 场景 **************************************************************************************/
    public BgWallConfigView getBgWallConfigView() {
        if (bgWallConfigView == null) {
            initWallView();
        }
        bgWallConfigView.show(activity);
        return bgWallConfigView;
    }

    public final void showWallPanel() {
        hideAllPanels();
        showPreviewPanel();
        getBgWallConfigView().pause();
        // 显示场景面板
        getBgWallConfigView().setVisibility(View.VISIBLE);
        setTitleText("");
    }

    /**
     * Only schedules a render, without dropping processedBitmap, because the scene is composed
     * after the Glide pass in renderPreview.
     */
    public void setWallPosConfig(D9PosConfig config) {
        if (Objects.equals(config, posConfig)) return;
        posConfig = config;
        schedulePreviewTask();
    }

    /**
     * Scenes are compared by id through isSameWallConfig; like the position, a change needs no new
     * Glide pass.
     */
    public final void setWallConfig(PictureItem wallConfig) {
        if (isSameWallConfig(wallConfig, this.wallConfig)) return;

        this.wallConfig = wallConfig;
        schedulePreviewTask();
    }

    public final void applyWallConfigView() {
        WallConfig wallConfig = new WallConfig();
        wallConfig.config = this.wallConfig;
        wallConfig.posConfig = posConfig;
        if (bgWallConfigView != null) {
            bgWallConfigView.setValueWithConfig(wallConfig);
        }
    }

    public final void hideBgWallView() {
        if (bgWallConfigView == null) {
            return;
        }
        bgWallConfigView.setVisibility(View.GONE);
    }




    /***
     * 水印部分
     * ********/
    public final void showWatermarkPanel() {
        if (textStickerView == null) {
            initTextStickerView();
        }
        hideAllPanels();
        showPreviewPanel();
        textStickerView.setVisibility(View.VISIBLE);
        setTitleText("添加水印");
    }
    public final void initTextStickerView() {
        textStickerView = findViewById(R.id.text_stctr_view);
        // Watermark changes drop processedBitmap, since the text sticker is applied in the Glide
        // pass.
        textStickerView.bind(activity, findViewById(R.id.text_sticker_view), new TextStickerCtrView.StickerCallback() {
            @Override
            public Bitmap getBitmap() {
                return originalBitmap;
            }

            @Override
            public void onStickerChanged() {
                clearCacheAndRefresh();
            }
        });
    }

    public final void hideTextStickerView() {
        if (textStickerView == null) {
            return;
        }
        textStickerView.setVisibility(View.GONE);
    }

    /***
     * 模板部分
     * ********/

    public PrefabConfigView getPrefabConfigView() {
        if (prefabConfigView == null) {
            initPrefabView();
        }
        prefabConfigView.open(activity);

        return prefabConfigView;
    }
    public final void initPrefabView() {
        prefabConfigView = findViewById(R.id.prefab_config_view);
        prefabConfigView.setHideVipBadge(UserHelper.isVipActive());

        prefabConfigView.setIndicator(findViewById(R.id.prefab_indicator_view));

        prefabConfigView.showWithBitmap(activity, originalBitmap, FilterAndFrameActivity::onPrefabChanged, this::onPrefabConfigSelected);
    }

    public final void showPrefabPanel() {
        hideAllPanels();
        showPreviewPanel();
        getPrefabConfigView().pause();
        // 显示模板面板
        getPrefabConfigView().setVisibility(View.VISIBLE);
        setTitleText("");
    }

    /**
     * An entry with id 0 restores defaults by applying a null template.
     */
    public final void onPrefabConfigSelected(TemplateItem item, boolean isRecover) {
        if (item != null && item.id == 0) {
            applyConfigBean(null); // 恢复
        } else {
            applyConfigBean(item);
        }
    }

    /**
     * Order matters: currentConfig is set first so views that finish loading later seed from the
     * template. Border, inset and scene values are written straight to the fields and pushed to
     * the views, while filter and colours go through setters that clear the cached bitmap.
     * Templates are compared by id, so any template with id 0 is applied again each time.
     */
    public final void applyConfigBean(TemplateItem item) {
        if (isSameConfigBean(item, currentConfig)) {
            return;
        }
        currentConfig = item;
        if (item != null && item.borderConfig != null) {
            borderConfig = item.borderConfig.config;
            borderScale = item.borderConfig.forSizeRateCoefficient;
        } else {
            borderConfig = null;
            borderScale = 1.0f;
        }
// 应用视图配置
        applyBorderConfig();
        if (item != null && item.insetConfig != null) {
            insetConfig = item.insetConfig.config;
            insetScale = item.insetConfig.insetScale;
        } else {
            insetConfig = null;
            insetScale = D9EdgeInsetsF.Empty();
        }
// 应用视图配置
        applyInsetConfig();
        if (item != null && item.wallConfig != null) {
            wallConfig = item.wallConfig.config;
            // A copy is stored so later position edits do not write into the template object.
            posConfig = item.wallConfig.posConfig == null ? null : new D9PosConfig(item.wallConfig.posConfig);
        } else {
            wallConfig = null;
            posConfig = null;
        }
        applyWallConfigView();
        if (item != null && item.filterConfig != null) {
            // Filter and strength go through their setters, which each call clearCacheAndRefresh
            // when they change something.
            setFilterConfig(item.filterConfig.config);
            setFilterStrength(item.filterConfig.strength);
        } else {
            setFilterConfig(null);
            setFilterStrength(0);
        }
// 应用视图配置
        applyFilterConfig();
        if (item != null && item.fgBgConfig != null) {
            fgColorModel = item.fgBgConfig.fgColorModel;
            // A template with only a raw foreground colour gets a CameraItem of type 2 built from
            // it; isSameBgColor compares type 2 items by colour alone.
            if (fgColorModel == null && item.fgBgConfig.fgColor != 0) {
                fgColorModel = new CameraItem(item.fgBgConfig.fgColor);
                fgColorModel.type = 2;
            }
            bgColor = item.fgBgConfig.bgColor;
            thresholdFix = item.fgBgConfig.thresholdFix;

// 应用视图配置
            setBgTransform(BgTransformFactory.create(bgColor, fgColorModel, thresholdFix));
        } else {
            fgColorModel = null;
            bgColor = null;
            thresholdFix = 0;
            setBgTransform(null);
        }
        applyBgColorConfig();
        // Scheduled even when no setter changed anything, so the border, inset and scene values
        // written directly to the fields still reach the preview.
        schedulePreviewTask();
    }

    public static void onPrefabChanged(Boolean hasResource) {
    }

    public static void onStickerVisibilityChanged(Boolean hasResource) {
    }

    /**** 切换底色 结束 **********************************************************************************/

//******************************************************************************************************************************************************************************************
// ***********************************************************      渲染逻辑
//******************************************************************************************************************************************************************************************

    @SuppressLint("CheckResult")
    public final void applyGlideFilters(com.bumptech.glide.RequestBuilder<Bitmap> builder) {
        // Caching is turned off so each decode reflects the current settings instead of an earlier
        // result for the same source bitmap.
        builder.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
// 使用Glide构建带滤镜的Bitmap
        List<Object> filters = new ArrayList<>();
// 添加滤镜
        if (filterConfig != null && filterConfig.getTf() != null) {
            // Order of the filters: colour filter, background transform, watermark, then seal; the
            // setters allow at most one of the first two.
            filters.add(FilterHelper.createFilterWithIntensity(filterConfig, filterStrength));
        }
        if (bgTransform != null) {
            filters.add(bgTransform);
        }
        if (textStickerView != null && textStickerView.getStickerTF() != null) {
            filters.add(textStickerView.getStickerTF());
        }
        if (bitmapStickerView != null && bitmapStickerView.getStickerTF() != null) {
            filters.add(bitmapStickerView.getStickerTF());
        }
        // Every element added must be an ImageFilter, or toArray throws ArrayStoreException.
        builder.transform(filters.toArray(new ImageFilter[0]));
    }

    public final void scheduleInsetRefresh() {
        schedulePreviewTask();
    }

    public final void scheduleInsetScaleRefresh() {
        schedulePreviewTask();
    }

    /**
     * Each call cancels the running task before starting a new one, so only the newest settings
     * finish rendering; the loading dialog is scheduled with a 300 delay and onPreviewRendered
     * dismisses it.
     */
    public final void startRenderTask() {
        if (activity.isDestroyed()) {
            return;
        }
        releaseRenderTask();
// 开始显示弹窗
        DialogHelper.scheduleShowDialog(activity, 300L);
        renderTask = new RenderTask(c -> onRenderComplete(c), ok -> onRenderDone(ok));
        TaskExecutor.background().execute(renderTask);
    }

    public final void releaseRenderTask() {
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }
    }

    /**
     * Runs on the background executor with the task's cancel flag, which is checked between steps
     * so a cancelled task stops early. If ModelApi had to load models for the pending template,
     * the template is cleared, this task is released, and the template is applied again on the
     * main thread, which schedules a fresh render. Otherwise border, inset, filter, scene and
     * background resources are loaded into the cache before the Glide pass.
     */
    public final void onRenderComplete(CancelFlag c) {
// 如果存在配置未应用，那么就应用配置
        if (ModelApi.loadModelBlocking(activity, currentConfig, c)) {
            TemplateItem configBean = currentConfig;
            currentConfig = null;
// 释放渲染任务
            releaseRenderTask();
            TaskExecutor.mainHandler().post(() -> onConfigRestored(configBean));
            return;
        }
        if (c.get()) return;
// 边框
        ThumbnailLoader.loadBorder(activity, imageRenderer, borderConfig, getCacheManager(), c);
        if (c.get()) return;
        BrushPresets.bindBitmap(activity, imageRenderer.insetConfig, insetConfig, getCacheManager(), c);

        if (c.get()) return;
        FilterHelper.prepareFilter(activity, filterConfig, getCacheManager(), c);

        if (c.get()) return;
        WallpaperLoader.loadImages(activity, tileRenderer, wallConfig, getCacheManager(), c);
        if (c.get()) return;
        // Read once into a local, so the drawable bound belongs to the same transform even if
        // bgTransform is replaced meanwhile.
        ChangeBackgroundTransformation transform = bgTransform;
        if (transform != null) {
            BrushPresets.bindBitmap(activity, transform.drawable, bgColor, getCacheManager(), c);
        }
        if (c.get()) return;
// 还没有带滤镜的图片时生成一次
        if (processedBitmap == null) {
            decodeGlideBitmap();
        }
    }

    /**
     * Because currentConfig was set to null first, isSameConfigBean sees a change for any non-null
     * template and applies it in full.
     */
    public final void onConfigRestored(TemplateItem item) {
        applyConfigBean(item);
    }

    public final void onRenderDone(boolean cancelled) {
        TaskExecutor.mainHandler().post(() -> onPreviewRendered(cancelled));
    }

    /**
     * Dialogs are dismissed even for cancelled runs; only a run that was not cancelled updates the
     * preview.
     */
    public final void onPreviewRendered(boolean cancelled) {
        if (activity.isDestroyed()) {
            return;
        }
        DialogHelper.dismissAll();
        if (cancelled) {
            return;
        }
        renderPreview();
    }

    /***** 渲染逻辑 ****************************************************/

    /**
     * 图片更换后重置
     */
    @SuppressLint("CheckResult")
    public final void onImageChangedAfterReset() {
        clearCacheAndRefresh();
    }

    /**
     * 清空已渲染的图片并重新渲染
     */
    @SuppressLint("CheckResult")
    public final void clearCacheAndRefresh() {
        synchronized (this) {
            processedBitmap = null;
            bitmapVersion++;
        }
        renderedBitmap = null;
        schedulePreviewTask();
    }

    /**
     * 用Glide对原图应用滤镜、背景变换和贴纸
     */
    public final void decodeGlideBitmap() {
        int version;
        synchronized (this) {
            version = bitmapVersion;
        }
        com.bumptech.glide.RequestBuilder<Bitmap> builder = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(originalBitmap);
        applyGlideFilters(builder);
        try {
            Bitmap result = builder.submit().get();
            synchronized (this) {
                if (version == bitmapVersion) {
                    processedBitmap = result;
                }
            }
        } catch (Exception e) {
            // 失败时保持为空
        }
    }

    public final void setFilterStrength(int strength) {
        if (strength == filterStrength) {
            return;
        }
        filterStrength = strength;
        // 滤镜强度变化需要清除之前得到的预览图
        clearCacheAndRefresh();
    }

    /**
     * 渲染预览图
     */
    public final void renderPreview() {
        Bitmap source = processedBitmap;
        if (source != null && !source.isRecycled()) {
// 封装预览图配置参数
            BrushPresets.bindBrushProperties(imageRenderer.insetConfig, insetConfig);
            imageRenderer.insetConfig.setInsetScale(insetScale);
            ThumbnailLoader.applyBorder(imageRenderer, borderConfig);
            imageRenderer.zoom = borderScale;
            WallpaperLoader.fillLayer(tileRenderer, wallConfig, isInsetAllowed(), getBorderType());
            if (posConfig != null) {
                tileRenderer.posConfig = new D9PosConfig(posConfig);
            }
            useInsetPreview = !insetPending && imageRenderer.insetConfig.isUseful();
            Bitmap out;
            if (wallConfig == null) { // 只处理当前图片的配置
                out = imageRenderer.transform(source, previewSize, true, true);
                renderedBitmap = out;
            } else {
                // With a scene, the tile renderer asks the provider for the framed image at the
                // point it needs it; that framed image also becomes renderedBitmap for the scene
                // view's background.
                out = tileRenderer.createBitmapForMode(previewSize, false, true, new PosterRenderer.BitmapProvider() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                    }


                    @Override
                    public Bitmap provideBitmap(Point point) {
                        renderedBitmap = imageRenderer.transform(source, previewSize, true, true);
                        return renderedBitmap;
                    }

                });
            }
            imageView.setImageBitmap(out);
            updateVipMaskVisibility();
        }
    }

    public final int getBorderType() {
        // 0 stands for no border.
        return borderConfig == null ? 0 : borderConfig.type;
    }

    /***** 通用方法 *******************************************************/

    public final void hideAllPanels() {
        updateFrameTitle();
        hidePrefabView();
        hideBorderFrameView();
        hideInsetView();
        hideFilterConfigView();
        hideFilterView();
        hideCropView();
        hideBgColorView();
        hideBgWallView();
        hideTextStickerView();
        hideBitmapStickerView();

        updatePanelVisibility();
    }

    public final void updatePanelVisibility() {
        mainPanel.setVisibility(View.VISIBLE);
        previewPanel.setVisibility(View.GONE);
        configPanel.setVisibility(View.VISIBLE);
    }

    public final void hideBgColorView() {
        if (bgColorConfigView == null) {
            return;
        }
        bgColorConfigView.setVisibility(View.GONE);
    }

    public final void updateFrameTitle() {
        setTitleText("装裱");
    }

    @SuppressLint("CheckResult")
    public final void processAndSave(Bitmap bitmap) {
        ThreadUtils.getCachedPool().execute(() -> renderFinalBitmap(bitmap));
    }

    /**
     * 生成最终大图（后台线程）
     */
    public final void renderFinalBitmap(Bitmap bitmap) {
        com.bumptech.glide.RequestBuilder<Bitmap> builder = com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(bitmap);
        applyGlideFilters(builder);
        try {
            Bitmap filtered = builder.submit().get();
            if (bitmap != filtered) {
                bitmap.recycle();
            }
            // 图片过小时先放大
            if (Math.max(filtered.getWidth(), filtered.getHeight()) < 1080) {
                Bitmap scaled = BitmapUtils.scaleToFit(filtered, new Point(1080, 1920), true, false);
                filtered.recycle();
                filtered = scaled;
            }
            Bitmap result = wallConfig == null ? imageRenderer.transform(filtered, maxSize, true, true)
                    : tileRenderer.createBitmapForMode(maxSize, false, true, new PreviewBitmapProvider(this, filtered));
            activity.runOnUiThread(() -> onBitmapReady(result));
            filtered.recycle();
        } catch (OutOfMemoryError e) {
            Log.e("RenderTest", "运行内存不足", e);
            activity.runOnUiThread(FilterAndFrameActivity::showOutOfMemoryToast);
        } catch (Exception e) {
            Log.e("RenderTest", "其它问题", e);
            activity.runOnUiThread(FilterAndFrameActivity::showErrorToast);
        }
    }

    public final void onBitmapReady(Bitmap bitmap) {
        if (isDestroyed()) return;

        processBitmapAsync(bitmap);
    }

    /**
     * Created lazily in a cache subdirectory named after this activity; render steps and panels
     * share this one loader.
     */
    public final ImageLoader getCacheManager() {
        if (cacheManager == null) {
            String modulePath = FileHelper.getCacheSubdirectory(context, "FilterAndFrameActivity");
            cacheManager = new ImageLoader(context, 0, modulePath);
        }
        return cacheManager;
    }

    /**
     * The tool list highlight follows panelMode; values outside the listed cases leave the panels
     * as they are.
     */
    public final void dispatchPanelMode() {
        imageControlAdapter.setSelectedIndex(panelMode);
        switch (panelMode) {
            case -1: {
                hideAllPanels();
            }
            break;
            case 0: {
                showBorderPanel();
            }
            break;
            case 1: {
                showInsetPanel();
            }
            break;
            case 2: {
                showFilterViewPanel();
            }
            break;
            case 20: {
                showFilterSelectPanel();
            }
            break;
            case 3: {
                showCropPanel();
            }
            break;
            case 4: {
                showBgColorPanel();
            }
            break;
            case 5: {
                showStickerPanel();
            }
            break;
            case 6: {
                showWallPanel();
            }
            break;
            case 7: {
                showWatermarkPanel();
            }
            break;
            case 8: {
                showPrefabPanel();
            }
            break;
        }
// 将图片位置还原
        imageView.reset();
    }

    public final void showBorderPanel() {
        hideAllPanels();
        showPreviewPanel();
        getBorderFrameView().pause();
// 显示边框面板
        getBorderFrameView().setVisibility(View.VISIBLE);
        setTitleText("");
    }

    public final void showBgColorPanel() {
        hideAllPanels();
        showPreviewPanel();
        getBgColorConfigView().pause();
// 显示切换底色面板
        getBgColorConfigView().setVisibility(View.VISIBLE);
        setTitleText("替换背景");
    }

    /**
     * The loading dialog stays up until onSaveResult dismisses it on the main thread.
     */
    public final void processBitmapAsync(Bitmap bitmap) {
// 开始显示弹窗
        DialogHelper.showLoading();
        ThreadUtils.getCachedPool().execute(() -> saveBitmapAsync(bitmap));
    }

    /**
     * Writes at quality 100 to the path from CameraImageFiles, then reports back on the main
     * thread.
     */
    public final void saveBitmapAsync(Bitmap bitmap) {
        String output = CameraImageFiles.getFinalOutputPath(context);
        boolean successful = FileHelper.saveBitmapToFile(bitmap, output, 100);
        ThreadUtils.getMainHandler().post(() -> onSaveResult(successful, output));
    }

    public final void onSaveResult(boolean successful, String outputPath) {
        DialogHelper.dismissAll();
        if (!successful) {
            ToastUtils.showShortText("图片保存失败");
        } else {
            // The share screen receives the current settings as a template, which is null when no
            // edit is set.
            PicSaveAndShareActivity.openActivity(context, outputPath, null, buildCurrentConfig(), null, false, true, true);
        }
    }

    public final void showPreviewPanel() {
        mainPanel.setVisibility(View.GONE);
        previewPanel.setVisibility(View.VISIBLE);
        configPanel.setVisibility(View.GONE);
    }


    /**
     * A failed crop logs the message and stops with a toast; a successful one feeds the cropped
     * file into the same save path as an uncropped image.
     */
    public final void onCropResult(Throwable throwable, Uri resultUri) {
        if (throwable != null) {
            AppLog.logError("CropFailure", throwable.getMessage());
            DialogHelper.dismissAll();
            ToastUtils.showShortRes(R.string.Image_save_failed);
        } else {
            processAndSave(BitmapUtils.loadFromUri(context, resultUri));
        }
    }


    public final void hidePrefabView() {
        if (prefabConfigView == null) {
            return;
        }
        prefabConfigView.setVisibility(View.GONE);
    }

    /**
     * 调试用：保存当前预览图
     */
    public final void onDebugSaveClicked(View view) {
        Bitmap bitmap = imageView.getImageBitmap();
        if (bitmap == null) {
            return;
        }
        FileHelper.saveBitmap(bitmap, new File(FileHelper.getCacheSubdirectory(context, "_debug_createPoster"), System.currentTimeMillis() * 1000L + ".png"), 98);
        ToastUtils.showText("已保存至");
    }

    public final void onSaveClicked(View view) {
        handleBackPress();
    }

    public static boolean keepEditingOnDismiss(BaseDialog baseDialog, View v) {
        return false;
    }

    public static boolean keepEditingOnCancel(BaseDialog baseDialog, View v) {
        return false;
    }




    /**
     * Finishes the deferred case of setBorderConfig once the inset list exists: the inset is
     * marked as switched on by the border, given its default selection, and a render is scheduled.
     */
    public final void onInsetReady(Boolean result) {
        if (activity.isDestroyed()) return;
        DialogHelper.dismissAll();
        insetPending = true; // 由边框自动开启的内描边
        getBorderInsetView().restoreDefaultSelection();
        scheduleInsetRefresh();
    }

    /**
     * VIP users never get the prompt; for others the current settings are checked as a template.
     */
    public final boolean isVipConfigUsed() {
        if (UserHelper.isVipActive()) { // VIP已开启，不提示
            return false;
        }
        return TemplateItem.hasVipResourceForConfig(buildCurrentConfig());
    }

    /**
     * Only modules that are set are collected: the inset needs both an item and a non-empty scale,
     * and the colours are stored only while bgTransform exists. If no module is set, hasValue
     * fails and null is returned; choosing only a filter yields a template with only filterConfig.
     */
    @Nullable
    public final TemplateItem buildCurrentConfig() {
        TemplateItem newConfigBean = new TemplateItem();
// 收集各个模块的配置
        if (borderConfig != null) {
            BorderConfig config = new BorderConfig();
            newConfigBean.borderConfig = config;
            config.config = borderConfig;
            config.forSizeRateCoefficient = borderScale;
        }
        if (insetConfig != null && !insetScale.isEmpty()) { // 设置了图片 当前设置了缩放
            InsetConfig config = new InsetConfig();
            newConfigBean.insetConfig = config;
            config.config = insetConfig;
            config.insetScale = insetScale;
        }

        if (filterConfig != null) {
            FilterConfig config = new FilterConfig();
            newConfigBean.filterConfig = config;
            config.config = filterConfig;
            config.strength = filterStrength;
        }
        if (wallConfig != null) {
            WallConfig config = new WallConfig();
            newConfigBean.wallConfig = config;
            config.config = wallConfig;
            config.posConfig = posConfig;
        }

        if (bgTransform != null) {
            FgBgConfig config = new FgBgConfig();
            newConfigBean.fgBgConfig = config;
            config.bgColor = bgColor;
            config.fgColorModel = fgColorModel;
            config.thresholdFix = thresholdFix;
        }
        newConfigBean.hasInflated = true;
        if (!newConfigBean.hasValue()) {
            newConfigBean = null;
        }
        return newConfigBean;
    }

    /**
     * All the isSame* helpers match by reference, then by id, and id 0 matches only the same
     * object: two items with id 5 are equal, two distinct items with id 0 are not, so such entries
     * always count as changes.
     */
    public final boolean isSameConfigBean(TemplateItem a, TemplateItem b) {
        if (a == b)
            return true;
        if (a == null || b == null) {
            return false;
        }
        if (a.id == 0 || a.id != b.id) {
            return false;
        }
        return true;
    }

    public final boolean isSameWallConfig(PictureItem a, PictureItem b) {
        if (a == b)
            return true;
        if (a == null || b == null) {
            return false;
        }
        if (a.id == 0 || a.id != b.id) {
            return false;
        }
        return true;
    }

    public final boolean isSameBorderConfig(BorderItem a, BorderItem b) {
        if (a == b)
            return true;

        if (a == null || b == null) {
            return false;
        }
        if (a.id == 0 || a.id != b.id) {
            return false;
        }
        return true;
    }

    public final boolean isSameFilterConfig(FilterItem a, FilterItem b) {
        if (a == b)
            return true;
        if (a == null || b == null) {
            return false;
        }
        if (a.id == 0 || a.id != b.id) {
            return false;
        }
        return true;
    }

    /**
     * Types must match; type 2 items compare by colour, others by id when either id is non-zero,
     * and by colour when both ids are 0, so two type 1 items with ids 0 and the same colour are
     * equal.
     */
    public final boolean isSameBgColor(CameraItem a, CameraItem b) {
        if (a == b)
            return true;
        if (a == null || b == null) {
            return false;
        }
        if (a.type != b.type) {
            return false;
        }
        if (a.type == 2) {
            return a.color == b.color;
        } else if (a.id != 0 || b.id != 0) {
            return a.id == b.id;
        }
        return a.color == b.color;
    }

    /**
     * Static accessors give helper classes such as PreviewBitmapProvider access to this activity's
     * fields and methods.
     */
    public static Bitmap getRenderedBitmap(FilterAndFrameActivity self) {
        return self.renderedBitmap;
    }

    public static Bitmap setRenderedBitmap(FilterAndFrameActivity self, Bitmap newValue) {
        return self.renderedBitmap = newValue;
    }

    public static Point getPreviewSize(FilterAndFrameActivity self) {
        return self.previewSize;
    }

    public static PosterRenderer getTileRenderer(FilterAndFrameActivity self) {
        return self.tileRenderer;
    }

    public static boolean isInsetEnabled(FilterAndFrameActivity self) {
        return self.isInsetAllowed();
    }

    public static int getBorderTypeValue(FilterAndFrameActivity self) {
        return self.getBorderType();
    }

    public static void applyWallConfig(FilterAndFrameActivity self, PictureItem bean) {
        self.setWallConfig(bean);
    }

    public static TemplateItem getCurrentConfig(FilterAndFrameActivity self) {
        return self.buildCurrentConfig();
    }

    public static VipMaskView getVipMaskView(FilterAndFrameActivity self) {
        return self.vipMaskView;
    }

    /**
     * Called after every preview render, so the mask follows the settings now in effect.
     */
    public final void updateVipMaskVisibility() {
        vipMaskView.setVisibility(isVipConfigUsed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the transformation back from bgColorConfigView after storing the colour, so that view
     * must already exist.
     */
    private void updateForegroundColor(CameraItem newColor) {
        if (isSameBgColor(newColor, this.fgColorModel)) return;

        this.fgColorModel = newColor;
        setBgTransform(bgColorConfigView.getCurrentChangeBgTransformation());
    }

    public final void setBgColor(final CameraItem newColor) {
        if (isSameBgColor(newColor, this.bgColor)) return;

        this.bgColor = newColor;
        setBgTransform(bgColorConfigView.getCurrentChangeBgTransformation());
    }

    public static void saveImage(FilterAndFrameActivity self) {
        self.cropOrSaveImage();
    }

    /**
     * The loading dialog is dismissed by onSaveResult or by the error handlers. A crop still in
     * progress is applied to the source file first, and the result goes through onCropResult;
     * otherwise the source file is decoded directly.
     */
    public final void cropOrSaveImage() {
        DialogHelper.showLoading();
        if (cropView != null && cropView.isBusy()) {
            cropView.cropImage(filePath, this::onCropResult);
        } else {
            processAndSave(loadBitmapFromPath());
        }
    }

    /**
     * Decodes the source file bounded by previewSize; used for the first preview and for the crop
     * view.
     */
    @Nullable
    private Bitmap loadSourceBitmap() {
        return BitmapUtils.decodeScaled(
                context,
                filePath,
                previewSize,
                true, true);
    }

    public static void onCropBackPress(FilterAndFrameActivity self) {
        self.handleBackPress();
    }

    public static void onCropReset(FilterAndFrameActivity self) {
        self.onImageChangedAfterReset();
    }

    public static BaseActivity getHostActivity(FilterAndFrameActivity self) {
        return self;
    }

    public static Bitmap getSourceBitmap(FilterAndFrameActivity self) {
        return self.loadSourceBitmap();
    }

    public static Bitmap getOriginalBitmap(FilterAndFrameActivity self) {
        return self.originalBitmap;
    }

    public static Context getAppContext(FilterAndFrameActivity self) {
        return self.context;
    }

    public static Bitmap setOriginalBitmap(FilterAndFrameActivity self, Bitmap newValue) {
        return self.originalBitmap = newValue;
    }

    public static void refreshFromSticker(FilterAndFrameActivity self) {
        self.clearCacheAndRefresh();
    }

    public static InsetRenderer getImageRenderer(FilterAndFrameActivity self) {
        return self.imageRenderer;
    }

    public static void showOutOfMemoryToast() {
        DialogHelper.dismissAll();
        ToastUtils.showShortText("运行内存不足");
    }

    /**
     * Keys match panelMode; modes 2 and 20 share the same text, and other modes have no entry.
     */
    public SparseArray<String> getDiscardMessages() {
        if (discardMessages == null) {
            discardMessages = new SparseArray<>();
            discardMessages.put(0, "是否放弃边框设置");
            discardMessages.put(1, "是否放弃衬纸设置");
            discardMessages.put(20, "是否放弃滤镜选择");
            discardMessages.put(2, "是否放弃滤镜选择");
            discardMessages.put(3, "是否放弃所有裁剪");
            discardMessages.put(4, "是否放弃替换背景");
            discardMessages.put(5, "是否放弃添加印章");
            discardMessages.put(6, "是否放弃选择的场景");
            discardMessages.put(7, "是否放弃添加水印");
            discardMessages.put(8, "是否放弃选择的模板");

        }
        return discardMessages;
    }

    public static void showErrorToast() {
        DialogHelper.dismissAll();
        ToastUtils.showShortRes(R.string.Enhancer_error_qmyl);
    }

    /**
     * Each panel's view is stopped or reset to drop its edits, and the border mode also resets an
     * inset the border switched on. handleBackPress then closes the panel, so stickers and
     * watermark are cleared before it commits them.
     */
    public final boolean onDiscardConfirmed(BaseDialog baseDialog, View v2) {
        switch (panelMode) {
            case 20: {
                getFilterConfigView().stop();
                break;
            }

            case 0: {
                if (insetPending) {
                    // 还原由边框自动开启的内描边
                    getBorderInsetView().resetAll();
                }
                getBorderFrameView().stop();
                break;
            }

            case 1: {
                getBorderInsetView().stop();
                break;
            }
            case 2: {
                getFilterView().stop();
                break;
            }
            case 3: {
                cropView.resetWithConfirm(false);
                break;
            }
            case 4: {
                bgColorConfigView.stop();
                break;
            }
            case 5: {
                getBitmapStickerView().resetStickers(true);
                break;
            }
            case 6: {
                getBgWallConfigView().stop();
                break;
            }
            case 7: {
                textStickerView.clearSticker(true);
                break;
            }
            case 8: {
                getPrefabConfigView().stop();
                break;
            }
            default:
                break;
        }
        handleBackPress();
        return false;
    }

    public final void onCropChange() {
    }

}
