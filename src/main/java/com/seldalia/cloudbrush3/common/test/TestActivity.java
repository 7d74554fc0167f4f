/*
 * Test screen whose buttons run one-off experiments: URL encoding and encryption round trips,
 * decoding an encrypted cached image, swapping the handwriting view's pen, rendering a drawable to
 * PNG and picking images. Picked images go to encodeImagesToVideo, which composes a slideshow with
 * an audio track under the cache's /testVideo/ directory. A second chain records a slideshow on
 * screen. showImagePaths asks for screen-capture consent, onActivityResult starts the recorder and
 * playback, and onPlaybackEnd stops recording and muxes test.mp4 with guyu.aac into test2.mp4.
 * Several fields are shared along these chains and are reassigned by whichever method runs last.
 */
package com.seldalia.cloudbrush3.common.test;

import app.util.ActivityStarter;
import app.util.BitmapUtils;
import app.util.ColorLut;
import app.util.CurveProvider;
import app.util.DialogHelper;
import app.util.Encoding;
import app.util.FileHelper;
import app.util.ImageLoader;
import app.util.IntervalTimer;
import app.util.PermissionHelper;
import app.util.ScreenUtils;
import app.util.ShareUtils;
import app.util.ToastUtils;

import app.support.ActivityResultHelper;

import media.AudioDecoder;
import media.AudioEncoder;
import app.media.MediaMerger;

import app.video.ComposeProgressDialog;

import app.api.SignedApiRequest;

import com.seldalia.cloudbrush3.common.BaseActivity;

import codec.StringCodec;

import app.AppContext;

import frame.FrameConsumer;

import pen.BrushPen;

import recorder.ScreenRecorder;

import task.ProgressiveExportTask;

import slideshow.SlideshowComposer;

import transform.MatrixTransformation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.dalvevel.cloudbrushcore.activity.BaseVideoActivity;
import com.dalvevel.cloudbrushcore.components.HandWritePaint.HandWritePaintView;
import com.dalvevel.cloudbrushcore.ui.ImageSlideshowView;
import com.seldalia.cloudbrush3.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles its own button clicks through onClick instead of separate listeners, so a new button
 * needs both an id registration in onCreate and a case in onClick.
 */
public class TestActivity extends BaseActivity implements View.OnClickListener  {

    public static final String TAG = "TestActivity";

    /**
     * Overwritten by encodeImagesToVideo, muxTestVideo and playTestVideo, which all point it at
     * /testVideo/test.mp4.
     */
    public String videoPath;
    /**
     * Last audio file used; the MP3 converters and the video methods each reassign it before use.
     */
    public String audioPath;
    /**
     * Looked up lazily in setupPaintView; testDecryptImage and testStringEncoding guard against
     * null, but resetPaintView does not.
     */
    public HandWritePaintView paintView;
    /**
     * Created on the first call to showImagePaths; onActivityResult and onPlaybackEnd dereference
     * it, so they rely on that call having happened.
     */
    public ImageSlideshowView videoPlayerView;
    public ActivityResultHelper mediaPicker;

    /**
     * Request code that onActivityResult matches to recognise the screen-capture consent result.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 400;
    /**
     * Set by requestScreenCapture and read in onActivityResult to turn the consent result into a
     * MediaProjection.
     */
    public MediaProjectionManager projectionManager;
    /**
     * Created only after consent is granted; onPlaybackEnd stops it.
     */
    public ScreenRecorder recorder;

    public static void launchTestActivity() {
        Class<TestActivity> pageClass = TestActivity.class;
        ActivityStarter.startActivity(pageClass);
    }

    /**
     * Loads synchronously, so it blocks the calling thread until the image is ready or has failed;
     * a null bitmap is logged as a failure.
     */
    public static void testLoadBitmap(String url) {
        Bitmap bitmap = ImageLoader.getInstance().loadBitmapSync(url, true, true);
        if (bitmap == null) {
            Log.d("WenTest", "RequestListener onLoadFailed");
            return;
        }
        Log.d("WenTest", "RequestListener w: " + bitmap.getWidth() + " , h: " + bitmap.getHeight());
    }

