/*
 * Builds signed requests to the content and store servers on top of RestClient and reduces each
 * response to a single exception-or-string callback. Callers chain the with, disable and set
 * methods to choose the URL, parameters and flags, attach a ResultCallback through withCallback,
 * then call enqueue. In onBeforeRequest, fixed client headers are added and, unless auth is off,
 * also a request id, a timestamp, the bearer token and a signature over the sorted, URL-encoded
 * parameter JSON. Responses pass through unwrapJsonResponse and then handleResponse, which reacts
 * to 401 and 423 through SessionManager. Two static RestService instances, one per TLS setup, are
 * built on first use and shared by all requests.
 */
package app.api;

import app.util.AppLog;
import app.util.Encoding;
import app.util.PrefsUtils;
import app.util.ResourceUtils;
import app.util.ToastUtils;

import android.annotation.SuppressLint;

import app.net2.RestClient;
import app.net2.RestCreator;
import app.net2.RestService;

import app.core.AppBootstrap;

import app.dict.remote.SessionManager;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.StringUtils;
import com.efs.sdk.net.OkHttpInterceptor;
import com.efs.sdk.net.OkHttpListener;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.me.LoginActivity;
import com.seldalia.cloudbrush3.util.UserHelper;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import androidx.annotation.Nullable;

import callback.Callback;

import retrofit2.Response;

