/*
 * Exercises the photo-movie screen from both entry points, the camera tab's picker and the result
 * page's movie button. It also covers the timeline rebuilds caused by template, music, duration,
 * resolution and re-picked pictures, resuming the preview clock, export, and the album copy
 * through a replacement media store. setUp writes three coloured PNGs of different heights to the
 * cache, grants the media permissions, and installs a shadow H.264 encoder that turns each frame
 * into three bytes, so the size of the exported file gives the frame count. Most tests start with
 * open, which confirms the title dialog and waits for the first timeline and a prepared player.
 * Private fields of the screen are read by name through field, and waitForNewTimeline detects a
 * rebuild by object identity.
 */
package com.seldalia.cloudbrush3.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.view.gallery.more_config.duration.PGConfigDurationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import app.gl.transition.GlslTransition;
import app.gl.transition.RandomDirectionTransition;
import app.gl.transition.ScaledTransition;
import app.support.ActivityResultHelper;
import app.util.FileHelper;
import app.util.FileUriUtils;
import host.Screens;
import movie.SceneGraph;
import movie.ScenePlayer;
import ticker.AnimatorTicker;
import ticker.Ticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CAM-18, VID-17: the photo-movie screen, from the camera tab and the result page, its options and its export. */
@RunWith(RobolectricTestRunner.class)
public class CreatePhotoGalleryActivityTest {
    /**
     * Absolute paths of the three pictures that setUp writes; JUnit builds a new test instance for
     * each test, so the list starts empty every time.
     */
    private final ArrayList<String> pictures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // No display frames: the preview's endless clock would keep the main looper busy forever.
        ShadowChoreographer.setPaused(true);
        // The screen and the album need these permissions granted up front, or they would stop to
        // ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_MEDIA_VIDEO);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Heights of 120, 160 and 200 on a width of 160 give the three pictures different
            // aspect ratios.
            Bitmap bitmap = Bitmap.createBitmap(160, 120 + 40 * i, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(colors[i]);
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(file.getAbsolutePath());
        }
        // The device's H.264 encoder: each frame becomes its mean Y, U and V.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                720 * 1280 * 3 / 2, 3, (in, out) -> {
                    // A 4:2:0 frame has 1.5 bytes per pixel, so a 720x720 frame of 777,600 bytes
                    // gives 518,400 pixels.
                    int pixels = in.remaining() * 2 / 3;
                    // An empty input buffer produces no output.
                    if (pixels == 0) {
                        return;
                    }
                    long[] sum = new long[3];
                    for (int i = 0; in.hasRemaining(); i++) {
                        // The first pixels bytes are Y; after them U and V bytes alternate, so (i
                        // - pixels) % 2 sends each one to the U sum or the V sum.
                        sum[i < pixels ? 0 : 1 + (i - pixels) % 2] += in.get() & 0xff;
                    }
                    // U and V each have pixels / 4 samples, so multiplying their sums by 4 before
                    // dividing by pixels gives their means; each frame therefore yields exactly 3
                    // bytes.
                    out.put((byte) (sum[0] / pixels)).put((byte) (sum[1] * 4 / pixels)).put((byte) (sum[2] * 4 / pixels));
                }));
    }

    @Test
    public void threePicturesOnTheCameraTabOpenTheMovieScreen() throws Exception {
        // The camera tab's picker hands its three pictures to onImagesPicked.
        Method picked = CameraHomeFragment.class.getDeclaredMethod("onImagesPicked", ArrayList.class);
        // onImagesPicked is private, so it is called through reflection on a fragment that is not
        // attached to anything.
        picked.setAccessible(true);
        picked.invoke(new CameraHomeFragment(), new ArrayList<>(pictures));

        Intent started = Screens.waitForStartedActivity(3000);
        assertEquals(CreatePhotoGalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(pictures, started.getStringArrayListExtra(CreatePhotoGalleryActivity.EXTRA_IMAGES));
        CreatePhotoGalleryActivity screen = open(started);
        // timeline is the SceneGraph the screen builds from its pictures; its sources are the
        // pictures in the order shown.
        SceneGraph<?> timeline = field(screen, "timeline");
        assertEquals(3, timeline.getSource().size());
        // Three pictures of the first template (5 s each), read back through the duration bar.
        assertEquals(14_900, timeline.getDuration());
    }

    @Test
    public void eachOptionChangesTheTimeline() throws Exception {
        CreatePhotoGalleryActivity screen = open(launchIntent());
        SceneGraph<?> first = field(screen, "timeline");
        assertTrue(first.getNodes().get(0) instanceof ScaledTransition);

        // Template 动效2 (ANI_341) gives fading pictures, and its music 音乐3.
        clickRow(screen.findViewById(R.id.content_list), 1);
        SceneGraph<?> template = waitForNewTimeline(screen, first);
        assertTrue(template.getNodes().get(0) instanceof GlslTransition);
        // The player is captured now so the end of the test can check that it moved on to the last
        // timeline built.
        ScenePlayer<?> player = field(screen, "movieEditor");
        clickRow(screen.findViewById(R.id.content_list), 2);
        assertTrue(waitForNewTimeline(screen, template).getNodes().get(0) instanceof RandomDirectionTransition);

        // Music: another track rebuilds the timeline and the player takes it on.
        SceneGraph<?> before = field(screen, "timeline");
        RecyclerView music = screen.findViewById(R.id.music_select).findViewById(R.id.mRecyclerView);
        clickRow(music, 4);
        assertNotSame(before, waitForNewTimeline(screen, before));
        assertEquals("音乐4", ((app.music.MusicItem) field(screen, "selectedMusic")).name);

        // Duration: the bar at its start gives the shortest movie.
        PGConfigDurationView duration = screen.findViewById(R.id.mDurationView);
        // The bar is moved and its listener is then called directly with fromUser true, as a drag
        // by the user would do.
        duration.mSeekBar.setProgress(0);
        duration.onProgressChanged(duration.mSeekBar, 0, true);
        // The test relies on the rebuild finishing after this read, otherwise waitForNewTimeline
        // would time out.
        before = field(screen, "timeline");
        assertEquals(5_000, waitForNewTimeline(screen, before).getDuration());

        // Resolution: 1280x720 sizes the pictures and the preview for it.
        before = field(screen, "timeline");
        clickRow(screen.findViewById(R.id.mResolutionView).findViewById(R.id.mRecyclerView), 1);
        SceneGraph<?> wide = waitForNewTimeline(screen, before);
        assertEquals(1280, wide.getSource().get(0).getFormatWidth());
        assertEquals(720, wide.getSource().get(0).getFormatHeight());
        // Identity, not equality: the player must hold the very timeline built for the new
        // resolution.
        assertTrue(player.scene == wide);
    }

    @Test
    public void picturesPickedAgainReplaceThoseOfTheMovie() {
        CreatePhotoGalleryActivity screen = open(launchIntent());
        SceneGraph<?> first = field(screen, "timeline");
        // The album hands back two of the pictures; the title dialog opens again and is confirmed.
        Intent picked = new Intent();
        // The album returns several pictures as ClipData items, here the file URIs of the first
        // two pictures.
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(new File(pictures.get(0)))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(new File(pictures.get(1)))));
        screen.onActivityResult(ActivityResultHelper.REQUEST_MULTI_IMAGE, Activity.RESULT_OK, picked);
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing(), 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue("timeline rebuilt", Screens.waitUntil(() -> field(screen, "timeline") != null
                && field(screen, "timeline") != first, 5000));
        assertEquals(2, ((SceneGraph<?>) field(screen, "timeline")).getSource().size());
    }

    @Test
    public void thePreviewGoesOnFromWhereTheScreenPausedIt() throws Exception {
        CreatePhotoGalleryActivity screen = open(launchIntent());
        ScenePlayer<?> player = field(screen, "movieEditor");
        // A one-element array, so the anonymous listener can record the latest position for the
        // asserts.
        int[] shown = new int[1];
        player.tickListener = new Ticker.TickListener() {
            public void onTickStart() {}
            public void onProgress(int position) { shown[0] = position; }
            public void onTickResume() {}
            public void onComplete() {}
            public void onCancel() {}
        };
        AnimatorTicker clock = player.ticker;
        // The frames the (paused) choreographer would deliver.
        clock.onAnimationUpdate(clock.animator);
        Thread.sleep(500);
        clock.onAnimationUpdate(clock.animator);
        // After 500 ms of wall time the position is at least 500, so the clock follows real time.
        assertTrue(shown[0] >= 500);
        player.pause(); // as the screen's onPause and onResume do
        player.resume();
        clock.onAnimationUpdate(clock.animator);
        // After pause and resume the position must still be 500 or more; if the clock restarted at
        // 0, this would fail.
        assertTrue("restarted at " + shown[0], shown[0] >= 500);
    }

    @Test
    public void exportWritesAFrameForEveryThirtiethOfASecond() throws Exception {
        CreatePhotoGalleryActivity screen = open(launchIntent());
        // Row 0 is no music, row 2 of the resolution list is 720x720, and duration 0 is the 5 s
        // movie.
        clickRow(screen.findViewById(R.id.music_select).findViewById(R.id.mRecyclerView), 0); // 无音乐
        PGConfigDurationView duration = screen.findViewById(R.id.mDurationView);
        duration.mSeekBar.setProgress(0);
        duration.onProgressChanged(duration.mSeekBar, 0, true);
        waitForNewTimeline(screen, field(screen, "timeline"));
        clickRow(screen.findViewById(R.id.mResolutionView).findViewById(R.id.mRecyclerView), 2); // 720x720
        waitForNewTimeline(screen, field(screen, "timeline"));
        // The file the export writes to; with the shadow encoder it holds only the three bytes
        // produced per frame.
        File video = new File(FileHelper.getCacheSubdirectory(RuntimeEnvironment.getApplication(), "/galleryTest/"), "gallery.mp4");

        screen.findViewById(R.id.export).performClick();
        // exporting is a private flag that stays true until the export ends; the wait allows up to
        // 60 s.
        assertTrue("export finished", Screens.waitUntil(() -> !(boolean) field(screen, "exporting"), 60_000));

        byte[] frames = Files.readAllBytes(video.toPath());
        // 5 s at 30 frames per second with 3 bytes per frame gives 450 bytes.
        assertEquals(5 * 30 * 3, frames.length);
    }

    @Test
    public void theResultPageMovieButtonOpensTheScreenWithItsPicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicSaveAndShareActivity.class);
        intent.putExtra(PicSaveAndShareActivity.PARAM_FILE_PATH, pictures.get(0));
        // The extra is named by a literal, so PicSaveAndShareActivity must read exactly this key
        // to show the movie button.
        intent.putExtra("PARAM_SHOW_MOVIE", true);
        PicSaveAndShareActivity page = Robolectric.buildActivity(PicSaveAndShareActivity.class, intent).setup().get();
        page.findViewById(R.id.movie_btn).performClick();
        Intent started = Screens.waitForStartedActivity(10_000);
        assertEquals(CreatePhotoGalleryActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<String> images = started.getStringArrayListExtra(CreatePhotoGalleryActivity.EXTRA_IMAGES);
        assertEquals(1, images.size());
        CreatePhotoGalleryActivity screen = open(started);
        // One picture is shown twice.
        assertEquals(2, ((SceneGraph<?>) field(screen, "timeline")).getSource().size());
    }

    /** The media store of Android 10 on: refuses _data and keeps each inserted file in the cache. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Only insert and openFile do work; the other operations return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (values.containsKey(MediaStore.MediaColumns.DATA)) throw new IllegalArgumentException("Mutation of _data is not allowed");
            // Every insert gets the same item id 1, so one provider instance can hold only one
            // file at a time.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The item's last path segment names the backing file, so item 1 is stored in the
            // cache as media1.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void theRemuxedVideoReachesTheAlbumWithItsBytes() throws Exception {
        // Registers the provider under the media store's authority, so the content resolver routes
        // MediaStore URIs to it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // As the screen does after the remux from Android 10 on.
        Uri uri = FileUriUtils.renameFileUri(RuntimeEnvironment.getApplication(), video.getAbsolutePath(), "video_1.mp4");
        assertNotNull(uri);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, in.readAllBytes());
        }
    }

    private Intent launchIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePhotoGalleryActivity.class);
        // The screen receives a copy, so nothing it does to its list can change the test's paths.
        intent.putStringArrayListExtra(CreatePhotoGalleryActivity.EXTRA_IMAGES, new ArrayList<>(pictures));
        return intent;
    }

    /** Opens the screen and confirms the title dialog, which builds the first timeline. */
    private static CreatePhotoGalleryActivity open(Intent intent) {
        CreatePhotoGalleryActivity screen = Robolectric.buildActivity(CreatePhotoGalleryActivity.class, intent).setup().get();
        // The title dialog is shown asynchronously, so the test waits up to 3 s for it to exist.
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        // A timeline is not enough; the player must also have finished preparing it within 10 s.
        assertTrue("timeline built", Screens.waitUntil(() -> field(screen, "timeline") != null
                && ((ScenePlayer<?>) field(screen, "movieEditor")).prepared, 10_000));
        return screen;
    }

    private static SceneGraph<?> waitForNewTimeline(CreatePhotoGalleryActivity screen, Object old) {
        // Comparison is by reference: any new SceneGraph instance counts as a rebuild, even one
        // with the same content.
        assertTrue("timeline rebuilt", Screens.waitUntil(() -> field(screen, "timeline") != old, 5000));
        SceneGraph<?> timeline = field(screen, "timeline");
        assertNotNull(timeline);
        return timeline;
    }

    private static void clickRow(View list, int position) {
        RecyclerView recycler = (RecyclerView) list;
        // A RecyclerView only creates holders after measure and layout, so without a 2000x200
        // layout findViewHolderForAdapterPosition returns null; rows beyond that area would still
        // return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 2000, 200);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = CreatePhotoGalleryActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
