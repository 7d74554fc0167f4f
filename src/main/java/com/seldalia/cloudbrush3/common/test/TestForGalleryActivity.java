/*
 * Test screen that assembles a video from picked photos plus an audio track. Picked photo paths
 * become a photo track, and d_2.h turns that track, recordType and 8000 into currentTask, which is
 * swapped into moviePlayer. Audio comes from a picked audio uri or, failing that, from a bundled
 * asset copied into the cache. The create button hands a task built again from currentTask to
 * recorder, which writes gallery.mp4 in the cache while a progress dialog is shown. On success the
 * file is sent to the media scanner broadcast and opened with BaseVideoActivity.startPlay.
 */
package com.seldalia.cloudbrush3.common.test;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.brush.base.picker.ImagePicker;
import app.AppContext;
import app.util.ActivityStarter;
import app.util.FileHelper;
import app.util.AppLog;
import app.core.base.util.PermissionUtil;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;
import c.t.a.c_2;
import c.t.a.d_2;
import c.t.a.e_2;
import c.t.a.j.h_2;
import c.t.a.k.f_2;
import c.t.a.l.b_2;
import c.t.a.n.a_2;

import com.hw.photomovie.render.GLTextureView;
import com.dalvevel.cloudbrushcore.activity.BaseVideoActivity;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestForGalleryActivity extends BaseActivity implements a_2.a_3 {

  private e_2 moviePlayer;
  private GLTextureView textureView;
  private String audioPath;
  /**
   * recordType is passed with the source and 8000 every time a task is built through d_2.h.
   */
  private d_2.c_2 recordType = d_2.c_2.TEST;
  /**
   * Stays null until photos are picked; createVideo returns early while it is null, and
   * switchRecordType needs it set.
   */
  private c_2<?> currentTask;
  private Uri audioUri;
  /**
   * Separates the audio pick result from the image picker's results in onActivityResult.
   */
  private static final int REQUEST_CODE_AUDIO = 234;
  private b_2 renderer;
  private ImagePicker photoPicker;

  private void switchRecordType(d_2.c_2 type) {
    recordType = type;
    moviePlayer.N();
    // Takes currentTask.f() as the source argument, in the position where buildPhotoTrack passes
    // its photo track, and builds the task again with the new type.
    currentTask = d_2.h(currentTask.f(), recordType, 8000);
    moviePlayer.K((c_2<?>) currentTask);
    moviePlayer.u();
  }

  private void initPlayer() {
    renderer = new c.t.a.l.c_2(textureView);
    moviePlayer = new e_2(activity.getApplicationContext());
    moviePlayer.E(renderer);
    moviePlayer.D(this);
    moviePlayer.C(true);
    moviePlayer.J(new e_2.g_2() {

      @Override
      public void a(e_2 player, int prepared, int total) {
        // Sets audioPath for later use by createVideo. The asset is copied only when the cached
        // file is missing, so later runs reuse the copy.
        audioPath = FileHelper.getCacheSubdirectory(context, "/testVideo/") + "guyu.aac";
        if (!FileUtils.isFileExists(audioPath)) {
          FileHelper.copyAssetToFile("audio/guyu_aac.aac", audioPath);
        }
        // The player calls in this block run on the UI thread.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A picked uri takes precedence over the cached bundled file.
            if (audioUri != null) {
              moviePlayer.F(activity, audioUri);
            } else if (audioPath != null) {
              moviePlayer.I(audioPath);
            }
            moviePlayer.L();
          }
        });
      }

      @Override
      public void b(e_2 player) {
        AppLog.logDebugObject("TestForGalleryActivity", "onPrepare error");
      }

      @Override
      public void c(e_2 player, float time) {

      }

    });
  }

  private void onAddClick(View view) {
    // Results return through onActivityResult to photoPicker, which then calls onPhotosPicked.
    photoPicker.pickMultiple(this, 6, false, null, null, null, null);
  }

  private void onCreateClick(View view) {
    createVideo();
  }

  private void onPhotosPicked(ArrayList<String> imgs) {
    buildPhotoTrack(imgs);
  }

  private void pickAudio() {
    Intent intent = new Intent();
    intent.setType("audio/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(intent, REQUEST_CODE_AUDIO);
  }

  public static void start() {
    ActivityStarter.startActivity(TestForGalleryActivity.class);
  }

  @SuppressLint("ObsoleteSdkInt")
  private void createVideo() {
    if (currentTask == null) {
      return;
    }
    moviePlayer.t();
    int width = 500;
    // Keeps the screen's aspect ratio and rounds to the nearest pixel. For example, a 1080×2340
    // screen gives 500 × 2340 / 1080 + 0.5 = 1083.8, which becomes 1083.
    int height = (int) (width * 1f * ScreenUtils.getScreenHeight() / ScreenUtils.getScreenWidth() + 0.5);
    final ProgressDialog progressDialog = new ProgressDialog(activity);
    progressDialog.setMessage("正在合成");
    progressDialog.setMax(100);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setCancelable(false);
    progressDialog.show();
    final long startTime = System.currentTimeMillis();
    final f_2 recorder = new f_2(activity);
    final File outputFile = new File(FileHelper.getCacheSubdirectory(AppContext.getAppContext(), "/galleryTest/"), "gallery.mp4");
    // Starts from the pixel count, which is multiplied by 5 unless it already exceeds 8,000,000,
    // in which case it is capped there. For example, 500 × 1083 = 541,500 becomes 2,707,500.
    int bitRate = width * height;
    if (bitRate > 8000000) {
      bitRate = 8000000;
    } else {
      bitRate *= 5;
    }
    recorder.b(width, height, bitRate, 30, 1, outputFile.getAbsolutePath());
    // A fresh task is built from currentTask.f() with the same recordType and 8000, and it is
    // given to videoRender.
    c_2<h_2> audioTask = d_2.h(currentTask.f(), recordType, 8000);
    b_2 videoRender = renderer.y();
    videoRender.n(audioTask);
    String realAudioPath = audioPath;
    // A picked uri that maps to a file again overrides the bundled path.
    if (audioUri != null) {
      File audioFile = UriUtils.uri2File(audioUri);
      if (audioFile != null) {
        realAudioPath = audioFile.getPath();
      }
    }
    // An empty path means no audio is passed to recorder. Below API 18, a toast is shown instead
    // of passing the path.
    if (!TextUtils.isEmpty(realAudioPath)) {
      if (Build.VERSION.SDK_INT < 18) {
        Toast.makeText(activity.getApplicationContext(), "Mix audio needs api18!", Toast.LENGTH_LONG).show();
      } else {
        recorder.p(realAudioPath);
      }
    }
    recorder.o(videoRender);
    recorder.q(new f_2.b_2() {
      @Override
      public void a(int current, int total) {
        // Converts to a percentage for the dialog; for example, 30 of 120 gives 25.
        progressDialog.setProgress((int) (100f * current / total));
      }

      @Override
      public void b(@Nullable Exception exception) {
        AppLog.logDebugObject("Record", "record:" + (System.currentTimeMillis() - startTime));
        progressDialog.dismiss();
        if (exception == null) {
          Toast.makeText(activity.getApplicationContext(), "视频已生成:" + outputFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
          activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
          BaseVideoActivity.startPlay(outputFile.getAbsolutePath());
        } else {
          ToastUtils.showErrorText("视频合成失败");
        }
        // Checked after both outcomes, so a non-null recorder.f() adds a second error toast even
        // after a successful video.
        if (recorder.f() != null) {
          ToastUtils.showErrorText("音频合成失败");
        }
      }
    });
  }

  private void buildPhotoTrack(ArrayList<String> sources) {
    List<c.t.a.g.b_2> photos = new ArrayList<>(sources.size());
    for (String source : sources) {
      // Each photo is built from the context, its path and the value 2.
      photos.add(new c.t.a.g.d_2(context, source, 2));
    }
    c.t.a.g.c_2 track = new c.t.a.g.c_2(photos);
    // Uses the same N, K, u sequence as switchRecordType, with the new photo track's task swapped
    // in.
    moviePlayer.N();
    currentTask = d_2.h(track, recordType, 8000);
    moviePlayer.K(currentTask);
    moviePlayer.u();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The image picker sees every result first; only results it does not consume are checked for
    // the audio request code.
    if (photoPicker.handleActivityResult(requestCode, resultCode, data)) {
      return;
    }
    if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUDIO) {
      // Stored so that later prepare callbacks and createVideo prefer this uri over the bundled
      // file.
      audioUri = data.getData();
      moviePlayer.F(activity, audioUri);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("视频制作");
    setContentView(R.layout.activity_test_for_gallery);
    photoPicker = new ImagePicker(activity, null, this::onPhotosPicked);
    textureView = findViewById(R.id.gl_texture);
    initPlayer();
    findViewById(R.id.btn_movie_add).setOnClickListener(view -> onAddClick(view));
    findViewById(R.id.btn_movie_create).setOnClickListener(view -> onCreateClick(view));
  }

  @Override
  public void onPause() {
    super.onPause();
    moviePlayer.t();
    textureView.l();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    if (!PermissionUtil.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    moviePlayer.L();
    textureView.m();
  }

  /**
   * The remaining a_2.a_3 callbacks are left empty.
   */
  @Override
  public void m() {

  }

  @Override
  public void i() {

  }

  @Override
  public void a() {

  }

  @Override
  public void k() {

  }

  @Override
  public void d(int loopingIndex) {

  }

}
