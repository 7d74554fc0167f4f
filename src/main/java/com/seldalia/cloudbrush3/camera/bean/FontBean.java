/*
 * Describes a downloadable font and manages its file. download fetches the file into a cache
 * folder, then copies it on a pool thread into a files folder under a name hashed from src.
 * Afterwards it sets progress to 100 and calls onComplete on the listeners on the UI thread. A
 * static set of URLs being downloaded, shared by all instances, stops duplicate downloads of one
 * src. Listeners are held through weak references, and getTypeface loads the saved file.
 */
package com.seldalia.cloudbrush3.camera.bean;

import app.api.SignedApiRequest;
import app.util.Encoding;
import app.util.FileHelper;

import android.content.Context;
import android.graphics.Typeface;

import com.alibaba.fastjson.annotation.JSONField;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;

import androidx.annotation.Nullable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FontBean {

    /**
     * Keyed by src, not by instance, so two beans with the same URL share one download. An entry
     * is removed on error or after the file is copied.
     */
    private static final Set<String> loadingUrls = new HashSet<>();

    public int id;
    public boolean auto_download;
    public int traditional;
    public String name;
    public String src;
    public int vip;
    public String icon_url;

    @JSONField(serialize = false)
    private int pg_progress;

    @JSONField(serialize = false)
    private final List<WeakReference<FontProgressListener>> listeners = new ArrayList<>();

    public void addOnProgressListener(FontProgressListener listener) {
        clearNullListener();
        listeners.add(new WeakReference<>(listener));
    }

    public void checkAndDownload(Context context) {
        if (isExist(context)) {
            // An existing file counts as fully downloaded, so download is never called.
            pg_progress = 100;
            return;
        }
        if (!auto_download) {
            return;
        }
        download(context);
    }

    public void clearNullListener() {
        Iterator<WeakReference<FontProgressListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            FontProgressListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            }
        }
    }

    public void download(Context context) {
        if (isLoading()) {
            return;
        }
        // Marked before the request starts, so a second call during the download returns at
        // isLoading.
        loadingUrls.add(src);

        String file_name = getFileName();
        File cacheSubdirectory = new File(FileHelper.getCacheSubdirectory(context, "fonts"));
        File downloadFile = new File(cacheSubdirectory, file_name);

        SignedApiRequest.newInstance()
                .setUrl(src)
                .disableAuth()
                .withCallback((e, response) -> {
                    if (e != null) {
                        e.printStackTrace();
                        // On failure the URL is freed for a retry, but onComplete is not called
                        // and pg_progress keeps its last value.
                        loadingUrls.remove(src);
                    } else {
                        ThreadUtils.getCachedPool().execute(() -> {
                            // The final name comes from getFile, and the temporary cache file is
                            // deleted after the copy.
                            FileHelper.copyFile(downloadFile, getFile(context));
                            FileUtils.delete(downloadFile);
                            ThreadUtils.runOnUiThread(() -> {
                                pg_progress = 100;
                                for (WeakReference<FontProgressListener> listenerWeakReference : listeners) {
                                    FontProgressListener listener = listenerWeakReference.get();
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                }
                                loadingUrls.remove(src);
                            });
                        });
                    }
                })
                .setDownloadFile(downloadFile)
                .setDownloadListener((bytesRead, contentLength, done) -> {
                    // The listener's done value is stored as the progress shown by getPg_progress.
                    pg_progress = done;
                    for (WeakReference<FontProgressListener> listenerWeakReference : listeners) {
                        FontProgressListener listener = listenerWeakReference.get();
                        if (listener != null) {
                            listener.onProgress(bytesRead, contentLength, done);
                        }
                    }
                })
                .download()
                .execute();
    }

    @JSONField(serialize = false)
    public File getFile(Context context) {
        // A null src gives a null file, which makes getTypeface return null.
        if (src == null) {
            return null;
        }
        String encode = Encoding.md5Hex(src);
        // If hashing src gives null, the name falls back to the hash of its Base64 form.
        if (encode == null) {
            String encodeTwice = Encoding.base64Encode(src);
            encode = Encoding.md5Hex(encodeTwice);
        }
        return new File(FileHelper.resolveFilesDirectory(context, "fonts", null, true), encode);
    }

    @JSONField(serialize = false)
    public String getFileName() {
        return FileUtils.getFileName(src);
    }

    @JSONField(serialize = false)
    public int getPg_progress() {
        return pg_progress;
    }

    @JSONField(serialize = false)
    @Nullable
    public Typeface getTypeface(Context context, int style) {
        File file = getFile(context);
        if (file == null) {
            return null;
        }
        Typeface tf = null;
        try {
            // Returns null when the file is missing or Typeface.createFromFile throws.
            if (FileUtils.isFileExists(file)) {
                tf = Typeface.createFromFile(file);
            }

        } catch (Exception e) {
            tf = null;
        }
        return tf;
    }

    @JSONField(serialize = false)
    public boolean isExist(Context context) {
        return FileUtils.isFileExists(getFile(context));
    }

    @JSONField(serialize = false)
    public boolean isLoading() {
        return loadingUrls.contains(src);
    }

    public void removeOnProgressListener(FontProgressListener listener) {
        for (WeakReference<FontProgressListener> listenerWeakReference : listeners) {
            FontProgressListener fontProgressListener = listenerWeakReference.get();
            if (fontProgressListener == null) {
                continue;
            }
            if (fontProgressListener != listener) {
                continue;
            }
            // The loop stops right after the remove, because continuing a for-each over a list
            // changed this way would throw ConcurrentModificationException. Only the first
            // matching reference, compared by identity, is removed.
            listeners.remove(listenerWeakReference);
            break;
        }
    }

    public interface FontProgressListener {

        void onComplete();

        void onProgress(long bytesRead, long contentLength, int progress);
    }
}
