/*
 * Manages the app's remote session through static methods. It loads server bootstrap settings,
 * gets and refreshes access tokens, loads user info, and sends account-binding, verification-code,
 * action and in-app-message requests through SignedApiRequest. A round started by requestToken
 * first runs bootstrapWithCache; onTokenFallback then picks a uuid login or a token refresh, and
 * each successful path ends in getUserInfo before the queued callbacks are drained. The static
 * flags bootstrapped, loggedIn and userInfoLoaded record the outcome of each stage, and isReady
 * requires all three. Tokens, expiry times, bootstrap JSON and startup ad settings are persisted
 * to shared preferences.
 */
package app.dict.remote;

import app.util.AppLog;
import app.util.DialogHelper;
import app.util.ResourceUtils;
import app.util.PrefsUtils;

import app.support.ActivityBanner;
import app.support.ForcePermissionHelper;
import app.support.NotificationPrompt;
import app.support.PushSettings;
import app.support.RateDialogHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.ad.AdInfo;
import com.seldalia.cloudbrush3.util.UserHelper;

import app.AppContext;

import androidx.annotation.Nullable;

import callback.BiCallback;
import callback.Callback;

import codec.StringCodec;

import app.brush.DictSearchHolder;
import app.brush.WordConfig;

import message.InAppMessage;

import shufa.ShufaConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import agreement.ProtocolDialogs;

import app.core.AppBootstrap;

import org.json.JSONObject;

import app.api.SignedApiRequest;

import author.AuthorConfig;

public final class SessionManager {
  public static final String TAG = "A";
  /**
   * True only after a bootstrap reply arrived without a network error. applyBootstrapData sets it
   * false when it falls back to cached data, and that also skips the server-time and sslKey steps.
   */
  public static boolean bootstrapped = false;
  /**
   * Set true once onTokenResponse or onRefreshToken has saved a token, and false on any failure in
   * those handlers; getUserInfo does not change it.
   */
  public static boolean loggedIn = false;
  /**
   * Tracks whether the last onUserInfo call parsed and saved user data.
   */
  public static boolean userInfoLoaded = false;
  public static final int AUTH_TYPE_0 = 0;
  public static final int AUTH_TYPE_1 = 1;
  public static final int AUTH_TYPE_2 = 2;
  public static final int AUTH_TYPE_3 = 3;
  public static final int AUTH_TYPE_4 = 4;
  public static final int AUTH_TYPE_5 = 5;
  public static final int VALUE_ONE = 1;
  public static final int VALUE_TWO = 2;
  public static final int VALUE_FIVE = 5;
  
  /**
   * Callers waiting for the current requestToken round; notifyTokenDone drains and clears this
   * list.
   */
  public static final ArrayList<BiCallback<Throwable, String>> tokenCallbacks = new ArrayList();
  
  /**
   * True while a token round is in flight, so later requestToken calls only enqueue their callback
   * instead of starting a second bootstrap.
   */
  public static final AtomicBoolean tokenRequesting = new AtomicBoolean(false);
  /**
   * Sent as the _ty query value on /auth/getToken3. It is set to 1 before a first uuid login, to 5
   * after account deletion, and back to 0 once a token is saved.
   */
  public static int authType = 0;
  
  /**
   * Callers waiting on the in-flight refresh; notifyRefreshDone drains this list.
   */
  public static final ArrayList<BiCallback<Throwable, String>> refreshCallbacks = new ArrayList();
  
  public static final AtomicBoolean refreshing = new AtomicBoolean(false);
  
  /**
   * Callbacks waiting for a bootstrap reply. Every completion handled by applyBootstrapData drains
   * the whole list, so the first reply to arrive answers all callbacks queued up to then.
   */
  public static final ArrayList<BiCallback<Throwable, String>> bootstrapCallbacks = new ArrayList();
  
  public static final AtomicBoolean bootstrapping = new AtomicBoolean(false);
  
