/*
 * Declares server operations as abstract methods and adds static helpers that read the stored
 * token or uuid from the "cloudbrush" preferences, start token tasks and download raw bytes over
 * HTTP. loadServer checks the stored token first: with one it builds a client through
 * DictRemoteClient.withToken, and without one it calls registerUuid, which gets or creates the
 * uuid through getUuid and starts a TokenLoadTask with it. sendLogin also goes through getUuid, so
 * both paths use the same stored uuid. downloadBytes stands apart and returns null on failure.
 */
package app.dict;

import app.util.AppLog;

import app.dict.task.TokenLoadTask;
import app.dict.task.DictTokenTask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.seldalia.cloudbrush3.ad.AdInfo;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

import app.core.Statistics;

import evlabex.EvlaBexList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口
 */
public abstract class ServerApi {

    public static final String TAG = "Va.a";

    public abstract String getHost();

    /**
     * 提交一个用户笔刷
     *
     * @param model      用户笔刷
     * @param shareCloud 是否分享到云
     */
    public abstract JSONObject submitModel(SingleEvlaBex model, boolean shareCloud) throws Exception;

    public abstract String getFilePath(Context context, String id) throws Exception;

    public abstract Statistics getStatistics(int days) throws Exception;

    public abstract EvlaBexList getBook(String id) throws Exception;

    public abstract EvlaBexList findBook(String id) throws Exception;

    public abstract EvlaBexList[] searchBooks(String dict) throws Exception;

    public abstract EvlaBexList[] queryBooks(String dict) throws Exception;

    public abstract List<JSONObject> listPage(int pid, int pcount);

    public abstract List<JSONObject> listRecent(int pcount);

    public abstract JSONObject getPageInfo(int pid, int pcount) throws Exception;

    public abstract AdInfo getAdConfig() throws Exception;

    public static DictRemoteClient loadServer(Activity context) {
        // Token and uuid live in the same private preferences file, so loadServer, getUuid and
        // sendLogin all read the same values.
        SharedPreferences srp = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        String token = srp.getString("token", "");
        DictRemoteClient s = null;
        // With no stored token this method returns null, so callers get a client only once a token
        // exists in preferences.
        if (token == null || token.equals("")) {
            // no local token yet, request one for this uuid
            registerUuid(context);
        } else {
            AppLog.debug(TAG, "create BrushServer with local token: " + token);
            s = DictRemoteClient.withToken(token);
        }
        return s;
    }

    public static String getUuid(Activity context) {
        SharedPreferences srp = context.getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
        String uuid = srp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) { // means that one should construct
            // uuid by himself
            SecureRandom rand = new SecureRandom();
            // The uuid is the current time in milliseconds, a dash and a random int from 0 to
            // 1999999999; for example time 123456 and random 42 give "123456-42".
            uuid = String.valueOf(System.currentTimeMillis()) + "-"
                    + rand.nextInt(2000000000);
            // store uuid into configuration file
            srp.edit().putString("uuid", uuid).commit();
        } else {
            AppLog.debug(TAG, "uuid from local token: " + uuid);
        }
        return uuid;
    }

    public static DictRemoteClient newServer() {
        return new DictRemoteClient();
    }

    public static void registerUuid(final Activity context) {
        String uuid = getUuid(context);
        AppLog.debug(TAG, "my uuid is " + uuid);
        TokenLoadTask task = new TokenLoadTask(context);
        // The uuid is passed as the task's single argument.
        task.start(new String[]{uuid});
    }

    public static void sendLogin(Activity context, JSONObject info) {
        String uuid = getUuid(context);
        try {
            // The uuid is added to the caller's own object under "login", so info is changed in
            // place; if put fails, the task still runs without that key.
            info.put("login", uuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DictTokenTask task = new DictTokenTask(context);
        task.execute(info.toString());
    }

    //下载数据
    public static byte[] downloadBytes(String dst) {
        URL url = null;
        try {
            // A malformed address leaves url null, so the method returns null instead of throwing.
            url = new URL(dst);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) {
            return null;
        }
        byte[] body = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);

            conn.connect();
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];

            int len = 0;
            // Reads 512-byte chunks until read returns -1 at the end of the stream, appending each
            // chunk to the in-memory buffer.
            while ((len = is.read(buffer)) > 0) {
                o.write(buffer, 0, len);
            }

            body = o.toByteArray();
            //关闭输入流
            is.close();
        } catch (IOException e) {
            // On an I/O error body stays null, even if part of the data had already been read.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // The connection is released whether the read succeeded or failed.
                conn.disconnect();
            }
        }

        return body;
    }


}
