/*
 * Runs the startup-ad screen: onCreate binds the layout views, then showStartupAd reads the ad
 * type from the "cloudbrush" preferences and either shows a stored image ad with a skip countdown
 * or loads a GDT or CSJ splash ad. Load failures, render failures, closes, skips, zoom-outs and
 * the CSJ manual timeout all go through proceedToMain. It uses canJump, which onPause and onResume
 * toggle, so that finishAd only runs while the activity is in the foreground and otherwise waits
 * for the next onResume. The image countdown ending calls finishAd directly. Subclasses supply
 * finishAd and onAdClick.
 */
package com.seldalia.cloudbrush3.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import app.util.AppLog;
import app.util.IntervalTimer;
import app.util.PrefsUtils;
import app.util.ScreenUtils;
import com.shared.app.sdk.AdSdkInitializer;
import com.shared.app.module.splash.zoom.ZoomOutHelper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制广告显示逻辑
 */
public abstract class BaseAdActivity extends BaseActivity {
  public static final String TAG = "BaseAdActivity";
  /**
   * Used twice for CSJ: as the delay of the manual timeout and as the load timeout passed to the
   * SDK.
   */
  public static final int SPLASH_TIMEOUT_MS = 5000;
  /**
   * Length of the image-ad countdown; 3000 / 1000 gives three one-second ticks.
   */
  public static final int SKIP_DELAY_MS = 3000;
  public static final long DEFAULT_TIMEOUT_MS = 60 * 1000L;
  public static final String SKIP_TEXT_FORMAT = "点击跳过 %d";
  public final Handler handler = new Handler();
  public final Runnable timeoutTask = this::finishAd;
  private final boolean adEnabled = false;
  public AppCompatImageView launchView;
  public FrameLayout splashContainer;
  public TextView skipView;
  public FrameLayout tipsView;
  public AppCompatTextView tipsText;
  public SplashAD gdtSplashAd;
  public CSJSplashAd csjSplashAd;
  /**
   * Set once the CSJ SDK reports a successful load.
   */
  public boolean splashLoaded;
  private IntervalTimer countdownTimer;
  /**
   * Whole seconds left on the image-ad countdown; it is decremented before each label update.
   */
  private int remainingSeconds;
  /**
   * Set by the GDT zoom-out callback so that proceedToMain hands the ad view to ZoomOutHelper
   * before leaving.
   */
  private boolean zoomedOut;
  /**
   * False while the activity is paused. proceedToMain only leaves when it is true; otherwise it
   * sets it and lets onResume finish the jump.
   */
  private boolean canJump;
  /**
   * Stays true until a CSJ load or render succeeds; the manual timeout only leaves while it is
   * still true.
   */
  private boolean timeoutPending = true;
  /**
   * Created lazily by getZoomOutListener and reused by every GDT SplashAD.
   */
  private SplashADZoomOutListener zoomOutListener;

  @TargetApi(23)
  private void requestStoragePermission() {
    String[] permissionGroup;
    List<String> permissionList = new ArrayList<>();
    if (checkSelfPermission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    if (permissionList.size() == 0) {
      onPermissionResult(true);
    } else {
      permissionGroup = new String[permissionList.size()];
      permissionList.toArray(permissionGroup);
      requestPermissions(permissionGroup, 1024);
    }
  }

  /**
   * Empty hook for subclasses; it receives the outcome of the permission flow.
   */
  public void onPermissionResult(boolean isGranted) {

  }

  public void onPermissionDenied() {
    // Below API 23 permissions are granted at install time, so a denial there is still reported as
    // granted.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      onPermissionResult(true);
      return;
    }
    onPermissionResult(false);
  }

