/*
 * Sends JSON requests over one shared OkHttp client and attaches the same fixed client headers to
 * each request. Any URL that is not absolute is first prefixed with ApiEndpoints.SHOW_BASE_URL.
 * The authorized variants get a bearer token through getToken. When no token is stored, getToken
 * starts a LoginTask keyed by a device id kept in the "cloudbrush" preferences. delete, postJson,
 * fetchJson and getAuthorized log and return the body text, while deleteAuthorized and
 * postAuthorized return the unread Response. Every call uses execute(), so it blocks the calling
 * thread until the exchange finishes.
 */
package app.net;

import app.login.LoginTask;

import app.util.AppLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiEndpoints;

public class ShufaApi {
    public static final String TAG = "ShufaServer";

    /**
     * getToken copies the stored preference value into this field. When nothing is stored,
     * getToken returns the field unchanged, so its value then depends on earlier calls.
     */
    public static String token;

    /**
     * Built lazily by getHttpClient and reused by every request method here.
     */
    public static OkHttpClient httpClient;

    /**
     * Sends a DELETE with a JSON body and no token, and returns the response body as text.
     */
    public static String delete(String url, String param) throws IOException {

        // Absolute URLs pass through unchanged. Any other value, such as "user/5", is appended to
        // ApiEndpoints.SHOW_BASE_URL with no separator added.
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiEndpoints.SHOW_BASE_URL + url;
        }

        RequestBody body = createStringBody(param, MediaType.parse("application/json; charset=utf-8"));

        OkHttpClient client = getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .delete(body)
                .addHeader("Accept", "application/json")
                .addHeader("X-App-Build", "365")
                .addHeader("X-App-Version", "2.5.8")
                .addHeader("X-Client-OS", "android")
                .addHeader("X-Channel", "default")
                .build();

        AppLog.logDebugObject(TAG, "[API]request: " + url);
        Response res = client.newCall(request).execute();
        // string() reads the whole body and closes it. The HTTP status is never checked, so an
        // error payload comes back the same way as a success.
        String body2 = res.body().string();
        AppLog.logDebugObject(TAG, "[API]response: " + body2);

