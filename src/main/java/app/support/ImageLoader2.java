/*
 * Stores a bitmap sample size per key in named SharedPreferences and uses Glide to show either a
 * resource id or a byte array in an ImageView. The two sample-size methods form a small cache.
 * getSampleSizeOptions reads back what saveSampleSize stored for a path digest and falls back to
 * 1.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 图像加载类
 */
public class ImageLoader2 {

  public static final String TAG = "Pb.t";

  // 更合适的SampleOption
  public static final BitmapFactory.Options getSampleSizeOptions(Context context, String prefsName, String pathDigest) {
    SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
    BitmapFactory.Options options = new BitmapFactory.Options();
    // A missing key yields 1, which decodes at full size. A stored 4 gives options that decode at
    // a quarter of each dimension.
    options.inSampleSize = prefs.getInt(pathDigest, 1);
    return options;
  }

  // 保存采样率（为1时不保存）
  public static final void saveSampleSize(Context context, String prefsName, String pathDigest, BitmapFactory.Options options) {
    // A value of 1 is not written because the reader already defaults to 1. Storing it would only
    // add a redundant entry.
    if(options.inSampleSize == 1) return;
    SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(pathDigest, options.inSampleSize);
    // commit writes synchronously, so a read straight after this call sees the new value.
    editor.commit();

  }

  /**
   * 加载图像资源
   * @param context
   * @param resId
   * @param imageView
   */
  public static final void loadImageResource(Context context, int resId, ImageView imageView) {

    Glide
            .with(context)
            .load(resId)// 是在资源文件夹加载
            .into(imageView);
  }

  public static final void loadImageBytes(Context context, byte[] bytes, ImageView imageView) {
    Glide
            .with(context)
            .load(bytes)// 从字节数组加载
            .into(imageView);
  }



}
