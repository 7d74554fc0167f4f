// Stand-in for the PhotoMovie library's simple photo model (see b_2): a local file (state 2) or a bitmap.
package com.hw.photomovie.model;

import android.content.Context;
import android.graphics.Bitmap;

public class d_2 extends b_2 {
    public d_2(Context context, String path, int state) {
        super(context, path, null);
    }

    public d_2(Context context, Bitmap bitmap) {
        super(context, null, bitmap);
    }
}
