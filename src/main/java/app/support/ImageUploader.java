/*
 * Sends a file to the server only when its MD5 digest is not already known there, and creates a
 * news entry that points at a stored file's id. uploadImage first asks the server about the
 * digest. A 404 hands the file to uploadFile, while an existing entry reports its id at once.
 * Results reach the caller through the UploadCallback or NewsCallback kept in fields, so a new
 * call replaces the listener of any earlier call on the same instance. Each failure branch
 * dismisses open dialogs, shows an error toast, then notifies the matching listener if one is set.
 */
package app.support;

import androidx.annotation.Nullable;
import app.api.ApiRequest;
import retrofit2.Response;
import app.rest.RequestListener;
import app.rest.SuccessListener;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.Encoding;
import app.util.ToastUtils;

import com.dalvevel.cloudbrushcore.activity.BaseActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像上传工具类，上传单个图像
 */
public class ImageUploader {

    public static final String TAG = "UploadImage";
    /**
     * Supplies the auth header for every request this instance sends.
     */
    public BaseActivity activity;

    // 监听
    public UploadCallback imageListener;
    /**
     * Set by addNews and read by onNewsAdded and, through getNewsListener, by the failure
     * branches.
     */
    public NewsCallback newsListener;


    // 监听对方
    public interface UploadCallback {
        /**
         * fileId is read with optInt from the server's JSON, so it is 0 when the body has no id
         * field.
         */
        void onUploadSuccess(ImageUploader uploader, int fileId);

        void onUploadFailure();
    }

    /**
     * 文章的接口
     */
    public interface NewsCallback {
        void onNewsSuccess(ImageUploader uploader);

        void onNewsError();
    }

    /**
     * @param activity 发起请求的Activity
     */
    public ImageUploader(BaseActivity activity) {
        this.activity = activity;
    }


    /**
     * Sends storage, title, author, content and a fixed empty-array tags string through putJson to
     * /news/addNews. The start listener acts only on failures. A successful response goes to
     * onNewsAdded, which is registered as the response handler.
     */
    public void addNews(int id, String title, String nick, String content, @Nullable final NewsCallback newsListener) {
        this.newsListener = newsListener;

        // A null or empty title is replaced by the same placeholder that publishNews passes, so
        // the request never carries a blank title.
        if (title == null || title.equals("")){
            title = "无";
        }
        new ApiRequest().withPath("/news/addNews").withAuthHeader(activity).addParam("storage", id).addParam("title", title).addParam("author", nick).addParam("content", content).addParam("tags", "[]").setStartListener(new RequestListener() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestEnd() {

                    }


                    @Override
                    public void onResponse(@Nullable Throwable e, @Nullable Response<String> result) {
                        if (e == null && result != null) {
                            // Nothing is done here for a successful status; that case reaches
                            // onNewsAdded.
                            if (!result.isSuccessful()) {
                                AppLog.logError(TAG, "onError: " + result.code() + " " + result.message());
                                DialogHelper.dismissAll();
                                ToastUtils.showErrorText("服务器出错");
                                if (getNewsListener(ImageUploader.this) != null) {
                                    getNewsListener(ImageUploader.this).onNewsError();
                                }
                            }
                        } else {
                            // Either a thrown error or a missing response is treated as a failure
                            // to reach the server.
                            DialogHelper.dismissAll();
                            ToastUtils.showErrorText("无法连接服务器");
                            if (getNewsListener(ImageUploader.this) != null) {
                                getNewsListener(ImageUploader.this).onNewsError();
                            }
                        }
                    }
                }).setResponseHandler((response) ->

                        onNewsAdded(response)
                ).

