/*
 * Talks to the dictionary web service through plain HttpURLConnection requests to action.php. It
 * first obtains a token id, either by GET in fetchToken or by POST in fetchTokenWithParams. The
 * instance keeps that token, and every query except getFilePath, which takes its token as an
 * argument, puts it in the URL. Each query method builds its URL from a base address, an action
 * name and the token, fetches it with httpGet and parses the JSON reply. The reply is mapped into
 * EvlaBexList/SingleEvlaBex entries, favourite JSON objects, a Statistics or an AdInfo. Set the
 * token through withToken or createForUuid before calling the query methods.
 */
package app.dict;

import app.util.AppLog;

import app.support.ActivityBanner;
import app.support.ForcePermissionHelper;
import app.support.NotificationPrompt;
import app.support.RateDialogHelper;

import app.brush.WordConfig;

import app.config.ShufaConfig;

import app.api.ApiConfig;

import app.core.Statistics;

import app.encode.CnCharEncoder;

import evlabex.EvlaBexList;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import com.seldalia.cloudbrush3.ad.AdInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictRemoteClient extends ServerApi {
    /**
     * Log tag used by the request helpers and most of the debug output in this class.
     */
    public static final String TAG2 = "Va.b";

    /**
     * Sent as tokenId in the query URLs. It stays null until withToken or createForUuid sets it,
     * and a null here is concatenated into the URL as the text "null".
     */
    public String token = null;

    /**
     * Wraps a token that was obtained earlier, without contacting the server.
     */
    public static DictRemoteClient withToken(String token) {
        DictRemoteClient dictRemoteClient = new DictRemoteClient();
        dictRemoteClient.token = token;
        return dictRemoteClient;
    }

    /**
     * Hands the stored token back through the ServerApi host accessor, so callers of getHost
     * receive the token id.
     */
    @Override
    public String getHost() {
        return token;
    }

    /**
     * Blocks on the network through fetchToken. Any exception from it propagates, and in that case
     * no instance is returned.
     */
    public static ServerApi createForUuid(Context context, String uuid) throws Exception {
        AppLog.logDebugObject(TAG2, "uuid is " + uuid);
        DictRemoteClient dictNewToken = new DictRemoteClient();
        String token = fetchToken(context, uuid);
        dictNewToken.token = token;
        return dictNewToken;
    }

    /**
     * Sends the app version and the uuid in a GET query and returns data.tokenId from a successful
     * reply.
     */
    public static String fetchToken(Context context, String uuid) throws Exception {
        String url ;

        String curVersion;
        // If the package lookup fails, the request still goes out with the version "1.0" instead
        // of failing.
        try {
            curVersion = context.getPackageManager()
                    .getPackageInfo("com.seldalia.cloudbrush3", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            curVersion = "1.0";
        }

        url = ApiConfig.baseUrl + "/class/action.php?action=getToken&appId=3" +
                "&curVersion=" + curVersion +
                "&uuid=" + uuid;
        String jsonResult = httpGet(url);
        JSONObject jsonObject = new JSONObject(jsonResult);
        // Reply rule repeated by the methods below: retCode must be present and equal 0, and data
        // must be present, or an Exception is thrown. A JSONException from malformed text or from
        // a missing inner key also propagates.
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    return data.getString("tokenId");
                } else {
                    return "";
                }
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }

    /**
     * POST form of fetchToken. The caller's JSON object is merged with curVersion and uuid and
     * sent as a form body, so extra fields reach the server without changing the query string.
     */
    public static String fetchTokenWithParams(Context context, String uuid, String paramsJson) throws Exception {
        String url ;

        AppLog.logWarn("getTokenWithParams", paramsJson);

        String curVersion;
        try {
            curVersion = context.getPackageManager()
                    .getPackageInfo("com.seldalia.cloudbrush3", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            curVersion = "1.0";
        }

        // Only the action goes in the query string here; the version and uuid travel in the POST
        // body built by httpPost.
        url = ApiConfig.baseUrl + "/class/action.php?action=getToken&appId=3" ;
        JSONObject params = new JSONObject();
        params.put("curVersion", curVersion);
        params.put("uuid", uuid);
        JSONObject paramsObject = new JSONObject(paramsJson);
        // mergeJson copies the caller's keys into params and returns params itself. So a caller
        // key named curVersion or uuid replaces the value computed above.
        paramsObject = mergeJson(paramsObject, params);
        String jsonResult = httpPost(url, paramsObject.toString());
        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    return data.getString("tokenId");
                } else {
                    return "";
                }
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }

    /**
     * Looks up the user record for the tokenId argument rather than the stored token, and returns
     * data.userInfo.src.
     */
    @Override
    public String getFilePath(Context context, String tokenId) throws Exception {
        String url = ApiConfig.baseUrl + "/class/action.php?action=getUserInfoByToken" +
                "&tokenId=" + tokenId ;
        String jsonResult = httpGet(url);
        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    JSONObject userinfo = data.getJSONObject("userInfo");
                    return userinfo.getString("src");
                } else {
                    return "";
                }
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }

    /**
     * Returns the parsed reply without checking retCode, so callers must inspect it themselves.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public JSONObject getPageInfo(int srcId, int newsId) throws Exception {
        String url = ApiConfig.baseUrl + "/class/action.php?action=%s&srcId=%d&beforeSrcId=%d&tokenId=%s" ;
        // The newsId argument is sent as beforeSrcId. Example: srcId 5 and newsId 3 give
        // action=orderMyStar&srcId=5&beforeSrcId=3&tokenId=<token>.
        url = String.format(url, "orderMyStar", srcId, newsId, token);
        String jsonResult = httpGet(url);
        return new JSONObject(jsonResult);
    }


    /**
     * Searches the jpg collection and returns one EvlaBexList per element of data, where each
     * element is itself an array of entries. The outer index is both the list's constructor
     * argument and each entry's font type.
     */
    @Override
    public EvlaBexList[] searchBooks(String keywords) throws Exception {
        // The keywords go through CnCharEncoder.convert before being URL-encoded as UTF-8, so the
        // server receives the converted text, not the raw input.
        keywords = CnCharEncoder.convert(keywords);
        String url = ApiConfig.baseUrl + "/class/action.php?action=queryShufaJpg" +
                "&tokenId=" + token +
                "&cnChar=" + URLEncoder.encode(keywords, "utf8");
        String jsonResult = httpGet(url);
        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONArray data = jsonObject.getJSONArray("data");
                // The result is sized from data, so an empty data array yields a zero-length
                // result rather than an exception.
                EvlaBexList[] evlaBexLists = new EvlaBexList[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONArray array = data.getJSONArray(i);
                    EvlaBexList evlaBexList = new EvlaBexList(i);
                    evlaBexLists[i] = evlaBexList;
                    for (int j = 0; j < array.length(); j ++) {
                        JSONObject obj = array.getJSONObject(j);
                        SingleEvlaBex evlaBex = new SingleEvlaBex();
                        // Type 2 marks jpg-based entries, while queryBooks and findBook use 1.
                        // submitModel later sends this value as src.
                        evlaBex.setType((short) 2);
                        evlaBex.setFontType(i);
                        String author = obj.getString("author");
                        if (author != null) {
                            evlaBex.setAuthor(author);
                        }
                        // optInt gives 0 when srcId is absent, and idToPath turns 0 into the path
                        // 0/0.
                        int srcId = obj.optInt("srcId");
                        evlaBex.setBreviaryUrl(jpgtUrl(srcId));
                        evlaBex.setUrl(jpgUrl(srcId));
                        evlaBex.setStar(obj.optBoolean("isStar", false));
                        evlaBex.setSrcId(obj.optInt("srcId"));
                        evlaBexList.add(evlaBex);
                    }
                }
                return evlaBexLists;
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }

    /**
     * Png counterpart of searchBooks with the same nesting and font-type rule. Entries are type 1,
     * the thumbnail is the url field as given, and the full image is an svg URL built from svgUrl.
     */
    @Override
    public EvlaBexList[] queryBooks(String keywords) throws Exception {
        keywords = CnCharEncoder.convert(keywords);
        String url = ApiConfig.baseUrl + "/class/action.php?action=queryShufaPng" +
                "&tokenId=" + token +
                "&cnChar=" + URLEncoder.encode(keywords, "utf8");

        AppLog.logDebugObject(TAG2, keywords);
        String jsonResult = httpGet(url);
        AppLog.logDebugObject(TAG2, jsonResult);
        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONArray data = jsonObject.getJSONArray("data");
                EvlaBexList[] evlaBexLists = new EvlaBexList[data.length()];
                for (int i = 0; i < data.length(); i++) {
                    JSONArray array = data.getJSONArray(i);
                    EvlaBexList evlaBexList = new EvlaBexList(i);
                    evlaBexLists[i] = evlaBexList;
                    for (int j = 0; j < array.length(); j ++) {
                        JSONObject obj = array.getJSONObject(j);
                        SingleEvlaBex evlaBex = new SingleEvlaBex();
                        evlaBex.setType((short) 1);
                        evlaBex.setFontType(i);
                        String author = obj.getString("author");
                        if (author != null) {
                            evlaBex.setAuthor(author);
                        }
                        // getString throws a JSONException when url or svgUrl is missing, and that
                        // aborts the whole query rather than skipping the entry.
                        String pngUrl = obj.getString("url");
                        String svgUrl = obj.getString("svgUrl");
                        if (pngUrl != null) {
                            evlaBex.setUrl(svgUrl(svgUrl));
                            evlaBex.setBreviaryUrl(pngUrl);
                        }
                        evlaBex.setStar(obj.optBoolean("isStar", false));
                        evlaBex.setSrcId(obj.optInt("srcId"));
                        evlaBexList.add(evlaBex);
                    }
                }
                return evlaBexLists;
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }

    }

    /**
     * First page of favourites: newsId 0 means no newsId parameter is sent.
     */
    @Override
    public List<JSONObject> listRecent(int srcId) {
        return listPage(srcId, 0);
    }

    /**
     * Fetches favourites (myStar) from srcId onward without checking retCode. Any error is logged
     * and swallowed, so the caller gets what was collected so far. A reply without data makes data
     * null, the loop throws, and an empty list is returned.
     */
    @Override
    public List<JSONObject> listPage(int srcId, int newsId) {
        List<JSONObject> brushModels = new ArrayList<>();

        try {
            String url = ApiConfig.baseUrl + "/class/action.php?action=myStar" +
                    "&tokenId=" + token +
                    "&start=" + srcId;
            // newsId is appended only when it is positive, so 0 or a negative value asks for the
            // plain listing.
            if (newsId > 0) {
                url = url + "&newsId=" + newsId;
            }
            AppLog.logDebugObject("DictNewToken", url);
            String jsonResult = httpGet(url);

            JSONObject jsonObject = new JSONObject(jsonResult);
            JSONArray data = jsonObject.optJSONArray("data");
            for (int i = 0; i< data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                int src = json.optInt("src");
                int srcId2 = json.optInt("srcId");
                // Each item's url is rewritten from its src field: src 1 gets an svg URL from
                // svgUrl, and any other value gets a jpg URL from srcId. Example: src 2 with srcId
                // 1297 gives fallbackBaseUrl/jpg/1/1.jpg.
                if (src == 1) {
                    json.put("url", svgUrl(json.optString("svgUrl")));
                } else {
                    json.put("url", jpgUrl(srcId2));
                }
                brushModels.add(json);
            }
        } catch (Exception e) {
            Log.e(TAG2, "查询我的收藏出错", e);
        }
        return brushModels;
    }

    /**
     * Asks a fixed absolute host, not ApiConfig.baseUrl, whether a version newer than versionCode
     * exists.
     */
    @Override
    public Statistics getStatistics(int versionCode) throws Exception {
        String url = "https://api.shufa.example/class/action.php?action=queryNewVersionMethod" +
                "&tokenId=" + token +
                "&curVersion=" + versionCode;
        String jsonResult = httpGet(url);
        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    Statistics statistics = null;
                    int code = data.getInt("versionCode");
                    // A Statistics is built only when data.versionCode is positive; otherwise the
                    // method returns null.
                    if (code > 0) {
                        String fileName = data.getString("fileName");
                        String versionName = data.getString("versionName");
                        String downloadUrl = data.getString("downloadUrl");
                        statistics = new Statistics(code, fileName, versionName, downloadUrl);
                    }
                    return statistics;
                } else {
                    return null;
                }
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }


    /**
     * Looks up several characters at once in the jpg collection and returns them as a single list
     * with font type 0. Unlike searchBooks, word is URL-encoded without CnCharEncoder conversion.
     */
    @Override
    public EvlaBexList getBook(String word) throws Exception {
        String url = ApiConfig.baseUrl + "/class/action.php?action=queryShufaJpgMulti" +
                "&tokenId=" + token +
                "&cnChar=" + URLEncoder.encode(word, "utf8");
        String jsonResult = httpGet(url);
        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONArray data = jsonObject.getJSONArray("data");
                EvlaBexList evlaBexList = new EvlaBexList(0);
                for (int i = 0; i < data.length(); i++) {
                    // A JSON null element becomes a null entry, so positions in the list match
                    // positions in data.
                    if (data.isNull(i)) {
                        evlaBexList.add(null);
                    } else {
                        JSONObject obj = data.getJSONObject(i);
                        SingleEvlaBex evlaBex = new SingleEvlaBex();
                        evlaBex.setType((short) 2);
                        evlaBex.setFontType(0);
                        String author = obj.getString("author");
                        if (author != null) {
                            evlaBex.setAuthor(author);
                        }
                        int srcId = obj.optInt("srcId");
                        evlaBex.setBreviaryUrl(jpgtUrl(srcId));
                        evlaBex.setUrl(jpgUrl(srcId));
                        evlaBex.setStar(obj.optBoolean("isStar", false));
                        evlaBex.setSrcId(obj.optInt("srcId"));
                        evlaBexList.add(evlaBex);
                    }
                }
                return evlaBexList;
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }

    /**
     * Svg counterpart of getBook. Its entries are type 1, and null elements are kept as null
     * entries in the same way.
     */
    @Override
    public EvlaBexList findBook(String word) throws Exception {
        AppLog.logDebugObject(TAG2, word);
        String url = ApiConfig.baseUrl + "/class/action.php?action=queryShufaSvgMulti" +
                "&tokenId=" + token +
                "&cnChar=" + URLEncoder.encode(word, "utf8");
        String jsonResult = httpGet(url);
        AppLog.logDebugObject(TAG2, jsonResult);

        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") && jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONArray data = jsonObject.getJSONArray("data");
                EvlaBexList evlaBexList = new EvlaBexList(0);
                for (int i = 0; i < data.length(); i++) {
                    if (data.isNull(i)) {
                        evlaBexList.add(null);
                    } else {
                        JSONObject obj = data.getJSONObject(i);
                        SingleEvlaBex evlaBex = new SingleEvlaBex();
                        evlaBex.setType((short) 1);
                        evlaBex.setFontType(0);
                        String author = obj.getString("author");
                        if (author != null) {
                            evlaBex.setAuthor(author);
                        }
                        String urlPrefix = obj.getString("url");
                        if (urlPrefix != null) {
                            // Both URLs come from the url field under ApiConfig.baseUrl, not
                            // fallbackBaseUrl. Example: url "ab" gives baseUrl/png/ab.png and
                            // baseUrl/svg/ab.svg.
                            evlaBex.setBreviaryUrl(ApiConfig.baseUrl + "/png/" + urlPrefix + ".png");
                            evlaBex.setUrl(ApiConfig.baseUrl + "/svg/" + urlPrefix + ".svg");
                        }
                        evlaBex.setStar(obj.optBoolean("isStar", false));
                        evlaBex.setSrcId(obj.optInt("srcId"));
                        evlaBexList.add(evlaBex);
                    }
                }
                return evlaBexList;
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }

    /**
     * Fetches the startup configuration and returns an AdInfo chosen by data.adType. As side
     * effects it pushes several optional settings into static helpers before returning.
     */
    @Override
    public AdInfo getAdConfig() throws Exception {
        String url = ApiConfig.baseUrl + "/class/action.php?action=queryStartupAdMethodV2" +
                "&tokenId=" + token +
                "&channel=" + "default";
        String jsonResult = httpGet(url);
        JSONObject jsonObject = new JSONObject(jsonResult);
        if (jsonObject.has("retCode") &&
                jsonObject.getInt("retCode") == 0) {
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                // adType is used as an ordinal into AdInfo.AdType.values(), and a number outside
                // that range throws ArrayIndexOutOfBoundsException. A type not matched by the
                // branches below leaves adInfo null.
                AdInfo.AdType adType = AdInfo.AdType.values()[data.getInt("adType")];
                AdInfo adInfo = null;
                if (adType == AdInfo.AdType.AD_TYPE_NO) {
                    adInfo = AdInfo.empty();
                } else if (adType == AdInfo.AdType.AD_TYPE_SHOW) {
                    String url2 = data.getString("url");
                    String adFileName = data.getString("adFileName");
                    adInfo = new AdInfo(adType, adFileName, url2);
                } else if (adType == AdInfo.AdType.AD_TYPE_SKIP) {
                    String url2 = data.getString("url");
                    String adFileName = data.getString("adFileName");
                    String clickUrl = data.getString("clickUrl");
                    adInfo = new AdInfo(adType, adFileName, url2, clickUrl);
                } else if (adType == AdInfo.AdType.AD_TYPE_GDT) {
                    String adFileName = data.getString("adFileName");
                    adInfo = new AdInfo(adType, adFileName, null);
                    // For this type the app id and position label are carried in the name and
                    // label fields instead of a url.
                    String appId = data.getString("gdtAppId");
                    String label = data.getString("gdtPos");
                    adInfo.setName(appId);
                    adInfo.setLabel(label);
                }
                // Each missing optional key defaults to -1, and that value is passed on to the
                // helper unchanged.
                int qryTimes = data.optInt("dictQryTimesForPermisson", -1);
                ForcePermissionHelper.setMaxQueryTimes(qryTimes);
                long pushInterval = data.optLong("pushRequestInterval", -1);
                // Example: pushRequestInterval 3600 becomes 3,600,000 ms, while an absent value
                // becomes -1000.
                NotificationPrompt.setPromptInterval(pushInterval * 1000); // 秒转换成毫秒
                int qryTimes2 = data.optInt("dictQryTimesForRate", -1);
                RateDialogHelper.setMaxRateCount(qryTimes2);
                int qryTimes3 = data.optInt("WordSaveTimesForNormal", -1);
                WordConfig.setWordSaveTimes(qryTimes3);
                ActivityBanner.loadActivityBanner(data);
                // optString yields an empty string when shufaActivityUrl is absent, so ShufaConfig
                // receives "" rather than null.
                ShufaConfig.setUrl(data.optString("shufaActivityUrl"));
                AppLog.logDebugObject("MyApplicationLike", "getConfig: " + data.toString());
                if (adInfo != null) {
                    adInfo.setImageUrl(data.optString("dictQryTimes"));
                }
                return adInfo;
            } else {
                throw new Exception("no data in json result");
            }
        } else {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
    }

    /**
     * Stars the entry when isAdd is true and unstars it otherwise, returning the parsed reply
     * without checking retCode. Example: type 2, srcId 5, newsId 0, orderId 7 give
     * action=star&src=2&srcId=5&tokenId=<token>&orderId=7.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public JSONObject submitModel(SingleEvlaBex evlaBex, boolean isAdd) throws Exception {
        String url = ApiConfig.baseUrl + "/class/action.php?action=%s&src=%d&srcId=%d&tokenId=%s" ;
        url = String.format(url, isAdd ? "star" : "unstar", (int) evlaBex.getType(), evlaBex.getSrcId(), token);
        int newsId = evlaBex.getNewsId(), orderId = evlaBex.getOrderId();
        if (newsId > 0) {
            url = url + "&newsId=" + newsId;
        }
        if (orderId > 0) {
            url = url + "&orderId=" + orderId;
        }
        AppLog.logDebugObject("StarURL", url);
        return new JSONObject(httpGet(url));
    }

    /**
     * 进行GET http请求，并接收返回数据的字符串
     */
    public static String httpGet(String url) throws Exception {
        AppLog.logDebugObject(TAG2, "connect to : " + url);

        // The body is read in 512-char chunks decoded as UTF-8 until read returns -1. Only a
        // 6-second connect timeout is set, and no read timeout.
        char[] caches = new char[512];
        StringBuffer sb = new StringBuffer();
        int readCnt = 0;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(6000);
            urlConnection.setRequestMethod("GET");
            // Fixed client headers identifying build, version, OS and channel accompany every
            // request.
            urlConnection.setRequestProperty("X-App-Build", "365");
            urlConnection.setRequestProperty("X-App-Version", "2.5.8");
            urlConnection.setRequestProperty("X-Client-OS", "android");
            urlConnection.setRequestProperty("X-Channel", "default");
            urlConnection.connect();

            // getInputStream throws for status 400 and above, so an error reply surfaces as an
            // exception rather than as a body.
            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
            while ((readCnt = br.read(caches, 0, caches.length)) > 0) {
                sb.append(new String(caches, 0, readCnt));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // The connection is disconnected on both success and failure, and a caught exception
            // is rethrown unchanged.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        String result = sb.toString();
        AppLog.logDebugObject(TAG2, result);
        return result;
    }


    /**
     * 进行post请求，并接收返回数据的字符串
     */
    public static String httpPost(String url, String paramsJson) throws Exception {
        AppLog.logDebugObject(TAG2, "connect to : " + url);

        char[] caches = new char[512];
        StringBuffer sb = new StringBuffer();
        int readCnt = 0;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(6000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("X-App-Build", "365");
            urlConnection.setRequestProperty("X-App-Version", "2.5.8");
            urlConnection.setRequestProperty("X-Client-OS", "android");
            urlConnection.setRequestProperty("X-Channel", "default");

            // Send the JSON params as a url-encoded form body
            StringBuffer buffer = new StringBuffer();
            JSONObject params = new JSONObject(paramsJson);
            // Keys are appended as given, each value is URL-encoded as UTF-8, and the pairs are
            // joined by "&". Example: {"uuid":"a b"} becomes uuid=a+b.
            Iterator it = params.keys();
            int i = 0;
            while(it.hasNext()) {
                String key = (String) it.next();
                String value = params.getString(key);
                buffer.append((i == 0 ? "" : "&") + key + "=" + URLEncoder.encode(value, "UTF-8"));
                i ++ ;
            }

            // Only a non-empty form sends a body, so with no parameters the request carries just
            // the headers. Reading the response code sends the request before the body is read
            // below.
            if (!TextUtils.isEmpty(buffer.toString())) {
                byte[] data = buffer.toString().getBytes();
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
                int code = urlConnection.getResponseCode();
                AppLog.logDebugObject("httpPost", "httpPost: conn" + code);
            }

            BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
            while ((readCnt = br.read(caches, 0, caches.length)) > 0) {
                sb.append(new String(caches, 0, readCnt));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        String result = sb.toString();
        AppLog.logDebugObject(TAG2, result);
        return result;
    }


    /**
     * Converts an int to lowercase base-36 digits, most significant first, and yields "0" for zero
     * or negative input. Example: 1297 gives digits 1, 0, 1, so the result is "101".
     */
    public static String toBase36(int i) {
        String sb = "";
        while (i > 0) {
            int j = i % 36;
            i /= 36;
            sb = "0123456789abcdefghijklmnopqrstuvwxyz".substring(j, j + 1) + sb;
        }
        if (sb.isEmpty()) {
            sb = "0";
        }
        return sb;
    }

    /**
     * Copies each key of a into b and returns b, modifying b in place. a's value replaces b's
     * unless it is an object, in which case it is merged recursively into b's nested object.
     * getJSONObject throws JSONException if b's value there is not an object.
     */
    public static JSONObject mergeJson(JSONObject a, JSONObject b) throws JSONException {
        Iterator iter = a.keys();
        while(iter.hasNext()) {
            String key = (String)iter.next();
            Object obj = a.get(key);
            if (!(b.has(key))) {
                b.put(key, obj);
            } else if (obj instanceof JSONObject) {
                JSONObject json = (JSONObject) obj;
                JSONObject other = b.getJSONObject(key);
                mergeJson(json, other);
            } else {
                b.put(key, obj);
            }
        }
        return b;
    }

    // Splits the id into two base-36 path segments
    public static String idToPath(int srcId) {
        // The first segment is srcId/1296 and the second srcId%1296, so the second has at most two
        // digits. Example: 50000 gives 38 ("12") and 752 ("kw"), so the path is 12/kw.
        String s = toBase36(srcId / (36 * 36)) + "/" + toBase36(srcId % (36 * 36));
        return s;
    }

    /**
     * Thumbnail image under /jpgt/ on fallbackBaseUrl. jpgUrl below gives the full image under
     * /jpg/.
     */
    public static String jpgtUrl(int srcId) {
        String iurl = ApiConfig.fallbackBaseUrl + "/jpgt/" + idToPath(srcId) + ".jpg";
        return iurl;
    }

    public static String jpgUrl(int srcId) {
        String iurl = ApiConfig.fallbackBaseUrl + "/jpg/" + idToPath(srcId) + ".jpg";
        return iurl;
    }

    /**
     * The argument is inserted as the file name verbatim, with no base-36 conversion.
     */
    public static String svgUrl(String srcId) {
        String iurl = ApiConfig.fallbackBaseUrl + "/svg/" + srcId + ".svg";
        return iurl;
    }
}
