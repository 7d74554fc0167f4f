/*
 * Builds fixed file paths in the app cache directory for the final camera photo and for the crop
 * input image, and writes a bitmap to the crop input file. Each path has a constant name, so each
 * save overwrites the previous image.
 */
package app.image;

import app.util.BitmapUtils;
import app.util.FileHelper;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraImageFiles {

	public static final boolean DEBUG = false;

	/**
	 * 拍照保存路径
	 */
	public static String getFinalOutputPath(Context context) {
		return FileHelper.getCacheDirectory(context) + File.separator + "camera_final_output_image.jpg";
	}

	/**
	 * 裁切输入图片路径
	 */
	public static File getCropInputFile(Context context) {
		return new File(getCropInputPath(context));
	}

	/**
	 * 裁切输入图片路径
	 */
	public static String getCropInputPath(Context context) {
		return FileHelper.getCacheDirectory(context) + File.separator + "camera_crop_input_origin.jpg";
	}

	/**
	 * 保存裁切输入图片
	 */
	public static void saveCropInput(Context context, Bitmap bitmap) throws IOException {
		File file = getCropInputFile(context);
		FileOutputStream outputStream = new FileOutputStream(file);
		// The crop input name always ends in "jpg", so the extension check picks JPEG here.
		String suffix = FileUtils.getFileExtension(file);
		Bitmap.CompressFormat compressFormat;
		if (suffix.equals("png")) {
			compressFormat = Bitmap.CompressFormat.PNG;
		} else {
			compressFormat = Bitmap.CompressFormat.JPEG;
		}
		// BitmapUtils.toBytes compresses the bitmap at quality 100 in the chosen format before the
		// bytes are written.
		outputStream.write(BitmapUtils.toBytes(bitmap, compressFormat, 100));
		outputStream.close();
	}
	
}