import crypto.CnCharEncoder;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SignedApiRequest extends RestClient {
    public static final String LOG_TAG = "AppHttp";
    /**
     * Shared by all instances and created lazily in obtainService: insecureClient serves requests
     * flagged with useInsecureClient, and secureClient serves every other request, using the
     * pinning trust manager.
     */
    public static RestService insecureClient;
    public static RestService secureClient;
    /**
     * When true, ensureLoggedIn does not request a token while SessionManager is not ready and
     * goes straight to the expiry checks.
     */
    public boolean noAutoLogin = false;
    /**
     * When true, a 423 response keeps the server's message and SessionManager.bootstrap is not
     * called.
     */
    public boolean skipRelogin = false;
    /**
     * Keys listed here are left out of the parameter JSON and therefore out of the signature;
     * emptyParams forces that JSON to [], and useAppKey adds the URL to the signed text.
     */
    public final ArrayList<String> excludedParams = new ArrayList<>();
    public boolean emptyParams = false;
    public boolean useAppKey = false;
    /**
     * noToken signs with an empty token part and sends no Authorization header; noRelogin stops a
     * 401 from starting a login; noAuth drops the request id, timestamp, token and sign headers
     * entirely. Any of the three makes ensureLoggedIn report success at once.
     */
    public boolean noToken = false;
    public boolean noRelogin = false;
    public boolean noAuth = false;
    public boolean insecure = false;

    public static SignedApiRequest newInstance() {
        return new SignedApiRequest();
    }

    /**
     * Passes a null builder through as null, which is what happens when createPinnedSslBuilder
     * fails. Otherwise it sets a 5 s connect timeout and 30 s read and write timeouts, retries on
     * connection failure, and adds the monitoring listener and network interceptor.
     * unwrapJsonResponse goes in as an application interceptor, so it sees only the final response
     * of each call.
     */
    public static OkHttpClient buildOkHttpClient(@Nullable OkHttpClient.Builder builder) {
        if (builder == null) {
            return null;
        }
        return builder.retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .eventListenerFactory(OkHttpListener.get())
                .addNetworkInterceptor(new OkHttpInterceptor())
                .addInterceptor(SignedApiRequest::unwrapJsonResponse)
                .build();
    }

    @Nullable
    @SuppressLint("CustomX509TrustManager")
    public static OkHttpClient.Builder createPinnedSslBuilder() {
        // Starts from RestCreator's TLS configuration; only the socket factory and trust manager
        // are replaced below.
        OkHttpClient.Builder builder = RestCreator.configureTls(new OkHttpClient.Builder());

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The platform's default trust manager (a null keystore selects the system store),
            // used whenever no pinned keys are stored.
            final X509TrustManager systemTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            X509TrustManager trustManager = new X509TrustManager() {
                @SuppressLint("TrustAllX509TrustManager")
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                // Accepts the server only if its leaf public key hash matches one of the pinned keys;
                // without pinned keys the platform's certificate validation applies.
                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // The pinned keys are read from preferences on every handshake, so a changed
                    // sslKey value takes effect on the next connection without rebuilding the
                    // cached client.
                    String sslKeys = PrefsUtils.getString3("sslKey", null);
                    if (StringUtils.isEmpty(sslKeys)) {
                        systemTrustManager.checkServerTrusted(chain, authType);
                        return;
                    }

                    String[] keyItems = sslKeys.split(",");
                    // Splitting a value made only of commas, such as ",,", gives an empty array,
                    // so that value also falls back to platform validation.
                    if (keyItems.length == 0) {
                        systemTrustManager.checkServerTrusted(chain, authType);
                        return;
                    }
                    // With pins present, an empty chain cannot match any of them, so
                    // SessionManager.bootstrap is called and the handshake is rejected.
                    if (chain.length == 0) {
                        SessionManager.bootstrap(null);
                        throw new CertificateException("证书验证失败");
                    }

                    String publicKeySha256 = EncryptUtils.encryptSHA256ToString(chain[0].getPublicKey().getEncoded());
                    for (String key : keyItems) {
                        AppLog.logDebugObject(LOG_TAG, "checkSSL: " + key + " " + publicKeySha256);
                        if (StringUtils.equals(key, publicKeySha256)) {
                            return;
                        }
                    }
                    SessionManager.bootstrap(null);
                    throw new CertificateException("证书验证失败");
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            return builder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Hashes a random number with MD5 and keeps the first 16 of its 32 hex characters; if hashing
     * yields null, the current seconds value from currentTimeSeconds is used instead.
     */
    public static String newRequestId() {
        String md5 = Encoding.md5Hex("" + Math.random());
        if (md5 == null) {
            return currentTimeSeconds();
        }
        return md5.substring(0, 16);
    }

    public static String currentTimeSeconds() {
        // Whole seconds from AppBootstrap's millisecond clock, with the remainder dropped; for
        // example, 90500 ms becomes "90".
        return String.valueOf(AppBootstrap.getElapsedMillis() / 1000L);
    }

    /**
     * Reports success only when the login finished without a throwable; the message is ignored.
     */
    public static void loginCallback(Callback callback, Throwable throwable, String message) {
        callback.invoke(throwable == null);
    }

    /**
     * Reports success even when the refresh failed, so a failed refresh never makes ensureLoggedIn
     * return false.
     */
    public static void refreshCallback(Callback callback, Throwable throwable, String message) {
        callback.invoke(true);
    }

    // Replaces a quoted, encoded JSON body with its decoded content.
    public static okhttp3.Response unwrapJsonResponse(Interceptor.Chain chain) throws IOException {
        okhttp3.Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            return response;
        }

        String contentType = response.header("Content-Type");
        if (contentType == null || !contentType.contains("application/json")) {
            return response;
        }

        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }

        // string() consumes the body, so every path from here on rebuilds the response with a
        // fresh body, even when no decoding takes place.
        String content = body.string();
        if (!StringUtils.isEmpty(content) && content.startsWith("\"") && content.endsWith("\"")) {
            String decoded = CnCharEncoder.decodeResponse(content);
            // If decoding returns null or an empty string, the original quoted text is kept
            // instead of an empty body.
            if (decoded != null && !decoded.isEmpty()) {
                content = decoded;
            }
        }

        return response.newBuilder()
                .body(ResponseBody.create(content.getBytes(), MediaType.parse("application/json")))
                .build();
    }

    /**
     * No-op callbacks for places that need a handler but not its outcome: ignoreError for the
     * background UUID login after a 401, and ignoreResult for the login check that enqueue runs.
     */
    public static void ignoreError(Throwable throwable, String message) {
    }

    public static void ignoreResult(Boolean ignored) {
    }

    // Writes CJK characters as unicode escape sequences.
    public static String escapeUnicode(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // 19968 is 0x4E00, the start of the CJK Unified Ideographs block. toHexString gives
            // lowercase digits without padding, so 中 (0x4E2D) is written as a backslash, u, then
            // 4e2d.
            if (ch >= 19968 && ch <= 171941) {
                result.append("\\u");
                result.append(Integer.toHexString(ch));
            } else {
                result.append(input.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * The signed text is json=<params>&requestId=<id>&timeStamp=<ts>, then tokenPart, then
     * &url=<URL-encoded url> only when url is non-empty. For example, with tokenPart
     * &token=Bearer+abc and no url, it ends in &timeStamp=90&token=Bearer+abc. paramsJson arrives
     * already URL-encoded from encodeParamsJson, and the text is passed to
     * CnCharEncoder.encryptSign.
     */
    public static String buildSignature(String tokenPart, @Nullable String url, String paramsJson, String timestamp, String requestId) {
        String signSource;
        if (StringUtils.isEmpty(url)) {
            signSource = String.format("json=%s&requestId=%s&timeStamp=%s%s", paramsJson, requestId, timestamp, tokenPart);
        } else {
            signSource = String.format("json=%s&requestId=%s&timeStamp=%s%s&url=%s", paramsJson, requestId, timestamp, tokenPart, Encoding.urlEncode(url));
        }

        String signature = CnCharEncoder.encryptSign(signSource);
        AppLog.logDebugObject(LOG_TAG, "signWithToken with encryptSign: " + signature);
        return signature;
    }

    @Override
    public void enqueue() {
        // The request is queued first and the login check runs afterwards; its result is discarded
        // and does not hold back the queued request.
        super.enqueue();
        ensureLoggedIn(SignedApiRequest::ignoreResult);
    }

    public final void ensureLoggedIn(final Callback<Boolean> callback) {
        if (noAuth || noRelogin || noToken) {
            callback.invoke(true);
            return;
        }

        // With no ready session, a token is requested unless noAutoLogin is set; the callback then
        // receives the login outcome, and the expiry checks below are skipped.
        if (!noAutoLogin && !SessionManager.isReady()) {
            SessionManager.requestToken(false, (throwable, message) -> loginCallback(callback, throwable, message));
            return;
        }

        long currentTime = AppBootstrap.getElapsedMillis();
        long expiresIn = PrefsUtils.getLong2("token_expires_in", 0L);
        // A missing refresh limit reads as 0, so any non-negative clock value fails this check and
        // false is reported.
        if (currentTime >= PrefsUtils.getLong2("token_refresh_ttl", 0L)) {
            callback.invoke(false);
            return;
        }

        // Refresh the token when it expires within five days.
        if (expiresIn - currentTime < 432000000L) {
            SessionManager.refreshToken((throwable, message) -> refreshCallback(callback, throwable, message));
        } else {
            callback.invoke(true);
        }
    }

    /**
     * Puts ApiConfig's base in front of relative paths and calls super.setUrl directly, so, unlike
     * this class's setUrl, no /api/v3 segment is added; absolute URLs stay as they are.
     */
    public SignedApiRequest withUrl(String path) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = ApiConfig.getBaseUrl() + path;
        }
        super.setUrl(path);
        return this;
    }

    /**
     * Two clients are cached in static fields and chosen only by the insecure flag; every other
     * per-request setting travels in headers and parameters, so one client serves all requests of
     * its kind.
     */
    public final RestService obtainService() {
        if (insecure) {
            if (insecureClient == null) {
                insecureClient = RestCreator.createService(
                        buildOkHttpClient(RestCreator.createSslBuilder(null, null))
                );
            }
            return insecureClient;
        }

        if (secureClient == null) {
            secureClient = RestCreator.createService(
                    buildOkHttpClient(createPinnedSslBuilder())
            );
        }
        return secureClient;
    }

    /**
     * Writes the JSON by hand with keys in sorted order, so the signed text does not depend on map
     * iteration order. For example, {b=2, a="x/y"} gives {"a":"x\/y","b":"2"}, because a slash in
     * a string is written as \/. No parameters, or all keys excluded, gives {}, which becomes [].
     * The result is returned URL-encoded.
     */
    public final String encodeParamsJson() {
        String paramsJson = "[]";
        if (!emptyParams) {
            StringBuilder builder = new StringBuilder();
            builder.append("{");

            boolean first = true;
            Object[] keys = this.params.keySet().toArray();
            Arrays.sort(keys);
            for (Object key : keys) {
                if (excludedParams.contains(key.toString())) {
                    continue;
                }

                if (first) {
                    first = false;
                } else {
                    builder.append(",");
                }

                Object value = this.params.get(key);
                String keyString = "\"" + key + "\":";
                String valueString;
                if (value instanceof String) {
                    valueString = "\"" + escapeUnicode(((String) value).replaceAll("/", "\\\\/")) + "\"";
                } else {
                    // Values that are not strings are quoted too, so numbers and booleans are
                    // signed as strings; a null value becomes "null" in quotes.
                    valueString = "\"" + value + "\"";
                }
                builder.append(keyString).append(valueString);
            }
            builder.append("}");
            paramsJson = builder.toString();
            if (paramsJson.equals("{}")) {
                paramsJson = "[]";
            }
        }

        String encodedParams = Encoding.urlEncode(paramsJson);
        if (this.debug) {
            AppLog.logDebugObject(LOG_TAG, this.url + " : " + paramsJson + " -- paramsJsonEncode : " + encodedParams);
        }
        return encodedParams;
    }

    @Override
    public void onBeforeRequest() {
        super.onBeforeRequest();
        // One timestamp value feeds both the timeStamp header and the signature, so the two always
        // agree.
        String timestamp = currentTimeSeconds();
        addHeader("Accept", "application/json");
        addHeader("X-App-Build", "365");
        addHeader("X-App-Version", "2.5.8");
        addHeader("X-Client-OS", "android");
        addHeader("X-Channel", "default");

        if (!noAuth) {
            String requestId = newRequestId();
            addHeader("requestId", requestId);
            addHeader("timeStamp", timestamp);

            if (noToken) {
                addHeader("sign", signRequest("", timestamp, requestId));
                return;
            }

            // In the signed text the space after Bearer is written as +, so an Authorization
            // header of Bearer abc is signed as &token=Bearer+abc.
            String token = SessionManager.getStoredToken();
            addHeader("Authorization", "Bearer " + token);
            addHeader("sign", signRequest("&token=Bearer+" + token, timestamp, requestId));
        }
    }

    /**
     * Encodes the parameters afresh on each call; the URL becomes part of the signed text only
     * after enableAppKey has been called.
     */
    public final String signRequest(String tokenPart, String timestamp, String requestId) {
        String paramsJson = encodeParamsJson();
        String urlForSign = null;
        if (useAppKey) {
            urlForSign = url;
        }

        String signature = buildSignature(tokenPart, urlForSign, paramsJson, timestamp, requestId);
        if (this.debug) {
            AppLog.logDebugObject(LOG_TAG, url + " : 签名 : " + signature);
        }
        return signature;
    }

    public SignedApiRequest withEmptyParams() {
        this.emptyParams = true;
        return this;
    }

    public SignedApiRequest excludeParam(String key) {
        this.excludedParams.add(key);
        return this;
    }

    public SignedApiRequest disableRelogin() {
        this.noRelogin = true;
        return this;
    }

    public SignedApiRequest useInsecureClient() {
        this.insecure = true;
        return this;
    }

    public SignedApiRequest disableToken() {
        this.noToken = true;
        return this;
    }

    public SignedApiRequest disableAuth() {
        this.noAuth = true;
        return this;
    }

    /**
     * Turns every outcome into one onResult call. A transport failure or null response shows a
     * toast and passes an exception carrying the throwable's message or a fallback string. A
     * success passes the body, decoded if still quoted. Any other status passes an exception with
     * the server's error message, plus the status code as the result, for example "500".
     */
    public final void handleResponse(ResultCallback callback, Throwable throwable, Response<String> result) {
        String message;
        if (throwable != null || result == null) {
            if (this.debug) {
                String errorMessage = throwable == null ? "res 为空" : throwable.getMessage();
                AppLog.logErrorArgs(LOG_TAG, this.url + ": err : " + errorMessage, throwable);
            }

            String errorText = throwable == null ? null : throwable.getMessage();
            if (StringUtils.isEmpty(errorText)) {
                errorText = ResourceUtils.getString2(R.string.request_unknown_error);
            }
            ToastUtils.showCustomText(errorText);
            callback.onResult(new Exception(errorText), null);
            return;
        }

        if (result.isSuccessful()) {
            String content = (String) result.body();
            try {
                // unwrapJsonResponse keeps the quoted text when its decoding fails, so such bodies
                // are decoded again here, and a null result this time is reported as an error.
                if (!StringUtils.isEmpty(content) && content.startsWith("\"") && content.endsWith("\"")) {
                    content = CnCharEncoder.decodeResponse(content);
                    if (content == null) {
                        throw new Exception("数据解析失败");
                    }
                }
                if (this.debug) {
                    AppLog.logDebugObject(LOG_TAG, this.url + ": 数据解析成功 : " + content);
                }
            } catch (Exception e) {
                if (this.debug) {
                    AppLog.logError(LOG_TAG, this.url + ": 数据解析失败 : 解析前: " + (String) result.body());
                }
                callback.onResult(e, null);
                return;
            }
            callback.onResult(null, content);
            return;
        }

        message = RestClient.parseError(result);
        // A 401 sets auth type 3. Unless noRelogin is set, a logged-in user is sent to the login
        // screen; otherwise a background UUID login starts and the user is asked to retry. With
        // noRelogin, only the relogin message is returned.
        if (result.code() == 401) {
            SessionManager.setAuthType(3);
            if (!noRelogin) {
                if (UserHelper.isLoggedIn()) {
                    message = ResourceUtils.getString2(R.string.tip_relogin);
                    LoginActivity.start(true);
                } else {
                    SessionManager.loginWithUuid(false, (loginThrowable, loginMessage) -> ignoreError(loginThrowable, loginMessage));
                    message = "正在重新登录，请重试";
                }
            } else {
                message = ResourceUtils.getString2(R.string.tip_relogin);
            }
        } else if (result.code() == 423 && !this.skipRelogin) {
            SessionManager.bootstrap(null);
            message = "服务访问异常,请重试";
        }

        if (this.debug) {
            AppLog.logError(LOG_TAG, this.url + " : !isSuccessful : " + message);
        }
        callback.onResult(new Exception(message), result.code() + "");
    }

    public SignedApiRequest withCallback(ResultCallback callback) {
        // The handler is stored in the inherited cacheStrategy field, so calling withCallback
        // again replaces the earlier callback.
        this.cacheStrategy = (throwable, result) -> handleResponse(callback, throwable, result);
        return this;
    }

    /**
     * exception is null on success; on failure, result is either null or, for HTTP error codes,
     * the status code as text.
     */
    public interface ResultCallback {
        void onResult(@Nullable Exception exception, @Nullable String result);
    }

    /**
     * Works like withUrl but uses MallApiUrls' replaceable base, and likewise adds no /api/v3
     * segment.
     */
    public SignedApiRequest withMallUrl(String path) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = MallApiUrls.getBaseUrl() + path;
        }
        super.setUrl(path);
        return this;
    }

    @Override
    public SignedApiRequest addParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    @Override
    public SignedApiRequest setParams(Map<String, Object> params) {
        super.setParams(params);
        return this;
    }

    public SignedApiRequest setSkipRelogin(boolean skipRelogin) {
        this.skipRelogin = skipRelogin;
        return this;
    }

    public SignedApiRequest setNoAutoLogin(boolean noAutoLogin) {
        this.noAutoLogin = noAutoLogin;
        return this;
    }

    @Override
    public RestService getService() {
        return obtainService();
    }

    @Override
    public SignedApiRequest setDebug(boolean debug) {
        super.setDebug(debug);
        return this;
    }

    public SignedApiRequest enableAppKey() {
        this.useAppKey = true;
        return this;
    }

    @Override
    public SignedApiRequest setUrl(String url) {
        String path = url;
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            path = ApiEndpoints.getApiV3Url() + path;
        }
        super.setUrl(path);
        return this;
    }
}
