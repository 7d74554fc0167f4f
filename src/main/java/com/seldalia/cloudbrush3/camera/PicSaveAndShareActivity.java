/*
 * Shows a finished image file and lets the user save it to the album or share it. Launch extras
 * can add more actions: adding the ffConfig model with a thumbnail, uploading uploadData, opening
 * a filter editor or gallery, and redoing through a cropper. Saving and sharing open the same
 * BrushSizePanel, whose selection is a size bound; saveMode decides whether that size goes to an
 * album export or to a cached resized copy that is then shared. Resized copies are made on a
 * pooled thread by decoding filePath, scaling and writing the file, and the result is posted back
 * to the main thread. The saved flag decides whether leaving or redoing asks for confirmation
 * first.
 */
package com.seldalia.cloudbrush3.camera;

import app.util.BitmapUtils;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.ScreenUtils;
import app.util.ShareUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.support.ActivityResultHelper;
import app.support.PermissionDialogs;

import app.model2.ModelApi;
import app.panel.BrushSizePanel;
import app.prefab.model.TemplateItem;
import ads.feed.FeedAdContainer;
import ads.AdLoader;
import app.dict.remote.DictRemoteApi;

import event.EventMessage;
import org.greenrobot.eventbus.EventBus;
import callback.Callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.Glide;
import com.kongzue.dialog.util.BaseDialog;
import com.dalvevel.cloudbrushcore.ui.WTabBar.WTabBarItem;
import com.dalvevel.cloudbrushcore.ui.imagezoom.ImageViewTouch;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.app.HomeActivity;
import com.seldalia.cloudbrush3.dict.bean.FontColUploadData;
import com.seldalia.cloudbrush3.util.UserHelper;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

/**
 * 保存与分享页
 * 这个页面提供保存与分享图片
 */
public class PicSaveAndShareActivity extends BaseActivity {
    public static final String TAG = "SaveAndShareActivity";
    public static final String PARAM_PAGE_TITLE = "PARAM_PAGE_TITLE";
    public static final String PARAM_FILE_PATH = "PARAM_FILE_PATH";
    public static final String PARAM_FF_CONFIG_MODEL = "PARAM_FF_CONFIG_MODEL";
    public static final String PARAM_FONT_COL_UPLOAD = "PARAM_FONT_COL_UPLOAD";
    public static final String PARAM_SHOW_DECORATE = "PARAM_SHOW_DECORATE";
    public static final String PARAM_SHOW_MOVIE = "PARAM_SHOW_MOVIE";
    public static final String PARAM_SHOW_DO_AGAIN = "PARAM_SHOW_DO_AGAIN";
    public String filePath;
    public ImageViewTouch imageView;
    /**
     * Launch timestamp as text; it keeps cache and album names apart from those of other screen
     * instances, while repeated requests for the same size here reuse one cache name.
     */
    public String fileTag;
    /**
     * Taken from filePath and reused for every exported or cached copy.
     */
    public String fileExtension;
    /**
     * Set by an album export that returned a path, and only by album exports.
     * When false, leaving or redoing asks for confirmation first.
     */
    public boolean saved;
    public WTabBarItem saveItem;
    public WTabBarItem uploadItem;
    /**
     * Parsed from the JSON extra; redo sends it on to the cropper as JSON again.
     */
    @Nullable
    public TemplateItem ffConfig;
    @Nullable
    public FontColUploadData uploadData;
    /**
     * Created only when the redo button is shown; without it confirmRedo does nothing.
     */
    public ActivityResultHelper resultHandler;
    public FeedAdContainer adView;
    public BrushSizePanel bottomPopup;
    /**
     * True makes a panel selection export to the album; false makes it share a resized copy.
     */
    public boolean saveMode = true;

    /**
     * NEW_TASK allows a non-activity context. ffConfig travels as its upload JSON and is parsed
     * back with fastjson in onCreate; uploadData travels as a Parcelable.
     */
    public static void openActivity(Context context,    String filePath,   @Nullable String pageTitle,
                                    @Nullable TemplateItem ffConfig,@Nullable FontColUploadData uploadData
            , boolean showFilterButton, boolean showMovieButton, boolean showRedoButton) {
        Intent intent = new Intent(context, PicSaveAndShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PARAM_PAGE_TITLE, pageTitle);
        intent.putExtra(PARAM_FILE_PATH, filePath);
        intent.putExtra(PARAM_SHOW_DECORATE, showFilterButton);
        intent.putExtra(PARAM_SHOW_MOVIE, showMovieButton);
        intent.putExtra(PARAM_SHOW_DO_AGAIN, showRedoButton);
        if (ffConfig != null) {
            intent.putExtra(PARAM_FF_CONFIG_MODEL, ffConfig.createUploadJson());
        }

        if (uploadData != null) {
            intent.putExtra(PARAM_FONT_COL_UPLOAD, uploadData);
        }

        context.startActivity(intent);
    }

