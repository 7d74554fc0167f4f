/*
 * Checks that shares leave the app as a chooser wrapping an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent, with content Uris under the app's FileProvider authority. One test drives the whole path
 * from the picture save screen: a click opens the bottom popup, its confirm button exports a
 * 640-pixel copy into the cache directory, and the shared Uri must name that copy. The other test
 * calls ShareUtils directly to check how the MIME type follows the file extension and how mixed
 * lists are filtered. Started intents are read back one at a time through nextShare.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.PicSaveAndShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import host.Screens;

/** CORE-13: system share of files through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * Records every activity the application starts, which is how the tests see the chooser
     * without any real share target.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * A 1280x960 red PNG in the cache directory, large enough that the 640 export has to shrink
     * it.
     */
    private static File pngFile(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The ACTION_SEND inside the chooser that the app started, or null. */
    private Intent nextShare() {
        // Each call takes one recorded start off the queue, so repeated calls walk through the
        // shares in order; null means nothing more was started.
        Intent chooser = app.getNextStartedActivity();
        if (chooser == null) return null;
        // Any recorded start that is not a chooser fails the test here.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareFromSaveScreenSendsTheImageAsContentUri() throws Exception {
        File picture = pngFile("picture.png");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PicSaveAndShareActivity.class)
                .putExtra(PicSaveAndShareActivity.PARAM_FILE_PATH, picture.getPath());
        ActivityController<PicSaveAndShareActivity> c =
                Robolectric.buildActivity(PicSaveAndShareActivity.class, start).setup();
        PicSaveAndShareActivity screen = c.get();
        // Empties the queue of whatever the screen started during setup, so the first start found
        // afterwards is the share.
        while (app.getNextStartedActivity() != null) { }

        screen.findViewById(R.id.share_save).performClick();
        assertTrue(screen.bottomPopup.isShowing());
        assertEquals("分享", screen.bottomPopup.getConfirmButton().getText().toString());
        screen.bottomPopup.getConfirmButton().performClick(); // the first size, 640

        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] got = {null};
        // Polls for up to 10000 ms, so the share may be started after the click has returned.
        assertTrue("a share was started", Screens.waitUntil(() -> (got[0] = nextShare()) != null, 10000));
        Intent send = got[0];
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The receiving app can open the content Uri only with this read grant.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.seldalia.cloudbrush3.utilcode.fileprovider", uri.getAuthority());
        // The Uri names the exported copy: the picture scaled into 640 x 640.
        File exported = new File(FileHelper.getCacheDirectory(screen), "pic_640_" + screen.fileTag + ".png");
        // The exported name includes the screen's fileTag, and it must appear as the Uri's last
        // path segment.
        assertEquals(exported.getName(), uri.getLastPathSegment());
        Bitmap shared = BitmapFactory.decodeFile(exported.getPath());
        assertNotNull(shared);
        // Fitting 1280x960 into 640x640, the width limits with 640/1280 = 0.5, so the height is
        // 480.
        assertEquals(640, shared.getWidth());
        assertEquals(480, shared.getHeight());
    }

    @Test
    public void typeFollowsTheExtensionAndSeveralFilesGoTogether() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Empty files are created; only their names decide the type.
        for (String name : new String[]{"clip.MP4", "notes", "a.png", "b.jpg", "y.png"}) {
            new File(dir, name).createNewFile();
        }
        ShareUtils.shareFile(new File(dir, "clip.MP4"));
        // The upper-case .MP4 still maps to video, so the extension is matched without regard to
        // case.
        assertEquals("video/*", nextShare().getType());
        ShareUtils.shareFile(new File(dir, "notes"));
        // A name without an extension gets the catch-all type.
        assertEquals("*/*", nextShare().getType());

        // The list mixes a File, an Integer and a path String; the String is accepted as a file.
        ShareUtils.shareFiles(Arrays.asList(new File(dir, "a.png"), 42, new File(dir, "b.jpg").getPath()));
        Intent multi = nextShare();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multi.getAction());
        assertEquals("image/*", multi.getType());
        ArrayList<Uri> uris = multi.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("the non-file entry is skipped", 2, uris.size());
        assertTrue(uris.get(1).getPath().endsWith("b.jpg"));

        ShareUtils.shareFiles(Arrays.asList(42, new File(dir, "y.png").getPath()));
        assertEquals("one usable entry is a single share", Intent.ACTION_SEND, nextShare().getAction());
        // An empty list starts nothing at all.
        ShareUtils.shareFiles(new ArrayList<>());
        assertNull(nextShare());
    }
}
