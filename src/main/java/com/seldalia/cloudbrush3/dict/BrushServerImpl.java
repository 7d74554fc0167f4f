/*
 * Client for the brush dictionary backend. Each instance holds a token, either fetched once by
 * fromUuid through fetchTokenId or passed to fromToken, and every instance query adds it to an
 * action.php URL. Requests go through the static httpGet or httpPost helpers, which return the raw
 * response body. Callers parse that body with org.json, and most of them throw unless retCode is 0
 * and data is present. Query results become SingleEvlaBex entries inside BrushGroup objects, with
 * their URLs built from srcId or svgUrl by the static URL helpers. queryStartupAd also writes
 * server-supplied settings into several preference stores.
 */
package com.seldalia.cloudbrush3.dict;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import lib.base.core.log.LogUtil;
import lib.brush.core.ad.AdInfo;
import lib.brush.core.update.VersionInfo;
import lib.brush.core.server.BrushServer;
import lib.brush.core.server.model.BrushGroup;
import lib.brush.core.config.ServerConfig;
import lib.brush.core.prefs.ConfigPrefs;
import lib.brush.core.prefs.PermissionPrefs;
import lib.brush.core.prefs.PushPrefs;
import lib.brush.core.prefs.RatePrefs;
import lib.brush.core.web.ActivityPage;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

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

public class BrushServerImpl extends BrushServer {
    private static final String TAG = BrushServerImpl.class.getName();

    static {
        // Runs once when the class is initialized, so the native library behind encode is loaded
        // before any instance can call it.
        System.loadLibrary("cloudbrush-jni");
    }

    /**
     * Stays null unless fromUuid or fromToken assigns it. Every instance query builds its URL by
     * string concatenation or %s formatting, so a null token is sent as the text "null".
     */
    private String token = null;

    /**
     * Implemented in the loaded native library. Its output bytes are turned into a String with the
     * platform default charset and then URL-encoded, in queryShufaJpg and queryShufaPng only.
     */
    public native byte[] encode(byte[] p);

    @Override
    public String getToken() {
        return token;
    }

    /**
     * Builds the digits from least to most significant by prepending each remainder's character.
     * For example, 1112 gives remainder 32 ('w') and quotient 30 ('u'), which yields "uw". A
     * number of zero or below never enters the loop and returns "0".
     */
    private static String toBase36(int number) {
        String ANS = "";
        final byte SIZE = 36;
        final String Base36 = "0123456789abcdefghijklmnopqrstuvwxyz";
        while( number > 0){
            int temp = number % SIZE;
            number = number / SIZE;
            ANS = Base36.substring(temp, temp+1) + ANS;
        }
        return (ANS.isEmpty())?"0":ANS;
    }

    // 将 srcId 拆成两级 36 进制目录
    public static String toPath(int srcId) {
        // 1296 is 36 squared, so m2 is always below 1296 for non-negative ids. For example, srcId
        // 5000 gives m1 = 3 and m2 = 1112, which produces "3/uw". getJpgtUrl and getJpgUrl then
        // place that path under different folders of RES_HOST.
        int m1 = srcId / 1296;
        int m2 = srcId % 1296;
        return toBase36(m1) + "/" + toBase36(m2);
    }

    public static String getJpgtUrl(int srcId) {
        return ServerConfig.RES_HOST + "/jpgt/" + toPath(srcId) + ".jpg";
    }

    public static String getJpgUrl(int srcId) {
        return ServerConfig.RES_HOST + "/jpg/" + toPath(srcId) + ".jpg";
    }

    /**
     * The argument is an id string from the server, not a full URL; only the prefix and the ".svg"
     * suffix are added.
     */
    public static String getSvgUrl(String svgUrl) {
        return ServerConfig.RES_HOST + "/svg/" + svgUrl + ".svg";
    }

