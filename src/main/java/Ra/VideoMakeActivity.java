/*
 * Builds a looping slideshow preview from picked images with a background track, and encodes it to
 * an MP4 in the cache folder. setupEditor attaches a GLTextureMovieRender on previewView to a
 * MovieEditor. Once the editor is prepared, it copies the default track from assets if needed,
 * applies audio on the UI thread and resumes. Picked images go to setImageList, which resets the
 * editor, builds a scene with the current filter and starts it. composeVideo pauses the preview
 * and builds a second scene from the same photo source with a copied renderer. It then configures
 * a VideoEncoder and reports progress and the result through a dialog and toasts. An audio URI
 * chosen through pickAudio overrides the default track in both the preview and the export.
 */
package Ra;

import com.seldalia.cloudbrush3.R;
import movie.MovieEditor;
import movie.SceneFactory;
import movie.SceneGraph;
import render.GlCanvas;
import record.VideoEncoder;
import app.support.ActivityResultHelper;
import app.util.ActivityStarter;
import app.util.AppLog;
import app.util.FileHelper;
import app.util.PermissionHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;

import app.AppContext;

import render.scene.SurfaceRenderer;

import ticker.Ticker;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;
import com.hw.photomovie.render.GLTextureView;
import com.dalvevel.cloudbrushcore.activity.BaseVideoActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoMakeActivity extends BaseActivity implements Ticker.TickListener {

    public GLTextureView previewView;
    public SurfaceRenderer renderer;
    public MovieEditor movieEditor;
    /**
     * Null until images are picked; composeVideo returns early while it is null, and setFilterType
     * needs it set because it reads its source.
     */
    public SceneGraph<?> composition;
    public SceneFactory.FilterType filterType = SceneFactory.FilterType.TEST;
    /**
     * Ties pickAudio's request to the branch in onActivityResult that handles it.
     */
    public static final int REQUEST_AUDIO_PICK = 234;
    /**
     * Holds the default track's path in the cache folder, assigned in onPrepared.
     */
    public String audioPath;
    /**
     * When set, it takes priority over audioPath for both the preview and the encoded file.
     */
    public Uri pickedUri;
    public ActivityResultHelper imagePicker; // 素材选择组件

    /**
     * Must run after previewView is looked up, since the renderer is built on it.
     */
    private void setupEditor() {
        renderer = new com.hw.photomovie.render.GLTextureMovieRender(previewView);
        movieEditor = new MovieEditor(activity.getApplicationContext());
        movieEditor.setRenderer(renderer);
        movieEditor.setTickListener(this);
        movieEditor.setLooping(true);
        movieEditor.setEditorListener(new MovieEditor.EditorListener() {
            @Override
            public void onProgress(MovieEditor edit, float progress) {
            }

            @Override
            public void onPrepareError(MovieEditor edit) {
                AppLog.logInfo("TestForGalleryActivity", "onPrepare error");
            }

            @Override
            public void onPrepared(MovieEditor edit, int width, int height) {
                // Default track in the cache folder. It is copied from assets unless FileUtils.isFileExists
                // accepts the path, so later runs reuse the copy.
                audioPath = FileHelper.getCacheSubdirectory(context,"/testVideo/")+"guyu.aac";
                if (!FileUtils.isFileExists(audioPath)) {
                    FileHelper.copyAssetToFile("audio/guyu_aac.aac",audioPath);
                }
                // applyAudioAndResume belongs to this listener, and runOnUiThread makes the audio
                // setup and resume happen on the UI thread.
                runOnUiThread(this::applyAudioAndResume);
            }

            private void applyAudioAndResume() {
                // A picked URI wins; the default path is used only when nothing was picked.
                if (pickedUri != null) {
                    movieEditor.setAudioUri(activity, pickedUri);
                } else if (audioPath != null) {
                    movieEditor.setAudioPath(audioPath);
                }
                movieEditor.resume();
            }
        });
    }

    private void onPickAudioClick(View view) {
        // Opens the multi-image picker with 6 and the other fixed arguments; chosen images arrive
        // in onImagesPicked.
        imagePicker.pickImages(this,6,false,null,null,null,null); // 选择图片素材
    }

    private void onMakeClick(View view) {
        composeVideo();
    }

    private void onImagesPicked(ArrayList<String> paths) {
        setImageList(paths);
    }

    public static void start() {
        ActivityStarter.startActivity(VideoMakeActivity.class);
    }

    @SuppressLint("ObsoleteSdkInt")
    private void composeVideo() {
        if (composition == null) {
            return;
        }
        movieEditor.pause();
        int width = 500;
        // Keeps the screen's aspect ratio at a width of 500, rounded; a 1080×2340 screen gives
        // 2340×500/1080 = 1083.33, plus 0.5, truncated to 1083.
        int height = (int) (ScreenUtils.getScreenHeight() * 500f / ScreenUtils.getScreenWidth() + 0.5);
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("正在合成");
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.show();
        final long time = System.currentTimeMillis();
        VideoEncoder encoder = new VideoEncoder(activity);
        final File file = new File(FileHelper.getCacheSubdirectory(AppContext.getContext(),"/galleryTest/"), "gallery.mp4");


        // Starts from the pixel count. Above 8,000,000 it is set to exactly 8,000,000; otherwise
        // it becomes five times the count. So 500×1083 = 541,500 pixels gives 2,707,500.
        int bitRate = width * height;
        if (bitRate > 8_000_000) {
            bitRate = 8_000_000;
        } else {
            bitRate = width * height * 5;
        }
        encoder.configure(width, height, bitRate, 30, 1, file.getAbsolutePath());
        // Builds a fresh scene from the preview's photo source and current filter; this local
        // shadows the field, so the preview's scene is not handed to the encoder.
        SceneGraph<GlCanvas> composition = SceneFactory.create(this.composition.getSource(), filterType, 8000);
        // The copy of the preview renderer receives the export scene; this.renderer is not given a
        // new scene here.
        SurfaceRenderer renderer = this.renderer.copy();
        renderer.setScene(composition);
        // Starts from the default track; this local shadows the field.
        String audioPath = this.audioPath;  // 默认的音频
        // 如果选择过音频，使用选择的那个
        if (pickedUri != null) {
            File audioFile = UriUtils.uri2File(pickedUri);
            // The picked URI is used only if UriUtils can map it to a File; otherwise the default
            // path stays.
            if (audioFile != null) {
                audioPath = audioFile.getPath();
            }
        }
        // With an empty path, no audio is set and the video is encoded without it.
        if (!TextUtils.isEmpty(audioPath)) {
            encoder.setAudioPath(audioPath);
        }
        encoder.setRenderer(renderer);
        encoder.setListener(new VideoEncoder.EncodeListener() {
            @Override
            public void onProgress(int progressFrame, int totalFrame) {
                // Converts frames to a whole percentage; 45 of 240 frames gives 18.75, shown as
                // 18.
                dialog.setProgress((int) ((float) progressFrame / totalFrame * 100f));
            }

            @Override
            public void onFinished(@Nullable Exception exception) {
                // Logs the elapsed milliseconds since the dialog was shown.
                AppLog.logInfo("Record", "record:" + (System.currentTimeMillis() - time));
                dialog.dismiss();
                if (exception == null) {
                    Toast.makeText(activity.getApplicationContext(), "视频已生成:" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    //通知图库更新
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // Opens a player on the new file once it has been written without error.
                    BaseVideoActivity.start(file.getAbsolutePath());
                } else {
                    ToastUtils.showShortText("视频合成失败");
                }

                // Checked separately from the video result, so a produced video can still be
                // followed by an audio-failure toast.
                if (encoder.getError() != null) {
                    ToastUtils.showShortText("音频合成失败");
                }
            }
        });
    }

    /**
     * Rebuilds the current photo source with the new filter; reset, then setScene, then start is
     * the same order setImageList uses.
     */
    public final void setFilterType(SceneFactory.FilterType type) {
        filterType = type;
        movieEditor.reset();
        composition = SceneFactory.create(composition.getSource(), filterType, 8000);
        movieEditor.setScene(composition);
        movieEditor.start();
    }

    public final void setImageList(ArrayList<String> paths) {
        // Each path becomes a SimplePhotoData; the list is created with room for every path.
        List<com.hw.photomovie.model.PhotoData> sources = new ArrayList<>(paths.size());
        for (String path : paths) {
            sources.add(new com.hw.photomovie.model.SimplePhotoData(context,path,2));
        }
        com.hw.photomovie.model.PhotoSource photoList = new com.hw.photomovie.model.PhotoSource(sources);
        // The editor is reset before the new scene is set and started, so the old slideshow is
        // replaced rather than added to.
        movieEditor.reset();
        composition = SceneFactory.create(photoList, filterType, 8000);
        movieEditor.setScene(composition);
        movieEditor.start();
    }

    public final void pickAudio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The result comes back to onActivityResult under REQUEST_AUDIO_PICK.
        startActivityForResult(intent, REQUEST_AUDIO_PICK);
    }

    @Override
    public void onTickStart() {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onTickResume() {
    }

    // 处理图片及音频选择回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image picker's results stop here; only other results go on to the audio check.
        if (imagePicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_AUDIO_PICK) {
            // On success the URI is applied to the live preview at once and kept so composeVideo
            // can use it too.
            pickedUri = data.getData();
            movieEditor.setAudioUri(activity, pickedUri);
        }

        // 其它意图
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("视频制作");
        setContentView(R.layout.activity_video_make);
        // 素材选择组件
        imagePicker = new ActivityResultHelper(
                activity,
                null, // 不处理单张照片
                paths -> onImagesPicked(paths) // 多张照片回调
        );

        previewView = findViewById(R.id.preview);
        setupEditor();

        findViewById(R.id.addAudio).setOnClickListener(v -> onPickAudioClick(v));
        findViewById(R.id.makeVideo).setOnClickListener(v -> onMakeClick(v));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The editor and the GL view are paused together and resumed together in onResume.
        movieEditor.pause();
        previewView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper gets the first chance; super sees the result only when the helper does
        // not claim it.
        if (!PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        movieEditor.resume();
        previewView.onResume();
    }
}