    private void bindViews() {
        this.imageView = findViewById( R.id.imageView);
        // Memory and disk caching are both off, so the view always loads the file as it currently
        // is on disk.
        Glide.with(this.context).load(this.filePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(this.imageView);
        View saveView = findViewById( R.id.save_to_album);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(view->this.onSaveClicked(view));
        this.findViewById(R.id.share_save).setOnClickListener(view->this.onShareClicked(view));
    }

    private void onExitClicked(View view) {
        this.requestExit(false);
    }

    private void onGoHomeClicked(View view) {
        this.requestExit(true);
    }

    private void onSaveWatermarkClicked(View v) {
        this.saveWatermarkedImage();
    }

    /**
     * Wraps the single path in a list for the gallery screen; a null path, such as a failed
     * export, does nothing.
     */
    public static void openInGallery(String fileName) {
        if (fileName != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(fileName);
            CreatePhotoGalleryActivity.launch(list);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Back goes through the same unsaved-image check as the exit button, and returning true
        // consumes the event.
        this.requestExit(false);
        return true;
    }

    public final void onDecorateClicked(View v) {
        // 2560 is the size bound for the copy; a cached copy of that size is reused if one exists.
        this.ensureImageFile(2560, (s)->{ openFilterEditor(s);});
    }

    public final void onMovieClicked(View v) {
        this.ensureImageFile(2560, (s)->{ openInGallery(s);});
    }
    public final void onRedoClicked(View v) {
        this.confirmRedo();
    }
    public static boolean onDialogCancel(BaseDialog dialog, View view) {
        return false;
    }
    public static void openFilterEditor(String filePath) {
        if (filePath != null) {
            FilterAndFrameActivity.launchWithFile(filePath);
        }
    }
    /**
     * imagePath is null only for album exports, and only those get the success toast; failure
     * toasts in both cases. The callback receives the written path, or null on failure.
     */
    public static void onSaveFinished(String imagePath, String saveDir, Callback<String> callback) {
        DialogHelper.dismissAll() ;
        if (imagePath == null) {
            ToastUtils.showErrorRes(R.string.failure_save_picture);
        } else if (saveDir == null) {
            ToastUtils.showWarningText("图片已保存至相册");
        }

        if (callback != null) {
            callback.invoke(imagePath);
        }

    }

    public final void saveImageAsync(int quality, @Nullable String imagePath, @Nullable Callback<String> callback) {
        DialogHelper.showTipDefault() ;
        // The loading tip stays up until onSaveFinished dismisses it on the main thread.
        ThreadUtils.getCachedPool().execute(()->{exportImage(quality, imagePath, callback);});
    }
    /**
     * Runs on a worker thread. quality bounds both width and height, so 2560 fits the image within
     * 2560 by 2560. A given imagePath is written directly; otherwise an album entry is named from
     * quality, fileTag and fileExtension, and only an album save that returns a path sets saved.
     */
    public final void exportImage(int quality, String imagePath, Callback<String> callback) {
        String outputPath = null;
        try {
            Bitmap original = BitmapUtils.decodeFile(this.context, this.filePath, null);
            if (original != null) {
                Bitmap scaled = BitmapUtils.scaleBitmap(original, new Point(quality, quality), true, true);
                // Frees the original early when scaling produced a separate bitmap.
                if (original != scaled) {
                    original.recycle();
                }

                if (imagePath != null) {
                    if (FileHelper.saveBitmapToFile(scaled, imagePath, 98)) {
                        outputPath = imagePath;
                    }
                } else {
                    outputPath = FileHelper.saveBitmapToAlbum(scaled, "shufazidian_dec_" + quality + "_" + this.fileTag + "." + this.fileExtension);
                    if (outputPath != null) {
                        this.saved = true;
                    }
                }

                // These checks cover the case where scaling returned the original itself, so that
                // bitmap is freed here exactly once.
                if (!original.isRecycled()) {
                    original.recycle();
                }

                if (!scaled.isRecycled()) {
                    scaled.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Once the activity is destroyed the result is dropped and the callback never runs.
        if (!this.activity.isDestroyed()) {
            String finalPath = outputPath;
            this.activity.runOnUiThread(()->{onSaveFinished(finalPath, imagePath, callback);});
        }
    }
    /**
     * With the image saved the helper's exit runs at once; otherwise it runs only after
     * confirmation. The helper was built with openCropper as its callback and receives results
     * through onActivityResult.
     */
    public final void confirmRedo() {
        if (this.resultHandler != null) {
            if (this.saved) {
                this.resultHandler.exit(this);
            } else {
                DialogHelper.showConfirm("您还没保存图片，是否确认重来一张？", (dialog,view)->{ return this.onLeaveConfirmed(dialog,view);}, (dialog, v)->{return onDialogCancel(dialog , v);});
            }
        }
    }

    public final void saveWatermarkedImage() {
        // Requires a config, a logged-in user and a save tab that is still enabled; the tab is
        // disabled after a successful save, so the model can be added only once per screen.
        if (this.ffConfig == null) {
            return;
        }

        if ( !UserHelper.isLoggedIn()) {
            UserHelper.showLoginDialog(this.activity, null);
            return;
        }

        if ( !this.saveItem.getMDisabled()) {
            Bitmap viewBitmap = this.imageView.getImageBitmap();
            if (viewBitmap == null) {
                return;
            }

            // The thumbnail is made from the bitmap already shown in the view, not from a new
            // decode of the file.
            Bitmap thumb = ModelApi.makeThumbnail(this.ffConfig, viewBitmap);
            if (thumb == null) {
                return;
            }

            DialogHelper.showTipDefault() ;
            // A null error in onSavedToAlbum means success.
            ModelApi.addModel(this.activity, this.ffConfig, thumb, (error)->{ this.onSavedToAlbum(error);});
        }
    }

    public static void shareFile(String fileName) {
        if (fileName != null) {
            ShareUtils.shareFilePath(fileName);
        }
    }

    public static boolean onExitDialogCancel(BaseDialog dialog, View view) {
        return false;
    }

    public final boolean onLeaveConfirmed(BaseDialog dialog, View view) {
        // Runs the helper's exit without checking saved, since the user has confirmed.
        this.resultHandler.exit(this);
        return false;
    }

    /**
     * The cache name depends on quality and fileTag, for example pic_2560_<tag>.<ext>. An existing
     * file calls back at once on the calling thread; otherwise the export runs and calls back
     * later on the main thread, with null if it failed.
     */
    public final void ensureImageFile(int quality,@Nullable Callback<String> callback) {
        File sizedFile = new File(FileHelper.getCacheDirectory(this.context), "pic_" + quality + "_" + this.fileTag + "." + this.fileExtension);
        if (FileUtils.isFileExists(sizedFile)) {
            if (callback != null) {
                callback.invoke(sizedFile.getPath());
            }
        } else {
            saveImageAsync(quality, sizedFile.getPath(), callback);
        }

    }

    public final void uploadFont() {
        if (this.uploadData != null) {
            // Upload needs uploadData, a logged-in user and an upload tab that is not yet
            // disabled.
            if ( !UserHelper.isLoggedIn()) {
                UserHelper.showLoginDialog(this.activity, null);
            } else if (!this.uploadItem.getMDisabled()) {
                // The dialog is scheduled 300 ms ahead and closed in onUploadResult.
                DialogHelper.scheduleShowDialog(this.activity, 300L);
                DictRemoteApi.uploadCollectedDict(this.uploadData, (result)->{ this.onUploadResult(result);});
            }
        }
    }

    public final void onUploadResult(Integer result) {
        if (!this.activity.isDestroyed()) {
            DialogHelper.dismissAll() ;
            // Any non-zero result counts as success and disables the tab; a zero result only
            // closes the dialog. The toast text depends on whether uploadData.id is 0.
            if (result != 0) {
                this.uploadItem.setMDisabled(true);
                this.uploadItem.setText("\u5df2\u4fdd\u5b58");
                if (this.uploadData.id == 0) {
                    ToastUtils.showWarningText("已保存");
                } else {
                    ToastUtils.showWarningText("保存已更新");
                }

            }
        }
    }

    public final void saveToAlbum() {
        if (this.filePath == null) {
            ToastUtils.showCustomText("没有可保存的图片");
        } else {
            // The size panel opens only once album permission is granted.
            PermissionDialogs.requestAlbumPermission(this.activity, null, null, null, null, (granted)->{ this.onAlbumSaveResult(granted);});
        }

    }

    public final void onAlbumSaveResult(Boolean granted) {
        if (!this.activity.isDestroyed()) {
            if ((boolean)granted) {

                this.switchToSaveMode();
            }

        }
    }

    /**
     * Sharing opens the panel without a permission request, because shared copies are written to
     * the cache directory.
     */
    public final void shareImage() {
        if (this.filePath == null) {
            ToastUtils.showCustomText("没有可分享的图片");
        } else {
            this.switchToShareMode();
        }

    }

    public final void onSavedToAlbum(String error) {
        if (!this.activity.isDestroyed()) {
            DialogHelper.dismissAll() ;
            // 回调参数为空表示保存成功
            if (error == null) {
                this.saveItem.setMDisabled(true);
                this.saveItem.setText("\u5df2\u4fdd\u5b58");
                ToastUtils.showWarningText("保存成功");
            }

        }
    }

    @Override
    public void handleBaseEventInMainThread(EventMessage event) {
        super.handleBaseEventInMainThread(event);
        // For code 3 events, the VIP state is read again and pushed into a panel that already
        // exists; a panel not yet created reads it on creation.
        if (event.getCode() == 3) {
            if (!this.activity.isDestroyed()) {
                boolean vip = UserHelper.isVipActive();
                if (this.bottomPopup != null) {
                    this.bottomPopup.setVipUnlocked(vip);
                }

            }
        }
    }

    /**
     * VIP users get no ad. The ad is as wide as the screen in dp and 0.75 as high, so 360 dp gives
     * 270 dp. The container is emptied first so only one ad is shown.
     */
    public final void loadAd() {
        if (!UserHelper.isVipActive()) {
            float widthDp = ScreenUtils.pxToDp( ScreenUtils.getScreenWidth());
            this.adView = AdLoader.createFeedAd(this.activity, "showSavePosId", "showSavePosIdType", widthDp, widthDp * 0.75F, null, true, true, true);
            if (this.adView != null) {
                this.adView.loadAd();
                ViewGroup container = (ViewGroup)this.findViewById( R.id.feed_ad);
                container.removeAllViews();
                container.addView(this.adView.getView());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The redo helper gets the first chance at a result; unhandled results go to the base
        // class.
        if (this.resultHandler == null || !this.resultHandler.handleResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Both calls get the same lazily created panel; saveMode is set first so the next selection is
     * routed to the album.
     */
    public final void switchToSaveMode() {
        this.saveMode = true;
        this.ensureBottomPopup().show();
        this.ensureBottomPopup().getConfirmButton().setText("保存图片到手机相册");
    }

    public final void switchToShareMode() {
        this.saveMode = false;
        this.ensureBottomPopup().show();
        this.ensureBottomPopup().getConfirmButton().setText("分享");
    }

    /**
     * saved is set only by album exports, so shared or cached copies still lead to the
     * confirmation.
     */
    public final void requestExit(boolean goHome) {
        if (this.saved) {
            this.exitScreen(goHome);
        } else {
            DialogHelper.showConfirm("您还没保存图片，是否确认退出？", (dialog,view)->{return this.onExitConfirmed(goHome, dialog, view);}, (dialog, v)->{return onExitDialogCancel(dialog , v);});
        }
    }

    public final boolean onExitConfirmed(boolean goHome,BaseDialog dialog, View view) {
        this.exitScreen(goHome);
        return false;
    }

    /**
     * The home path starts HomeActivity and posts EventMessage 101 through EventBus, but does not
     * call finish here.
     */
    public final void exitScreen(boolean goHome) {
        if (goHome) {
            this.startActivity(new Intent(this.context, HomeActivity.class));
            EventBus.getDefault().post(EventMessage.create(101));
        } else {
            this.finish();
        }

    }

    /**
     * Created once and reused for both modes; its VIP state is set here and later refreshed by
     * events.
     */
    public final BrushSizePanel ensureBottomPopup() {
        if (this.bottomPopup == null) {
            this.bottomPopup = new BrushSizePanel(this.context);
            this.bottomPopup.setVipUnlocked(UserHelper.isVipActive());
            this.bottomPopup.setListener((size)->this.onPopupItemSelected(size));
        }

        return this.bottomPopup;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initStatusBar();
        this.setContentView(R.layout.activity_save_and_share);
        this.findViewById(R.id.backBtn).setOnClickListener(view -> this.handleBackPressed());
        this.findViewById(R.id.exitButton).setOnClickListener(view->this.onExitClicked(view));
        this.findViewById(R.id.fileButton).setOnClickListener(view->this.onGoHomeClicked(view));
        Intent intent = this.getIntent();
        if (intent != null) {
            if (intent.getStringExtra(PARAM_PAGE_TITLE) != null) {
                this.setTitle(intent.getStringExtra(PARAM_PAGE_TITLE));
            }

            this.filePath = intent.getStringExtra(PARAM_FILE_PATH);
            // The screen is filled only when StringUtils.isEmpty rejects filePath. Otherwise the layout
            // stays without image, tabs or ad.
            if (!StringUtils.isEmpty(this.filePath)) {
                this.fileExtension = FileUtils.getFileExtension(this.filePath);
                // Fixed once per launch so that repeated requests for one size map to the same
                // cache file.
                this.fileTag = "" + System.currentTimeMillis();
                this.saveItem = (WTabBarItem)this.findViewById( R.id.tab_save_watermark);
                String configJson = intent.getStringExtra(PARAM_FF_CONFIG_MODEL);
                if (configJson != null) {
                    this.ffConfig = (TemplateItem)JSON.parseObject(configJson, TemplateItem.class);
                    this.saveItem.setVisibility(View.VISIBLE);
                    this.saveItem.setOnClickListener(view->this.onSaveWatermarkClicked(view));
                }

                this.uploadItem = (WTabBarItem)this.findViewById( R.id.tab_font_upload);
                this.uploadData = (FontColUploadData)intent.getParcelableExtra(PARAM_FONT_COL_UPLOAD);
                if (this.uploadData != null) {
                    this.uploadItem.setVisibility(View.VISIBLE);
                    this.uploadItem.setOnClickListener(view->this.onUploadClicked(view));
                }

                if (intent.getBooleanExtra(PARAM_SHOW_DECORATE, false)) {
                    View decorateView = this.findViewById( R.id.decorate_btn);
                    decorateView.setVisibility(View.VISIBLE);
                    this.findViewById( R.id.btn_human).setVisibility(View.VISIBLE);
                    decorateView.setOnClickListener(view->this.onDecorateClicked(view));
                }

                if (intent.getBooleanExtra(PARAM_SHOW_MOVIE, false)) {
                    View movieView = this.findViewById(R.id.movie_btn);
                    movieView.setVisibility(View.VISIBLE);
                    this.findViewById(R.id.btn_human).setVisibility(View.VISIBLE);
                    movieView.setOnClickListener(view->this.onMovieClicked(view));
                }

                if (intent.getBooleanExtra(PARAM_SHOW_DO_AGAIN, false)) {

                    this.findViewById(R.id.btn_again_layout).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.btn_again).setVisibility(View.VISIBLE);
                    this.findViewById(R.id.btn_again).setOnClickListener(view->this.onRedoClicked(view));
                    // The helper exists only when redo is offered; its callback opens the cropper
                    // with the returned path.
                    this.resultHandler = new ActivityResultHelper(this.activity, (s)->{ this.openCropper(s);});
                }

                this.bindViews();
                this.loadAd();
            }
        }
    }

    /**
     * size is the bound chosen in the panel. Save mode exports to the album with no callback;
     * share mode gets or makes the cached copy of that size and shares its path.
     */
    public final void onPopupItemSelected(int size) {
        if (this.saveMode) {
            this.saveImageAsync(size, null, null);
        } else {
            this.ensureImageFile(size, (s) -> {
                shareFile(s);
            });
        }
    }

    public final void openCropper(String filePath) {
        // Empty paths are ignored. Otherwise the screen leaves through the home path and starts
        // the cropper, giving ffConfig as JSON so the cropper can pass it on to the editor after
        // cropping.
        if (!StringUtils.isEmpty(filePath)) {
            this.exitScreen(true);
            CutPhotoActivity.startWithConfig(filePath,this.ffConfig==null?null: this.ffConfig.createUploadJson() );
        }

    }

    public final void onSaveClicked(View v) {
        this.saveToAlbum();
    }

    public final void onShareClicked(View v) {
        this.shareImage();
    }

    public final void onUploadClicked(View v) {
        this.uploadFont();
    }

}