    /**
     * Performs a blocking network call, so it must not run on the main thread. It throws on any
     * HTTP, JSON or retCode failure.
     */
    public static String fetchTokenId(Context context, String uuid) throws Exception{


        // If the package lookup fails, the version sent to the server falls back to "1.0".
        String versionName = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.seldalia.cloudbrush3", 0);
            versionName = packageInfo.versionName;


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String destLinkStr = ServerConfig.API_HOST + "/class/action.php?action=getToken&appId=3&curVersion="+versionName+ "&uuid=" + uuid;
        String queryResult = httpGet(destLinkStr);
        JSONObject queryJsonObj = new JSONObject(queryResult);
        // This guard recurs in most methods below. A missing retCode and any non-zero retCode are
        // both treated as failure before data is read.
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONObject resultData = queryJsonObj.getJSONObject("data");
        return (resultData != null)?resultData.getString("tokenId") : "";
    }

    @Override
    public String getUserSrc(Context context,String tokenId) throws Exception{

        // Uses the tokenId argument, not the instance token field. The result is
        // data.userInfo.src, and a missing userInfo or src makes org.json throw.
        String destLinkStr = ServerConfig.API_HOST + "/class/action.php?action=getUserInfoByToken&tokenId=" + tokenId;
        String queryResult = httpGet(destLinkStr);
        JSONObject queryJsonObj = new JSONObject(queryResult);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONObject resultData = queryJsonObj.getJSONObject("data");
        String userInfo = (resultData != null)?(resultData.getJSONObject("userInfo")).getString("src") : "";
       return userInfo;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public JSONObject starBrush(SingleEvlaBex brushInfo, boolean starGo) throws Exception {
        // The src parameter carries getType, which the query methods set to 2 for images and 1 for
        // vectors. %d requires numeric getters, because format throws on a type mismatch.
        String starActionUrl = String.format(ServerConfig.API_HOST + "/class/action.php?action=%s" +
                        "&src=%d&srcId=%d&tokenId=%s",
                (starGo) ? "star" : "unstar",
                brushInfo.getType(),
                brushInfo.getSrcId(),
                token);
        int orderId = brushInfo.getNewsId();
        int newsId = brushInfo.getOrderId();
        // The value from getNewsId is sent as newsId and the value from getOrderId as orderId.
        // Each is added only when above zero, so 0 leaves the parameter out.
        if (orderId > 0) {
            starActionUrl += "&newsId=" + orderId;
        }
        if (newsId > 0) {
            starActionUrl += "&orderId=" + newsId;
        }
        LogUtil.debug("StarURL", starActionUrl);
        String starJsonStr = httpGet(starActionUrl);
        // The body is returned as parsed, without a retCode check, so the caller has to inspect
        // the result itself.
        return new JSONObject(starJsonStr);
    }

    /**
     * 请求 orderMyStar 接口
     * @param curSrcId         当前srcId
     * @param beforeSrcId      修改前srcId
     * @return                 服务器返回的json
     * @throws Exception
     */
    @Override
    @SuppressLint("DefaultLocale")
    public JSONObject orderMyStar(int curSrcId,int beforeSrcId) throws Exception {
        // Like starBrush, this returns the raw server JSON without checking retCode.
        String orderStatusUrl = String.format(ServerConfig.API_HOST + "/class/action.php?action=%s" +
                        "&srcId=%d&beforeSrcId=%d&tokenId=%s",
                "orderMyStar",
                curSrcId, beforeSrcId, token);
        String result = httpGet(orderStatusUrl);
        return new JSONObject(result);
    }

    /**
     * 按汉字查询图片书法, 汉字先经 encode 编码
     * @throws Exception
     */
    @Override
    public BrushGroup[] queryShufaJpg(String cnChar) throws Exception {
        // The character is first passed through the native encode and then URL-encoded as UTF-8.
        // The multi-character queries further down skip the encode step.
        String encodeCnChar = new String(encode(cnChar.getBytes()));
        String queryUrl = ServerConfig.API_HOST + "/class/action.php?action=queryShufaJpg&tokenId=" + token + "&cnChar=" + URLEncoder.encode(encodeCnChar, "utf8");

        String queryResult = httpGet(queryUrl);
        JSONObject queryJsonObj = new JSONObject(queryResult);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }

        // data is an array of arrays. Each inner array becomes one BrushGroup, and its index k is
        // used both as the group id and as every entry's font type.
        JSONArray jsonArray = queryJsonObj.getJSONArray("data");
        BrushGroup[] modelList = new BrushGroup[jsonArray.length()];


        for (int k = 0; k < jsonArray.length(); k++) {

            JSONArray modelJsonArray = jsonArray.getJSONArray(k);

            BrushGroup model = modelList[k] = new BrushGroup(k);
            for (int m = 0; m < modelJsonArray.length(); m++) {
                JSONObject brushInfo = modelJsonArray.getJSONObject(m);

                SingleEvlaBex evlaBex = new SingleEvlaBex();
                evlaBex.setType((short)2); //标识为图片
                evlaBex.setFontType(k);//记录字体分类序号
                String author = brushInfo.getString("author");
                if (author != null) {
                    evlaBex.setAuthor(author);
                }
                // A missing srcId becomes 0, which still yields URLs whose path is "0/0".
                int srcId = brushInfo.optInt("srcId");
                evlaBex.setBreviaryUrl(getJpgtUrl(srcId));
                evlaBex.setUrl(getJpgUrl(srcId));

                evlaBex.setStar(brushInfo.optBoolean("isStar", false));
                evlaBex.setSrcId(brushInfo.optInt("srcId"));
                model.add(evlaBex);
            }
        }

        return modelList;
    }

