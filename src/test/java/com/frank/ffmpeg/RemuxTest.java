/*
 * Runs FFmpegCmd.executeSync on argument arrays against an input whose tracks are registered with
 * Robolectric's ShadowMediaExtractor, then checks the return code and the output bytes. A copy of
 * the video alone yields only the video track's sample bytes, and adding -c:a copy adds the
 * audio's. A missing input returns 1 instead of 0.
 */
package com.frank.ffmpeg;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** CAM-18's remux after the export: streams are copied, the audio only when asked, and an unreadable input fails. */
@RunWith(RobolectricTestRunner.class)
public class RemuxTest {
    @Test
    public void copiesTheVideoAndTheAudioOnlyWhenAsked() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File in = new File(dir, "in.mp4");
        // The input file is written only so it exists; its tracks come from the shadow, registered
        // under the DataSource for the same path.
        Files.write(in.toPath(), new byte[]{0});
        DataSource source = DataSource.toDataSource(in.getAbsolutePath());
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16), new byte[]{1, 2, 3});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[]{4, 5});

        File videoOnly = new File(dir, "video.mp4");
        // The command is split on single spaces, so none of the paths may contain a space.
        assertEquals(0, FFmpegCmd.executeSync(("ffmpeg -y -i " + in + " -c:v copy " + videoOnly).split(" ")));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(videoOnly.toPath()));
        File both = new File(dir, "both.mp4");
        assertEquals(0, FFmpegCmd.executeSync(("ffmpeg -y -i " + in + " -c:v copy -c:a copy " + both).split(" ")));
        // The output holds 3 video bytes plus 2 audio bytes, 5 in all.
        assertEquals(5, Files.readAllBytes(both.toPath()).length);

        // none.mp4 is never written and has no tracks registered, so the run returns 1.
        assertEquals(1, FFmpegCmd.executeSync(("ffmpeg -y -i " + new File(dir, "none.mp4") + " -c:v copy " + both).split(" ")));
    }
}
