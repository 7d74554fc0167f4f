/*
 * Wraps one MediaPlayer behind PlayerControl, adding a prepared flag, error reporting for failed
 * loads and a delayed volume fade-out. Each setDataSource variant resets the player, sets the
 * source and prepares it synchronously, and only success sets prepared, which start and stop
 * require. start loops playback at full volume and first cancels any fade. scheduleFadeOut posts a
 * VolumeFader to a Handler; the fader lowers the volume every 50 ms and stops the player at the
 * end. After any stop, the player is prepared again so start can resume it.
 */
package player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.FileDescriptor;

public class MediaPlayerWrapper implements PlayerControl {
    /**
     * Length of the fade from full volume to silence, counted after its one-second delay.
     */
    public static final int FADE_DURATION_MS = 1_800;

    public final MediaPlayer player;
    public VolumeFader fader;
    /**
     * Set only after a source is loaded and prepared; cleared by reset.
     */
    public boolean prepared;
    public MediaPlayer.OnErrorListener errorListener;

    public MediaPlayerWrapper() {
        player = new MediaPlayer();
    }

    @Override
    public void setDataSourceAsset(AssetFileDescriptor afd) {
        try {
            player.reset();
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // Closed in finally, so the descriptor is released whether setDataSource succeeds
                // or throws, before prepare runs.
                afd.close();
            }
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            // Load failures are not thrown. They reach the registered error listener as
            // MEDIA_ERROR_IO with extra 0, and prepared is not set.
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        // Kept so the wrapper's own load failures report through the same listener that the player
        // uses.
        errorListener = onErrorListener;
        player.setOnErrorListener(onErrorListener);
    }

    @Override
    public void setDataSourceFd(FileDescriptor fileDescriptor) {
        try {
            player.reset();
            player.setDataSource(fileDescriptor);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    /**
     * stop runs while prepared is still true, so the player really stops before the flag is
     * cleared; start then does nothing until a source is set again.
     */
    public void reset() {
        pause();
        stop();
        prepared = false;
    }

    // Starts fading the volume out after one second; start() cancels the fade.
    public void scheduleFadeOut(Handler handler) {
        // An earlier fader is only flagged and removed from the handler, not passed through
        // cancel(), so playback is not stopped here.
        if (fader != null) {
            fader.cancelled = true;
            fader.handler.removeCallbacks(fader);
        }
        fader = new VolumeFader(handler, FADE_DURATION_MS);
        // The first run comes one second later and records the start time, so the volume is still
        // 1 at that moment.
        handler.postDelayed(fader, 1000);
    }

    public void onFadeFinished() {
    }

    /**
     * Applies the same level to both channels; any exception is printed and ignored.
     */
    public final void setVolume(float volume) {
        try {
            player.setVolume(volume, volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        // MediaPlayer throws IllegalStateException in some states, and that is reported here as
        // not playing.
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public void seekTo(int i) {
        player.seekTo(i);
    }

    @Override
    public void setDataSource(String s) {
        try {
            player.reset();
            player.setDataSource(s);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    @Override
    public void setLooping(boolean b) {
        player.setLooping(b);
    }

    @Override
    public void start() {
        // Cancelling a fader stops a playing player and prepares it again, so a fading track is
        // restarted by the steps below at full volume.
        if (fader != null) {
            fader.cancel();
            fader = null;
        }
        if (!prepared) {
            return;
        }
        if (isPlaying()) {
            return;
        }
        setVolume(1);
        try {
            // Looping is forced on at every start, whatever setLooping set before.
            player.setLooping(true);
            player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        // A stopped MediaPlayer cannot start again until it is prepared, hence the prepare and the
        // seek to 0 right after stop.
        if (prepared) {
            player.stop();
            try {
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.seekTo(0);
        }
    }

    @Override
    public void setDataSource(Context appContext, Uri androidUri) {
        try {
            player.reset();
            player.setDataSource(appContext, androidUri);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_IO, 0);
            }
        }
    }

    // Lowers the volume linearly over the duration, then stops playback.
    public class VolumeFader implements Runnable {

        public final Handler handler;
        public final int duration;
        /**
         * Zero until the first run sets it; elapsed time is measured from then.
         */
        public long startTime;
        public boolean cancelled;

        public VolumeFader(Handler handler, int duration) {
            this.handler = handler;
            this.duration = duration;
        }

        /**
         * Flags and unposts the fader, then stops any playback at once and prepares the player
         * again so it can be started; start relies on this.
         */
        public void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
            synchronized (this) {
                if (isPlaying()) {
                    player.stop();
                    try {
                        player.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long time = System.currentTimeMillis();
            if (startTime == 0) {
                startTime = time;
            }
            // Example: 900 ms after the first run the volume is 1 - 900/1800 = 0.5. Ticks repeat
            // every 50 ms until more than 1800 ms have passed.
            if (time - startTime <= duration) {
                float volume = 1f - (float) (time - startTime) / duration;
                setVolume(volume);
                handler.postDelayed(this, 50);
            } else {
                // Past the duration the fader stops the player, prepares it again and posts
                // nothing more.
                synchronized (this) {
                    if (isPlaying()) {
                        player.stop();
                        try {
                            player.prepare();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