    @Override
    public BrushGroup[] queryShufaPng(String cnChar) throws Exception {
        String cnChar2 = new String(encode(cnChar.getBytes()));
        LogUtil.debug(TAG, cnChar2);
        // Same request shape as queryShufaJpg, but with the queryShufaPng action. The response
        // entries describe vector strokes rather than images.
        String queryUrl = ServerConfig.API_HOST + "/class/action.php?action=queryShufaPng&tokenId=" + token + "&cnChar=" + URLEncoder.encode(cnChar2, "utf8");

        String queryResult = httpGet(queryUrl);
        LogUtil.debug(TAG, queryResult);
        JSONObject queryJsonObj = new JSONObject(queryResult);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONArray jsonArray = queryJsonObj.getJSONArray("data");
        BrushGroup[] modelList = new BrushGroup[jsonArray.length()];
        for (int k = 0; k < jsonArray.length(); k++) {
            JSONArray modelJsonArray = jsonArray.getJSONArray(k);
            BrushGroup model = modelList[k] = new BrushGroup(k);
            for (int m = 0; m < modelJsonArray.length(); m++) {
                JSONObject brushInfo = modelJsonArray.getJSONObject(m);
                SingleEvlaBex evlaBex = new SingleEvlaBex();
                evlaBex.setType((short)1); //标识为线条
                evlaBex.setFontType(k);//记录分类类型
                String author = brushInfo.getString("author");
                if (author != null) {
                    evlaBex.setAuthor(author);
                }
                // The url field is used directly as the thumbnail, and the full URL is built from
                // svgUrl through getSvgUrl.
                String uuid = brushInfo.getString("url");
                String svgUrl = brushInfo.getString("svgUrl");
                if (uuid != null) {
                    evlaBex.setUrl(getSvgUrl(svgUrl));
                    evlaBex.setBreviaryUrl(uuid);
                }

                evlaBex.setStar(brushInfo.optBoolean("isStar", false));
                evlaBex.setSrcId(brushInfo.optInt("srcId"));
                model.add(evlaBex);

            }
        }
        return modelList;
    }

    @Override
    public List<JSONObject> queryMyStar(int newsId) {
        // Passing 0 as orderId means the newsId parameter is left out of the request.
        return queryMyStarByNewsId(newsId,0);
    }

