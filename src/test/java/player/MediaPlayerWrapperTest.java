/*
 * Gives a MediaPlayerWrapper an error listener and a path that does not exist, and expects the
 * listener to receive MEDIA_ERROR_IO during setDataSource, with the wrapper left unprepared.
 */
package player;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

/** VID-12: a music file that can't be played is reported through the error listener. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {
    @Test
    public void aMissingMusicFileIsReported() {
        MediaPlayerWrapper music = new MediaPlayerWrapper();
        // A one-cell array, so the lambda can record the error code it receives.
        int[] reported = new int[1];
        music.setOnErrorListener((player, what, extra) -> {
            reported[0] = what;
            return true;
        });
        music.setDataSource("/no/such/music.aac");
        assertArrayEquals(new int[]{MediaPlayer.MEDIA_ERROR_IO}, reported);
        assertFalse(music.prepared);
    }
}