                putJson().execute();
    }

    /**
     *发布文章
     * @param wareId 文件id（storage）
     * @param listener NewsCallback
     */
    public void publishNews(int wareId, @Nullable NewsCallback listener){
        // Publishes with the placeholder title, the current user's nickname and empty content, so
        // only the storage id varies.
        addNews(wareId,"无", UserHelper.getNickName(),"",listener);
    }





    /**
     * @描述 上传图片
     */
    public void uploadImage(final File file, @Nullable UploadCallback listener) {
        // Stored before the digest step so that every later branch reports to this listener,
        // including the branches inside uploadFile. If the digest cannot be computed, the method
        // returns after a toast without calling either listener method.
        this.imageListener = listener;
        final String md5String = Encoding.md5OfFile(file);
        if (md5String == null) {
            ToastUtils.showErrorText("解析错误");
            return;
        }

        // For a digest d the path becomes /files/uploaded/d, which asks the server whether a file
        // with that hash is already stored.
        String path = "/files/uploaded/{hash}".replace("{hash}", md5String);

        // 查重后进行优化上传
        new ApiRequest().withPath(path).withAuthHeader(activity).setStartListener(new RequestListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestEnd() {

            }

            @Override
            public void onResponse(@Nullable Throwable e, @Nullable Response<String> result) {
                if (e == null && result != null) {
                    // 404 means the server has no file with this digest, so the bytes are uploaded
                    // and uploadFile reports to the same listener.
                    if (result.code() == 404) {
                        uploadFile(file);
                    } else if (!result.isSuccessful()) {
                        AppLog.logError(TAG, "onError: " + result.code() + " " + result.message());
                        DialogHelper.dismissAll();
                        ToastUtils.showErrorText("服务器出错");
                        reportFailure(ImageUploader.this);
                    } else {
                        // Found case: the body's id names the file already stored, and it is
                        // reported exactly as a fresh upload would be.
                        String message = result.body();
                        AppLog.logWarn(TAG, message);
                        try {
                            int id = new JSONObject(message).optInt("id");
                            reportSuccess(ImageUploader.this, id);
                        } catch (JSONException e1) {
                            AppLog.logError(TAG, e1.getMessage());
                            DialogHelper.dismissAll();
                            ToastUtils.showErrorText("服务器出错");
                            reportFailure(ImageUploader.this);
                        }
                    }
                } else {
                    DialogHelper.dismissAll();
                    ToastUtils.showErrorText("无法连接服务器");
                    reportFailure(ImageUploader.this);
                }
            }
        }).get().execute();


    }


    // 添加成功
    public final void onNewsAdded(String json) {
        // Runs only through the response handler registered in addNews; the body is logged and not
        // parsed.
        AppLog.logWarn(TAG, json);
        if (newsListener != null) {
            newsListener.onNewsSuccess(this);
        }

    }

    /**
     * Static pass-throughs called from the anonymous listeners. The instance methods they reach do
     * nothing when no UploadCallback was given.
     */
    public static void reportFailure(ImageUploader imageUploader) {
        imageUploader.notifyFailure();
    }

    public static void reportSuccess(ImageUploader imageUploader, int fileId) {
        imageUploader.notifySuccess(fileId);
    }

    public final void notifyFailure() {
        if (imageListener != null) {
            imageListener.onUploadFailure();
        }
    }

    public final void notifySuccess(int fileId) {
        if (imageListener != null) {
            imageListener.onUploadSuccess(this, fileId);
        }
    }

    /**
     * Lets the anonymous listener in addNews read the current field value at response time rather
     * than the constructor argument.
     */
    public static NewsCallback getNewsListener(ImageUploader uploader) {
        return uploader.newsListener;
    }



    /**
     * @描述 上传图片
     */
    public void uploadFile(File file) {
        // Sends the file through upload() to /files. Unlike uploadImage, the success body is
        // parsed in the SuccessListener, while onResponse handles only non-success statuses and
        // connection failures.
        new ApiRequest().withPath("/files").withAuthHeader(activity).addFile(file).setStartListener(new RequestListener() {

            @Override
            public void onResponse(@Nullable Throwable e, @Nullable Response<String> result) {

                if (e == null && result != null) {
                    if (!result.isSuccessful()) {
                        DialogHelper.dismissAll();

                        AppLog.logError(TAG, "onError: " + result.code() + " " + result.message());
                        ToastUtils.showErrorText("服务器出错");
                        reportFailure(ImageUploader.this);

                    }
                } else {
                    DialogHelper.dismissAll();

                    ToastUtils.showErrorText("无法连接服务器");
                    reportFailure(ImageUploader.this);
                }
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestEnd() {

            }

        }).setResponseHandler(new SuccessListener() {

            @Override
            public void onSuccess(String message) {

                AppLog.logWarn(TAG, message);
                int id;
                try {
                    // The new file's id is taken from the JSON id field and is 0 if that field is
                    // absent.
                    id = new JSONObject(message).optInt("id");
                    reportSuccess(ImageUploader.this, id);
                } catch (JSONException e) {
                    AppLog.logError(TAG, e.getMessage());
                    DialogHelper.dismissAll();
                    ToastUtils.showErrorText("服务器出错");
                    reportFailure(ImageUploader.this);
                }
            }
        }).upload().execute();
    }



}
