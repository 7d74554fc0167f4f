// Stand-in for the PhotoMovie library's photo model (com.hw.photomovie, served only outside the registries that
// reach here): one picture, loaded on demand by loadBitmap and kept until recycler().
package com.hw.photomovie.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.movie.ScaleMode;

public class PhotoData {
    protected final Context mContext;
    protected ScaleMode mTargetScaleType = ScaleMode.CENTER_CROP;
    private final String uri;
    private Bitmap bitmap;
    private int formatWidth = Integer.MIN_VALUE;
    private int formatHeight = Integer.MIN_VALUE;

    public PhotoData(Context context, String uri, Bitmap bitmap) {
        this.mContext = context;
        this.uri = uri;
        this.bitmap = bitmap;
    }

    public void setFormatSize(int width, int height) {
        formatWidth = width;
        formatHeight = height;
    }

    public int getFormatWidth() {
        return formatWidth;
    }

    public int getFormatHeight() {
        return formatHeight;
    }

    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The picture, loaded on the first call; null when it can't be read. */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null && uri != null) {
            bitmap = loadBitmap(uri);
        }
        return bitmap;
    }

    /** Drops a loaded picture (scenes still drawing it keep their reference). */
    public synchronized void recycler() {
        if (uri != null) {
            bitmap = null;
        }
    }
}
