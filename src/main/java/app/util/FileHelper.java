package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;

import androidx.annotation.Nullable;

import app.AppContext;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件帮助类
 */
public final class FileHelper {

    /**
     * 同步刷新相册，保存文件到 MediaStore
     */
    public static @Nullable String saveFileToMediaStore(Context context, File file,
                                                        @Nullable String title, @Nullable String description) {
        // url stays null when insertImage throws FileNotFoundException or returns null, so the
        // caller sees null in both cases.
        String url = null;
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), title, description);
            if (url != null) {
                // The scan broadcast carries the content Uri string returned by insertImage, not
                // the source file path.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 保存 jpeg 图片
     */
    public static String saveJpeg(Bitmap bitmap) {
        // The name is built from the current millisecond count, e.g. 123 gives "jpeg_123.jpeg";
        // its ".jpeg" suffix makes saveBitmap pick JPEG on the pre-Q path.
        String fileName = "jpeg_" + System.currentTimeMillis() + ".jpeg";
        return saveBitmap(bitmap, fileName);
    }

    /**
     * 将图片保存到相册 DCIM/Camera 目录
     * @return 文件完整路径或 Uri 字符串，失败返回 null
     */
    public static String saveBitmap(Bitmap bitmap, String filename) {
        // On Q and later the image goes through BitmapUtils at quality 98 and the Uri string is
        // returned instead of a file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = BitmapUtils.saveImageUri(getContext(), bitmap, 98, filename);
            return uri != null ? uri.toString() : null;
        }
        //确保目录存在
        String dirPath = getCameraDir(true);
        // Both branches of getCameraDir end the path with a separator, so plain concatenation
        // gives the full file path.
        String filePath = dirPath + filename;
        File file = new File(filePath);
        // A file with the same name is deleted first, so the new image replaces it.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            //判断文件名后缀
            String ext = FileUtils.getFileExtension(file);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            // The match is case-sensitive, so "a.PNG" is written as JPEG here, unlike
            // saveBitmapToFile, which lower-cases the extension.
            if (ext.equals("png")) {
                format = Bitmap.CompressFormat.PNG;
            }
            // When compress reports failure, the stream is closed and null is returned before any
            // scan broadcast.
            if (bitmap.compress(format, 98, fos)) {
                fos.flush();
                fos.close();
            } else {
                fos.close();
                return null;
            }
        } catch (IOException e) {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (Exception ignored) { }
            e.printStackTrace();
            return null;
        }
        // Only a fully written file reaches this point; the scan uses the AppContext context, not
        // a passed one.
        AppContext.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
        return filePath;
    }

    /**
     * out may be a String path or a File; any other type throws ClassCastException, which the
     * IOException handler does not catch. The format comes from the lower-cased text after the
     * last dot: "a.PNG" gives PNG, and every other name, including one with no dot, gives JPEG.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, Object out, int quality) {
        FileOutputStream fos = null;
        try {
            File outFile = out instanceof String? new File((String) out) : (File) out;
            fos = new FileOutputStream(outFile);
            String path = outFile.getAbsolutePath();
            String ext = path.substring(path.lastIndexOf(".")+1).toLowerCase();
            Bitmap.CompressFormat format = ext.equals("png")? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // The whole bitmap is compressed into memory by BitmapUtils and then written in one
            // call.
            byte[] bytes = BitmapUtils.compressBitmap(bitmap, format, quality);
            fos.write(bytes);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ignored) { }
            }
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBytesToFile(byte[] bytes, Object out) {
        FileOutputStream fos = null;
        try {
            // Same String-or-File rule as saveBitmapToFile; an existing file is truncated by
            // FileOutputStream.
            File file = out instanceof String? new File((String) out) : (File) out;
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            fos.close();
            return true;
        } catch (IOException e) {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException ignored) { }
            }
            e.printStackTrace();
            return false;
        }
    }

    public static String saveFileToPictures(File file) {
        // The name has no extension, so saveFileToPicturesNamed appends the source file's
        // extension.
        String fileName = "pic_" + System.currentTimeMillis();
        return saveFileToPicturesNamed(file, fileName);
    }

    public static @Nullable String saveFileToPicturesNamed(File srcFile, String fileName) {
        // When the target name has no extension, the source's is appended, e.g. "pic_123" with
        // source "a.jpg" becomes "pic_123.jpg".
        if( StringUtils.isEmpty(FileUtils.getFileExtension(fileName)) ){
            fileName = fileName+"."+FileUtils.getFileExtension(srcFile);
        }
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){
            // On Q and later BitmapUtils copies the file into the media store; null means that
            // save failed.
            Uri uri = BitmapUtils.saveFileUri(getContext(), srcFile.getAbsolutePath(), fileName);
            return uri != null ? uri.toString() : null;
        }else{
            //确保目录存在
            String dirPath = getCameraDir(true);
            String filePath = dirPath + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            // copyFile returns 0 on success; only then is the scan broadcast and the path
            // returned.
            if ( FileHelper.copyFile(srcFile, file)==0 ){
                AppContext.get().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                return filePath;
            }else{
                return null;
            }
        }
    }

    /**
     * Content is encoded with the platform default charset through getBytes(). True is returned
     * only when opening and writing raised no IOException; the finally block closes again, which
     * is harmless after the first close.
     */
    public static boolean writeStringToFile(File file, String content) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public static boolean isImageFile(String path) {
        // Extension matching is case-insensitive, e.g. "photo.JPG" gives "jpg" and true; without a
        // dot the whole lower-cased path is compared.
        String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        return ext.equals("jpg") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp");
    }

    public static boolean isVideoFile(String path) {
        // Same extension rule as isImageFile, with a video extension list.
        String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        return ext.equals("mp4") || ext.equals("avi") || ext.equals("flv") || ext.equals("ogg");
    }

    /**
     * destDir must end with a separator because it is joined by concatenation. The asset is first
     * copied to "<name>.bak" and then renamed, so the final name only appears after a complete
     * copy, e.g. "models/a.bin" into "/data/x/" writes "/data/x/a.bin.bak" and renames it to
     * "a.bin". False is returned when the target exists and forceUpdate is false.
     */
    public static boolean installAssetFile(String filePath, String destDir, boolean forceUpdate) {
        String fileName = FileUtils.getFileName(filePath);
        String bakFileName = fileName + ".bak";
        String destPath = destDir + fileName;
        if (forceUpdate || !FileUtils.isFileExists(destPath)) {
            String path = destDir + bakFileName;
            if (copyAssetToFile(filePath, path)) {
                return FileUtils.rename(path, fileName);
            }
        }
        return false;
    }

    /**
     * Copies an asset opened through the AppContext context to path in 1 KB chunks, returning true
     * only when the whole stream was written.
     */
    public static boolean copyAssetToFile(String assetPath, String path) {
        InputStream is = null;
        OutputStream os = null;
        Context ctx = getContext();
        try {
            is = ctx.getAssets().open(assetPath);
            os = new FileOutputStream(path);
            int len = -1;
            byte[] buffer = new byte[1024];
            // The loop stops when read returns 0 or -1.
            while( (len=is.read(buffer))>0 ){
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This cleanup also runs after the explicit closes on success; closing again does
            // nothing.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                }
            } catch (Exception ignored) { }
        }
        return false;
    }

    /**
     * Returns -1 only when the source is missing or cannot be listed, or the target cannot be created. Results of
     * nested copies and file copies are ignored, so 0 does not mean every file was copied.
     */
    public static int copyDirectory(String fromDir, String toDir) {
        File sDir = new File(fromDir);
        if (!sDir.exists()) {
            return -1;
        }
        File[] files = sDir.listFiles();
        if (files == null) {
            return -1;
        }
        File dDir = new File(toDir);
        if (!dDir.exists()) {
            if (!dDir.mkdirs()) {
                return -1;
            }
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // The trailing "/" keeps the recursive concatenation valid, and toDir itself must
                // end with a separator, e.g. toDir "/b/" and subfolder "c" gives "/b/c/".
                String tempFromDir = f.getPath() + "/";
                String tempToDir = toDir + f.getName() + "/";
                copyDirectory(tempFromDir, tempToDir);
            } else {
                // Files already in the target are overwritten, since FileOutputStream truncates
                // them.
                copyFileByPath(f.getPath(), toDir + f.getName());
            }
        }
        return 0;
    }

    /**
     * Returns 0 on success and -1 on any exception, including a missing source; try-with-resources
     * closes both streams, so the explicit closes only close them earlier.
     */
    public static int copyFile(File src, File dest) {
        try (InputStream is = new FileInputStream(src);
             OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int len = -1;
            while( (len=is.read(buffer))>0 ){
                os.write(buffer, 0, len);
            }
            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    public static int copyFileByPath(String fromPath, String toPath) {
        // Path form of copyFile, with the same 0 and -1 results.
        File src = new File(fromPath);
        File dest = new File(toPath);
        return copyFile(src, dest);
    }

    private static Context getContext() {
        // Every call in this class that needs a context without a parameter comes through here or
        // AppContext.get() directly.
        return AppContext.get();
    }

    public static void copyAssetIfMissing(Context context, String assetPath, String destPath) {
        // The asset is copied only when nothing exists at destPath; errors are printed and no
        // result is reported.
        File file = new File(destPath);
        if (!file.exists()) {
            try (InputStream is = context.getAssets().open(assetPath);
                 OutputStream os = new FileOutputStream(destPath)) {
                int len = -1;
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                is.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDirEmpty(String path) {
        // True when the path is missing, cannot be listed or has no children; hasFiles returns
        // exactly the opposite in each of these cases.
        File file = new File(path);
        if (file.exists()) {
            File[] children = file.listFiles();
            return children == null || children.length == 0;
        }else{
            return true;
        }
    }

    public static String getAssetUrl(String path) {
        return "file:///android_asset/" + path;
    }

    /**
     * Lines are joined without separators, so "a\nb" reads as "ab". Null comes back only when the
     * asset cannot be opened; a read error partway returns the text read so far.
     */
    public static String readAssetText(Context context, String path) {
        AssetManager am = context.getAssets();
        try {
            InputStream inputStream = am.open(path);
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            InputStreamReader isr = new InputStreamReader(bis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder sb = null;
            try {
                sb = new StringBuilder();
                while( (line=br.readLine())!=null ){
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb != null ? sb.toString() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFileProviderAuthority(Context context) {
        // The authority is the package name plus ".fileProvider", and it must match a FileProvider
        // declared under that authority for getFileUri to work.
        String packageName = context.getApplicationContext().getPackageName();
        return packageName + ".fileProvider";
    }

    @Deprecated
    public static String getPicturesDir() {
        // Same path as getCameraDir without creating the directory.
        return getCameraDir(false);
    }

    @Deprecated
    public static String getCameraDir(boolean mkdir) {
        // Q and later use the app-specific Pictures/Camera folder; older versions use DCIM/Camera
        // on shared storage. Both results end with a separator.
        String dirPath;
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q ){
            File externalFiles = AppContext.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File dirFile = new File(externalFiles, "Camera");
            dirPath = dirFile.getAbsolutePath()+ File.separator;
        }else{
            dirPath = Environment.getExternalStorageDirectory().getPath()+"/DCIM/Camera/";
        }
        if ( mkdir ) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // The mkdirs result is ignored, so the path is returned even when creation failed.
                dir.mkdirs();
            }
        }
        return dirPath;
    }

    public static String getCacheDirectory(Context context) {
        // A null subDir returns the cache root and creates nothing.
        return getCacheSubdirectory(context, null);
    }

    public static String getCacheSubdirectory(Context context, @Nullable String subDir) {
        return resolveCacheDirectory(context, subDir, false);
    }

    /**
     * 获取缓存目录路径: 如果有外置SD卡，优先返回外置缓存目录；没有则返回内部缓存目录
     */
    public static @Nullable String resolveCacheDirectory(Context context, @Nullable String subDir, boolean disableExternal) {
        String cachePath = null;
        // External cache is used only when not disabled, storage is mounted or non-removable, and
        // getExternalCacheDir is non-null; otherwise the internal cache directory is used.
        if( !disableExternal && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())){
            File cacheDir = context.getExternalCacheDir();
            if(cacheDir != null) {
                cachePath = cacheDir.getPath();
            }
        }
        if(cachePath == null) {
            cachePath = context.getCacheDir().getPath();
        }
        if( subDir!=null ){
            //路径拼接
            cachePath = subDir.startsWith("/") ? cachePath + subDir : cachePath + "/" + subDir;
            // The subdirectory is joined with one slash, so "img" and "/img" both give
            // "<cache>/img"; null is returned if the folder cannot be created.
            File dir = new File(cachePath);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
        }
        return cachePath;
    }

    /**
     * 获取 files 目录路径: 如果有外置SD卡，优先返回外置 files 目录；没有则返回内部 files 目录
     */
    public static String getFilesSubdirectory(Context context, @Nullable String fileType, @Nullable String subdirectory) {
        return resolveFilesDirectory(context, fileType, subdirectory, false);
    }

    public static @Nullable String resolveFilesDirectory(Context context, @Nullable String fileType, @Nullable String subdirectory, boolean force) {
        String path = null;
        // force skips external storage and goes straight to the internal files directory.
        if( !force ){
            if( fileType==null ){
                // Because fileType is never null after this default, the later null check always
                // passes.
                fileType = Environment.DIRECTORY_PICTURES;
            }
            if( fileType!=null && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable())){
                File fileDir = context.getExternalFilesDir(fileType);
                if(fileDir != null) {
                    path = fileDir.getPath();
                }
            }
        }
        if(path == null) {
            path = context.getFilesDir().getPath();
        }
        if( subdirectory!=null ){
            // Same single-slash join as resolveCacheDirectory, and null when mkdirs fails.
            path = subdirectory.startsWith("/") ? path + subdirectory : path + "/" + subdirectory;
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
        }
        return path;
    }

    /**
     * 读取文件内容（默认换行符：\r\n）
     */
    public static String readFileToString(File file, @Nullable String newLine) {
        // newLine goes between lines, not after the last one, e.g. lines "a" and "b" give
        // "a\r\nb". Every exception is swallowed silently, so a missing file returns "", the same
        // as an empty file.
        if( newLine==null )
            newLine = "\r\n";
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line;
            boolean first = true;
            while( (line=br.readLine())!=null ){
                if( !first ){
                    sb.append(newLine);
                }else{
                    first = false;
                }
                sb.append(line);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (br != null) br.close();
                if (isr != null) isr.close();
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
        }
        return sb.toString();
    }

    @Deprecated
    public static String getPublicDirectory(@Nullable String type, @Nullable String subdirectory){
        // The path comes from shared external storage for the given type, with the same
        // subdirectory join and null on a failed mkdirs.
        String path = Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
        if( subdirectory!=null ){
            path = subdirectory.startsWith("/") ? path + subdirectory : path + "/" + subdirectory;
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs())
                    return null;
            }
        }
        return path;
    }

    public static String readRawResource(Context context, int resourceId) {
        // Lines are joined without separators, as in readAssetText; openRawResource throws
        // Resources.NotFoundException for an unknown id, which the IOException handler does not
        // catch.
        InputStream inputStream = context.getResources().openRawResource(resourceId);
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        InputStreamReader isr = new InputStreamReader(bis);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while( (line=br.readLine())!=null ){
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
                isr.close();
                bis.close();
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    @Deprecated
    public static String getExternalFilesPath(String path, boolean dirIfNoExists) {
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q ){
            // On Q and later leading separators are stripped and the rest resolved under
            // getExternalFilesDir(null), e.g. "/logs" becomes "<external files>/logs".
            if( path == null ) path = "";
            while (path.startsWith(File.separator)) path = path.substring(1);
            File fDir = AppContext.get().getExternalFilesDir(null);
            path = new File(fDir,path).getAbsolutePath();
        }else{
            // Before Q the argument is appended directly to the storage root, so it should start
            // with "/".
            path = Environment.getExternalStorageDirectory().getPath()+path;
        }
        if ( dirIfNoExists ) {
            File dir = new File(path);
            if (!dir.exists()) {
                // The mkdirs result is ignored, as in getCameraDir.
                dir.mkdirs();
            }
        }
        return path;
    }

    public static Uri getFileUri(Context context, File file) {
        String authority = getFileProviderAuthority(context);
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for that authority.
        return FileProvider.getUriForFile(context, authority, file);
    }

    public static boolean hasFiles(String path) {
        // True only when the path exists and lists at least one child.
        File dir = new File(path);
        if (dir.exists()) {
            File[] children = dir.listFiles();
            return children != null && children.length > 0;
        }else{
            return false;
        }
    }

    public static @Nullable String saveBitmapToMediaStore(Context context, Bitmap bitmap, @Nullable String title, @Nullable String description) {
        // Unlike saveFileToMediaStore, nothing is caught here; the scan uses the returned content
        // Uri string.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
        if (url != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
        }
        return url;
    }

    // ---- Other names of the methods above, as callers use them ----

    public static boolean saveBitmap(Bitmap bitmap, File out, int quality) {
        // The File overload differs from saveBitmap(Bitmap, String) only by parameter types and
        // reports a boolean instead of a path.
        return saveBitmapToFile(bitmap, out, quality);
    }

    public static String saveBitmapToAlbum(Bitmap bitmap, String filename) {
        // Returns the gallery path on pre-Q or a content Uri string on Q and later, null on
        // failure.
        return saveBitmap(bitmap, filename);
    }

    public static String getSubdirectory(Context context, @Nullable String subDir) {
        // Same result as getCacheSubdirectory, including creating the folder.
        return getCacheSubdirectory(context, subDir);
    }

    public static String getDir(Context context, @Nullable String subDir) {
        // Same result as getCacheSubdirectory, including creating the folder.
        return getCacheSubdirectory(context, subDir);
    }

    /** The path without an asset or file URL prefix. */
    public static String resolvePath(String path) {
        // Null passes through unchanged.
        if (path == null) {
            return null;
        }
        String assetPrefix = getAssetUrl("");
        if (path.startsWith(assetPrefix)) {
            return path.substring(assetPrefix.length());
        }
        if (path.startsWith("file://")) {
            return path.substring("file://".length());
        }
        return path;
    }
}
