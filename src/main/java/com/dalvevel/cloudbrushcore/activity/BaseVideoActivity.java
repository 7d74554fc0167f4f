/*
 * Plays one video file full screen. start() puts the file path into an intent extra. onCreate
 * reads it back, makes a new VideoView the whole content and starts playback at once.
 */
package com.dalvevel.cloudbrushcore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import app.AppContext;
import app.util.ActivityStarter;

/** Plays a video file full screen. */
public class BaseVideoActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";

    /**
     * The intent is built on the application context rather than an activity, and ActivityStarter
     * launches it.
     */
    public static void start(String path) {
        Intent intent = new Intent(AppContext.getContext(), BaseVideoActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        ActivityStarter.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
        videoView.start();
    }
}
