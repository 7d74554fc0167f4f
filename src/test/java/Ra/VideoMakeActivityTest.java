/*
 * Builds two solid-colour PNG files and opens VideoMakeActivity from a plain intent. A click on
 * addAudio starts an activity for result, which is answered with both files as ClipData. The
 * composition and the movie editor are then checked. Display frames are paused first and read
 * permissions are granted before the screen is built, so setup() can run to the end.
 */
package Ra;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.seldalia.cloudbrush3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;

import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VID-1: the video-making screen opens by its intent and makes a movie of the pictures picked. */
@RunWith(RobolectricTestRunner.class)
public class VideoMakeActivityTest {
    @Test
    public void opensByItsIntentAndPlaysThePickedPictures() throws Exception {
        // No display frames: the preview's endless clock would keep the main looper busy forever.
        ShadowChoreographer.setPaused(true);
        // Grants all three image-read permissions named here, so the screen finds whichever one it
        // checks at the SDK level in use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ClipData clip = null;
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            // The file name comes from the colour int, so red and blue never overwrite each other.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            // The ClipData constructor needs a first item and later files are appended, so the
            // clip holds red then blue.
            if (clip == null) clip = new ClipData("", new String[]{"image/*"}, item);
            else clip.addItem(item);
        }

        VideoMakeActivity screen = Robolectric.buildActivity(VideoMakeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoMakeActivity.class)).setup().get();
        assertEquals("视频制作", screen.getTitle().toString());
        screen.findViewById(R.id.addAudio).performClick();
        // The intent that the click started is taken back, so the result below is matched to that
        // request.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, picked);
        // Two picked pictures give two sources and a duration of 8000.
        assertEquals(2, screen.composition.getSource().size());
        assertEquals(8000, screen.composition.getDuration());
        // Polls until the editor reports prepared, and fails if that takes more than 5000.
        assertTrue(Screens.waitUntil(() -> screen.movieEditor.prepared, 5000));

    }
}
