/*
 * String helpers for URLs. They parse a query into a map, build a query from a map, detect a proxy
 * from JVM system properties, add a default scheme, and write a map as a JSON-like object with
 * sorted keys.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: URL 相关函数
 */
public final class UrlUtils {

    public static Map<String, Object> parseQuery(String url) {
        // Uri.getQuery returns the query already decoded, so the split below works on decoded
        // text.
        String query = Uri.parse(url).getQuery();
        Map<String, Object> map = new HashMap<>();
        if (StringUtils.isTrimEmpty(query)) {
            return map;
        }

        String[] split = query.split("&");
        for (String s : split) {
            String[] p = s.split("=");
            // Pairs without exactly one '=' are dropped, so "a=1&b&c=2=3" yields only a=1; a
            // repeated key keeps its last value.
            if (p.length == 2) {
                map.put(p[0], p[1]);
            }
        }

        return map;
    }

    /**
     * 生成 url 参数
     */
    public static String buildQuery(Map<String, Object> params) {
        if (params == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Entries follow the map's iteration order and are not encoded, so {a=1, b=x} gives
        // "a=1&b=x"; a null value prints as "null".
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }

        return sb.toString();
    }

    /**
     * 判断系统是否代理了网络
     */
    public static boolean isProxyEnabled(Context context) {
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost == null) {
            proxyHost = "";
        }

        String proxyPort = System.getProperty("http.proxyPort");
        if (proxyPort == null) {
            proxyPort = "-1";
        }

        // A non-numeric http.proxyPort makes parseInt throw NumberFormatException to the caller.
        int port = Integer.parseInt(proxyPort);

        // A proxy counts only when the host is non-empty and the port is not -1.
        if (!TextUtils.isEmpty(proxyHost) && port != -1) {
            return true;
        }
        return false;
    }

    /** Trims the url and adds https:// when it has no scheme; null stays null. */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (!trimmed.isEmpty() && !trimmed.contains("://")) {
            trimmed = "https://" + trimmed;
        }
        return trimmed;
    }

    public static @Nullable
    String toSortedJson(Map<String, Object> map) {
        StringBuilder json = new StringBuilder();
        json.append("{");

        Object[] keyArr = map.keySet().toArray();
        // Keys are sorted in natural String order, so equal maps always produce the same text.
        Arrays.sort(keyArr);

        boolean first = true;
        for (Object key : keyArr) {
            if (first) {
                first = false;
            } else {
                json.append(",");
            }

            Object value = map.get(key);
            String keyStr = "\"" + key + "\":";
            String valueStr;
            if (value instanceof String) {
                valueStr = "\"" + value + "\"";
            } else {
                // Every value, String or not, is quoted without escaping, so {b=2, a=x} gives
                // {"a":"x","b":"2"}.
                valueStr = "\"" + value + "\"";
            }
            json.append(keyStr).append(valueStr);
        }

        json.append("}");
        String ret = json.toString();
        // An empty map yields null rather than "{}".
        if (ret.equals("{}")) {
            return null;
        }
        return ret;
    }
}
