/*
 * Static helpers that decode images from files, content or file Uris, assets, byte arrays and HTTP
 * URLs, and that scale, rotate, flip, copy, compress and save Bitmaps. Local decoding goes through
 * decodeFromPath, which picks decodeUriWithProcessor or decodeFile. Both run an optional
 * OptionsProcessor between a bounds-only pass and the real decode, then apply EXIF rotation when a
 * file path is available. The sample-size helpers double a power-of-two factor until a side,
 * pixel-count or memory bound is met, and decodeSampledFromPath scales further when sampling alone
 * leaves the image too large. Saving to MediaStore inserts a pending row, writes to it, then
 * publishes it or deletes it on failure.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bitmap 工具类
 *
 */
public final class BitmapUtils {

    /**
     * Passed as orientationType to flip. FLIP_VERTICAL mirrors top to bottom and FLIP_HORIZONTAL
     * mirrors left to right. Any other value leaves the image unflipped.
     */
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 0;

    /**
     * Keeps the image as JPEG at quality 100 and only shrinks its pixel dimensions. size is
     * compared with the decoded memory estimate from calculateInSampleSizeBySize (width*height*4),
     * not with the JPEG byte count. Example: a 4000x3000 bitmap with size 10,000,000 estimates
     * 48,000,000 at full size, 12,000,000 at 1/2 and 3,000,000 at 1/4. It is therefore re-decoded
     * at a quarter per side and recompressed.
     */
    public static byte[] compressToSize(Bitmap bitmap, long size) {
        //先压缩一次
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] newData = outputStream.toByteArray();
        //确定一个缩放比例
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only decode fills outWidth and outHeight without allocating pixels, and the
        // sample-size calculation needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(newData, 0, newData.length, options);
        options.inSampleSize = calculateInSampleSizeBySize(options, size);
        // A sample size of 1 means the full-size estimate already fits, so the first JPEG is
        // returned without a second decode.
        if (options.inSampleSize == 1) {
            return newData;
        }
        //第二次压缩
        options.inJustDecodeBounds = false;
        // Decoding the JPEG bytes again with inSampleSize set produces the smaller bitmap. The
        // caller's bitmap is neither changed nor recycled here.
        bitmap = BitmapFactory.decodeByteArray(newData, 0, newData.length, options);
        outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        newData = outputStream.toByteArray();
        return newData;
    }

    /**
     * Adapter with the OptionsProcessor shape. It writes the result of calculateInSampleSize into
     * the same options object and returns that object, so it can run between the bounds pass and
     * the real decode.
     */
    public static BitmapFactory.Options setSampleSizeForPoint(Point size,
                                                              boolean isDown, boolean ignoreOrientation, BitmapFactory.Options options) {
        int inSampleSize = calculateInSampleSize(options, size, isDown,
                ignoreOrientation);
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Mirrored or transposed
     * orientations, a missing tag and an IOException while reading all give 0.
     */
    public static int readExifRotation(String imagePath) {
        int exifRotation = 0;
        try {
            ExifInterface ei = new ExifInterface(imagePath);

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                exifRotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                exifRotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                exifRotation = 270;
                break;
            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exifRotation;
    }

    public static Bitmap decodeResource(Context context, int id) {
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * Rotates about the origin by the given degrees. createBitmap with the matrix places the
     * result in a new bounding box, so 90 or 270 swap width and height. Filtering is on for
     * smoother edges.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Saves a bitmap as a new image under DCIM/Camera through MediaStore, which needs API level Q
     * (29). Without displayName it uses pic_<yyyyMMdd-HHmmss>.png, so the default format is PNG.
     * An extension of png in any letter case chooses PNG, and anything else chooses JPEG. quality
     * goes to Bitmap.compress, which ignores it for PNG. Returns the content Uri, or null if the
     * insert returns null or writing throws IOException.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Nullable
    public static Uri insertBitmapToMediaStore(Context context, Bitmap bitmap, int quality, @Nullable String displayName) {
        long current = System.currentTimeMillis();
        if (null == displayName) {
            displayName = String.format("pic_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(current)));
        }
        boolean isPng = FileUtils.getFileExtension(displayName).equalsIgnoreCase("png");
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
        contentValues.put(MediaStore.MediaColumns.TITLE, displayName);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, isPng ? "image/png" : "image/jpeg");
        // DATE_TAKEN is stored in milliseconds, while DATE_ADDED, DATE_MODIFIED and DATE_EXPIRES
        // are stored in seconds, hence the divisions by 1000.
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, current);
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, current / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, current / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_EXPIRES, (current + DateUtils.DAY_IN_MILLIS) / 1000);
        // The row starts as pending, with an expiry one day ahead. Other apps do not see the file
        // while it is half written, and the system may remove the row if it is never published.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null)
            return null;
        try {
            try (OutputStream stream = resolver.openOutputStream(uri)) {
                // A false return from compress is turned into an IOException, so the same catch
                // block deletes the pending row.
                if (!bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, stream))
                    throw new IOException("Failed to compress");
            }
            // Everything went well above, publish it!
            contentValues.clear();
            // Publishing clears IS_PENDING and the expiry. contentValues was cleared just before,
            // so only these two columns are updated.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            resolver.update(uri, contentValues, null, null);
        } catch (IOException e) {
            // Removes the pending row, so a failed save leaves no empty entry behind.
            resolver.delete(uri, null, null);
            Log.d("SaveBitmap Exception", e.toString());
            return null;
        }
        return uri;
    }

    /**
     * Copies an existing file byte for byte into a new MediaStore image under DCIM/Camera, using
     * the same pending-then-publish steps as insertBitmapToMediaStore. The MIME type follows the
     * extension of displayName, not the content of the file, and the default name ends in .png.
     * Returns the new Uri or null.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Nullable
    public static Uri copyFileToMediaStore(Context context, String sourcePath, @Nullable String displayName) {
        long current = System.currentTimeMillis();
        if (null == displayName) {
            displayName = String.format("pic_%s.png", new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(current)));
        }
        boolean isPng = FileUtils.getFileExtension(displayName).equalsIgnoreCase("png");
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
        contentValues.put(MediaStore.MediaColumns.TITLE, displayName);
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, isPng ? "image/png" : "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, current);
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, current / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, current / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_EXPIRES, (current + DateUtils.DAY_IN_MILLIS) / 1000);
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        OutputStream out = null;
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        if (uri == null)
            return null;
        InputStream input = null;
        try {
            out = resolver.openOutputStream(uri);
            if (out == null)
                return null;
            input = new FileInputStream(sourcePath);
            byte[] buf = new byte[1024];
            int bytesRead;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((bytesRead = input.read(buf)) > 0) {
                out.write(buf, 0, bytesRead);
            }
            input.close();
            out.close();
            // Everything went well above, publish it!
            contentValues.clear();
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
            resolver.update(uri, contentValues, null, null);
        } catch (IOException e) {
            // Closing here is best effort. Errors from flush or close are swallowed, so the row is
            // still deleted and the original IOException is the one that gets logged.
            try {
                if (input != null)
                    input.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception ex) {
                // ignore close and flush exception
            }
            resolver.delete(uri, null, null);
            Log.d("SaveBitmap Exception", e.toString());
            return null;
        }
        return uri;
    }

    /**
     * Full-size decode as ARGB_8888 through decodeUriWithOptions.
     */
    @Nullable
    public static Bitmap decodeUri(Context context, Uri uri) {
        return decodeUriWithConfig(context, uri, Bitmap.Config.ARGB_8888);
    }

    @Nullable
    public static Bitmap decodeUriWithConfig(Context context, Uri uri, Bitmap.Config preferredConfig) {
        return decodeUriWithOptions(context, uri, preferredConfig, 1);
    }

    /**
     * Opens the Uri through the ContentResolver and decodes it with simpleSize as inSampleSize and
     * the given preferred config. try-with-resources closes the stream. Returns null when opening
     * throws IOException or the data cannot be decoded. Unlike decodeUriWithProcessor, it applies
     * no EXIF rotation.
     */
    @Nullable
    public static Bitmap decodeUriWithOptions(Context context, Uri uri, Bitmap.Config preferredConfig, int simpleSize) {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = simpleSize;
            options.inPreferredConfig = preferredConfig;
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Renders the view at its current laid-out size onto a white fill, so transparent parts of the
     * view come out white. Bitmap.createBitmap throws when width or height is 0, so the view must
     * already be measured and laid out.
     */
    public static Bitmap createBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Multiplies each side by scale and rounds to the nearest integer by adding 0.5 and
     * truncating. For example, 101x50 at 0.5 becomes 51x25.
     */
    public static Bitmap scaleBitmap(Bitmap src, float scale) {
        int fw = src.getWidth();
        int fh = src.getHeight();
        int newWidth, newHeight;
        newWidth = (int) (0.5 + scale * fw);
        newHeight = (int)(0.5 + scale * fh);

        Bitmap ret = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        // createScaledBitmap may return src itself when the size does not change. In that case the
        // result goes through createBitmap instead of being returned directly.
        if (ret == src)
        {
            return Bitmap.createBitmap(ret);
        }
        else
            return ret;
    }

    /**
     * Applies one scale factor taken from the width ratio, so the height keeps the aspect ratio.
     * For example, 800x600 to width 400 uses 0.5 and gives 400x300.
     */
    public static Bitmap scaleToWidth(Bitmap src, int newWidth) {
        int fw = src.getWidth();
        int fh = src.getHeight();
        Matrix m = new Matrix();
        float scale = newWidth / (float)fw;
        m.postScale(scale, scale);

        return Bitmap.createBitmap(src, 0, 0, fw, fh, m, true);
    }

    /**
     * Scales to the exact dimensions given, ignoring aspect ratio. When createScaledBitmap returns
     * src, it is handled the same way as in scaleBitmap.
     */
    public static Bitmap scaleBitmapTo(Bitmap src, int newWidth, int newHeight) {
        Bitmap ret = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        if (ret == src)
            return Bitmap.createBitmap(ret);
        else
            return ret;
    }

    /**
     * Fits the bitmap inside sizePoint with the target orientation taken as given, and enlarges
     * small images.
     */
    public static Bitmap scaleToPoint(Bitmap bitmap, Point sizePoint) {
        return scaleToPointWithOrientation(bitmap, sizePoint, false);
    }

    public static Bitmap scaleToPointWithOrientation(Bitmap bitmap,
                                                     Point sizePoint, boolean ignoreOrientation) {
        return scaleToPointFull(bitmap, sizePoint, ignoreOrientation, false);
    }

    /**
     * Scales to fit inside the target box while keeping aspect ratio, using the smaller of the two
     * axis ratios. With ignoreOrientation the box is turned to match the image. Example: 3000x2000
     * into 1080x1920 turns the box into 1920x1080, giving scaleX 0.64 and scaleY 0.54, so the
     * result is 1620x1080. A square image counts as portrait. Without keepIfSmaller, small images
     * are enlarged. A null bitmap gives null.
     */
    public static Bitmap scaleToPointFull(Bitmap bitmap, Point sizePoint,
                                          boolean ignoreOrientation, boolean keepIfSmaller) {
        if (bitmap == null)
            return null;

        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        int dstWidth = sizePoint.x;
        int dstHeight = sizePoint.y;

        if (ignoreOrientation) {
            boolean v = imgWidth > imgHeight;
            boolean v2 = dstWidth > dstHeight;
            if (v != v2) {
                int t = dstWidth;
                dstWidth = dstHeight;
                dstHeight = t;
            }
        }

        // already fits: return a copy instead of upscaling
        if (keepIfSmaller && (imgWidth <= dstWidth)
                && (imgHeight <= dstHeight))
            return copyBitmap(bitmap);

        float scaleX = dstWidth / (float) imgWidth;
        float scaleY = dstHeight / (float) imgHeight;
        float ratioScale = Math.min(scaleX, scaleY);

        return scaleBitmapTo(bitmap, (int) (0.5 + ratioScale * imgWidth),
                (int) (0.5 + ratioScale * imgHeight));
    }

    /**
     * Fills a new bitmap of the same size with bgColor and draws the bitmap over it, so
     * transparent pixels show the background. When getConfig returns null, ARGB_8888 is used.
     */
    public static Bitmap withBackgroundColor(Bitmap bitmap, int bgColor) {
        Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
        Canvas canvas = new Canvas(ret);
        canvas.drawColor(bgColor);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return ret;
    }

    /**
     * PNG is lossless, so the quality of 100 passed here has no effect.
     */
    public static byte[] toPngBytes(Bitmap bitmap)
    {
        return toBytes(bitmap, Bitmap.CompressFormat.PNG, 100);
    }
    /**
     * Encodes into an in-memory stream and returns the encoded bytes.
     */
    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat fmt, int quality) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bitmap.compress(fmt, quality, outStream);
        return outStream.toByteArray();
    }

    /**
     * Wrapping the bitmap with the context's Resources gives the drawable the display density.
     */
    public static Drawable toDrawable(Context ctx, Bitmap bmp) {
        return new BitmapDrawable(ctx.getResources(), bmp);
    }

    /**
     * 创建某颜色的位图
     *
     * @param colorFill
     *            合法的颜色
     * @param width
     *            >0
     * @param height
     *            >0
     */
    public static Bitmap createSolidBitmap(int colorFill, int width, int height) {
        Bitmap cr = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cr);
        canvas.drawColor(colorFill);
        return cr;
    }

    /**
     * An empty array returns null before any decoding, and a null array throws
     * NullPointerException on data.length. Otherwise returns BitmapFactory's result, which is null
     * when the bytes are not an image.
     */
    @Nullable
    public static Bitmap decodeByteArray(byte[] data)
    {
        int sz = data.length;
        if (sz == 0)
            return null;
        return BitmapFactory.decodeByteArray(data, 0, sz);
    }

    /**
     * Two-pass decode from memory. With a processor, a bounds-only pass fills outWidth and
     * outHeight, and the processor may change or replace the options. The real decode then runs
     * with inJustDecodeBounds reset on whichever object the processor returned. Without a
     * processor, the bytes decode with default options.
     */
    @Nullable
    public static Bitmap decodeByteArrayWithProcessor(byte[] data, @Nullable BitmapUtils.OptionsProcessor op)
    {
        int sz = data.length;
        if (sz == 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (null != op)
        {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, sz, options);
            options = op.process(options);
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, sz, options);
    }

    /**
     * Expects outWidth and outHeight from a bounds pass. Doubles the sample size from 1 until
     * getSampledBitmapSize, which uses options.inPreferredConfig, is at most maxMemorySize. The
     * index constants name the slots of one int array. Example: 4000x3000 as ARGB_8888 with a
     * limit of 8,000,000 gives 48,000,000, then 12,000,000, then 3,000,000 at a sample size of 4.
     * For a non-negative limit, the loop ends at the latest once the sample size exceeds a side,
     * because the size then drops to 0.
     */
    public static int calculateInSampleSizeByMemory(BitmapFactory.Options options, long maxMemorySize)
    {
        final int now = 0, fw = 1, fh = 2;
        final int[] fieldContainer = new int[fh + 1];
        fieldContainer[fw] = options.outWidth;
        fieldContainer[fh] = options.outHeight;
        fieldContainer[now] = 1;
        long curSize;
        while (true)
        {
            curSize = getSampledBitmapSize(fieldContainer[fw], fieldContainer[fh], fieldContainer[now], options.inPreferredConfig);
            if (curSize <= maxMemorySize)
                break;
            fieldContainer[now] *= 2;
        }
        return fieldContainer[now];
    };

    /**
     * Returns a power-of-two sample size for decoding within reqSize, using outWidth and outHeight
     * from a prior bounds pass. If isDown is false, it doubles until each sampled side fits its
     * own limit. If isDown is true, it only requires the sampled pixel count to fit within
     * reqSize.x*reqSize.y, so one side may still exceed its limit. With ignoreOrientation, the two
     * limits swap to match the image's orientation.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            Point reqSize, boolean isDown, boolean ignoreOrientation)
    {
        final int now = 0, fw = 1, fh = 2;
        final int rw = 0, rh = 1;
        final int[] fieldContainer = new int[fh + 1];
        final int[] reqSizeContainer = new int[rh + 1];
        fieldContainer[fw] = options.outWidth;
        fieldContainer[fh] = options.outHeight;
        reqSizeContainer[rw] = reqSize.x;
        reqSizeContainer[rh] = reqSize.y;
        fieldContainer[now] = 1;
        if (ignoreOrientation)
        {
            boolean v = fieldContainer[fw] > fieldContainer[fh];
            boolean vv = reqSizeContainer[rw] > reqSizeContainer[rh];
            if (v != vv)
            {
                int t = reqSizeContainer[rw];
                reqSizeContainer[rw] = reqSizeContainer[rh];
                reqSizeContainer[rh] = t;
            }
        }
        if (!isDown)
        {
            // Example: 4000x3000 into 1920x1080 needs a sample size of 4, because at 2 the width
            // of 2000 is still above 1920. Each side is divided with integer truncation.
            while (fieldContainer[fw] / fieldContainer[now] > reqSizeContainer[rw]
                    || fieldContainer[fh] / fieldContainer[now] > reqSizeContainer[rh])
                fieldContainer[now] *= 2;
        }
        else
        {
            // Example: 4000x1000 against 1920x1080 (2,073,600 pixels) stops at a sample size of 2,
            // giving 2000x500 = 1,000,000 pixels, even though 2000 is wider than 1920.
            // decodeSampledFromPath scales that case further.
            int req = reqSizeContainer[rw]*reqSizeContainer[rh];
            while (fieldContainer[fw] / fieldContainer[now] * (fieldContainer[fh] / fieldContainer[now]) > req)
                fieldContainer[now] *= 2;
        }
        return fieldContainer[now];
    }

    /**
     * Makes a mutable copy in the same config, or in ARGB_8888 when getConfig returns null. On
     * OutOfMemoryError it requests garbage collection and tries once more, and a second error
     * propagates. Bitmap.copy can also return null when the config is not supported.
     */
    @Nullable
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Bitmap.Config bmConfig = bitmap.getConfig();
        if (bmConfig == null)
            bmConfig = Bitmap.Config.ARGB_8888;
        Bitmap ret;
        try {
            ret = bitmap.copy(bmConfig, true);
        } catch (OutOfMemoryError e) {
            System.gc();
            ret = bitmap.copy(bmConfig, true);
        }
        return ret;
    }

    /**
     * Draws the drawable into a new bitmap of its intrinsic size. Opaque drawables use RGB_565,
     * two bytes per pixel with no alpha, and all others use ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses the intrinsic size, at least one pixel per side; drawables such as plain colors
        // report -1, which would make createBitmap throw.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        // setBounds changes the drawable's own bounds, so a drawable shared with a view keeps
        // these bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rotates according to the EXIF orientation read from the stream. An unreadable stream, a
     * missing tag or a mirrored orientation returns the very same bitmap, and recycle then has no
     * effect. When a rotation happens and recycle is true, the input is recycled, so callers must
     * use only the returned bitmap.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, InputStream exif, boolean recycle) {
        ExifInterface ei = null;
        try
        {
            ei = new ExifInterface(exif);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        int rotateDegree = 0;
        if (null != ei)
        {
            int rotate = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (rotate) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
            }
        }
        if (rotateDegree != 0) {
            // Getting width & height of the given image.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Setting pre rotate
            Matrix mtx = new Matrix();
            mtx.postRotate(rotateDegree);
            // Rotating Bitmap
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

            if (recycle)
                bitmap.recycle();
            return rotatedBitmap;
        }
        else
        {
            return bitmap;
        }
    }
    /**
     * Mirrors the image with a 3x3 matrix given in row-major order. A -1 in the y-scale slot flips
     * vertically, and a -1 in the x-scale slot flips horizontally. Any other orientationType keeps
     * the identity matrix.
     */
    public static Bitmap flip(Bitmap src, int orientationType) {
        Matrix switchMatrix = new Matrix();
        int w, h;
        w = src.getWidth();
        h = src.getHeight();
        if (orientationType == FLIP_VERTICAL) {
            switchMatrix.setValues(new float[]{1, 0, 0, 0, -1, 0, 0, 0, 1});
        } else if (orientationType == FLIP_HORIZONTAL) {
            switchMatrix.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
        }
        return Bitmap.createBitmap(src, 0, 0, w, h, switchMatrix, true);
    }
    /**
     * Opens the asset, decodes it at full size and closes it. Returns null on IOException, for
     * example when the asset is missing, or when the data cannot be decoded.
     */
    @Nullable
    public static Bitmap decodeAsset(final Context ctx, final String assetPath)
    {
        try (InputStream is = ctx.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Decodes in two passes when a processor is given. The bounds-only decode consumes the stream,
     * so the file is reopened before the real decode. A missing file gives null through the
     * IOException catch, since FileNotFoundException is a subclass.
     */
    @Nullable
    public static Bitmap decodeFile(final File image, final OptionsProcessor op)
    {
        try
        {
            FileInputStream is = new FileInputStream(image);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (null != op)
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.close();
                options = op.process(options);
                options.inJustDecodeBounds = false;
                is = new FileInputStream(image);
            }
            Bitmap b;
            try {
                b = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
            if (null != b)
            {
                // Rotation is applied after sampling, so sizes chosen by the processor refer to
                // the unrotated image. The unrotated bitmap is recycled once it has been replaced.
                int rotate = BitmapUtils.readExifRotation(image.getAbsolutePath());
                if (rotate != 0)
                {
                    Bitmap m = BitmapUtils.rotateBitmap(b, rotate);
                    b.recycle();
                    b = m;
                }
            }
            return b;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Single full-size decode with a preferred config. Unlike decodeFile, it does no sampling and
     * no EXIF rotation.
     */
    @Nullable
    public static Bitmap decodeFileWithConfig(final File image, final Bitmap.Config config)
    {
        try (final FileInputStream is = new FileInputStream(image))
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            return BitmapFactory.decodeStream(is, null, options);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    @Nullable
    public static Bitmap decodeFromPath(Context ctx, String imagePath, OptionsProcessor op)
    {

        if (imagePath.startsWith("content://") || imagePath.startsWith("file://"))
        {
            return decodeUriWithProcessor(ctx, Uri.parse(imagePath), op);
        }
        else
            return decodeFile(new File(imagePath), op);
    }

    /**
     * Decodes with a sample size from setSampleSizeForPoint. When isDown is set and a side still
     * exceeds maxSize, it scales further, because the pixel-count rule can leave one side too
     * long. The check swaps the limits for ignoreOrientation the same way calculateInSampleSize
     * does. Example, with no EXIF rotation: 4000x1000 into 1920x1080 samples to 2000x500, then
     * scales to 1920x480, and the sampled bitmap is recycled.
     */
    @Nullable
    public static Bitmap decodeSampledFromPath(Context ctx, final String path, final Point maxSize, final boolean isDown, final boolean ignoreOrientation) {
        Bitmap loadedBitmap = BitmapUtils.decodeFromPath(ctx, path,
                options -> setSampleSizeForPoint(maxSize, isDown, ignoreOrientation,
                        options));
        if (loadedBitmap != null && isDown) {
            final int fw = loadedBitmap.getWidth();
            final int fh = loadedBitmap.getHeight();
            int rw = maxSize.x;
            int rh = maxSize.y;
            if (ignoreOrientation) {
                boolean v = fw > fh;
                boolean vv = rw > rh;
                if (v != vv) {
                    int t = rw;
                    rw = rh;
                    rh = t;
                }
            }
            if (fw > rw || fh > rh) {
                Bitmap b = scaleToPointWithOrientation(loadedBitmap, maxSize,
                        ignoreOrientation);
                loadedBitmap.recycle();
                return b;
            }
        }
        return loadedBitmap;
    }

    /**
     * Two-pass decode of a content or file Uri, with a fresh stream opened for each pass. EXIF
     * rotation is applied only when UriUtils.uri2File resolves the Uri to a File; otherwise the
     * bitmap stays as decoded. Any exception, not only IOException, returns null.
     */
    @Nullable
    public static Bitmap decodeUriWithProcessor(Context ctx, Uri imageUri, OptionsProcessor op) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream is = ctx.getContentResolver().openInputStream(imageUri);
            if (null != op) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                if (is != null) is.close();
                options = op.process(options);
                options.inJustDecodeBounds = false;
                is = ctx.getContentResolver().openInputStream(imageUri);
            }
            Bitmap b;
            try {
                b = BitmapFactory.decodeStream(is, null, options);
            } finally {
                if (is != null) is.close();
            }
            if (null != b) {
                File imageFile = UriUtils.uri2File(imageUri);
                if (null != imageFile) {
                    int rotate = BitmapUtils.readExifRotation(imageFile.getAbsolutePath());
                    if (rotate != 0) {
                        Bitmap m = BitmapUtils.rotateBitmap(b, rotate);
                        b.recycle();
                        b = m;
                    }
                }
            }
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the string as a Uri and decodes it at full size as ARGB_8888, without EXIF rotation.
     */
    @Nullable
    public static Bitmap decodeFromUriString(Context ctx, String imageUriStr)
    {
        return decodeUri(ctx, Uri.parse(imageUriStr));
    }

    /**
     * Callback that runs between the bounds-only pass and the real decode. It receives options
     * with outWidth and outHeight filled in and returns the options to decode with, which may be
     * the same object or a new one.
     */
    public interface OptionsProcessor {
        BitmapFactory.Options process(BitmapFactory.Options options);
    }

    /**
     * return null if image not found
     *
     * @return url无效或无法获取bitmap null
     */
    @Nullable
    public static Bitmap getBitmap(String url) {
        // Downloads without reading or writing the disk cache.
        return getBitmapCached(url, false);
    }

    /**
     * 从网络获取Bitmap
     *
     * @param cache
     *            是否需要将图片保存到app私有目录的_cacheBitmap子目录
     * @return 获取失败返回null
     */
    @Nullable
    public static Bitmap getBitmapCached(String url, boolean cache) {
        // With cache set, the cache file name is the UTF-8 URL-encoded url plus .jpeg, in the
        // _cacheBitmap cache subdirectory. An existing cache file that decodes is returned without
        // any network access. Otherwise the image is fetched over an HTTP connection and decoded.
        // With cache set, it is also written through FileHelper.saveBitmapToFile at quality 95.
        // Any IOException, including a malformed URL, gives null.
        Bitmap bm = null;
        File cacheImage = null;
        try {
            if (cache) {
                try {
                    String fileName = URLEncoder.encode(url, "UTF-8") + ".jpeg";
                    String cacheRoot = FileHelper.getCacheSubdirectory(
                            app.AppContext.getContext(), "_cacheBitmap");
                    cacheImage = new File(cacheRoot, fileName);

                    if (FileUtils.isFileExists(cacheImage))
                    {
                        bm = decodeFileWithConfig(cacheImage, Bitmap.Config.ARGB_8888);
                    }

                    if (bm != null)
                        return bm;
                } catch (UnsupportedEncodingException e) {
                    // load from the network without a cache file
                }
            }
            URL aURL = new URL(url);
            URLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();

            if (cache) {
                // cache
                FileHelper.saveBitmapToFile(bm, cacheImage, 95);
            }

            return bm;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Estimates decoded memory at 4 bytes per pixel after scaling both sides by scale in float
     * math. Example: 4000x3000 at 0.25 gives 1000*750*4 = 3,000,000. The cast to int caps any
     * result above Integer.MAX_VALUE at that value.
     */
    public static int getBitmapSize(int fw, int fh, float scale)
    {
        return (int)(fw * scale * (fh * scale) * 4);
    }

    /**
     * Divides each side by sampleSize with integer truncation before multiplying. ARGB_8888 counts
     * as 4 bytes per pixel, and every other config, including null, counts as 2. Example:
     * 4001x3001 at a sample size of 2 as RGB_565 gives 2000*1500*2 = 6,000,000.
     */
    public static int getSampledBitmapSize(int fw, int fh, int sampleSize, Bitmap.Config configInBuild)
    {
        int bytePerPixel = (configInBuild == Bitmap.Config.ARGB_8888 ? 4 : 2);
        return (fw / sampleSize * (fh / sampleSize)) * bytePerPixel;
    }

    /**
     * Uses the same doubling as calculateInSampleSizeByMemory, but goes through getBitmapSize with
     * a scale of 1/sample. It therefore always assumes 4 bytes per pixel and ignores
     * inPreferredConfig. compressToSize uses it to pick its sample size.
     */
    public static int calculateInSampleSizeBySize(BitmapFactory.Options options, long maxSize)
    {
        final int now = 0, fw = 1, fh = 2;
        final int[] fieldContainer = new int[fh + 1];
        fieldContainer[fw] = options.outWidth;
        fieldContainer[fh] = options.outHeight;
        fieldContainer[now] = 1;
        long curSize = getBitmapSize(fieldContainer[fw], fieldContainer[fh], 1f / fieldContainer[now]);
        while (curSize > maxSize) {
            fieldContainer[now] *= 2;
            curSize = getBitmapSize(fieldContainer[fw], fieldContainer[fh], 1f / fieldContainer[now]);
        }
        return fieldContainer[now];
    }

    // ---- Other names of the methods above, as callers use them ----

    public static Bitmap loadBitmap(Context ctx, String path, Point maxSize, boolean isDown, boolean ignoreOrientation) {
        // Each method in this block only delegates, so its behaviour and null results are those of
        // the method it calls.
        return decodeSampledFromPath(ctx, path, maxSize, isDown, ignoreOrientation);
    }

    public static Bitmap decodeFile(Context ctx, String path, Point maxSize, boolean isDown, boolean ignoreOrientation) {
        // Overloads decodeFile(File, OptionsProcessor) by parameter list. This version samples to
        // maxSize instead of taking a processor.
        return decodeSampledFromPath(ctx, path, maxSize, isDown, ignoreOrientation);
    }

    public static Bitmap decodeScaled(Context ctx, String path, Point maxSize, boolean isDown, boolean ignoreOrientation) {
        return decodeSampledFromPath(ctx, path, maxSize, isDown, ignoreOrientation);
    }

    @Nullable
    public static Bitmap decodeFile(Context ctx, String imagePath, OptionsProcessor op) {
        // Accepts a path or a content/file Uri string, whereas decodeFile(File, OptionsProcessor)
        // accepts only a File.
        return decodeFromPath(ctx, imagePath, op);
    }

    @Nullable
    public static Bitmap decodeBitmap(Context ctx, String imagePath, OptionsProcessor op) {
        return decodeFromPath(ctx, imagePath, op);
    }

    @Nullable
    public static Bitmap loadBitmap(Context ctx, String imagePath, OptionsProcessor op) {
        // loadBitmap has three overloads. This one and the Point overload read local paths or
        // Uris, while loadBitmap(String) downloads from a URL.
        return decodeFromPath(ctx, imagePath, op);
    }

    @Nullable
    public static Bitmap loadLocal(Context ctx, String imageUriStr) {
        // Goes through decodeFromUriString, so no EXIF rotation is applied.
        return decodeFromUriString(ctx, imageUriStr);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, Point sizePoint, boolean ignoreOrientation, boolean keepIfSmaller) {
        // Unlike scaleBitmap(Bitmap, float), this overload fits the bitmap into a box while
        // keeping aspect ratio.
        return scaleToPointFull(bitmap, sizePoint, ignoreOrientation, keepIfSmaller);
    }

    public static Bitmap scaleToFit(Bitmap bitmap, Point sizePoint, boolean ignoreOrientation, boolean keepIfSmaller) {
        return scaleToPointFull(bitmap, sizePoint, ignoreOrientation, keepIfSmaller);
    }

    public static Bitmap resize(Bitmap bitmap, Point sizePoint, boolean ignoreOrientation, boolean keepIfSmaller) {
        return scaleToPointFull(bitmap, sizePoint, ignoreOrientation, keepIfSmaller);
    }

    public static Bitmap scale(Bitmap bitmap, Point sizePoint, boolean ignoreOrientation) {
        // Small images are enlarged, because keepIfSmaller is false along this path.
        return scaleToPointWithOrientation(bitmap, sizePoint, ignoreOrientation);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, Point sizePoint) {
        // Keeps the target orientation as given and allows enlarging.
        return scaleToPoint(bitmap, sizePoint);
    }

    public static Bitmap scale(Bitmap src, float scale) {
        // Scales by a factor, not into a box like scale(Bitmap, Point, boolean).
        return scaleBitmap(src, scale);
    }

    public static byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat fmt, int quality) {
        return toBytes(bitmap, fmt, quality);
    }

    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat fmt, int quality) {
        return toBytes(bitmap, fmt, quality);
    }

    @Nullable
    public static Bitmap decodeBytes(byte[] data) {
        // Empty input gives null.
        return decodeByteArray(data);
    }

    public static Bitmap copy(Bitmap bitmap) {
        // Returns a mutable copy, with one retry after an OutOfMemoryError.
        return copyBitmap(bitmap);
    }

    @Nullable
    public static Bitmap loadAssetBitmap(Context ctx, String assetPath) {
        return decodeAsset(ctx, assetPath);
    }

    public static Bitmap fillBackground(Bitmap bitmap, int bgColor) {
        return withBackgroundColor(bitmap, bgColor);
    }

    public static Bitmap decodeFromUri(Context ctx, Uri imageUri, OptionsProcessor op) {
        // Applies EXIF rotation when the Uri maps to a File, unlike loadFromUri.
        return decodeUriWithProcessor(ctx, imageUri, op);
    }

    public static Bitmap loadFromUri(Context context, Uri uri) {
        // Full-size ARGB_8888 decode without EXIF rotation.
        return decodeUri(context, uri);
    }

    @Nullable
    public static Bitmap downloadBitmap(String url) {
        // This path uses no disk cache.
        return getBitmap(url);
    }

    @Nullable
    public static Bitmap loadBitmap(String url) {
        return getBitmap(url);
    }

    public static int calculateSampleSize(BitmapFactory.Options options, long maxMemorySize) {
        // Returns the memory-limit sample size, not the point-based result of
        // calculateInSampleSize.
        return calculateInSampleSizeByMemory(options, maxMemorySize);
    }

    public static Uri saveImageUri(Context context, Bitmap bitmap, int quality, @Nullable String displayName) {
        // The target is annotated for API level Q (29) and later, and returns null when saving
        // fails.
        return insertBitmapToMediaStore(context, bitmap, quality, displayName);
    }

    public static Uri saveFileUri(Context context, String sourcePath, @Nullable String displayName) {
        // The target needs API level Q (29) and returns null when the MediaStore insert or the
        // copy fails.
        return copyFileToMediaStore(context, sourcePath, displayName);
    }
};