    /**
     * 查询我的收藏列表
     */
    @Override
    public List<JSONObject> queryMyStarByNewsId(int newsId,int orderId) {
        List<JSONObject> retList = new ArrayList<JSONObject>();
        try {
            // The first argument is sent as start. The second is sent as newsId, and only when it
            // is positive.
            String destLinkStr = ServerConfig.API_HOST + "/class/action.php?action=myStar&tokenId="+token+"&start="+newsId;
            if (orderId > 0){
                destLinkStr += "&newsId="+orderId;
            }
            LogUtil.debug("DictNewToken", destLinkStr);
            String queryResult = httpGet(destLinkStr);
            JSONObject queryJsonObj = new JSONObject(queryResult);
            // If data is missing, optJSONArray gives null. The loop then throws
            // NullPointerException, which the catch below turns into an empty list.
            JSONArray jsonArray = queryJsonObj.optJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject brushInfo = jsonArray.getJSONObject(i);
                int i2 = brushInfo.optInt("src");
                int srcId = brushInfo.optInt("srcId");
                // src 1 marks a vector entry, whose url comes from svgUrl. Any other value is
                // treated as an image and gets its url from srcId. The returned objects are the
                // parsed response objects with url added.
                if (i2 == 1) {
                    brushInfo.put("url", getSvgUrl(brushInfo.optString("svgUrl")));
                } else {
                    brushInfo.put("url", getJpgUrl(srcId));
                }
                retList.add(brushInfo);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so the caller gets whatever entries were added before
            // the failure, possibly none.
            Log.e(TAG, "查询我的收藏出错", e);
        }
        return retList;
    }

    public static String requestToken(Context context, String uuid,String userId) throws Exception{
        String versionNameStr = "1.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.seldalia.cloudbrush3", 0);
            versionNameStr = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LogUtil.print("getTokenWithParams",userId);

        // userId must be the text of a JSON object; its keys become the POST fields.
        JSONObject jsonObject = new JSONObject(userId);
        JSONObject jsonExta = new JSONObject();
        jsonExta.put("curVersion",versionNameStr);
        jsonExta.put("uuid",uuid);
        // mergeJson copies userId's keys into jsonExta and overwrites matching keys there. A
        // curVersion or uuid inside userId therefore wins over the values set here.
        JSONObject  jsonObject1 = mergeJson(jsonObject,jsonExta);


