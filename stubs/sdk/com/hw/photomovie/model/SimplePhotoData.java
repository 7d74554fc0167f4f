// Stand-in for the PhotoMovie library's simple photo model (see PhotoData): a local file (state 2) or a bitmap.
package com.hw.photomovie.model;

import android.content.Context;
import android.graphics.Bitmap;

public class SimplePhotoData extends PhotoData {
    public SimplePhotoData(Context context, String path, int state) {
        super(context, path, null);
    }

    public SimplePhotoData(Context context, Bitmap bitmap) {
        super(context, null, bitmap);
    }
}