        return body2;
    }

    /**
     * Same request as delete plus an Authorization header. It returns the Response unread, so the
     * caller must read and close it.
     */
    public static Response deleteAuthorized(final Activity activity, String url, String param) throws IOException {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiEndpoints.SHOW_BASE_URL + url;
        }

        MediaType MediaTypeJson = MediaType.parse("application/json; charset=utf-8");
        // getToken may start a login and return the static token unchanged; the header is built
        // from whatever value comes back.
        String token = getToken(activity);
        RequestBody body = createStringBody(param, MediaTypeJson);

        OkHttpClient client = getHttpClient();
        Request request2 = new Request.Builder()
                .url(url)
                .delete(body)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .addHeader("X-App-Build", "365")
                .addHeader("X-App-Version", "2.5.8")
                .addHeader("X-Client-OS", "android")
                .addHeader("X-Channel", "default")
                .build();

        AppLog.logDebugObject(TAG, "[API]request: " + url);
        Response response = client.newCall(request2).execute();
        return response;
    }

    /**
     * POST counterpart of delete: sends a JSON body with no token and returns the body string.
     */
    public static String postJson(String url, String param) throws IOException {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiEndpoints.SHOW_BASE_URL + url;
        }

        RequestBody body = createStringBody(param, MediaType.parse("application/json; charset=utf-8"));

        OkHttpClient client = getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Accept", "application/json")
                .addHeader("X-App-Build", "365")
                .addHeader("X-App-Version", "2.5.8")
                .addHeader("X-Client-OS", "android")
                .addHeader("X-Channel", "default")
                .build();

        AppLog.logDebugObject(TAG, "[API]request: " + url);
        // No Response reference is kept here; string() consumes the body and closes it.
        String body2 = client.newCall(request).execute().body().string();
        AppLog.logDebugObject(TAG, "[API]response: " + body2);
        return body2;
    }

    /**
     * Authorized POST that returns the raw Response, so the caller can check the status before
     * reading the body.
     */
    public static Response postAuthorized(final Activity activity, String url, String param) throws IOException {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiEndpoints.SHOW_BASE_URL + url;
        }

        RequestBody body = createStringBody(param, MediaType.parse("application/json; charset=utf-8"));
        String token = getToken(activity);

        OkHttpClient client = getHttpClient();
        Request request2 = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .addHeader("X-App-Build", "365")
                .addHeader("X-App-Version", "2.5.8")
                .addHeader("X-Client-OS", "android")
                .addHeader("X-Channel", "default")
                .build();

        AppLog.logDebugObject(TAG, "[API]request: " + url);
        Response response = client.newCall(request2).execute();
        return response;
    }

    /**
     * Unauthorized GET: no method is set on the builder, so OkHttp sends a GET by default.
     */
    public static String fetchJson(String url) throws IOException {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiEndpoints.SHOW_BASE_URL + url;
        }

        OkHttpClient client = getHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .addHeader("X-App-Build", "365")
                .addHeader("X-App-Version", "2.5.8")
                .addHeader("X-Client-OS", "android")
                .addHeader("X-Channel", "default")
                .build();

        AppLog.logDebugObject(TAG, "[API]request: " + url);
        String body2 = client.newCall(request).execute().body().string();
        AppLog.logDebugObject(TAG, "[API]response: " + body2);
        return body2;
    }


    /**
     * Authorized GET. Unlike the other two authorized methods, it reads and returns the body text
     * itself.
     */
    public static String getAuthorized(final Activity activity, String url) throws IOException {
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiEndpoints.SHOW_BASE_URL + url;
        }

        String token = getToken(activity);

        OkHttpClient client = getHttpClient();
        Request request2 = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Accept", "application/json")
                .addHeader("X-App-Build", "365")
                .addHeader("X-App-Version", "2.5.8")
                .addHeader("X-Client-OS", "android")
                .addHeader("X-Channel", "default")
                .build();

        AppLog.logDebugObject(TAG, "[API]request: " + url);
        String body2 = client.newCall(request2).execute().body().string();
        AppLog.logDebugObject(TAG, "[API]response: " + body2);

        return body2;
    }

    // Returns the saved token; starts a login when none is stored yet.
    public static String getToken(final Activity activity){
        // Reads key "token_new" from "cloudbrush" with "" as the default, so a missing key and an
        // empty value take the same path.
        String tokenSaved = activity.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE).getString("token_new", "");

        if(tokenSaved == null || "".equals(tokenSaved)){
            // After starting the login, this method does not read the preference again, so it
            // returns token as it stood before the call.
            loginWithUuid(activity);
        } else {
            token = tokenSaved;
        }

        return token;
    }

    /**
     * Builds {"login": uuid} from the stored or newly created device id and runs a LoginTask for
     * the given activity with it.
     */
    public static void loginWithUuid(Activity activity) {
        String uuid = getOrCreateUuid(activity);

        JSONObject param = new JSONObject();
        try {
            param.put("login", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new LoginTask(activity).execute(param);
    }

    /**
     * Writes the device id under "login" into the caller's object, replacing any existing value,
     * then runs LoginTask with that same object.
     */
    public static void loginWithObject(Activity activity, JSONObject object){
        String uuid = getOrCreateUuid(activity);

        try {
            object.put("login", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new LoginTask(activity).execute(object);
    }

    /**
     * Returns the device id stored under "uuid", creating and saving one on first use. commit()
     * writes synchronously, so the id is persisted before it is returned; the lint suppression
     * permits this.
     */
    @SuppressLint("ApplySharedPref")
    public static String getOrCreateUuid(Context activity) {
        SharedPreferences cache = activity.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        String uuidSaved = cache.getString("uuid", "");
        String uuid;

        if (TextUtils.isEmpty(uuidSaved)) {
            Random r = new SecureRandom();
            // The id is the current epoch milliseconds, a dash, and a random int in [0,
            // 2000000000). For example, millis 5000 and a draw of 42 give "5000-42".
            uuid = System.currentTimeMillis() + "-" + r.nextInt(2000000000);
            cache.edit().putString("uuid", uuid).commit();
        } else {
            AppLog.logDebugObject(TAG, "uuid from local token");
            uuid = uuidSaved;
        }

        return uuid;
    }

    public static RequestBody createFileBody(File file, MediaType contentType) {
        // Wraps the file as a request body with the given content type.
        return RequestBody.create(contentType, file);
    }

    public static RequestBody createStringBody(String str, MediaType mediaType) {
        // RequestBody.create(MediaType, String) encodes the text with the type's charset, which is
        // UTF-8 for the JSON type used here.
        return RequestBody.create(mediaType, str);
    }

    // http client
    public static OkHttpClient getHttpClient() {
        // The outer check skips locking once the client exists. The inner check stops two threads
        // that both saw null from each building a client.
        if (httpClient == null) {
            synchronized (ShufaApi.class.getName()) {
                if (httpClient == null) {
                    // Timeouts: 10 s to connect, 10 s between reads and 30 s for writes.
                    httpClient = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();

                }
            }
        }
        return httpClient;
    }
}