  /**
   * Returns true for an empty array, which is why onRequestPermissionsResult also checks that the
   * length is above zero.
   */
  private boolean allPermissionsGranted(int[] grantResults) {
    for (int result : grantResults) {
      if (result == PackageManager.PERMISSION_DENIED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Fires SPLASH_TIMEOUT_MS after a CSJ fetch starts and abandons the ad only if neither load nor
   * render success has cleared timeoutPending.
   */
  private void onTimeout() {
    AppLog.logCaution("DevTest", "手动超时");
    if (timeoutPending) {
      proceedToMain();
    }
  }

  /**
   * Returns false only when the position id is empty. Otherwise it starts the timeout, sizes the
   * slot and loads asynchronously, and returns true before the result arrives through the
   * listener.
   */
  private boolean fetchCsjSplashAd(final Activity activity, final ViewGroup container) {
    AppLog.logCaution("DevTest", "fetchCommonSplashADWithoutCheck");
    String posId = getCsjSplashPosId();
    if (StringUtils.isEmpty(posId)) {
      return false;
    }
    AppLog.logCaution("DevTest", "posId: " + posId);
    // 手动超时
    IntervalTimer.startSingle(
        this::onTimeout, SPLASH_TIMEOUT_MS);
    float density = ScreenUtils.getDensity();
    int adWidth = container.getWidth();
    // The container can still be unmeasured (size 0), so the screen width is used instead.
    if (adWidth == 0) {
      adWidth = ScreenUtils.getScreenWidth();
    }
    int adHeight = container.getHeight();

    if (adHeight == 0) {
      // Fallback height is the screen height minus 72dp minus 106/density px; for example, a
      // 2000px screen at density 2 where dp2px(72) gives 144 yields 2000 - 144 - 53 = 1803.
      adHeight = (int) (ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(72) - 106 / density);
    }

    AdSlot adSlot =
        new AdSlot.Builder()
            .setCodeId(posId)
            .setImageAcceptedSize(adWidth, adHeight)
            .setAdCount(1)
            .setMediationAdSlot(
                new MediationAdSlot.Builder().setMuted(true).setVolume(0.7f).build())
            .build();

    TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
    mTTAdNative.loadSplashAd(
        adSlot,
        new TTAdNative.CSJSplashAdListener() {
          @SuppressLint("DefaultLocale")
          @Override
          public void onSplashLoadFail(CSJAdError error) {
            AppLog.logCaution("DevTest", "onSplashLoadFail");
            AppLog.logCaution(
                TAG,
                String.format(
                    "CommonSplashADLoadFail, eCode=%d, errorMsg=%s",
                    error.getCode(), error.getMsg()));
            // A load failure skips the ad and heads to the main screen.
            proceedToMain();
          }

          @SuppressLint("DefaultLocale")
          @Override
          public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
            AppLog.logCaution(
                "DevTest",
                "onSplashRenderFail: "
                    + String.format(
                        "CommonSplashADRenderFail, eCode=%d, errorMsg=%s",
                        error.getCode(), error.getMsg()));
            AppLog.logDebugObject(
                TAG,
                String.format(
                    "CommonSplashADRenderFail, eCode=%d, errorMsg=%s",
                    error.getCode(), error.getMsg()));
            proceedToMain();
          }

          @Override
          public void onSplashRenderSuccess(CSJSplashAd ad) {
            // Cleared before the null check so that the manual timeout cannot cut off an ad that
            // has rendered.
            timeoutPending = false;
            AppLog.logCaution("DevTest", "onSplashRenderSuccess");
            AppLog.logDebugObject(TAG, "CommonSplashADShow");
            if (ad == null) {
              proceedToMain();
              return;
            }
            csjSplashAd = ad;
            // The view is shown first and the listener attached afterwards; show leads to the tips
            // banner and close to onAdClosed.
            csjSplashAd.showSplashView(container);
            csjSplashAd.setSplashAdListener(
                new CSJSplashAd.SplashAdListener() {
                  @Override
                  public void onSplashAdShow(CSJSplashAd shownAd) {
                    showAdTips();
                  }

                  @Override
                  public void onSplashAdClick(CSJSplashAd clickedAd) { }

                  @Override
                  public void onSplashAdClose(CSJSplashAd closedAd, int closeType) {
                    AppLog.logDebugObject(TAG, "CommonSplashADClose");
                    onAdClosed();
                  }
                });
          }

          @Override
          public void onSplashLoadSuccess(CSJSplashAd ad) {
            AppLog.logCaution("DevTest", "onSplashLoadSuccess");
            // Clearing timeoutPending here also stops the manual timeout from firing while
            // rendering is still pending.
            timeoutPending = false;
            splashLoaded = true;
          }

          public void onSplashLoaded() {
            AppLog.logCaution("DevTest", "onSplashLoadSuccess");
            timeoutPending = false;
            splashLoaded = true;
          }
        },
        SPLASH_TIMEOUT_MS);
    return true;
  }

  /**
   * Waits for the ad SDK to initialise before fetching. It returns true right away, and init
   * failures are handled later in onTtInitResult.
   */
  private boolean fetchSplashWhenReady(final Activity activity, final ViewGroup adContainer) {
    AppLog.logCaution("DevTest", "fetchSplashCommon");
    AdSdkInitializer.init((success) -> onTtInitResult(activity, adContainer, success));
    return true;
  }

  private boolean fetchGdtSplashAd(
      final Activity activity, final ViewGroup adContainer, final View skipView,
      final int fetchDelay) {
    String posId = getGdtSplashPosId();
    if (StringUtils.isEmpty(posId)) {
      return false;
    }

    // Swaps the launch image for the ad container before the SDK starts fetching into it.
    launchView.setVisibility(View.GONE);
    adContainer.setVisibility(View.VISIBLE);
    // The shared zoom-out listener drives the skip label, the tips banner and every exit from the
    // GDT flow.
    gdtSplashAd = new SplashAD(activity, posId, getZoomOutListener(), fetchDelay);
    AppLog.logDebugObject(TAG, "startLoadSplashGDTAD");
    gdtSplashAd.fetchAndShowIn(adContainer);
    return true;
  }

  private void onTtInitResult(final Activity activity, final ViewGroup adContainer,
                              boolean isOk) {
    AppLog.logCaution("DevTest", "fetchSplashCommon 2");
    // The init callback can arrive after the activity is gone, and in that case nothing more is
    // done.
    if (activity.isDestroyed()) { return; }
    AppLog.logCaution("DevTest", "fetchSplashCommon 3");
    if (!isOk) {
      AppLog.logDebugObject(TAG, "TTAd Init Error");
      proceedToMain();
      return;
    }
    AppLog.logCaution("DevTest", "fetchSplashCommon 4");
    // Posting to the container queues the fetch behind work already waiting there, such as a
    // pending layout, so fetchCsjSplashAd is more likely to read real sizes.
    adContainer.post(() -> tryFetchCsjSplash(activity, adContainer));
  }

  private void tryFetchCsjSplash(Activity activity, ViewGroup adContainer) {
    if (activity.isDestroyed()) { return; }
    // False here means there is no CSJ position id, so the ad is skipped.
    if (!fetchCsjSplashAd(activity, adContainer)) {
      proceedToMain();
    }
  }

  /**
   * 广告流程结束后的跳转
   */
  public abstract void finishAd();

  /**
   * 当广告点击时打开对应链接
   */
  public abstract void onAdClick(@Nullable String url);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this runs ahead of
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFormat(PixelFormat.RGBA_8888);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
    super.onCreate(savedInstanceState);
    AppLog.logCaution("TRACE", "BaseAdActivity 初始化 Start");
    setContentView(R.layout.activity_load);
    launchView = findViewById(R.id.launch_view);
    splashContainer = findViewById(R.id.splash_container);
    skipView = findViewById(R.id.skip_view);
    tipsView = findViewById(R.id.tips_view);
    tipsText = findViewById(R.id.tips_text);
    AppLog.logCaution("TRACE", "BaseAdActivity 初始化 End");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops pending callbacks and the countdown so nothing calls finishAd after destruction, then
    // releases the CSJ mediation resources.
    handler.removeCallbacks(timeoutTask);
    cancelCountdown();
    if (csjSplashAd != null && csjSplashAd.getMediationManager() != null) {
      csjSplashAd.getMediationManager().destroy();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Example: the ad closes while the app is backgrounded. onPause had set canJump false,
    // proceedToMain sets it true and returns, and this call then completes the jump. On the first
    // resume canJump is still false, so no jump happens.
    if (canJump) {
      proceedToMain();
    }
    canJump = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    canJump = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the storage request made with code 1024 is handled here.
    if (requestCode == 1024) {
      if (grantResults.length > 0 && allPermissionsGranted(grantResults)) {
        onPermissionResult(true);
      } else {
        onPermissionResult(false);
      }
    }
  }

  @SuppressLint("DefaultLocale")
  public void updateAdTick(long left) {
    AppLog.logDebugObject(TAG, "updateAdTick " + left + "ms");
    if (skipView != null) {
      // Rounds milliseconds to whole seconds: 2400 shows 2 and 2600 shows 3.
      skipView.setText(String.format(SKIP_TEXT_FORMAT, Math.round(left / 1000f)));
    }
  }

  private void onCountdownTick() {
    // Starting from 3, the labels show 2, 1 and 0 on successive ticks, and at 0 the timer stops
    // and finishAd runs without the canJump gate.
    updateAdTick(--remainingSeconds * 1000L);
    if (remainingSeconds <= 0) {
      cancelCountdown();
      finishAd();
    }
  }

  private void proceedToMain() {
    AppLog.logCaution("DevTest", "next1");
    AppLog.logCaution(TAG, "next canJump: " + canJump);
    // While the activity is in the background this only arms canJump, and the next onResume
    // performs the jump.
    if (!canJump) {
      canJump = true;
      return;
    }
    AppLog.logCaution("DevTest", "next2");

    if (zoomedOut) {
      // The first child of the splash container, the GDT ad view, is bound to the window decor so
      // the zoomed-out ad can follow into the next screen.
      ZoomOutHelper.getInstance()
          .bind(gdtSplashAd, splashContainer.getChildAt(0),
              getWindow().getDecorView());
    }
    finishAd();
  }

  /**
   * 广告关闭后的跳转逻辑
   */
  private void onAdClosed() {
    AppLog.logDebugObject(TAG, "onAdClose");
    proceedToMain();
  }

  private boolean loadGdtSplash() {
    if (StringUtils.isEmpty(getGdtSplashPosId())) {
      return false;
    }
    // A fetch delay of 0 is passed straight to SplashAD.
    return fetchGdtSplashAd(this, splashContainer, skipView, 0);
  }

  /**
   * Shows the cached image ad: it hides the SDK container, loads the stored URL with Glide and
   * starts the three-second countdown. It returns false when no image URL is stored.
   */
  private boolean showStartupImageAd() {
    SharedPreferences sp = getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
    String imgUrl = sp.getString("startup_ad_url", "");
    if (StringUtils.isEmpty(imgUrl)) {
      AppLog.logDebugObject(TAG, "ad not found");
      return false;
    }

    AppLog.logDebugObject(TAG, "startup AD url is " + imgUrl);

    splashContainer.setVisibility(View.GONE);
    launchView.setVisibility(View.VISIBLE);
    skipView.setVisibility(View.VISIBLE);

    Glide.with(activity).load(imgUrl)
        .into(launchView);

    String clickUrl = sp.getString("startup_ad_click_url", "");
    AppLog.logDebugObject(TAG, "click url is " + clickUrl);

    startCountdown(SKIP_DELAY_MS);
    // Tapping the image opens the click URL only when one is stored; tapping skip closes the ad.
    if (!StringUtils.isEmpty(clickUrl))
      launchView.setOnClickListener(v -> onImageClicked(clickUrl, v));
    skipView.setOnClickListener(this::onSkipClicked);
    return true;
  }

  private void onImageClicked(String clickUrl, View ignored) {
    onAdClick(clickUrl);
  }

  private void onSkipClicked(View ignored) {
    onAdClosed();
  }

  private void startCountdown(int duration) {
    // Cancelling first keeps two repeating timers from running at once. Integer division
    // truncates, so 2500 gives 2 seconds.
    cancelCountdown();
    remainingSeconds = duration / 1000;
    updateAdTick(remainingSeconds * 1000L);
    countdownTimer = IntervalTimer.startRepeating(this::onCountdownTick, 1000L);
  }

  public void cancelCountdown() {
    if (countdownTimer != null) {
      countdownTimer.stop();
      countdownTimer = null;
    }
    // The seconds are reset so that a stopped countdown cannot tick on from an old value.
    remainingSeconds = 0;
  }

  public AdInfo.AdType getStartupAdType() {
    SharedPreferences sp = getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
    // The stored int is used as an ordinal of AdInfo.AdType, so it must fall inside values(); when
    // the key is unset it defaults to the first constant.
    return AdInfo.AdType.values()[sp.getInt("startup_ad_type", 0)];
  }

  @Nullable
  public String getCsjSplashPosId() {
    SharedPreferences sp = getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
    // An empty result means the key is unset, and callers then skip this ad source.
    return sp.getString("startup_ad_gdt_splash_pos", "");
  }

  @Nullable
  public String getGdtSplashPosId() {
    SharedPreferences sp = getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
    // Reads the same preference key as getCsjSplashPosId; an empty result makes loadGdtSplash
    // return false.
    return sp.getString("startup_ad_gdt_splash_pos", "");
  }

  /**
   * Routes GDT callbacks: zoom-out sets the flag and leaves, ticks update the skip label,
   * presentation shows tips, and both dismissal and no-ad leave through proceedToMain.
   */
  public SplashADZoomOutListener getZoomOutListener() {
    if (zoomOutListener == null) {
      zoomOutListener = new SplashADZoomOutListener() {
        @Override
        public void onZoomOut() {
          AppLog.logDebugObject(TAG, "onZoomOut");
          zoomedOut = true;
          proceedToMain();
        }

        @Override
        public void onADLoaded(long expireTimestamp) { }

        @Override
        public boolean isSupportZoomOut() { return true; }

        @Override
        @SuppressLint ("DefaultLocale")
        public void onADTick(long millisUntilFinished) {
          AppLog.logDebugObject(TAG, "SplashADTick " + millisUntilFinished + "ms");
          updateAdTick(millisUntilFinished);
        }

        @Override
        public void onADPresent() {
          AppLog.logDebugObject(TAG, "SplashADPresent");

          showAdTips();
        }

        @Override
        public void onADClicked() {
          AppLog.logDebugObject(TAG, "SplashADClicked");
        }

        @Override
        public void onZoomOutPlayFinish() {
          Log.d(TAG, "onPlayFinish");
        }

        @Override
        public void onADDismissed() {
          AppLog.logDebugObject(TAG, "SplashADDismissed");
          onAdClosed();
        }

        @Override
        public void onADExposure()  {
          AppLog.logDebugObject(TAG, "SplashADExposure");
        }

        @Override
        @SuppressLint ("DefaultLocale")
        public void onNoAD(AdError adError) {
          AppLog.logDebugObject(TAG,
              String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(),
                  adError.getErrorMsg()));
          proceedToMain();
        }
      };
    }
    return zoomOutListener;
  }

  public int getSdkAdType() {
    return PrefsUtils.getInt2("gdtPosVType", 0);
  }

  /**
   * SDK type 1 picks GDT and 2 picks CSJ; any other value starts no ad and returns false.
   */
  private boolean showSdkAd() {
    int sdkAdType = getSdkAdType();
    AppLog.logCaution("DevTest", "sdkAdType: " + sdkAdType);
    if (sdkAdType == 1) {
      return loadGdtSplash();
    } else if (sdkAdType == 2) {
      return fetchStartupAdTT();
    }
    return false;
  }

  /**
   * Returns false when there is no CSJ position id; otherwise it returns true once SDK
   * initialisation has been requested.
   */
  private boolean fetchStartupAdTT() {
    AppLog.logCaution("DevTest", "getStartupAdTT");
    if (StringUtils.isEmpty(getCsjSplashPosId())) {
      return false;
    }
    return fetchSplashWhenReady(this, splashContainer);
  }

  /**
   * Returns true when an ad flow has started. AD_TYPE_SHOW and AD_TYPE_SKIP both use the cached
   * image path, and any other type returns false.
   */
  public boolean showStartupAd() {
    AdInfo.AdType adType = getStartupAdType();
    AppLog.logCaution("DevTest", "adType: " + adType);
    switch (adType) {
      case AD_TYPE_GDT:
        return showSdkAd();
      case AD_TYPE_SHOW:
      case AD_TYPE_SKIP:
        return showStartupImageAd();
      default:
        break;
    }
    return false;
  }

  public void showAdTips() {
    // The launch image is hidden whenever an SDK ad is shown, but the tips banner appears only if
    // tip text is stored.
    launchView.setVisibility(View.GONE);
    SharedPreferences sp = getSharedPreferences("cloudbrush", Context.MODE_PRIVATE);
    String adTips = sp.getString("startup_ad_gdt_ad_tips", "");

    if (!StringUtils.isEmpty(adTips)) {
      tipsText.setText(adTips);
      tipsView.setVisibility(View.VISIBLE);
    }
  }
}