    public static void clearImageCache() {
        ImageLoader.getInstance().clearCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_for_test);

        findViewById(R.id.btn_test_str).setOnClickListener(this);
        findViewById(R.id.btn_test_decrypt_image).setOnClickListener(this);
        findViewById(R.id.btn_set_pen).setOnClickListener(this);
        findViewById(R.id.btn_test_icon).setOnClickListener(this);
        findViewById(R.id.btn_test_open_picker).setOnClickListener(this);

        setupPaintView();

        // The picker's multi-image callback feeds onPickedImages, which encodes the picked images
        // into a slideshow video.
        mediaPicker = new ActivityResultHelper(activity, null, this::onPickedImages);
    }

    /**
     * getExternalFilesDir and getExternalCacheDir can return null when external storage is
     * unavailable, and the chained getPath calls then throw.
     */
    public final void logStorageDirs() {
        Log.d("WenTest", context.getFilesDir().getPath());
        Log.d("WenTest", context.getExternalFilesDir("").getPath());
        Log.d("WenTest", context.getCacheDir().getPath());
        Log.d("WenTest", context.getExternalCacheDir().getPath());
    }

    /**
     * Deletes the gallery and destination outputs first, so the merge below never sees stale
     * results, then merges the cached AAC (starting at 0 ms) into video.mp4, writes gallery2.mp4
     * and shares it.
     */
    public final void prepareGalleryTest() {
        String outPath = FileHelper.getExternalFilesPath("/DCIM/书法字典大全/", true);
        String videoName = "video_" + System.currentTimeMillis() + ".mp4";
        File dstFile = new File(outPath, videoName);
        FileUtils.delete(dstFile);

        File video = new File(FileHelper.getCacheSubdirectory(AppContext.get(), "/galleryTest/"), "gallery.mp4");
        FileUtils.delete(video);

        File video2 = new File(FileHelper.getCacheSubdirectory(AppContext.get(), "/galleryTest/"), "gallery2.mp4");
        FileUtils.delete(video2);

        File audio = new File(FileHelper.getCacheSubdirectory(AppContext.get(), "/galleryTest/"), "owszy-q422n.aac");
        File video1 = new File(FileHelper.getCacheSubdirectory(AppContext.get(), "/galleryTest/"), "video.mp4");

        // Runs synchronously on the caller's thread before the share sheet opens, so the shared
        // file is already complete.
        MediaMerger.mergeVideoWithAudio(audio.getPath(), 0, video1.getPath(), video2.getPath());
        ShareUtils.shareFile(video2);
    }

    /**
     * Builds the slideshow view on first use, hands it the paths and then asks for capture
     * consent; playback itself starts later in onActivityResult.
     */
    public final void showImagePaths(List<String> imgPaths) {
        if (videoPlayerView == null) {
            ViewGroup container = (ViewGroup) findViewById(R.id.vs_video_player);
            container.setVisibility(View.VISIBLE);
            videoPlayerView = new ImageSlideshowView(this);
            container.addView(videoPlayerView);
        }
        videoPlayerView.setImgPaths(imgPaths);
        // Playback waits for the consent result, so the recording covers the slideshow from its
        // first frame.
        requestScreenCapture();
    }

    /**
     * Registered as the slideshow's end listener; the recorder is stopped before muxing so
     * test.mp4 is finalised when MediaMerger reads it.
     */
    public final void onPlaybackEnd() {
        recorder.stopRecording();
        muxTestVideo();

        ActivityStarter.exitFullScreen(this);
        videoPlayerView.setVisibility(View.GONE);
    }

    public final void resetPaintView() {
        paintView.setTemplate(
                null
        );
        paintView.clear();
    }

    /**
     * Posting resetPaintView defers the template reset and clear until the view has been attached
     * and laid out.
     */
    public final void setupPaintView() {
        if (paintView == null) {
            paintView = findViewById(R.id.hand_write_view);
            paintView.setVisibility(View.VISIBLE);
        }
        // 初始化paintView
        paintView.post(this::resetPaintView);
    }

    private void onPickedImages(ArrayList<String> files) {
        encodeImagesToVideo(files);
    }

    /**
     * Decodes heaven.mp3 to raw PCM in the same cache folder; the -1 arguments are passed through
     * unchanged, and the toast follows synchronously.
     */
    public final void convertMp3ToPcm() {
        //音频转码
        String mp3Path = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "heaven.mp3";
        audioPath = mp3Path;

        String pcmPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "heaven_pcm.pcm";


        // Blocking call; the success toast is shown only after it returns.
        AudioDecoder.decodeToPcm(mp3Path, pcmPath, -1,-1);
        ToastUtils.showWarningText("成功");

    }

    /**
     * Starts an asynchronous MP3 to AAC conversion; the tip dialog shown first stays up until
     * onAudioConverted posts showSuccessMessage, which dismisses it.
     */
    public final void convertMp3ToAac() {
        DialogHelper.showTipDefault();

        //音频转码
        String mp3Path = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "guyu.mp3";
        audioPath = mp3Path;

        String aacPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "guyu_aac.aac";

        AudioEncoder mp3AudioEncoder = AudioEncoder.create();
        mp3AudioEncoder.setMimeType(MediaFormat.MIMETYPE_AUDIO_AAC);
        mp3AudioEncoder.setPaths(mp3Path, aacPath);
        mp3AudioEncoder.prepare();
        mp3AudioEncoder.start();
        // The completion listener is attached after start(); it releases the encoder and then
        // reports success on the UI thread.
        mp3AudioEncoder.setOnCompleteListener(() -> onAudioConverted(mp3AudioEncoder));

    }

    /**
     * Slideshow composer that also receives each rendered frame and can show it live. A background
     * loop moves frames from the queue to the main thread until finish() sets the flag.
     */
    public static class FramePreviewEncoder extends SlideshowComposer implements FrameConsumer {
        /**
         * Written by the composer thread in onFrame and drained by drainFrames on an IO thread, so
         * the list is synchronized.
         */
        public final List<Bitmap> frameQueue = Collections.synchronizedList(new LinkedList<>());
        /**
         * Posts image-view updates to the UI thread, because drainFrames runs on a pool thread.
         */
        public final Handler mainHandler = new Handler(
                Looper.getMainLooper()
        );

        /**
         * Accessed only from the main thread through showFrame, so it needs no synchronisation.
         */
        public Bitmap lastFrame;
        /**
         * Volatile so the draining thread sees the value set by finish() on the composer's thread.
         */
        public volatile boolean finished = false;

        public FramePreviewEncoder(
                int width,
                int height,
                int frameRate,
                int durationMs,
                @Nullable String audioPath,
                List<String> images
        ) {
            super(
                    width,
                    height,
                    frameRate,
                    durationMs,
                    audioPath,
                    images
            );
        }

        @Override
        public void onFrame(Bitmap bitmap) {
            frameQueue.add(bitmap);
        }

        @Override
        public void finish() {
            // The flag is raised after the superclass finishes, so frames queued before the end
            // can still be drained.
            super.finish();
            finished = true;
        }

        /**
         * The new frame is set on the view before the previous one is recycled, so the view never
         * draws a recycled bitmap.
         */
        public final void showFrame(AppCompatImageView imageView, Bitmap frame) {
            imageView.setImageBitmap(frame);

            Bitmap last = lastFrame;
            if (last != null && !last.isRecycled()) {
                last.recycle();
            }
            lastFrame = frame;
        }

        /**
         * Spins without sleeping while the queue is empty. Frames still queued when finished turns
         * true are never shown or recycled.
         */
        public final void drainFrames(AppCompatImageView imageView) {
            while (true) {
                if (finished) {
                    break;
                }

                if (frameQueue.isEmpty()) {
                    continue;
                }
                // Removing index 0 keeps frames in the order the composer produced them.
                Bitmap frame = frameQueue.remove(0);
                mainHandler.post(() -> showFrame(imageView, frame));
            }
        }

        /**
         * Runs the draining loop on a blankj IO-pool thread, leaving the caller free.
         */
        public void startDrainingFrames(AppCompatImageView imageView) {
            ThreadUtils.getIoPool().execute(() -> drainFrames(imageView));
        }

    }

    /**
     * Builds a slideshow video from the picked images, with the cached AAC as audio, and exports
     * it to test.mp4 with a progress dialog. If the audio file is missing, it is first copied from
     * the bundled asset.
     */
    public final void encodeImagesToVideo(List<String> images) {
        videoPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "test.mp4";
        audioPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "guyu.aac";
        if (!FileUtils.isFileExists(audioPath)) {
            String asset = "audio/bravado.aac";
            FileHelper.copyAssetToFile(asset, audioPath);
        }

        int frameRate = 30;
        int videoWidth = 480;
        // Height follows the screen's aspect ratio at a 480 px width. For example, on a 1080x2340
        // screen, 2340 / 1080 * 480 = 1040.0, and adding 0.5 before the int cast rounds it to
        // 1040.
        int ratio = (int) (ScreenUtils.getScreenHeight() / (float) ScreenUtils.getScreenWidth() * videoWidth + 0.5);
        int videoHeight = ratio;
        // Passed to the composer as its duration argument in milliseconds.
        int frameDurationMs = 5000;

        SlideshowComposer slideshowComposer = new SlideshowComposer(
                videoWidth,
                videoHeight,
                frameRate,
                frameDurationMs,
                audioPath,
                images
        );
        // The dialog receives the same composer instance, so it can show that composer's progress
        // while the task writes videoPath.
        ProgressiveExportTask.start(
                slideshowComposer,
                frameRate,
                new ComposeProgressDialog(
                        activity,
                        slideshowComposer,
                        true
                ),
                videoPath
        );
    }

    /**
     * Merges the recorded test.mp4 with guyu.aac, starting at 0 ms, into test2.mp4; the audio is
     * restored from the asset first if absent.
     */
    public final void muxTestVideo() {
        videoPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "test.mp4";

        audioPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "guyu.aac";
        if (!FileUtils.isFileExists(audioPath)) {
            String asset = "audio/bravado.aac";
            FileHelper.copyAssetToFile(asset, audioPath);
        }

        long startTimeMs = 0;
        String dstPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "test2.mp4";
        MediaMerger.mergeVideoWithAudio(audioPath, startTimeMs, videoPath, dstPath);
    }

    /**
     * Opens the player only when test.mp4 exists, so it does nothing until an export or a
     * recording has produced it.
     */
    public final void playTestVideo() {
        videoPath = FileHelper.getCacheSubdirectory(
                this,
                "/testVideo/"
        ) + "test.mp4";
        if (!FileUtils.isFileExists(videoPath)) {
            return;
        }

        BaseVideoActivity.playVideo(videoPath);
    }

    /**
     * Shows the paint view's last bitmap in content_view, then reads the cached .cry file,
     * decrypts it and decodes it; each failing stage logs a distinct message and stops.
     */
    public final void testDecryptImage() {
        if (paintView != null) {
            findViewById(R.id.content_view).setBackgroundColor(0xffEEEEEE);
            AppCompatImageView imageView = findViewById(R.id.content_view);
            imageView.setImageBitmap(paintView.getLastBitmap());
        }
        File cryFile = new File(FileHelper.getCacheSubdirectory(context, "test"), "k5_jz_01.png.cry");
        byte[] bytes = StringCodec.readDecrypted(cryFile.getAbsolutePath());
        if (bytes == null) {
            Log.d("WenTest", "error");
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeBytes(bytes);
        if (bitmap == null) {
            Log.d("WenTest", "error2");
            return;
        }

        Log.d("WenTest", bitmap.getWidth() + " : " + bitmap.getHeight());
    }

    /**
     * Checks URL encoding against an expected result and logs true or false, then runs crypt over
     * a fixed string, through Base64 and back, and logs both forms to show whether the input comes
     * back.
     */
    public final void testStringEncoding() {
        if (paintView != null) {
            paintView.clear();
        }

        String url = "_-!.~'()*0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ   %=~!@#$%^&*()_+{}[]|;:'?/.><,你好！#￥%……&**（）——+";
        String encoded = Encoding.urlEncode(url);
        String decoded = Encoding.urlDecode(encoded);

        // Expected output: unreserved characters unchanged, spaces as %20 and non-ASCII characters
        // as percent-escaped UTF-8 bytes.
        String urlEncoded = "_-!.~'()*0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ%20%20%20%25%3D~!%40%23%24%25%5E%26*()_%2B%7B%7D%5B%5D%7C%3B%3A'%3F%2F.%3E%3C%2C%E4%BD%A0%E5%A5%BD%EF%BC%81%23%EF%BF%A5%25%E2%80%A6%E2%80%A6%26**%EF%BC%88%EF%BC%89%E2%80%94%E2%80%94%2B";
        Log.d(
                "WenTest",
                urlEncoded.equals(encoded) + " : " + url + " -- " + decoded + " -- " + encoded
        );

        String string = "13800000000";

        // NO_WRAP keeps the Base64 text on one line, so the round trip decodes it without line
        // breaks.
        byte[] aesString = StringCodec.crypt(string);
        String base64String = Base64.encodeToString(aesString, Base64.NO_WRAP);
        byte[] base64Bytes = Encoding.base64Decode(base64String);
        // The same crypt method is applied to the decoded bytes; decodedString shows whether this
        // reverses the first call.
        byte[] decodedAesBytes = StringCodec.crypt(base64Bytes);
        String decodedString = new String(decodedAesBytes);

        Log.d("WenTest", base64String);
        Log.d("WenTest", decodedString);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_str:
                testStringEncoding();
                break;
            case R.id.btn_test_decrypt_image:
                testDecryptImage();
                break;
            case R.id.btn_set_pen:
                setTestPen();
                break;
            case R.id.btn_test_open_picker:
                openImagePicker();
                break;
            case R.id.btn_test_icon:
                runIconTest();

                break;
        }
    }

    /**
     * Swaps in a fresh BrushPen only when the paint view exists.
     */
    public final void setTestPen() {
        if (paintView != null) {
            BrushPen pen = new BrushPen(context);
            paintView.setPen(pen);
        }
    }

    /**
     * Downloads a font once into files/fonts/download.ttf and applies it to test_text; an existing
     * file short-circuits the download.
     */
    public final void downloadFont() {
        final TextView textView = findViewById(R.id.test_text);
        final File file = new File(
                FileHelper.getFilesSubdirectory(context, "fonts", null),
                "download.ttf"
        );
        if (FileUtils.isFileExists(file)) {
            Log.d("WenTest", "file exsit");
            return;
        }

        // The download is written to a .temp sibling of the font file. The callback passes both
        // files to FileUtils.move before loading the typeface from file.
        final File cacheFile = new File(file.getAbsoluteFile() + ".temp");

        SignedApiRequest.newInstance()
                .setUrl("https://cdn.bootcdn.net/ajax/libs/font-awesome/5.13.0/webfonts/fa-brands-400.ttf")
                .disableAuth()
                .withCallback((err, filePath) -> {
                    if (err != null) {
                        DialogHelper.showErrorToast(err.getMessage());
                        Log.e("WenTest", String.valueOf(err.getMessage()));
                        return;
                    }
                    // The callback runs after the download completes; moving the finished temp
                    // file into place lets the existence check above treat only complete downloads
                    // as present.
                    FileUtils.move(cacheFile, file, (src, dst) -> false);

                    Typeface typeface = Typeface.createFromFile(file);
                    textView.setTypeface(typeface);
                })
                .setDownloadFile(cacheFile)
                .setDownloadListener((downloadSize, totalSize, progress) -> {
                    Log.d("WenTest", downloadSize + " " + totalSize + " " + progress);
                })
                .download()
                .execute();
    }

    /**
     * The first thread is interrupted by the timer after 1000 ms while inside sleep(2000), so it
     * logs its first message and then InterruptedException rather than the second message.
     */
    public final void testThreadInterrupt() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.d("WenTest", isInterrupted() + "");
                    while (true) {
                        if (isInterrupted()) {
                            break;
                        }
                        Log.d("WenTest", "我开始了");
                        sleep(2000);
                        Log.d("WenTest", "我可以了");
                    }
                } catch (InterruptedException e) {
                    Log.d("WenTest", "InterruptedException");
                }
            }
        };
        thread.start();
        IntervalTimer.startSingle(thread::interrupt, 1000);
        new Thread(() -> {
            try {
                while (true) {
                    Log.d("WenTest", "我开始了");
                    Thread.sleep(2000);
                    Log.d("WenTest", "我可以了");
                }
            } catch (InterruptedException e) {
                Log.d("WenTest", "InterruptedException");
            }
        }).interrupt();
    }

    public final void runIconTest() {
        saveDrawableAsPng();
    }

    /**
     * The picked paths come back through the mediaPicker callback registered in onCreate, which
     * leads to onPickedImages.
     */
    public final void openImagePicker() {
        mediaPicker.pickImages(
                this,
                9,
                false,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Called from the encoder's completion listener; the encoder is released there, and the UI
     * work is posted because the listener's thread is not guaranteed to be the main thread.
     */
    public final void onAudioConverted(AudioEncoder mp3AudioEncoder) {
        mp3AudioEncoder.release();
        activity.runOnUiThread(TestActivity::showSuccessMessage);
    }

    /**
     * The picker gets the first chance at every result; only an unconsumed capture-consent result
     * with a non-null projection starts recording, and anything else goes to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mediaPicker.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            String tempPath = FileHelper.getCacheSubdirectory(this, "/testVideo/") + "test.mp4";
            // A null projection means consent was not granted, and the result falls through to
            // super.
            if (mediaProjection != null) {
                // The recorder writes the same test.mp4 that muxTestVideo later merges with audio.
                recorder = new ScreenRecorder(
                        720,
                        1280,
                        60,
                        0,
                        1,
                        mediaProjection,
                        tempPath
                );

                // Reset and full-screen come first so the recording begins with a clean,
                // full-screen slideshow.
                videoPlayerView.reset();

                ActivityStarter.enterFullScreen(this);

                videoPlayerView.setVisibility(View.VISIBLE);
                // The recorder starts before play(), so the first slideshow frames are captured.
                recorder.start();
                videoPlayerView.play();

                videoPlayerView.setOnPlayEndListener(this::onPlaybackEnd);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * PermissionHelper consumes the results of requests it issued; others go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionHelper.getInstance().handleRequestResult(this, requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 请求屏幕录制授权
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void requestScreenCapture() {
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Renders the vector drawable tinted white into an 84x84 ARGB bitmap and writes it as PNG to
     * the cache's svg_to_png folder; any failure is printed and ignored.
     */
    public final void saveDrawableAsPng() {
        File dstPng = new File(FileHelper.getCacheSubdirectory(AppContext.get(), "/svg_to_png/"), "cache.png");
        try {
            Drawable drawable = getDrawable(R.drawable.icon_filters_invert);
            // Bounds match the bitmap size, so the drawable fills the whole canvas.
            drawable.setBounds(0, 0, 84, 84);
            drawable.setTint(Color.WHITE);

            Bitmap bitmap = Bitmap.createBitmap(84, 84, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            // try-with-resources closes the stream even if compress throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(dstPng)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates the identity colour LUT, runs it through the curve transform at level 1 and saves
     * the result, so the PNG encodes that curve as a LUT.
     */
    public final void saveFilteredImage() {
        File dstPng = new File(FileHelper.getCacheSubdirectory(AppContext.get(), "/lut/"), "filter.png");
        Bitmap src = ColorLut.createColorLut();
        int level = 1;

        MatrixTransformation transformation = new MatrixTransformation(CurveProvider.create(level));
        Bitmap filtered = transformation.transform(context, null, src, src.getWidth(), src.getHeight());
        FileHelper.saveBitmapToFile(filtered, dstPng, 100);
    }

    public final void saveLutImage() {
        File dstPng = new File(FileHelper.getCacheSubdirectory(AppContext.get(), "/lut/"), "lut.png");
        ColorLut.saveColorLut(dstPng);
    }

    /**
     * Static so it can be posted as a method reference from any thread via runOnUiThread.
     */
    public static void showSuccessMessage() {
        DialogHelper.dismissAll();
        ToastUtils.showWarningText("成功");
    }
}
