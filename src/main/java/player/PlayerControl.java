/*
 * Playback operations a player must offer: loading a source from a path, a Uri, a file descriptor
 * or an asset descriptor, starting, pausing, stopping, seeking, looping, releasing and registering
 * an error listener.
 */
package player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;

public interface PlayerControl {

    void setDataSourceFd(FileDescriptor fileDescriptor);

    void reset();
    boolean isPlaying();

    void pause();

    void release();

    void seekTo(int i);

    void setDataSource(String s);

    void setLooping(boolean b);

    void start();

    void stop();

    void setDataSource(Context appContext, Uri androidUri);

    void setDataSourceAsset(AssetFileDescriptor afd);

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);
}