        String destLinkStr = ServerConfig.API_HOST + "/class/action.php?action=getToken&appId=3";
        // The merged object is passed as text and re-parsed by httpPost, which form-encodes each
        // value.
        String queryResult = httpPost(destLinkStr,jsonObject1.toString());
        JSONObject queryJsonObj = new JSONObject(queryResult);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONObject resultData = queryJsonObj.getJSONObject("data");
        return (resultData != null)?resultData.getString("tokenId") : "";
    }

    @Override
    public VersionInfo queryNewVersion(int currentVersionCode) throws Exception {
        // This request uses a fixed host written into the string, not ServerConfig.API_HOST, and
        // it sends the numeric version code rather than the version name.
        String url = "https://api.brushapp.example/class/action.php?action=queryNewVersionMethod&tokenId=" + token
                + "&curVersion=" + currentVersionCode;
        String versionInfoStr = httpGet(url);
        JSONObject queryJsonObj = new JSONObject(versionInfoStr);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONObject resultData = queryJsonObj.getJSONObject("data");
        VersionInfo redInfo = null;
        if (resultData != null) {
            int versionCode = resultData.getInt("versionCode");
            // A versionCode of zero or below falls through and returns null, so callers must
            // handle null as "no newer version".
            if (versionCode > 0) {

                String fileName = resultData.getString("fileName");
                String versionName = resultData.getString("versionName");
                String downloadUrl = resultData.getString("downloadUrl");

                return new VersionInfo(versionCode, fileName,versionName, downloadUrl);
            }
        }
        return redInfo;

    }

    @Override
    public BrushGroup queryShufaJpgMulti(String cnChar) throws Exception {
        // Unlike queryShufaJpg, the character string is URL-encoded directly, without the native
        // encode.
        String queryUrl = ServerConfig.API_HOST + "/class/action.php?action=queryShufaJpgMulti&tokenId=" + token + "&cnChar=" + URLEncoder.encode(cnChar, "utf8");
        String queryResult = httpGet(queryUrl);
        JSONObject queryJsonObj = new JSONObject(queryResult);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONArray jsonArray = queryJsonObj.getJSONArray("data");
        BrushGroup modelList1 = new BrushGroup(0);
        for (int m = 0; m < jsonArray.length(); m++) {
            // Null slots are kept as null entries, so position m in the returned group matches
            // position m in the response array.
            if (jsonArray.isNull(m)) {
                modelList1.add(null);
            } else {
                JSONObject brushInfo = jsonArray.getJSONObject(m);
                SingleEvlaBex evlaBex = new SingleEvlaBex();
                evlaBex.setType((short)2); //标识为图片
                evlaBex.setFontType(0);
                String author = brushInfo.getString("author");
                if (author != null) {
                    evlaBex.setAuthor(author);
                }
                int srcId = brushInfo.optInt("srcId");
                evlaBex.setBreviaryUrl(getJpgtUrl(srcId));
                evlaBex.setUrl(getJpgUrl(srcId));

                evlaBex.setStar(brushInfo.optBoolean("isStar", false));
                evlaBex.setSrcId(brushInfo.optInt("srcId"));
                modelList1.add(evlaBex);
            }
        }
        return modelList1;
    }

    @Override
    public BrushGroup queryShufaSvgMulti(String cnChar) throws Exception {
        LogUtil.debug(TAG, cnChar);
        String queryUrl = ServerConfig.API_HOST + "/class/action.php?action=queryShufaSvgMulti&tokenId=" + token + "&cnChar=" + URLEncoder.encode(cnChar, "utf8");
        String queryResult = httpGet(queryUrl);
        LogUtil.debug(TAG, queryResult);
        JSONObject queryJsonObj = new JSONObject(queryResult);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONArray jsonArray = queryJsonObj.getJSONArray("data");
        BrushGroup modelList1 = new BrushGroup(0);
        for (int m = 0; m < jsonArray.length(); m++) {
            if (jsonArray.isNull(m)) {
                modelList1.add(null);
            } else {
                JSONObject brushInfo = jsonArray.getJSONObject(m);

                SingleEvlaBex evlaBex = new SingleEvlaBex();
                evlaBex.setType((short)1); //标识为矢量
                evlaBex.setFontType(0);
                String author = brushInfo.getString("author");
                if (author != null) {
                    evlaBex.setAuthor(author);
                }
                String uuid = brushInfo.getString("url");
                if (uuid != null) {
                    // Both URLs are built from the url field under ServerConfig.API_HOST, not
                    // RES_HOST, with a png thumbnail and an svg full image.
                    evlaBex.setBreviaryUrl(ServerConfig.API_HOST + "/png/" + uuid + ".png");
                    evlaBex.setUrl(ServerConfig.API_HOST + "/svg/" + uuid + ".svg");
                }
                evlaBex.setStar(brushInfo.optBoolean("isStar",false));
                evlaBex.setSrcId(brushInfo.optInt("srcId"));
                modelList1.add(evlaBex);
            }
        }
        return modelList1;
    }

    @Override
    public AdInfo queryStartupAd() throws Exception {
        // This is the only method here that reads the startup settings.
        String queryUrl = ServerConfig.API_HOST + "/class/action.php?action=queryStartupAdMethodV2&tokenId=" + token + "&channel=huawei";
        String adInfoStr = httpGet(queryUrl);
        JSONObject queryJsonObj = new JSONObject(adInfoStr);
        if (!queryJsonObj.has("retCode") || queryJsonObj.getInt("retCode") != 0 ) {
            throw new Exception("no retCode or retCode is not 0 in json result");
        }
        if (!queryJsonObj.has("data")) {
            throw new Exception("no data in json result");
        }
        JSONObject resultData = queryJsonObj.getJSONObject("data");
        AdInfo.AdType[] adInfos = AdInfo.AdType.values();
        AdInfo info = null;
        // adType is used as an index into the enum's declaration order. A value outside that range
        // throws ArrayIndexOutOfBoundsException, and a type matched by none of the branches below
        // leaves info null.
        AdInfo.AdType adType = adInfos[resultData.getInt("adType")];
        if (adType == AdInfo.AdType.AD_TYPE_NO) {
            //没有广告
            info = AdInfo.noAd();
        } else if (adType == AdInfo.AdType.AD_TYPE_SHOW) {
            //正常显示广告
            String srcUrl = resultData.getString("url");
            String adFileName = resultData.getString("adFileName");
            info = new AdInfo(adType, adFileName, srcUrl);
        } else if (adType == AdInfo.AdType.AD_TYPE_SKIP) {
            //跳到指定页面
            String srcUrl = resultData.getString("url");
            String adFileName = resultData.getString("adFileName");
            String actionUrl = resultData.getString("clickUrl");
            info = new AdInfo(adType, adFileName, srcUrl, actionUrl);
        } else if (adType == AdInfo.AdType.AD_TYPE_GDT) {
            //广点通广告
            String adFileName = resultData.getString("adFileName");
            info = new AdInfo(adType, adFileName, null);
            String adpId = resultData.getString("gdtAppId");
            info.setGdtAppId(adpId);
            String pId = resultData.getString("gdtPos");
            info.setGdtPos(pId);
        }
        // These preference writes run for every ad type, including no-ad. Each missing key is
        // stored as -1.
        PermissionPrefs.setQueryTimes(resultData.optInt("dictQryTimesForPermisson",-1));
        // The server value is in seconds and is converted to milliseconds. For example, 30 becomes
        // 30000, while a missing value becomes -1 × 1000 = -1000.
        PushPrefs.setRequestInterval(resultData.optLong("pushRequestInterval",-1) * 1000);
        RatePrefs.setQueryTimes(resultData.optInt("dictQryTimesForRate",-1));
        lib.brush.core.server.word.WordSavePrefs.setNormalSaveTimes(resultData.optInt("WordSaveTimesForNormal",-1));
        // ConfigPrefs receives the whole data object, so any key the server adds there reaches it
        // unchanged.
        ConfigPrefs.update(resultData);
        ActivityPage.setUrl(resultData.optString("shufaActivityUrl"));
        LogUtil.debug("MyApplicationLike","getConfig: "+resultData.toString());
        if (info != null) {
            // Set only when an AdInfo was built. When info is null, it is returned as null after
            // the settings above have been stored.
            info.setDictQryTimes(resultData.optString("dictQryTimes"));
            JSONObject bannerInfo = resultData.optJSONObject("banner");
            if (bannerInfo != null) {
                String appId = bannerInfo.optString("gdtAppId", "YOUR_GDT_APP_ID");
                String posId = bannerInfo.optString("gdtPos", "YOUR_GDT_POS_ID");
                int position = bannerInfo.optInt("position", 1);
                int strategy = bannerInfo.optInt("strategy", 0);
                boolean show = bannerInfo.optBoolean("closeable", true);
                int threshold = bannerInfo.optInt("threshold", 0);
            }
        }
        return info;
    }


    /**
     *  Get方式获取json资源
     */
    public static String httpGet(final String strUrl) throws Exception {

        // 建立网络连接，读取服务器上json 内容
        HttpURLConnection conn = null;

        // Blocking call. It returns the full body as a String and throws on any connection or read
        // failure.
        LogUtil.debug(TAG, "connect to : " + strUrl);
        StringBuffer buffer = new StringBuffer();

        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Only a 6000 ms connect timeout is set. How long reading the body may take is left to
            // the connection's defaults.
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("GET");
            // The same fixed client headers are sent by httpPost, so changes should be made to
            // both.
            conn.setRequestProperty("X-App-Build","360");
            conn.setRequestProperty("X-App-Version","2.5.3");
            conn.setRequestProperty("X-Client-OS","android");
            conn.setRequestProperty("X-Channel","huawei");

            conn.connect();

            // For HttpURLConnection, getInputStream throws IOException on error status codes, so
            // an HTTP error surfaces as an exception, not as a body.
            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            char[] tmp = new char[512];
            while (true) {
                // Reads 512 characters at a time and stops when read returns -1 at end of stream.
                int rc = reader.read(tmp, 0, tmp.length);
                if (rc > 0) {
                    buffer.append(new String(tmp, 0, rc));
                } else {
                    break;
                }
            }

        } catch (Exception e) {

            // The exception is rethrown unchanged. The finally block still disconnects the
            // connection first.
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        String queryResult = buffer.toString();
        LogUtil.debug(TAG, queryResult);
        return queryResult;
    }

    /**
     *  Post方式提交参数并获取json资源
     */
    public static String httpPost(final String strUrl,final String data) throws Exception {

        // 建立网络连接，读取服务器上json 内容
        HttpURLConnection conn = null;

        LogUtil.debug(TAG, "connect to : " + strUrl);
        StringBuffer buffer = new StringBuffer();

        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("X-App-Build", "360");
            conn.setRequestProperty("X-App-Version","2.5.3");
            conn.setRequestProperty("X-Client-OS","android");
            conn.setRequestProperty("X-Channel","huawei");

            StringBuffer params = new StringBuffer();
            // data must be a JSON object string. Each value is read as a string and URL-encoded as
            // UTF-8 while the keys are appended as they are, so {"a":"x y"} becomes "a=x+y".
            // Nested objects are sent as their JSON text.
            JSONObject jsonObj = new JSONObject(data);
            Iterator it = jsonObj.keys();
            int i=0;
            while (it.hasNext()){
                String key= (String) it.next();
                String value = jsonObj.getString(key);
                params.append( ((i==0)?"":"&") + key+"=").append(URLEncoder.encode(value,"UTF-8"));
                i++;
            }

            // With no fields, no body is written, but the request is still made as a POST.
            if (!TextUtils.isEmpty(params.toString())){
                // getBytes uses the platform default charset. The values are already
                // percent-encoded ASCII at this point.
                byte[] myData = params.toString().getBytes();

                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(myData);
                out.flush();
                out.close();
                // Reading the response code here makes the connection send the request before the
                // response body is read below.
                LogUtil.debug("httpPost", "httpPost: conn" + conn.getResponseCode());
            }

            BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            char[] tmp = new char[512];
            while (true) {
                int rc = reader.read(tmp, 0, tmp.length);
                if (rc > 0) {
                    buffer.append(new String(tmp, 0, rc));
                } else {
                    break;
                }
            }

        } catch (Exception e) {

            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        String queryResult = buffer.toString();
        LogUtil.debug(TAG, queryResult);
        return queryResult;
    }


    /**
     * obj2 is modified in place and returned, and on conflicting keys the value from obj1 wins.
     * When both sides hold objects, they are merged recursively. For example, obj1 {"b":{"c":2}}
     * and obj2 {"b":{"d":3}} give {"b":{"d":3,"c":2}}. If obj1 holds an object but obj2's value is
     * not one, getJSONObject throws JSONException.
     */
    public static JSONObject mergeJson(final JSONObject obj1, JSONObject obj2) throws JSONException {
        Iterator<String> iterator1 = obj1.keys();
        while (iterator1.hasNext()) {
            String next = iterator1.next();
            Object object1 = obj1.get(next);

            if (!obj2.has(next)) {
                obj2.put(next, object1);
            } else {
                if (object1 instanceof JSONObject) {
                    JSONObject object2 =  obj2.getJSONObject(next);
                    obj2.put(next, mergeJson((JSONObject) object1, object2));
                } else {
                    obj2.put(next, object1);
                }
            }
        }
        return obj2;
    }


    /**
     * The token is fetched over the network before the instance is returned, so a failure throws
     * and no instance is created.
     */
    public static BrushServer fromUuid(Context context, String uuid) throws Exception {
        LogUtil.debug(TAG, "uuid is " + uuid);
        BrushServerImpl brushServerImpl = new BrushServerImpl();
        brushServerImpl.token = fetchTokenId(context, uuid);
        return brushServerImpl;
    }

    /**
     * No network call is made; the given token is used as is by every later query.
     */
    public static BrushServerImpl fromToken(String token) {
        BrushServerImpl brushServerImpl = new BrushServerImpl();
        brushServerImpl.token = token;
        return brushServerImpl;
    }
}
