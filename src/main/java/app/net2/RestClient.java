/*
 * Builds and sends one HTTP request at a time through a fluent API. Setters, addParam, addHeader
 * and addFormFile fill in the url, params, headers, body and multipart parts. A verb method (get,
 * post, put, putJson, patch, delete, upload or download) passes them to the shared RestService
 * from RestCreator and stores the Retrofit call it returns. execute or enqueue then starts that
 * call, wrapping the listeners in a StringCall or FileDownloadCall task kept in downloadTask so
 * cancel can stop it. Data must be set before the verb method and listeners before enqueue,
 * because each is read at that point.
 */
package app.net2;

import app.rest.BaseCall;
import app.rest.ErrorListener;
import app.rest.FailureListener;
import app.rest.FileDownloadCall;
import app.rest.ProgressListener;
import app.rest.RequestListener;
import app.rest.ResultCallback;
import app.rest.StringCall;
import app.rest.SuccessListener;

import app.util.AppLog;
import app.util.ResourceUtils;

import com.dalvevel.cloudbrushcore.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RestClient {
    /**
     * When true, enqueue logs the URL together with its params and headers as JSON before sending.
     */
    public boolean debug = true;
    public String url;

    public Map<String, Object> params = new HashMap<>();
    public Map<String, String> headers = new HashMap<>();
    public Map<String, RequestBody> multipartBodies = new HashMap<>();

    /**
     * Every verb method except download sets this. enqueue runs whichever of call and downloadCall
     * is non-null, so both run if both were built.
     */
    public Call<String> call;
    public Call<ResponseBody> downloadCall;

    /**
     * Raw body for putJson and patch. Once set it stays set, so a later putJson or patch on this
     * client reuses it even if params changed.
     */
    public RequestBody requestBody;

    public File downloadFile;
    public ProgressListener downloadListener;
    public RequestListener startListener;
    public SuccessListener responseHandler;
    public FailureListener interceptor;
    public ErrorListener uploadListener;
    public ResultCallback cacheStrategy;

    /**
     * Holds the last task built by createStringTask or createDownloadTask. When both calls are
     * enqueued it ends up holding the download task.
     */
    public BaseCall downloadTask;


    public static RequestBody fileRequestBody(File file, MediaType body) {
        return RequestBody.create(file, body);
    }

    public static RequestBody createRequestBody(String content, MediaType mediaType) {
        return RequestBody.create(content, mediaType);
    }

    /**
     * Turns a failed response into a message: 404 gives a fixed text, otherwise the error body is
     * read and its JSON "message" is used. A body of {"message":"Bad token"} yields "Bad token". A
     * non-JSON body "oops" stays "oops", because the parse failure keeps the raw text. A body of
     * {} gives "" from optString, which falls back to the error_service string resource.
     */
    public static String parseError(Response<String> result) {
        if (result.code() == 404) {
            return "404 Not Found";
        }

        String msg = null;
        try {
            String errorJson = result.errorBody().string();
            msg = errorJson;
            JSONObject json = new JSONObject(errorJson);
            msg = json.optString("message");
        } catch (IOException | JSONException e) {
            // ignore
        }

        // Null covers a body that could not be read; empty covers a JSON body with no message.
        return (msg == null || "".equals(msg)) ? ResourceUtils.getString2(R.string.error_service) : msg;
    }

    /**
     * A null value removes the key instead of storing null, so this method never adds a null
     * entry.
     */
    public RestClient addParam(String key, Object value) {
        if (value != null) {
            this.params.put(key, value);
        } else {
            this.params.remove(key);
        }

        return this;
    }

    /**
     * A non-null map is kept as the same instance, so later changes by the caller show up in this
     * client. Null clears the current map instead.
     */
    public RestClient setParams(Map<String, Object> params) {
        if (params != null) this.params = params;
        else this.params.clear();

        return this;
    }

    public RestClient post() {
        onBeforeRequest();
        this.call = getService().postForm(url, params, headers);
        return this;
    }


    /**
     * If no body was set yet, serializes params with Gson into a JSON body, then sends it through
     * the service's postJson method.
     */
    public RestClient putJson() {
        onBeforeRequest();
        if (this.requestBody == null) {
            String content = new com.google.gson.Gson().toJson(params);
            setJsonBody(content);
        }
        this.call = getService().postJson(url, requestBody, headers);
        return this;
    }

    public RestClient put() {
        onBeforeRequest();
        this.call = getService().putForm(url, params, headers);
        return this;
    }

    public RestClient patch() {
        onBeforeRequest();

        if (this.requestBody != null)
            this.call = getService().postBody(url, requestBody, headers);
        else {
            String content = new com.google.gson.Gson().toJson(params);
            setJsonBody(content);
            this.call = getService().postBody(url, requestBody, headers);
        }
        return this;
    }

    public RestClient setJsonBody(String json) {
        this.requestBody = createRequestBody(json, MediaType.parse("application/json;charset=UTF-8"));
        return this;
    }

    public RestClient setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Falls back to a GET with the current url and params when no verb method was called first.
     */
    public void execute() {
        if (this.call == null && this.downloadCall == null)
            get();

        enqueue();
    }

    /**
     * Unlike execute, this builds no default call. With neither call built, it only notifies the
     * start listener and logs.
     */
    public void enqueue() {
        notifyRequestStart();
        if (this.debug) {
            AppLog.logDebugObject("RestClient", this.url + ": params: " + new com.google.gson.Gson().toJson(this.params));
            AppLog.logDebugObject("RestClient", this.url + ": headers: " + new com.google.gson.Gson().toJson(this.headers));
        }

        if (call != null) {
            call.enqueue(createStringTask());
        }
        if (this.downloadCall != null) {
            this.downloadCall.enqueue(createDownloadTask());
        }
    }


    public RestClient setResponseHandler(SuccessListener responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    /**
     * Adds each non-null param as a text/plain part beside any files from addFormFile, then sends
     * all parts as one multipart POST. Parts stay in multipartBodies, so a repeated upload resends
     * the earlier ones.
     */
    public RestClient upload() {
        onBeforeRequest();
        if (!params.isEmpty()) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() != null)
                    multipartBodies.put(param.getKey(), createRequestBody(param.getValue().toString(), MediaType.parse("text/plain")));
            }
        }

        this.call = getService().uploadParts(url, multipartBodies, headers);
        return this;
    }

    public RestClient setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Empty hook run at the start of every verb method. A subclass can override it to adjust url,
     * params or headers before the call is created.
     */
    public void onBeforeRequest() {
    }

    public RestClient setCacheStrategy(ResultCallback cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
        return this;
    }

    /**
     * Cancels each call only if it is not already canceled, then also asks the wrapping task to
     * cancel.
     */
    public void cancel() {
        if (this.call != null && !this.call.isCanceled())
            this.call.cancel();
        if (this.downloadCall != null && !this.downloadCall.isCanceled())
            this.downloadCall.cancel();
        if (this.downloadTask != null)
            this.downloadTask.cancelCall();
    }


    public RestClient delete() {
        onBeforeRequest();
        this.call = getService().delete(url, params, headers);
        return this;
    }

    public RestClient download() {
        onBeforeRequest();
        this.downloadCall = getService().download(url, params, headers);
        return this;
    }

    public RestClient setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
        return this;
    }


    public RestClient setDownloadPath(String downloadPath) {
        return setDownloadFile(new File(downloadPath));
    }


    public RestClient setDownloadListener(ProgressListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public RestClient setUploadListener(ErrorListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    public RestClient setInterceptor(FailureListener interceptor) {
        this.interceptor = interceptor;
        return this;
    }


    public RestClient addFile(File file) {
        return addFormFile("file", file);
    }


    public RestClient addFilePath(String filePath) {
        return addFile(new File(filePath));
    }


    /**
     * Retrofit's part map writes the key into the header as form-data; name="key", so the appended
     * quote sequence adds a filename. Key "avatar" with file a.png produces form-data;
     * name="avatar"; filename="a.png". The part body is typed multipart/form-data.
     */
    public RestClient addFormFile(String keyName, File file) {
        multipartBodies.put(keyName + "\"; filename=\"" + file.getName(), fileRequestBody(file, MediaType.parse(MultipartBody.FORM.toString())));
        return this;
    }

    public RestClient addFormFilePath(String keyName, String filePath) {
        return addFormFile(keyName, new File(filePath));
    }


    public RestClient get() {
        this.onBeforeRequest();
        this.call = getService().get(url, params, headers);
        return this;
    }


    public Call<String> getCall() {
        return this.call;
    }

    public Call<ResponseBody> getDownloadCall() {
        return downloadCall;
    }

    /**
     * Passes the listeners and the target file into a new download task and records it in
     * downloadTask for cancel.
     */
    public BaseCall<ResponseBody> createDownloadTask() {
        return downloadTask = new FileDownloadCall(url, debug, startListener, responseHandler, interceptor, uploadListener, cacheStrategy, downloadFile, downloadListener);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public BaseCall<String> createStringTask() {
        return downloadTask = new StringCall(url, debug, startListener, responseHandler, interceptor, uploadListener, cacheStrategy);
    }

    /**
     * Every verb method goes through this, so a subclass can return a different service.
     */
    public RestService getService() {
        return RestCreator.getService();
    }


    public RestClient addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }

    public RestClient setStartListener(RequestListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public void notifyRequestStart() {
        if (startListener != null)
            startListener.onRequestStart();
    }
}
