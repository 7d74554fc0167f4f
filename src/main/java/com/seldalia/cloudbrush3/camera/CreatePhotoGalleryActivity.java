/*
 * Builds a slideshow video from image paths that arrive through the launch intent or the image
 * picker. Each new image set opens a title dialog, and closing it turns the paths into bitmap
 * sources sized to the chosen resolution. Changes to template, music, duration or title go through
 * rebuildPreview or the debounced scheduleRebuild, which ends in rebuildTimeline: it builds a
 * scene graph with transitions and a text overlay and plays it in the GL preview. Export needs the
 * storage write permission. It renders the scene to a cache MP4, remuxes that with FFmpeg into the
 * gallery, then offers a share dialog.
 */
package com.seldalia.cloudbrush3.camera;

import app.util.ActivityStarter;
import app.util.DialogHelper;
import app.util.FileHelper;
import app.util.AppLog;
import app.util.PermissionHelper;
import app.util.ShareUtils;
import app.util.BitmapUtils;
import app.util.ToastUtils;
import app.util.FileUriUtils;
import app.util.ActionLimiter;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.support.ActivityResultHelper;

import overlay.TitleOverlay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.frank.ffmpeg.FFmpegCmd;
import com.google.android.material.textfield.TextInputEditText;
import com.hw.photomovie.render.GLView;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.gallery.more_config.PGMoreConfigView;
import com.seldalia.cloudbrush3.camera.view.gallery.more_config.duration.PGConfigDurationView;
import com.seldalia.cloudbrush3.camera.view.gallery.more_config.resolution.PGConfigResolutionView;
import com.seldalia.cloudbrush3.camera.view.gallery.music.PGMusicSelectView;
import com.seldalia.cloudbrush3.camera.view.gallery.screen_ani.PGScreenAniSelectView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppContext;
import render.GlCanvas;
import filter.Filter;
import app.gl.transition.BitmapTile;
import app.image.GlideBitmapSource;
import movie.SceneGraph;
import movie.ScenePlayer;
import movie.TransitionFactory;
import app.music.MusicItem;
import recorder.VideoExporter;
import render.scene.SurfaceRenderer;
import app.model.Size2;
import resource.ResourceManager;
import app.prefab.model.TemplateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePhotoGalleryActivity extends BaseActivity {

  /**
   * Key of the ArrayList<String> of image paths that launch writes and loadImagesFromIntent reads
   * back.
   */
  public static final String EXTRA_IMAGES = "images";

  public static final int MAX_HEIGHT = 2000;

  public static final int MAX_WIDTH = 2000;

  /**
   * Starts the activity from the application context, so a caller needs no Context of its own,
   * only the list of paths.
   */
  public static void launch(ArrayList<String> images) {
    Context context = AppContext.getApplication();
    Intent intent = new Intent(context, CreatePhotoGalleryActivity.class);
    intent.putStringArrayListExtra(EXTRA_IMAGES, images);
    ActivityStarter.startActivity(intent);
  }

  private GLView glView;

  /**
   * Template, music and more-settings panels, in the same order as indicatorViews, so one index
   * shows a panel and highlights its tab.
   */
  private View[] primaryViews;

  private PGMusicSelectView musicView;

  private View[] indicatorViews;

  /**
   * Output size in pixels with its origin at 0,0. getPreviewRect fills it lazily from the
   * resolution view; the preview bitmaps and the export size both use it.
   */
  private Rect previewRect;

  private PGConfigDurationView durationView;

  private PGConfigResolutionView resolutionView;

  private TemplateItem selectedTemplate;

  private MusicItem selectedMusic;

  /**
   * Wraps photoModels. It stays null until the first rebuildPreview, and scheduleRebuild does
   * nothing while it is null.
   */
  private com.hw.photomovie.model.PhotoSource movieModel;

  /**
   * Bitmap sources for the current images. They are recycled and cleared before each rebuild and
   * recycled again in onDestroy.
   */
  private final ArrayList<com.hw.photomovie.model.PhotoData> photoModels = new ArrayList<>();

  /**
   * Current scene graph. Null means no preview has been built yet: template and music changes then
   * only record the selection, and exportVideo returns at once.
   */
  private SceneGraph<GlCanvas> timeline;

  private ScenePlayer<GlCanvas> movieEditor;

  private SurfaceRenderer renderer;

  /**
   * Total movie length in milliseconds. After each setDuration it is read back from durationView,
   * so it holds whatever value the view keeps.
   */
  private int duration = 8000;

  private int selectedIndex = 0;

  private ActivityResultHelper imagePicker;

  private ArrayList<String> selectedImages;

  /**
   * Reuses the random transition names across rebuilds, so a change of duration, music or title
   * keeps the same animations.
   */
  private List<String> cachedTransitions;

  private Bitmap watermarkBitmap;

  /**
   * Together with exporting, decides whether resumePreview may restart playback.
   */
  private boolean resumed;

  private boolean exporting;

  private final boolean isSaveEnabledDefault = false;

  private final boolean isLoggedInDefault = false;

  private CustomDialog titleDialog;

  private TextInputEditText titleInput;

  private TextInputEditText descriptionInput;

  private String titleText = "";

  private String descriptionText = "";

  /**
   * On the first show the inputs are freshly inflated and titleText is still empty, so there is
   * nothing to restore.
   */
  private boolean firstDialogShow = true;

  /**
   * Result of the last export: a File before Android Q, a Uri from Q on. exportVideo shows it
   * again instead of encoding anew, and scheduleRebuild or a silent-music choice clears it.
   */
  private Object savedResult;

  /**
   * ResourceManager is initialised before initPlayer and initView use the views and resources.
   * setSelectedIndex(0) then shows the first panel and highlights its tab.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    beforeSetContentView();
    setContentView(R.layout.activity_create_photo_gallery);
    afterSetContentView();

    ResourceManager.getInstance().init(getResources());
    // Picked images go to setImages, the same path that intent images take.
    imagePicker = new ActivityResultHelper(activity, null, this::setImages);
    glView = findViewById(R.id.glview);
    initPlayer();

    findViewById(R.id.add_photo).setOnClickListener(this::onPickImagesClick);
    View export = findViewById(R.id.export);
    export.setOnClickListener(this::onExportClick);
    initView();
    setSelectedIndex(selectedIndex);

    // Loading from the intent is posted to glView's message queue, so onCreate finishes before
    // setImages opens the title dialog.
    glView.post(this::loadImagesFromIntent);
  }

  private void onPickImagesClick(View view) {
    // Asks for up to 6 images; the picker's result arrives through onActivityResult.
    imagePicker.pickImages(this, 6, false, null, null, null, null);
  }

  private void onExportClick(View view) {
    // Export starts only from the permission callback's onGranted.
    requestStoragePermission();
  }

  private void initView() {
    PGScreenAniSelectView screenAniSelectView = findViewById(R.id.screen_ani_select);
    screenAniSelectView.setOnSelectItemListener(this::onTemplateSelected);
    musicView = findViewById(R.id.music_select);
    musicView.setOnSelectItemListener(this::onMusicSelected);
    // Seeds selectedMusic from the music view's current item. The template applied at the end of
    // initView may replace it with a recommended track.
    selectedMusic = musicView.getCurrentModel();
    PGMoreConfigView moreConfigView = findViewById(R.id.more_config);
    primaryViews = new View[]{screenAniSelectView, musicView, moreConfigView};
    indicatorViews = new View[]{
            findViewById(R.id.indicator_effect),
            findViewById(R.id.indicator_music),
            findViewById(R.id.indicator_more)
    };
    // forAllDo passes each view's index, so each tab's click selects the panel at the same
    // position.
    ArrayUtils.forAllDo(indicatorViews, this::bindItemClick);

    PGConfigDurationView durationView = moreConfigView.mDurationView;
    this.durationView = durationView;
    // 设置视频时长最短、最长
    durationView.mMinDuration = 5_000;
    // The bounds are set before setDuration so the initial 8000 ms already falls between 5000 and
    // 60000.
    durationView.mMaxDuration = 60_000;
    durationView.setDuration(duration);
    this.durationView.setOnDurationChangedListener(this::onDurationChanged);

    resolutionView = moreConfigView.mResolutionView;
    resolutionView.setOnSelectionItemListener(this::onResolutionSelected);

    moreConfigView.setOnPerformSetTitleListener(this::showTitleDialog);

    // Applies the starting template. timeline is still null at this point, so this only records
    // the template and its recommended music.
    onTemplateSelected(screenAniSelectView.getCurrentModel());
  }

  /**
   * Decodes the watermark drawable once, draws a caption onto it through BitmapTile and caches the
   * result for later calls.
   */
  public Bitmap getWatermarkBitmap() {
    if (watermarkBitmap == null) {
      Bitmap logo = BitmapUtils.decodeResource(context, R.drawable.icon_watermark_bg);
      watermarkBitmap = BitmapTile.renderTitledBitmap(logo, "书法字典大全", 300);
    }
    return watermarkBitmap;
  }

  private void loadImagesFromIntent() {
    ArrayList<String> images = getIntent().getStringArrayListExtra(EXTRA_IMAGES);
    setImages(images);
  }

  private void setImages(ArrayList<String> images) {
    // A null or empty list is ignored and the previous images stay in place.
    if (images == null || images.isEmpty()) {
      return;
    }
    // 只有一张图时复制一份，保证至少有两张
    if (images.size() == 1) {
      // This changes the caller's list: a single path becomes [p, p], giving the transition
      // builders at least one pair.
      images.add(images.get(0));
    }
    this.selectedImages = images;
    setSelectedIndex(0);
    cachedTransitions = null;  // 切换图片后重置动画列表
    // A null timeline makes the title dialog's buttons call rebuildPreview instead of only
    // scheduling a rebuild.
    timeline = null;
    // Example: 4 images with no template give 4 × 3000 = 12000 ms; with a recommendDuration of
    // 2500 they give 10000 ms.
    int defaultDuration = selectedImages.size() * (selectedTemplate == null ? 3000 : selectedTemplate.recommendDuration);
    defaultDuration = computeDuration(defaultDuration);
    duration = defaultDuration;
    durationView.setDuration(defaultDuration);
    duration = durationView.getDuration();
    // The preview is built only when this dialog is confirmed or cancelled.
    showTitleDialog();
  }

  private int computeDuration(int defaultDuration) {
    return defaultDuration;
  }

  /**
   * The renderer draws into glView's TextureView. On each prepare the listener attaches or clears
   * music and then resumes playback on the UI thread.
   */
  private void initPlayer() {
    renderer = new com.hw.photomovie.render.GLTextureMovieRender(glView.getTextureView());
    movieEditor = new ScenePlayer<>(activity.getApplicationContext());
    movieEditor.setRenderer(renderer);
    movieEditor.setAutoRender(true);
    movieEditor.setListener(new ScenePlayer.Listener<GlCanvas>() {
      @Override
      public void onPrepared(ScenePlayer<GlCanvas> player, int width, int height) {
        if (selectedMusic != null && selectedMusic.hasMusic()) {
          // prepare is called before localPath is handed to the player, the same order exportVideo
          // uses.
          selectedMusic.prepare();
          movieEditor.setMusic(selectedMusic.localPath);
        } else {
          movieEditor.clearMusic();
        }
        runOnUiThread(this::onReady);
      }

      private void onReady() {
        movieEditor.resume();
      }

      @Override
      public void onError(ScenePlayer<GlCanvas> player) {
        AppLog.logInfo("TestForGalleryActivity", "onPrepare error");
      }

      @Override
      public void onProgress(ScenePlayer<GlCanvas> player, float progress) {

      }
    });
  }

  /**
   * Computed on first use from the resolution view's current item, then reused until a new
   * resolution changes it.
   */
  private Rect getPreviewRect() {
    if (previewRect == null) {
      final Size2 item = resolutionView.getCurrentItem();
      updatePreviewSize(item.width, item.height);
    }
    return previewRect;
  }

  private void onResolutionSelected(Size2 size) {
    updatePreviewSize(size.width, size.height);
  }

  private void updatePreviewSize(int width, int height) {
    // A zero width or height is ignored, leaving the previous size in place.
    if (width == 0 || height == 0) {
      return;
    }
    if (previewRect == null) {
      previewRect = new Rect();
    }
    // Acts only on a real change. Example: 1080×1920 sets the ratio 0.5625 on glView, then
    // rebuilds the bitmap sources at the new size if a preview exists.
    if (previewRect.width() != width || previewRect.height() != height) {
      previewRect.set(0, 0, width, height);
      float wh = width / (float) height;
      glView.setWhRatio(wh);
      if (timeline != null) {
        rebuildPreview();
      }
    }
  }

  // 随机动画列表缓存起来，清空后才重新生成
  private List<String> getTransitions(int count) {
    // count is used only when the cache is empty. setImages clears the cache, so the list length
    // follows the image count, e.g. 5 images give 4 transitions.
    if (cachedTransitions == null) {
      cachedTransitions = TransitionFactory.pickRandomTransitions(count);
    }
    return cachedTransitions;
  }

  private void bindItemClick(int index, View itemView) {
    itemView.setOnClickListener((view) -> {
      onIndexItemClick(index, view);
    });
  }

  private void onIndexItemClick(int index, View view) {
    setSelectedIndex(index);
  }

  private void onTemplateSelected(TemplateItem item) {
    // The same instance is ignored, which also stops the initView call from repeating work.
    if (selectedTemplate == item) {
      return;
    }
    selectedTemplate = item;
    String recommendMusic = selectedTemplate.recommendMusicName;
    if (recommendMusic != null) { //推荐的音乐
      // selectByName selects the template's recommended track in the music view and returns it as
      // the new selection.
      selectedMusic = musicView.selectByName(recommendMusic);
    }
    // Before the first build only the selection is recorded.
    if (timeline == null) {
      return;
    }
    if (selectedTemplate.config.type == TransitionFactory.TransitionType.TRANSITION_RANDOM) {
      // 切换模板立即重新生成随机动画
      cachedTransitions = null;
    }
    // Example: 3 images with a recommendDuration of 4000 give 12000 ms, which is then read back
    // from durationView.
    int defaultDuration = selectedImages.size() * selectedTemplate.recommendDuration;
    defaultDuration = computeDuration(defaultDuration);
    duration = defaultDuration;
    durationView.setDuration(defaultDuration);
    duration = durationView.getDuration();

    // A template change recreates the bitmap sources as well as the timeline.
    rebuildPreview();
  }

  private void onMusicSelected(MusicItem item) {
    if (selectedMusic == item) {
      return;
    }
    selectedMusic = item;
    if (timeline == null) {
      return;
    }

    // A silent choice clears the music on the current scene without rebuilding it, and drops the
    // cached export. A real track goes through scheduleRebuild.
    if (!item.hasMusic()) {
      savedResult = null;
      movieEditor.clearMusic();
    } else {
      scheduleRebuild();
    }
  }

  private void onDurationChanged(int time) {
    // Skips the rebuild when the view reports the duration already in use.
    if (time == duration) {
      return;
    }
    duration = time;
    scheduleRebuild();
  }

  private void scheduleRebuild() {
    // Clearing the cached export makes the next export encode again with the new settings.
    savedResult = null;
    if (movieModel == null) {
      return;
    }
    movieEditor.stop();
    // Stops playback at once, then debounces under the class-name tag with a delay of 20, so a
    // burst of changes ends in a single rebuildTimeline.
    ActionLimiter.debounceWithTag(this::rebuildTimeline, 20, getClass().getSimpleName());
  }

  private int getDuration() {
    return duration;
  }

  /**
   * The null checks let this run before initView has built the arrays.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
    if (primaryViews != null) {
      ArrayUtils.forAllDo(primaryViews, (int position, View itemView) -> {
        applyVisibility(selectedIndex, position, itemView);
      });
    }
    if (indicatorViews != null) {
      ArrayUtils.forAllDo(indicatorViews, (int i, View itemView) -> {
        applySelection(selectedIndex, i, itemView);
      });
    }
  }

  private static void applySelection(int selectedIndex, int i, View itemView) {
    itemView.setSelected(i == selectedIndex);
  }

  private static void applyVisibility(int selectedIndex, int i, View itemView) {
    int visibility = i == selectedIndex ? View.VISIBLE : View.GONE;
    itemView.setVisibility(visibility);
  }

  private void setRenderCallback(Filter<GlCanvas> callback) {
    renderer.setGpuContext(callback);
  }

  /**
   * Recycles the old sources, then makes one GlideBitmapSource per path formatted to the preview
   * size. A duplicated path gets its own source. The player is stopped before movieModel is
   * replaced.
   */
  private void rebuildPreview() {
    for (com.hw.photomovie.model.PhotoData photoModel : photoModels) {
      photoModel.recycler();
    }
    photoModels.clear();
    Rect rect = getPreviewRect();
    int width = rect.width();
    int height = rect.height();

    for (String path : selectedImages) {
      com.hw.photomovie.model.PhotoData recyclerImageModel = new GlideBitmapSource(context, path, 2);
      recyclerImageModel.setFormatSize(width, height);
      photoModels.add(recyclerImageModel);
    }
    movieEditor.stop();
    movieModel = new com.hw.photomovie.model.PhotoSource(photoModels);
    scheduleRebuild();
  }

  /**
   * Runs after the debounce, so the activity may already be destroyed by then.
   */
  private void rebuildTimeline() {
    if (activity.isDestroyed()) {
      return;
    }
    TransitionFactory.Config config = selectedTemplate.config;
    int duration = getDuration();
    // Writes the duration into the template's shared config object before the factory reads it.
    config.duration = duration;
    if (config.type == TransitionFactory.TransitionType.TRANSITION_RANDOM) {
      // Random templates need one transition between each pair of neighbours, so 5 images need 4
      // names.
      List<String> transitions = getTransitions(movieModel.size() - 1);
      timeline = TransitionFactory.createRandom(movieModel, config, transitions);
    } else {
      timeline = TransitionFactory.create(movieModel, config);
    }
    // The title overlay is added to the finished graph before it is handed to the player and
    // played.
    timeline = addTextOverlay(timeline);
    movieEditor.setScene(timeline);
    movieEditor.play();
  }

  private SceneGraph<GlCanvas> addTextOverlay(SceneGraph<GlCanvas> canvasSceneGraph) {
    if (canvasSceneGraph == null) {
      return null;
    }
    // An overlay is added only when the title or the description is non-empty.
    if (!StringUtils.isEmpty(titleText) || !StringUtils.isEmpty(descriptionText)) {
      TitleOverlay titleOverlay = new TitleOverlay();
      titleOverlay.setTitle(titleText);
      titleOverlay.setDescription(descriptionText);
      canvasSceneGraph.getEffects().add(titleOverlay);
    }
    return canvasSceneGraph;
  }

  private void showTitleDialog() {
    CustomDialog dialog = getTitleDialog();
    dialog.show();
  }

  private CustomDialog getTitleDialog() {
    // Built once and reused. It cannot be cancelled from outside, so only its two buttons close
    // it.
    if (titleDialog == null) {
      titleDialog = CustomDialog.build(activity, R.layout.dialog_input_title, this::bindTitleDialogViews)
              .setCancelable(false)
              .setOnShowListener((dialog) -> {
                onTitleDialogShown(dialog);
              });
    }
    return titleDialog;
  }

  private void bindTitleDialogViews(CustomDialog dialog, View v) {
    TextInputEditText titleInput = v.findViewById(R.id.title_input);
    TextInputEditText descriptionInput = v.findViewById(R.id.description_input);
    View btnConfirm = v.findViewById(R.id.btn_dialog_ok);
    View btnCancel = v.findViewById(R.id.btn_dialog_close);
    // Kept in fields so onTitleDialogShown and the keyboard helpers can reach the inputs.
    this.titleInput = titleInput;
    this.descriptionInput = descriptionInput;
    btnConfirm.setOnClickListener(view -> {
      onTitleConfirmed(titleInput, descriptionInput, dialog, view);
    });
    btnCancel.setOnClickListener(view -> {
      onTitleDialogCancel(dialog, view);
    });
  }

  private void onTitleDialogShown(BaseDialog dialog) {
    // On later shows the fields are refilled with the last confirmed text, so edits that were
    // cancelled do not reappear.
    if (firstDialogShow) {
      firstDialogShow = false;
    } else {
      titleInput.setText(titleText);
      descriptionInput.setText(descriptionText);
    }
    titleInput.requestFocus();
    // The keyboard call is posted so it runs after the focus request has been handled.
    titleInput.post(this::showKeyboard);
  }

  private void showKeyboard() {
    KeyboardUtils.showSoftInput(titleInput);
  }

  /**
   * Cancelling keeps the previous title and description. It builds a preview only if none exists
   * yet and never rebuilds one that does.
   */
  private void onTitleDialogCancel(CustomDialog dialog, View view) {
    KeyboardUtils.hideSoftInput(titleInput);
    KeyboardUtils.hideSoftInput(descriptionInput);
    dialog.doDismiss();
    onTitleDialogConfirmed();
  }

  private void onTitleConfirmed(TextInputEditText titleInput, TextInputEditText summaryInput, CustomDialog dialog, View view) {
    Editable editable = titleInput.getText();
    // A null Editable counts as empty, and the text is trimmed, so input made only of spaces adds
    // no overlay.
    titleText = editable == null ? "" : editable.toString().trim();

    editable = summaryInput.getText();
    descriptionText = editable == null ? "" : editable.toString().trim();

    KeyboardUtils.hideSoftInput(this.titleInput);
    KeyboardUtils.hideSoftInput(this.descriptionInput);

    dialog.doDismiss();

    // Unlike cancel, a confirm with a timeline already built schedules a rebuild, so the new
    // overlay text shows up.
    onTitleDialogDismissed();
  }

  private void onTitleDialogConfirmed() {
    if (selectedImages != null && !selectedImages.isEmpty()) {
      if (timeline == null) {
        rebuildPreview();
      }
    }
  }

  private void onTitleDialogDismissed() {
    if (selectedImages == null || selectedImages.isEmpty()) {
      return;
    }

    if (timeline == null) {
      rebuildPreview();
    } else {
      scheduleRebuild();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // resumed is cleared first, so export callbacks that call resumePreview while the activity is
    // paused do nothing.
    resumed = false;
    pausePreview();
  }

  private void pausePreview() {
    movieEditor.pause();
    glView.getTextureView().onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
    resumePreview();
  }

  private void resumePreview() {
    // Playback restarts only when the activity is resumed and no export is running.
    if (resumed && !exporting) {
      movieEditor.resume();
      glView.getTextureView().onResume();
    }
  }

  /**
   * Releases the player and recycles the bitmap sources that are still held.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (movieEditor != null) {
      movieEditor.release();
    }
    for (com.hw.photomovie.model.PhotoData recyclerModel : photoModels) {
      recyclerModel.recycler();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The picker handles its own request codes; any other result goes to the superclass.
    boolean hasResult =
            imagePicker.handleActivityResult(requestCode, resultCode, data);
    if (hasResult) {
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void exportVideo() {
    // Nothing is exported before a preview exists or while an export is running.
    if (timeline == null) {
      return;
    }

    if (exporting) {
      return;
    }

    movieEditor.pause();

    Object savedResult = this.savedResult;
    // With unchanged settings the cached result is shown again without encoding.
    if (savedResult != null) {
      showSaveDialog(savedResult);
      return;
    }

    int width = getPreviewRect().width();
    int height = getPreviewRect().height();

    ProgressDialog progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage("正在生成");
    progressDialog.setMax(100);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(false);
    progressDialog.show();
    // startTime is used only to log how long encoding took.
    final long startTime = System.currentTimeMillis();

    final VideoExporter exporter = new VideoExporter(activity);

    String galleryFileName = "video_" + System.currentTimeMillis() + ".mp4";

    File galleryFile = null;
    // Before Q the file lands in an external DCIM folder. From Q on only the bare name is kept,
    // and renameFileUri uses it as the gallery name.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      String folder = "/DCIM/书法字典大全/";
      String externalFilesPath = FileHelper.getExternalFilesPath(folder, true);
      galleryFile = new File(externalFilesPath, galleryFileName);
    } else {
      galleryFile = new File(galleryFileName);
    }

    File inputFile = new File(FileHelper.getCacheSubdirectory(AppContext.getApplication(), "/galleryTest/"), "gallery.mp4");
    // Both cache files are deleted first: the exporter writes gallery.mp4 and, from Q on, the
    // remux writes gallery2.mp4.
    FileUtils.delete(inputFile);
    File outputFile = new File(FileHelper.getCacheSubdirectory(AppContext.getApplication(), "/galleryTest/"), "gallery2.mp4");
    FileUtils.delete(outputFile);
    String galleryOutputPath = inputFile.getAbsolutePath();

    final int frameRate = 30;
    final float bitLevel = 0.16f;
    // Example: 1080×1920 at 30 fps gives 2073600 × 30 × 0.16 = 9953280 bits per second.
    int bitRate = (int) (width * height * frameRate * bitLevel);
    exporter.configure(width, height, bitRate, frameRate, 60, galleryOutputPath);
    // The director builds a fresh scene that is rendered through a copy of the renderer.
    SceneGraph<GlCanvas> build = movieEditor.getDirector().buildScene();
    SurfaceRenderer copyRender = renderer.copy();
    copyRender.setScene(build);
    exporter.setSurfaceRenderer(copyRender);

    boolean hasMusic = selectedMusic != null && selectedMusic.hasMusic();
    if (hasMusic) {
      selectedMusic.prepare();
      exporter.setAudioPath(selectedMusic.localPath);
    }
    // Set just before encoding starts, so resumePreview stays blocked until an outcome in onError
    // clears it.
    exporting = true;

    File finalGalleryFile = galleryFile;
    final boolean finalHasMusic = hasMusic;
    exporter.setCallback(new VideoExporter.Callback() {
      @Override
      public void onProgress(int progress, int duration) {
        // Example: progress 1500 of duration 6000 sets the bar to 25.
        progressDialog.setProgress((int) (progress / (float) duration * 100));
      }

      @Override
      public void onError(@Nullable Exception e) {
        // Outcomes: an exporter error means the audio step failed, a non-null exception means the
        // video failed, and neither means encoding succeeded.
        if (activity.isDestroyed()) {
          return;
        }
        if (exporter.getError() != null) {
          progressDialog.dismiss();
          exporting = false;
          ToastUtils.showErrorText("音频合成失败: " + exporter.getError().getMessage());
          resumePreview();
        } else if (e != null) {
          progressDialog.dismiss();
          exporting = false;
          DialogHelper.showAlert("视频生成失败: " + e.getMessage(), this::onErrorDialogOk);
        } else {
          exporting = false;
          AppLog.logInfo("Record", "record:" + (System.currentTimeMillis() - startTime));
          // -y overwrites the target file. Both streams are copied when there is music; otherwise
          // only the video is copied.
          String ffmpegCommand = finalHasMusic ? "ffmpeg -y -i %s -c:v copy -c:a copy %s" : "ffmpeg -y -i %s -c:v copy %s";
          Uri savedUri = null;
          int code;
          // Before Q the remux writes straight to the public DCIM file. From Q on it writes to the
          // cache file, and success needs the remux to succeed and renameFileUri to return a Uri
          // (-1 otherwise).
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final String command = String.format(ffmpegCommand, inputFile, finalGalleryFile);
            code = FFmpegCmd.executeSync(command.split(" "));
          } else {
            final String command = String.format(ffmpegCommand,
                    inputFile, outputFile);
            code = FFmpegCmd.executeSync(command.split(" "));
            if (code == 0) {
              savedUri = FileUriUtils.renameFileUri(context, outputFile.getAbsolutePath(), galleryFileName);
              code = savedUri == null ? -1 : 0;
            }
          }
          progressDialog.dismiss();
          // A non-zero code means the remux failed, or from Q on that no Uri came back; the
          // preview then resumes.
          if (code != 0) {
            ToastUtils.showErrorText("视频调整失败");
            resumePreview();
          } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
              // Before Q the file is scanned so the gallery indexes it, and the dialog opens once
              // scanning completes, holding the File.
              MediaScannerConnection.scanFile(activity,
                      new String[]{finalGalleryFile.getAbsolutePath()}, null,
                      (path, uri) -> onScanCompleted(finalGalleryFile, path, uri));
            } else {
              showSaveDialog(savedUri);
            }
          }
        }
      }

      private boolean onErrorDialogOk(BaseDialog dialog, View v) {
        resumePreview();
        return false;
      }

      private void onScanCompleted(File finalGalleryFile, String path, Uri uri) {
        showSaveDialog(finalGalleryFile);
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                         @NonNull final int[] grantResults) {
    // The helper consumes results for its own requests; other codes go to the superclass.
    boolean result = PermissionHelper.getInstance().onRequestPermissionsResult(
            this, requestCode, permissions, grantResults);
    if (!result) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void requestStoragePermission() {
    PermissionHelper.getInstance().requestPermissions(activity, PermissionHelper.getWritePermissions(activity), new PermissionHelper.EmptyPermissionCallback() {
      @Override
      public void onGranted() {
        exportVideo();
      }

      @Override
      public void onDenied(boolean isAlwaysDenied, int index) {
        // After a permanent denial nothing is shown. Otherwise a dialog points the user to the
        // storage permission in system settings.
        if (isAlwaysDenied) {
          return;
        }
        PermissionHelper.getInstance().showDialog(
            activity,
            "权限申请",
                "书法字典大全需要存储权限，请到系统设置-书法字典大全-权限，打开存储权限");
      }
    });
  }

  private void showSaveDialog(Object result) {
    if (activity.isDestroyed()) {
      return;
    }
    // Records the result, so a later export with unchanged settings shows this dialog again. Close
    // resumes the preview; the OK button shares.
    savedResult = result;
    MessageDialog.show(activity, "提示", "视频已保存至相册")
        .setCancelButton("关闭", (dialog, v) -> {
          resumePreview();
          return false;
        }).setOkButton(R.string.title_dialog_share,
        (dialog, v) -> onSaveConfirmed(result, dialog, v));
  }

  private static boolean onSaveConfirmed(Object result, BaseDialog dialog, View v) {
    // Chooses the share call by runtime type, File or Uri. Any other value shares nothing.
    if (result instanceof File) {
      File savedFile = (File) result;
      ShareUtils.shareFile(savedFile);
    } else if (result instanceof Uri) {
      Uri savedUri = (Uri) result;
      ShareUtils.shareUri(savedUri);
    }
    return false;
  }
}
