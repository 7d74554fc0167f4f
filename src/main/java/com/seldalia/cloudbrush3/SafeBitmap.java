/*
 * Decodes a bitmap from bytes or a resource, backing off on failure and remembering in
 * SharedPreferences the sample size that worked so later decodes start there. Both get methods
 * read the stored inSampleSize (default 1), try up to five decodes, and double the size after a
 * null result or any Throwable, such as an out-of-memory error.
 */
package com.seldalia.cloudbrush3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;

public class SafeBitmap {
	private final static String tag = SafeBitmap.class.getName();

	private final static BitmapFactory.Options getOpts(Context ctx, String dbName, String keyName) {
		SharedPreferences sp = ctx.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sp.getInt(keyName, 1);

		return opts;
	}

	private final static void saveOpts(Context ctx, String dbName, String keyName, BitmapFactory.Options opts) {
		// Only sizes other than 1 are written, so this class never sets a stored larger value back
		// to 1.
		if (opts.inSampleSize != 1) {
			SharedPreferences sp = ctx.getSharedPreferences(dbName, Context.MODE_PRIVATE);
			Editor e = sp.edit();
			e.putInt(keyName, opts.inSampleSize);
			e.commit();
		}
	}

	public final static Bitmap get(Context ctx, byte[] data, String dbName, String keyName) {
		Options opts = getOpts(ctx, dbName, keyName);
		Bitmap bm = null;

		// Starting from 1, the tries use 1, 2, 4, 8 and 16, each halving width and height again;
		// after five failures it returns null and saves nothing.
		for (int i = 0; i < 5; i++) {
			Log.d(tag, "try inSampleSize " + opts.inSampleSize);

			try {
				bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

				if (bm != null) {
					Log.d(tag, "load successfully");

					break;
				}

				opts.inSampleSize = opts.inSampleSize * 2;
			} catch (Throwable e) {
				opts.inSampleSize = opts.inSampleSize * 2;
				bm = null;
				Log.e(tag, "change inSampleSize to " + opts.inSampleSize);
			}
		}

		if (bm != null) {
			saveOpts(ctx, dbName, keyName, opts);
		}

		return bm;
	}

	public final static Bitmap get(Context ctx, int resId, String dbName, String keyName) {
		Options opts = getOpts(ctx, dbName, keyName);
		Bitmap bm = null;
		
		for (int i = 0; i < 5; i++) {
			Log.e(tag, "try inSampleSize " + opts.inSampleSize);

			try {
				bm = BitmapFactory.decodeResource(ctx.getResources(), resId, opts);
				
				if (bm != null) {
					Log.d(tag, "load successfully");
					
					break;
				}

				opts.inSampleSize = opts.inSampleSize * 2;
			} catch (Throwable e) {
				opts.inSampleSize = opts.inSampleSize * 2;
				bm = null;
				Log.e(tag, "change inSampleSize to " + opts.inSampleSize);
			}
		}
		
		if (bm != null) {
			saveOpts(ctx, dbName, keyName, opts);
		}
		
		return bm;
	}
}
