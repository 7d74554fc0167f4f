/*
 * Wraps RestClient as a chainable request builder. create() gives an instance, withPath or setUrl
 * picks the target, and addParam and withAuthHeader add data. setCallback installs a handler that
 * turns the raw Retrofit response into a single (error, result) call. onBeforeRequest adds fixed
 * client headers whenever the base class prepares a request. The callback gets a result only when
 * no error was set.
 */
package app.api;

import retrofit2.Response;

import app.util.AppLog;
import app.util.ResourceUtils;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.seldalia.cloudbrush3.R;

import app.dict.remote.SessionManager;

import app.net2.RestClient;

/**
 * API 请求工具类
 * 统一管理 API 请求的创建、参数添加、回调处理等
 */
public class ApiRequest extends RestClient {
    public static final String TAG = "c";

    /**
     * API 请求结果回调接口
     */
    public interface ResultCallback {
        void onResult(@Nullable Exception error, @Nullable String result);
    }

    /**
     * 创建 API 请求实例
     *
     * @return ApiRequest 实例
     */
    public static ApiRequest create() {
        ApiRequest req = new ApiRequest();
        return req;
    }


    /**
     * 处理请求返回结果
     * 包含错误判断、结果解析等
     */
    public final void handleResult(ResultCallback cb, Throwable t, Response<String> result) {
        // A transport failure and a missing response are handled the same way: the callback gets a
        // generic network-error message and no body.
        if (t != null || result == null) {
            cb.onResult(new Exception(ResourceUtils.getString2(R.string.api_network_error)), null);
        } else {
            String content = null;
            Exception error = null;
            try {
                // A non-successful status becomes an error whose message comes from
                // RestClient.parseError, and the body is not read.
                if (!result.isSuccessful()) {
                    error = new Exception(RestClient.parseError(result));
                } else {
                    content = (String) result.body();

                    if (debug) {
                        AppLog.logDebugObject(TAG, url + ": " + content);
                    }
                }
            } catch (Exception e) {
                // Only reading the response lands here. cb is called once, after the try.
                AppLog.logError(TAG, e.getMessage());
                error = new Exception(ResourceUtils.getString2(R.string.api_network_retry));
            }
            // content is passed only when error is null, so a caller never receives a body
            // together with an error.
            cb.onResult(error, error == null ? content : null);
        }
    }

    /**
     * 设置回调
     */
    public ApiRequest setCallback(ResultCallback cb) {
        // The handler is stored in the inherited cacheStrategy field, so a second setCallback
        // replaces the first instead of adding to it.
        this.cacheStrategy = (t, result) -> handleResult(cb, t, result);
        return this;
    }

    @Override
    public ApiRequest addParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }


    public ApiRequest withPath(String path) {
        String targetUrl;
        // String.replace swaps every "v3" in the base, not just the path segment; for example, a
        // base ending in /api/v3 with path /list gives /api/v2/list.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            // 相对路径，拼接到 v3 替换为 v2 后的基础 URL
            targetUrl = ApiEndpoints.getApiV3Url().replace("v3", "v2") + path;
        }else {
            targetUrl = path;
        }
        return setUrl(targetUrl);

    }

    @Override
    public ApiRequest setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    public ApiRequest withAuthHeader(Activity activity) {
        // The token is read when this method runs, so it must be called after the session token is
        // stored.
        String token = SessionManager.getStoredToken();
        this.addHeader("Authorization", "Bearer " + token);
        return this;
    }

    @Override
    public void onBeforeRequest() {
        // super runs first, so these client headers are added after the base class's own setup.
        super.onBeforeRequest();
        // 添加客户端信息请求头
        addHeader("Accept", "application/json");
        addHeader("X-App-Build", "365");
        addHeader("X-App-Version", "2.5.8");
        addHeader("X-Client-OS", "android");
        addHeader("X-Channel", "default");
    }

}