  /**
   * Entry point for getting a usable session. A null callback becomes a no-op, so the list never
   * holds null. Only a caller arriving while no round is running starts bootstrapWithCache, and
   * paramBoolean is passed through as its useCache flag. For example, three calls in a row start
   * one bootstrap, and all three callbacks receive the single result passed to notifyTokenDone.
   */
  public static void requestToken(boolean paramBoolean, @Nullable BiCallback<Throwable, String> callback) {

    BiCallback<Throwable, String> callback1 = (callback == null) ? (BiCallback<Throwable, String>) (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.ignoreTokenRequest(paramAnonymousThrowable, paramAnonymousString) : callback;

    tokenCallbacks.add(callback1);
    if (tokenRequesting.get())
      return;
    tokenRequesting.set(true);
    // Bootstrap always runs first. Its result goes to onTokenFallback, which chooses between a
    // uuid login and a refresh.
    bootstrapWithCache(paramBoolean, (BiCallback<Throwable, String>) (paramAnonymousThrowable, paramAnonymousString) -> onTokenFallback((Throwable) paramAnonymousThrowable, (String) paramAnonymousString));
  }
  
  /**
   * The -1 check from getFirstOpenTime makes this a one-time write. It is called from
   * applyBootstrapData only when fresh bootstrap data arrived, and the stored value is later sent
   * as _cacheT on every bootstrap request.
   */
  public static void initFirstOpenTime() {
    if (getFirstOpenTime() != -1L)
      return;
    // When StringUtils.isEmpty rejects the stored token, 0 is stored instead of the current time.
    if (!StringUtils.isEmpty(getStoredToken())) {
      saveFirstOpenTime(0L);
      return;
    } 
    saveFirstOpenTime(AppBootstrap.currentTime());
  }
  
  /**
   * -1 is the sentinel for never saved; the value is sent as the _cacheT parameter of
   * /bootstrappers.
   */
  public static long getFirstOpenTime() { return PrefsUtils.getLong2("KEY_APP_FIRST_OPEN_TIME", -1L); }
  
  public static void saveFirstOpenTime(long paramLong) { PrefsUtils.putLongAsync("KEY_APP_FIRST_OPEN_TIME", paramLong); }
  
  /**
   * A bootstrap served from cache leaves bootstrapped false, so this returns false until a fresh
   * bootstrap, a saved token and loaded user info have all happened.
   */
  public static boolean isReady() { return (bootstrapped && loggedIn && userInfoLoaded); }
  
  public static boolean isBootstrapped() { return bootstrapped; }
  
  /**
   * Exchanges an authorization code for a session. paramString1 goes into the request map as code,
   * and paramString2 is the login type that getToken passes on to UserHelper.setLoginType. The
   * progress tip shown here is dismissed in onTokenByCode, which hands the callback the user-info
   * response body on success or null on failure.
   */
  public static void getTokenByCode(String paramString1, String paramString2, Callback<String> paramCallback) {
    Map<String, Object> map = new HashMap<>();
    map.put("code", paramString1);

    DialogHelper.showTipDefault();

    getToken(paramString2, map, (BiCallback<Throwable, String>) (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.onTokenByCode(paramCallback, (Throwable) paramAnonymousThrowable, (String) paramAnonymousString));
  }
  
  /**
   * Binds a phone number to the current account. The number passes through StringCodec.encode and
   * then Base64 with flag 2 (NO_WRAP, no line breaks); paramString2 is the verification code. The
   * reply goes through dispatchUserResult, so on success the callback receives a fresh getUserInfo
   * result rather than the bind response.
   */
  public static void bindPhone(String paramString1, String paramString2, BiCallback<Throwable, String> paramBiCallback) {
    String s = Base64.encodeToString(StringCodec.encode(paramString1), 2);
    SignedApiRequest.newInstance()
      .setUrl("/users/userBindPhone")
      .addParam("type", "phone")
      .addParam("phone", s)
      .addParam("account_mode", 1)
      .addParam("verifiable_code", paramString2)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onBindPhone(paramBiCallback, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  /**
   * paramString1 is sent as code and paramString2 as type. Unlike the phone calls, nothing is
   * encoded. On success dispatchUserResult reloads user info.
   */
  public static void bindWeixin(String paramString1, String paramString2, BiCallback<Throwable, String> paramBiCallback) {
    Map<String, Object> hashMap = new HashMap<>();
    hashMap.put("type", paramString2);
    hashMap.put("code", paramString1);
    SignedApiRequest.newInstance()
      .setUrl("/users/userBindWeixin")
      .setParams(hashMap)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onBindWeixin(paramBiCallback, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  /**
   * The name is encoded the same way as phone numbers, and the reply is handled by
   * dispatchUserResult.
   */
  public static void bindName(String paramString, BiCallback<Throwable, String> paramBiCallback) {
    paramString = Base64.encodeToString(StringCodec.encode(paramString), 2);
    SignedApiRequest.newInstance()
      .setUrl("/users/userBind")
      .addParam("name", paramString)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onBindName(paramBiCallback, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  /**
   * Uses the same encoding and verification-code fields as bindPhone but sends no type parameter;
   * it goes to the change-phone endpoint.
   */
  public static void changePhone(String paramString1, String paramString2, BiCallback<Throwable, String> paramBiCallback) {
    paramString1 = Base64.encodeToString(StringCodec.encode(paramString1), 2);
    SignedApiRequest.newInstance()
      .setUrl("/users/userChangePhone")
      .addParam("phone", paramString1)
      .addParam("account_mode", 1)
      .addParam("verifiable_code", paramString2)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onChangePhone(paramBiCallback, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  /**
   * Reads the token that saveToken commits; null means none was ever saved. onTokenFallback and
   * initFirstOpenTime branch on whether StringUtils.isEmpty accepts it.
   */
  public static String getStoredToken() { return AppContext.get().getSharedPreferences("cloudbrush", 0).getString("token_new", null); }
  
  @SuppressLint({"ApplySharedPref"})
  public static String getUuid() {
    SharedPreferences sharedPreferences = AppContext.get().getSharedPreferences("cloudbrush", 0);
    String str = sharedPreferences.getString("uuid", "");
    if (StringUtils.isEmpty(str)) {
      str = DeviceUtils.getUniqueDeviceId();
      if (StringUtils.isEmpty(str)) {
        Random random = new Random();
        str = System.currentTimeMillis() + "-" + random.nextInt(2000000000);
        // commit() writes synchronously, which the ApplySharedPref suppression allows, so later
        // calls read the same generated value.
        sharedPreferences.edit().putString("uuid", str).commit();
      } 
    } else {
      AppLog.logDebugObject(TAG, "uuid from local token: " + str);
    } 
    return str;
  }
  
  @SuppressLint({"ApplySharedPref"})
  public static void destroyUser(Callback<String> paramCallback) {
    SignedApiRequest.newInstance()
      .setUrl("/auth/destoryUser")
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onDestroyUser(paramCallback, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  /**
   * The top activity is captured before the request so that onActionAdded can show the VIP dialog
   * on it. The callback gets -1 for a network or parse failure, 0 when the server returns a
   * nonzero code, and otherwise the times field; for example, code 0 with times 3 gives 3.
   */
  public static void addAction(int paramInt, Callback<Integer> paramCallback) {
    final AppCompatActivity activity = (AppCompatActivity) ActivityUtils.getTopActivity();
    DialogHelper.showTipDefault();
    SignedApiRequest.newInstance()
      .setUrl("/news/addAction")
      .addParam("action_type", paramInt)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onActionAdded(paramCallback, activity, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  @Nullable
  public static String getImei(Context paramContext) { return null; }

  /**
   * Core login request used by the uuid, phone and code logins. The caller's params are set first,
   * and uuid, type, imei and the device fields are added after them. onTokenResponse saves the
   * token and then loads user info before calling the callback. A null callback becomes a no-op.
   */
  public static void getToken(String type, @Nullable Map<String, Object> params1, @Nullable BiCallback<Throwable, String> callback) {
    BiCallback<Throwable, String> callback1 = (callback == null) ? (BiCallback<Throwable, String>) (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.ignoreTokenResult(paramAnonymousThrowable, paramAnonymousString) : callback;

    // authType is read while the URL is built, so setAuthType has to be called before getToken for
    // it to take effect.
    SignedApiRequest.newInstance()
            .setUrl("/auth/getToken3?_ty=" + authType)
            .setNoAutoLogin(true)
            .disableToken().withEmptyParams()
            .setParams(params1)
            .addParam("uuid", getUuid())
            .addParam("type", type)
            .addParam("imei", getImei(AppContext.get()))
            .addParam("phone_version", DeviceUtils.getSDKVersionName() + " - " + DeviceUtils.getSDKVersionCode())
            .addParam("phone_brand", DeviceUtils.getManufacturer())
            .addParam("phone_model", DeviceUtils.getModel())
            .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onTokenResponse(type, callback1, paramAnonymousException, (String) paramAnonymousString))
            .putJson().execute();
  }
  
  @SuppressLint({"ApplySharedPref"})
  public static void saveToken(com.alibaba.fastjson.JSONObject paramJSONObject) {
    String str = paramJSONObject.getString("access_token");
    int i = paramJSONObject.getIntValue("expires_in");
    int j = paramJSONObject.getIntValue("refresh_ttl");
    AppLog.logDebugObject("SaveToken", "SaveToken: token saved");
    SharedPreferences.Editor editor = AppContext.get().getSharedPreferences("cloudbrush", 0).edit();
    editor.putString("token_new", str);
    editor.commit();
    long l = AppBootstrap.currentTime();
    // Multiplying by the long 60000L keeps the product in long arithmetic, so large values do not
    // overflow int.
    PrefsUtils.putValue("token_expires_in", (i * 60000L) + l);
    PrefsUtils.putValue("token_refresh_ttl", (j * 60000L) + l);
  }
  
  /**
   * Coalesces refreshes the same way requestToken coalesces token rounds: callbacks queue in
   * refreshCallbacks and only the first caller sends the request. The URL carries the current
   * millis as _ft and AppBootstrap.timeOffset() as _et. On success onRefreshToken saves the new
   * token and reloads user info before notifyRefreshDone answers every queued callback.
   */
  public static void refreshToken(@Nullable BiCallback<Throwable, String> callback) {
    BiCallback<Throwable, String> callback1 = (callback == null) ? (BiCallback<Throwable, String>) (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.ignoreRefreshRequest(paramAnonymousThrowable, paramAnonymousString) : callback;

    refreshCallbacks.add(callback1);
    if (refreshing.get()) return;
    refreshing.set(true);
    String path = "/auth/refreshToken?_ft=" + System.currentTimeMillis();
    String str2 = path + "&_et=" + AppBootstrap.timeOffset();
    SignedApiRequest.newInstance()
            .setUrl(str2)
            .setNoAutoLogin(true)
            .addParam("uuid", getUuid())
            .addParam("imei", getImei(AppContext.get()))
            .addParam("phone_version", DeviceUtils.getSDKVersionName() + " - " + DeviceUtils.getSDKVersionCode())
            .addParam("phone_brand", DeviceUtils.getManufacturer())
            .addParam("phone_model", DeviceUtils.getModel())
            .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onRefreshToken(paramAnonymousException, (String) paramAnonymousString))
            .putJson().execute();
  }
  
  @SuppressLint({"ApplySharedPref"})
  public static void bootstrap(@Nullable BiCallback<Throwable, String> callback) { bootstrapWithCache(false, callback); }
  
  @SuppressLint({"ApplySharedPref"})
  public static void bootstrapWithCache(boolean useCache, @Nullable BiCallback<Throwable, String> callback) {

    if (callback == null) callback = (BiCallback<Throwable, String>) (BiCallback<Throwable, String>) (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.ignoreBootstrapResult(paramAnonymousThrowable, paramAnonymousString);

    // bootstrapped is false after a fallback to cache, so in that state a fresh request is still
    // sent even when cached data exists.
    if (useCache && bootstrapped) {
      String bootstrap = PrefsUtils.getString3("DATA_BOOTSTRAP", null);
      if (bootstrap != null) {
        callback.invoke(null, bootstrap);
        return;
      }
    }
    
    bootstrapCallbacks.add(callback);

    SignedApiRequest.newInstance()
            .setUrl("/bootstrappers")
            .setNoAutoLogin(true)
            .setSkipRelogin(true)
            .addParam("_cacheT", getFirstOpenTime())
            .disableToken()
            .disableRelogin()
            .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.applyBootstrapData(paramAnonymousException, (String) paramAnonymousString))
            .get()
            .execute();
  }
  
  /**
   * The queue is copied and cleared before any callback runs. A callback that starts another
   * bootstrap therefore enqueues into the emptied list and waits for the next reply instead of
   * being called in this loop.
   */
  public static void notifyBootstrapDone(Throwable error, String str) {
    bootstrapping.set(false);
    List<BiCallback<Throwable, String>> list = new ArrayList<>(bootstrapCallbacks);
    bootstrapCallbacks.clear();
    for (BiCallback<Throwable, String> biCallback : list)
      biCallback.invoke(error, str); 
  }
  
  public static void getUserInfo(BiCallback<Throwable, String> paramBiCallback) { getUserInfoWithPush(paramBiCallback, false); }
  
  /**
   * Loads the profile. With paramBoolean true it also reports smartPush: 1 when PushSettings says
   * smart push is closed, 0 otherwise. onUserInfo saves the parsed UserInfo and sets
   * userInfoLoaded.
   */
  public static void getUserInfoWithPush(BiCallback<Throwable, String> paramBiCallback, boolean paramBoolean) {
    SignedApiRequest signedApiRequest = SignedApiRequest.newInstance()
      .setUrl("/user/getUserInfo")
      .setNoAutoLogin(true)
      .addParam("uuid", getUuid())
      .addParam("imei", getImei(AppContext.get()))
      .addParam("phone_version", DeviceUtils.getSDKVersionName() + " - " + DeviceUtils.getSDKVersionCode())
      .addParam("phone_brand", DeviceUtils.getManufacturer())
      .addParam("phone_model", DeviceUtils.getModel());
    if (paramBoolean)
      signedApiRequest.addParam("smartPush", PushSettings.isSmartPushClosed() ? 1 : 0); 
    signedApiRequest
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onUserInfo(paramBiCallback, paramAnonymousException, (String)paramAnonymousString))
      .get()
      .execute();
  }
  
  public static void ignoreBootstrapResult(Throwable paramThrowable, String paramString) {}
  
  /**
   * Handles each /bootstrappers reply. A network error falls back to the cached DATA_BOOTSTRAP
   * string and marks bootstrapped false; a success caches the new body and marks it true. The
   * chosen JSON then sets protocol, permission, ad, rating, push and word-save settings; server
   * time, sslKey and first-open time are applied only for fresh data. Any exception, including a
   * missing required field, ends the round with notifyBootstrapDone(error, null); otherwise the
   * callbacks get the JSON string that was actually used.
   */
  public static void applyBootstrapData(Exception exception, String str) {
    String str1;
    try {
      if (exception != null) {
        // Fall back to the cached bootstrap data; fail only when there is none
        str1 = PrefsUtils.getString3("DATA_BOOTSTRAP", null);
        bootstrapped = false;
        // With an error and no cache, the original exception is rethrown, so callers see the
        // network failure rather than a parse error.
        if (StringUtils.isEmpty(str1))
          throw exception; 
      } else {
        bootstrapped = true;
        str1 = str;
        PrefsUtils.putValue("DATA_BOOTSTRAP", str);
      } 
      // Null can reach this point only on the success path, when the body itself is null, because
      // an empty cache has already rethrown above.
      if (str1 == null)
        throw new Exception("system no data"); 
      JSONObject jSONObject = new JSONObject(str1);
      ProtocolDialogs.saveProtocolVersion(jSONObject.optString("protocolVersion"));
      PrefsUtils.putValue("needInitialPermission", jSONObject.optInt("needInitialPermission", 0));
      if (bootstrapped) {
        // timeStamp is required here: getLong throws when it is absent, and the catch below turns
        // that into a failed round. The body has already been cached by this point.
        AppBootstrap.setServerTime(jSONObject.getLong("timeStamp"));
        PrefsUtils.putValue("sslKey", jSONObject.optString("sslKey"));
        // Only fresh data records the first-open time, so an offline first launch leaves it at -1
        // until a later bootstrap succeeds.
        initFirstOpenTime();
      } 
      AuthorConfig.setAuthorVersion(jSONObject.optInt("authorVersion", 0));
      PrefsUtils.putValue("BOOTSTRAPPERS_useVideo", jSONObject.optInt("useVideo", 0));
      // adType is an index into AdInfo.AdType.values(), so a missing key or an index outside the
      // enum throws and fails the bootstrap. Each of the four types handled below reads its own
      // required fields. Any other enum value leaves adInfo null and skips the startup-ad
      // preferences.
      AdInfo.AdType adType = AdInfo.AdType.values()[jSONObject.getInt("adType")];
      AdInfo.AdType adType1 = AdInfo.AdType.AD_TYPE_NO;
      AdInfo adInfo;
      if (adType == adType1) {
        adInfo = AdInfo.noAd();
      } else if (adType == AdInfo.AdType.AD_TYPE_SHOW) {
        String string = jSONObject.getString("url");
        String str3 = jSONObject.getString("adFileName");
        adInfo = new AdInfo(adType, str3, string);
      } else if (adType == AdInfo.AdType.AD_TYPE_SKIP) {
        String string = jSONObject.getString("url");
        String str3 = jSONObject.getString("adFileName");
        String str4 = jSONObject.getString("clickUrl");
        adInfo = new AdInfo(adType, str3, string, str4);
      } else if (adType == AdInfo.AdType.AD_TYPE_GDT) {
        String str3 = jSONObject.getString("adFileName");
        adInfo = new AdInfo(adType, str3, null);
        adInfo.setName(jSONObject.getString("gdtAppId"));
        adInfo.setLabel(jSONObject.optString("gdtPosV", ""));
        adInfo.setLinkUrl(jSONObject.optString("gdtAdTips", ""));
      } else {
        adInfo = null;
      } 
      ForcePermissionHelper.setMaxQueryTimes(jSONObject.optInt("dictQryTimesForPermisson", -1));
      // Converts seconds to milliseconds: 30 becomes 30000, and the missing-key default -1 becomes
      // -1000.
      NotificationPrompt.setPromptInterval(jSONObject.optLong("pushRequestInterval", -1L) * 1000L);
      RateDialogHelper.setMaxRateCount(jSONObject.optInt("dictQryTimesForRate", -1));
      // These counters default to -1 when their key is absent.
      DictSearchHolder.getInstance().inAppMessageQueryTimes = jSONObject.optInt("dictQryTimesForInAppMessage", -1);
      WordConfig.setWordSaveTimes(jSONObject.optInt("WordSaveTimesForNormal", -1));
      ActivityBanner.loadActivityBanner(jSONObject);
      ShufaConfig.setUrl(jSONObject.optString("shufaActivityUrl"));
      PrefsUtils.putValue("dictVipButtonText", jSONObject.optString("dictVipButtonText"));
      PrefsUtils.putValue("dictVipButtonIntervalHour", jSONObject.optInt("dictVipButtonIntervalHour"));
      // The startup-ad block writes all its keys through one editor and commits them
      // synchronously. For AD_TYPE_SHOW the click-url key is removed so that an earlier
      // AD_TYPE_SKIP value does not linger.
      if (adInfo != null) {
        // The value read from dictQryTimes rides on adInfo's image url and is written under
        // dictInterstitialPosTimes in this editor.
        adInfo.setImageUrl(jSONObject.optString("dictQryTimes"));
        SharedPreferences.Editor editor = AppContext.get().getSharedPreferences("cloudbrush", 0).edit();
        editor.putInt("startup_ad_type", adInfo.getType().getValue());
        if (adInfo.getType() == adType1) {
          AppLog.logDebugObject(TAG, "no ad");
        } else if (adInfo.getType() == AdInfo.AdType.AD_TYPE_SHOW) {
          editor.putString("startup_ad", adInfo.getPosId());
          editor.putString("startup_ad_url", adInfo.getTitle());
          editor.remove("startup_ad_click_url");
        } else if (adInfo.getType() == AdInfo.AdType.AD_TYPE_SKIP) {
          editor.putString("startup_ad", adInfo.getPosId());
          editor.putString("startup_ad_url", adInfo.getTitle());
          editor.putString("startup_ad_click_url", adInfo.getExtra());
        } else if (adInfo.getType() == AdInfo.AdType.AD_TYPE_GDT) {
          editor.putString("startup_ad", adInfo.getPosId());
          editor.putString("startup_ad_gdt_appid", adInfo.getName());
          editor.putString("startup_ad_gdt_splash_pos", adInfo.getLabel());
          editor.putString("startup_ad_gdt_ad_tips", adInfo.getLinkUrl());
        } else {
          AppLog.logError(TAG, "unsupported ad type " + adInfo.getType());
        } 
        editor.putString("dictInterstitialPosTimes", adInfo.getImageUrl());
        // Records the day as an eight-digit yyyyMMdd integer, using the device clock and default
        // locale.
        editor.putInt("last_check_startup_ad_day", Integer.parseInt((new SimpleDateFormat("yyyyMMdd")).format(new Date())));
        editor.commit();
      } 
      // The remaining ad slot settings are written on every bootstrap, including cached fallbacks
      // and the no-ad case. When a key is absent, intervals default to -1, most type fields to 1
      // (hotStartPosIdType to 0), and strings to the empty string from optString.
      PrefsUtils.putValue("hotStartPosInterval", jSONObject.optLong("hotStartPosInterval", -1L));
      PrefsUtils.putValue("hotStartPosId", jSONObject.optString("hotStartPosId"));
      PrefsUtils.putValue("hotStartPosIdType", jSONObject.optInt("hotStartPosIdType", 0));
      PrefsUtils.putValue("gdtPosVType", jSONObject.optInt("gdtPosVType", 1));
      PrefsUtils.putValue("dictInterstitialPosId", jSONObject.optString("dictInterstitialPosId"));
      PrefsUtils.putValue("dictInterstitialPosTimes", jSONObject.optString("dictInterstitialPosTimes"));
      PrefsUtils.putValue("dictHomePosIdType", jSONObject.optInt("dictHomePosIdType", 1));
      PrefsUtils.putValue("dictHomePosId", jSONObject.optString("dictHomePosId"));
      PrefsUtils.putValue("dictHomePosDur", jSONObject.optInt("dictHomePosDur"));
      PrefsUtils.putValue("tieziPosIdType", jSONObject.optInt("tieziPosIdType", 1));
      PrefsUtils.putValue("tieziPosId", jSONObject.optString("tieziPosId"));
      PrefsUtils.putValue("dictResultPosIdType", jSONObject.optInt("dictResultPosIdType", 1));
      PrefsUtils.putValue("dictResultPosId", jSONObject.optString("dictResultPosId"));
      PrefsUtils.putValue("dictResultPosNum", jSONObject.optInt("dictResultPosNum"));
      PrefsUtils.putValue("showSavePosId", jSONObject.optString("showSavePosId"));
      PrefsUtils.putValue("showSavePosIdType", jSONObject.optInt("showSavePosIdType", 1));
      PrefsUtils.putValue("dictResultInsertPosId", jSONObject.optString("dictResultInsertPosId"));
      PrefsUtils.putValue("dictResultInsertPosRow", jSONObject.optString("dictResultInsertPosRow"));
    } catch (Exception exception1) {
      AppLog.logError(TAG, exception1.getMessage());
      notifyBootstrapDone(exception1, null);
      return;
    } 
    // This call sits outside the try, so an exception thrown by a queued callback is not reported
    // back as a bootstrap failure.
    notifyBootstrapDone(null, str1);
  }
  
  public static void ignoreTokenResult(Throwable paramThrowable, String paramString) {}
  
  /**
   * Finishes a getToken call. A network error or a nonzero code clears loggedIn, shows the message
   * as a toast and passes the exception with a null body. On code 0 the login type is stored, the
   * token in data is saved, loggedIn is set and authType is reset to 0. getUserInfo then runs with
   * the same callback, so callers see the user-info outcome rather than the token response.
   */
  public static void onTokenResponse(String type, BiCallback callback, Exception error, String str) {
    if (error != null) {
      loggedIn = false;
      AppLog.logError(TAG, error.getMessage());
      DialogHelper.showErrorToast(error.getMessage());
      callback.invoke(error, null);
      return;
    }

    try {
      com.alibaba.fastjson.JSONObject object = JSON.parseObject(str);
      int code = object.getIntValue("code");
      String message = object.getString("message");
      if (code != 0) {
        throw new Exception(message);
      }

      com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
      UserHelper.setLoginType(type);
      saveToken(data);
      loggedIn = true;
      setAuthType(0);
    } catch (Exception ex) {
      loggedIn = false;
      AppLog.logError(TAG, ex.getMessage());
      DialogHelper.showErrorToast(ex.getMessage());
      callback.invoke(ex, null);
      return;
    }

    // Outside the try, so the catch above never reports errors from the user-info step.
    getUserInfo(callback);
  }
  
  /**
   * Ends a requestToken round. tokenRequesting is cleared first so a callback may start a new
   * round, and a copy of the queue is drained for the same reason as in notifyBootstrapDone.
   */
  public static void notifyTokenDone(Throwable str, String paramString) {
    tokenRequesting.set(false);
    List<BiCallback<Throwable, String>> list = new ArrayList<>(tokenCallbacks);
    tokenCallbacks.clear();
    for (BiCallback<Throwable, String> biCallback : list)
      biCallback.invoke((Throwable) str, paramString); 
  }
  
  public static void ignoreRefreshRequest(Throwable paramThrowable, String paramString) {}
  
  /**
   * A network error is rethrown into the catch, so both error kinds share one path that clears
   * loggedIn and answers the refresh queue. Unlike onTokenResponse, this shows no toast and leaves
   * authType unchanged. A saved token is followed by getUserInfo, whose result becomes the refresh
   * result.
   */
  public static void onRefreshToken(Exception paramException, String paramString) {
    try {
      if (paramException != null)
        throw paramException; 
      com.alibaba.fastjson.JSONObject jSONObject = JSON.parseObject(paramString);
      int i = jSONObject.getIntValue("code");
      String str = jSONObject.getString("message");
      if (i != 0)
        throw new Exception(str); 
      jSONObject = jSONObject.getJSONObject("data");
      saveToken(jSONObject);
      loggedIn = true;
    } catch (Exception exception) {
      loggedIn = false;
      AppLog.logError(TAG, exception.getMessage());
      notifyRefreshDone(exception, null);
      return;
    } 
    getUserInfo((paramAnonymousThrowable, paramAnonymousString) -> SessionManager.notifyRefreshDone(paramAnonymousThrowable, (String)paramAnonymousString));
  }
  
  /**
   * Resets refreshing before draining a copy of refreshCallbacks, mirroring notifyTokenDone.
   */
  public static void notifyRefreshDone(Throwable paramThrowable, String paramString) {
    refreshing.set(false);
    List<BiCallback<Throwable, String>> list = new ArrayList<>(refreshCallbacks);
    refreshCallbacks.clear();
    for (BiCallback<Throwable, String> biCallback : list)
      biCallback.invoke(paramThrowable, paramString); 
  }
  
  /**
   * The four bind and change handlers all delegate to dispatchUserResult; they differ only in
   * which request produced the reply.
   */
  public static void onBindPhone(BiCallback paramBiCallback, Exception paramException, String paramString) { dispatchUserResult(paramException, paramString, paramBiCallback); }
  
  public static void onBindWeixin(BiCallback paramBiCallback, Exception paramException, String paramString) { dispatchUserResult(paramException, paramString, paramBiCallback); }
  
  public static void onChangePhone(BiCallback paramBiCallback, Exception paramException, String paramString) { dispatchUserResult(paramException, paramString, paramBiCallback); }
  
  public static void onBindName(BiCallback paramBiCallback, Exception paramException, String paramString) { dispatchUserResult(paramException, paramString, paramBiCallback); }

  /**
   * Bridges text callbacks that only need the response body.
   */
  public static void forwardString(Callback callback, Throwable throwable, String response) { callback.invoke(response); }
  
  /**
   * A network error shows a toast and passes null. Otherwise authType is set to 5 and a silent
   * uuid login starts a new session. forwardString drops the error, so the callback gets the
   * user-info body on success and null when the login fails.
   */
  public static void onDestroyUser(Callback paramCallback, Exception paramException, String paramString) {
    if (paramException != null) {
      DialogHelper.showErrorToast(paramException.getMessage());
      paramCallback.invoke(null);
      return;
    } 
    setAuthType(VALUE_FIVE);
    loginWithUuid(false, (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.forwardString(paramCallback, (Throwable)paramAnonymousThrowable, (String)paramAnonymousString));
  }
  
  /**
   * Dismisses the progress tip from addAction first, on every path. Code 1001 opens the VIP dialog
   * on the captured activity, and any other nonzero code shows an alert with the server message;
   * both report 0. A parse failure dismisses again and reports -1 with the generic load-error
   * toast.
   */
  public static void onActionAdded(Callback paramCallback, AppCompatActivity paramAppCompatActivity, Exception paramException, String paramString) {
    DialogHelper.dismissAll();
    if (paramException != null) {
      DialogHelper.showErrorToast(paramException.getMessage());
      paramCallback.invoke(Integer.valueOf(-1));
      return;
    } 
    try {
      com.alibaba.fastjson.JSONObject jSONObject = JSON.parseObject(paramString);
      int i = jSONObject.getIntValue("code");
      paramString = jSONObject.getString("message");
      if (i != 0) {
        if (i == 1001) {
          UserHelper.showVipDialog(paramAppCompatActivity, paramString);
        } else {
          DialogHelper.showAlert(paramString, null);
        } 
        paramCallback.invoke(Integer.valueOf(0));
      } else {
        paramCallback.invoke(Integer.valueOf(jSONObject.getIntValue("times")));
      } 
    } catch (Exception exception) {
      AppLog.logError(TAG, exception.getMessage());
      DialogHelper.dismissAll();
      DialogHelper.showErrorToast(ResourceUtils.getString2(R.string.text_data_load_error));
      paramCallback.invoke(Integer.valueOf(-1));
    } 
  }
  
  /**
   * Invokes the callback before dismissing the tip from getTokenByCode. paramThrowable is not
   * passed on, so a null string is the only failure signal.
   */
  public static void onTokenByCode(Callback paramCallback, Throwable paramThrowable, String paramString) {
    paramCallback.invoke(paramString);
    DialogHelper.dismissAll();
  }
  
  /**
   * paramBoolean controls a matching show and dismiss of the progress tip. The login uses type
   * uuid with no extra params, and the callback gets the onTokenResponse outcome unchanged.
   */
  public static void loginWithUuid(boolean paramBoolean, BiCallback<Throwable, String> paramBiCallback) {
    if (paramBoolean)
      DialogHelper.showTipDefault(); 
    getToken("uuid", null, (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.onSessionReady(paramBoolean, paramBiCallback, (Throwable)paramAnonymousThrowable, (String)paramAnonymousString));
  }
  
  public static void onSessionReady(boolean paramBoolean, BiCallback paramBiCallback, Throwable paramThrowable, String paramString) {
    if (paramBoolean)
      DialogHelper.dismissAll(); 
    paramBiCallback.invoke(paramThrowable, paramString);
  }
  
  /**
   * Requests a verification code for the phone number, encoded as in bindPhone, with disableToken
   * on the request. A null callback becomes the no-op ignoreCode. onVerifyCodeSent returns the raw
   * body on code 0 and null otherwise, showing the error as an alert.
   */
  public static void sendVerifyCode(String paramString, @Nullable Callback<String> paramCallback) {
    Callback paramCallback1 = (paramCallback == null) ? (Callback<String>) (paramAnonymousString) -> SessionManager.ignoreCode(paramAnonymousString) : paramCallback;
    paramString = Base64.encodeToString(StringCodec.encode(paramString), 2);
    SignedApiRequest.newInstance()
      .disableToken()
      .setUrl("/verifycodes/getCode")
      .addParam("phone", paramString)
      .addParam("account_mode", 1)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onVerifyCodeSent(paramCallback1, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  public static void onVerifyCodeSent(Callback paramCallback, Exception paramException, String paramString) {
    if (paramException != null) {
      DialogHelper.showAlert(paramException.getMessage(), null);
      paramCallback.invoke(null);
      return;
    } 
    try {
      com.alibaba.fastjson.JSONObject jSONObject = JSON.parseObject(paramString);
      int i = jSONObject.getIntValue("code");
      String message = jSONObject.getString("message");
      // A nonzero code goes through the catch, so server errors and parse errors show the same
      // alert and return null.
      if (i != 0)
        throw new Exception(message); 
    } catch (Exception exception) {
      AppLog.logError(TAG, exception.getMessage());
      DialogHelper.showAlert(exception.getMessage(), null);
      paramCallback.invoke(null);
      return;
    } 
    paramCallback.invoke(paramString);
  }
  
  /**
   * Phone login goes through getToken with type phone. The number is sent as account, using the
   * same StringCodec and NO_WRAP Base64 encoding as bindPhone, together with the verification
   * code. onPhoneLoginResult dismisses the tip and passes the user-info body, or null on failure.
   */
  public static void loginByPhone(String paramString1, String paramString2, Callback<String> paramCallback) {
    DialogHelper.showTipDefault();
    HashMap<Object, Object> hashMap = new HashMap<>();
    hashMap.put("account", Base64.encodeToString(StringCodec.encode(paramString1), 2));
    hashMap.put("account_mode", Integer.valueOf(1));
    hashMap.put("verifiable_code", paramString2);
    getToken("phone", (Map)hashMap, (paramAnonymousThrowable, paramAnonymousString) -> SessionManager.onPhoneLoginResult(paramCallback, (Throwable)paramAnonymousThrowable, (String)paramAnonymousString));
  }
  
  public static void onPhoneLoginResult(Callback paramCallback, Throwable paramThrowable, String paramString) {
    DialogHelper.dismissAll();
    paramCallback.invoke(paramString);
  }
  
  public static void ignoreTokenRequest(Throwable paramThrowable, String paramString) {}
  
  /**
   * Handles the bootstrap result for requestToken. A bootstrap error ends the token round with
   * that error. If StringUtils.isEmpty accepts the stored token, a uuid login runs with authType 1; otherwise a
   * token refresh runs.
   */
  public static void onTokenFallback(Throwable paramThrowable, String str) {
    if (paramThrowable != null) {
      notifyTokenDone(paramThrowable, str);
      return;
    } 
    // A missing or empty token means a first login, run with authType 1.
    if (StringUtils.isEmpty(getStoredToken())) {
      setAuthType(VALUE_ONE);
      loginWithUuid(false, (paramAnonymousThrowable, str1) -> SessionManager.notifyTokenDone(paramAnonymousThrowable, (String)str1));
    } else {
      // A stored token leads to a refresh. Before that, a device still carrying the weixinOAuth or
      // phone_login flag has its login type recorded, with weixinOAuth winning when both are set.
      // Those flags, the related profile keys and the VIP and contributor entries are then
      // removed, so this branch runs only once.
      SharedPreferences sharedPreferences = AppContext.get().getSharedPreferences("cloudbrush", 0);
      boolean bool = sharedPreferences.getBoolean("weixinOAuth", false);
      boolean bool1 = sharedPreferences.getBoolean("phone_login", false);
      if (bool || bool1) {
        if (bool) {
          UserHelper.setLoginType("wechat");
        } else {
          UserHelper.setLoginType("phone");
        } 
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("phone_login");
        editor.remove("phone_login_phone");
        editor.remove("phone_code");
        editor.remove("weixinOAuth");
        editor.remove("weixinOpenId");
        editor.remove("weixinUnionId");
        editor.remove("weixinGender");
        editor.remove("weixinIcon");
        editor.remove("weixinName");
        editor.remove("b_is_vip");
        editor.remove("vip_time");
        editor.remove("CONTRIBUTE_AUTHOR");
        editor.apply();
      } 
      refreshToken((paramAnonymousThrowable, str1) -> SessionManager.onTokenFailed(paramAnonymousThrowable, (String)str1));
    } 
  }
  
  public static void onTokenFailed(Throwable paramThrowable, String paramString) { notifyTokenDone(paramThrowable, paramString); }
  
  /**
   * paramInt is sent as day. onUserCollectInfo maps data to UserCollectInfo and leaves
   * userInfoLoaded untouched.
   */
  public static void getUserInfoCollect(int paramInt, BiCallback<Throwable, UserHelper.UserCollectInfo> paramBiCallback) {
    SignedApiRequest.newInstance()
      .setUrl("/user/getUserInfoCollect")
      .addParam("day", paramInt)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onUserCollectInfo(paramBiCallback, paramAnonymousException, (String)paramAnonymousString))
      .get()
      .execute();
  }
  
  /**
   * data must be a JSON object; when it is missing, the method throws data error. On success the
   * UserInfo is saved and the callback receives the full response body. On any failure
   * userInfoLoaded is cleared, a fixed toast is shown and the callback gets the exception.
   */
  public static void onUserInfo(BiCallback paramBiCallback, Exception paramException, String paramString) {
    try {
      if (paramException != null)
        throw paramException;
      JSON json = JSON.parseObject(paramString).getJSONObject("data");
      if (json == null)
        throw new Exception("data error"); 
      UserHelper.UserInfo userInfo = (UserHelper.UserInfo)json.toJavaObject(UserHelper.UserInfo.class);
      UserHelper.saveUserInfo(userInfo);
      userInfoLoaded = true;
    } catch (Exception exception) {
      userInfoLoaded = false;
      AppLog.logError(TAG, exception.getMessage());
      DialogHelper.showErrorToast("用户信息获取失败");
      paramBiCallback.invoke(exception, null);
      return;
    } 
    paramBiCallback.invoke(null, paramString);
  }
  
  public static void onUserCollectInfo(BiCallback<Throwable, UserHelper.UserCollectInfo> paramBiCallback, Exception paramException, String paramString) {
    UserHelper.UserCollectInfo info;
    try {
      if (paramException != null)
        throw paramException; 
      JSON json = JSON.parseObject(paramString).getJSONObject("data");
      if (json == null)
        throw new Exception("data error");
      info = json.toJavaObject(UserHelper.UserCollectInfo.class);
    } catch (Exception exception) {
      AppLog.logError(TAG, exception.getMessage());
      DialogHelper.showErrorToast("用户信息获取失败");
      paramBiCallback.invoke(exception, null);
      return;
    } 
    paramBiCallback.invoke(null, info);
  }
  
  public static void ignoreCode(String paramString) {}
  
  /**
   * A network error passes through together with whatever body came with it. A nonzero code
   * becomes an exception carrying the server message, with a null body. Code 0 triggers
   * getUserInfo with the same callback, so the saved profile reflects the change before the caller
   * is notified.
   */
  public static void dispatchUserResult(@Nullable Exception paramException, @Nullable String paramString, BiCallback<Throwable, String> paramBiCallback) {
    if (paramException != null) {
      paramBiCallback.invoke(paramException, paramString);
      return;
    } 
    try {
      com.alibaba.fastjson.JSONObject jSONObject = JSON.parseObject(paramString);
      int i = jSONObject.getIntValue("code");
      paramString = jSONObject.getString("message");
      if (i != 0) {
        paramException = new Exception(paramString);
        paramBiCallback.invoke(paramException, null);
        return;
      } 
      getUserInfo(paramBiCallback);
    } catch (Exception exception) {
      AppLog.logError(TAG, exception.getMessage());
      paramBiCallback.invoke(exception, null);
    } 
  }
  
  /**
   * paramString is sent as action_type. The result is null on a network error, a nonzero code or a
   * parse failure; otherwise it is the data object mapped to InAppMessage.
   */
  public static void getInAppMessage(String paramString, Callback<InAppMessage> paramCallback) {
    SignedApiRequest.newInstance()
      .setUrl("/news/inAppMessage")
      .addParam("action_type", paramString)
      .withCallback((paramAnonymousException, paramAnonymousString) -> SessionManager.onInAppMessage(paramCallback, paramAnonymousException, (String)paramAnonymousString))
      .putJson()
      .execute();
  }
  
  /**
   * Takes effect on the next getToken URL; onTokenResponse resets it to 0 after a successful
   * login.
   */
  public static void setAuthType(int paramInt) { authType = paramInt; }
  
  public static void onInAppMessage(Callback<InAppMessage> paramCallback, Exception paramException, String paramString) {
    InAppMessage inAppMessage = null;
    if (paramException != null) {
      paramCallback.invoke(null);
      return;
    } 
    try {
      com.alibaba.fastjson.JSONObject jSONObject = JSON.parseObject(paramString);
      int i = jSONObject.getIntValue("code");
      if (i == 0)
        inAppMessage = jSONObject.getObject("data", InAppMessage.class); 
    } catch (Exception exception) {
      AppLog.logError(TAG, exception.getMessage());
    } 
    paramCallback.invoke(inAppMessage);
  }
}
