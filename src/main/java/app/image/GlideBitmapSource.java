/*
 * Loads photo bitmaps for SimplePhotoData through Glide, blocking until each decode finishes and
 * skipping Glide's memory cache. When a format size is set, the request is sized to 1.5 times that
 * size. The target scale mode chooses between center-crop and fit-center.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.hw.photomovie.model.SimplePhotoData;

import app.movie.ScaleMode;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlideBitmapSource extends SimplePhotoData {

	public GlideBitmapSource(Context context, String filePath, int state) {
		super(context, filePath, state);
	}

	public GlideBitmapSource(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}

	@Override
	public Bitmap loadBitmap(String path) {
		Future<Bitmap> future;
		RequestBuilder<Bitmap> tempFuture = Glide.with(mContext).asBitmap().load(path)
				.skipMemoryCache(true);
		// Integer.MIN_VALUE means no format size. Example: a 720 by 1280 format requests 1080 by
		// 1920.
		if (getFormatWidth() != Integer.MIN_VALUE
				&& getFormatHeight() != Integer.MIN_VALUE) {
			tempFuture = tempFuture.override(
					(int) (getFormatWidth() * 1.5f),
					(int) (getFormatHeight() * 1.5f));

		}
		if (mTargetScaleType == ScaleMode.CENTER_CROP) {
			future = tempFuture.centerCrop().submit();
		} else {
			future = tempFuture.fitCenter().submit();
		}
		Bitmap bitmap = null;
		try {
			// This blocks the calling thread. A failed or interrupted load is logged and returns
			// null.
			bitmap = future.get();
		} catch (ExecutionException | InterruptedException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
