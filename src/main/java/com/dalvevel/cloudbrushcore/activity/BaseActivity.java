/*
 * Base activity that hooks each instance into two message channels at creation and removes it at
 * destruction: the default EventBus and ServiceManager, whose listener forwards intercept and
 * handle calls to overridable hooks. Subclasses can also pin the font scale to 1.0 and opt out of
 * system bar padding, which is applied to the content view on API 35 and above. The back key is
 * swallowed while a visible lazy fragment has a visible child or a countdown is running.
 * Permission results go to PermissionHelper first.
 */
package com.dalvevel.cloudbrushcore.activity;

import app.ui.base.BaseLazyFragment;
import app.util.PermissionHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dalvevel.cloudbrushcore.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.EventMessage;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import service.ServiceManager;

import timer.CountdownTimer;

/**
 * 基类 Activity，提供通用能力。
 * 针对业务个性化的能力需要子类进行扩展。
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and null before that; a plain alias for code that holds the
     * activity.
     */
    public BaseActivity activity;
    public Context context;
    /**
     * Null until startTimer runs; isTimerActive reads null as inactive.
     */
    @Nullable
    public CountdownTimer countdownTimer = null;

    public boolean isTimerActive() {
        // A finished timer is never cleared, so this check also needs isFinished and not only a
        // null check.
        return countdownTimer != null && !countdownTimer.isFinished();
    }

    public void startTimer(String code, long time) {
        // Any earlier timer reference is overwritten without any call on it.
        countdownTimer = new CountdownTimer(this, time, code);
    }

    /**
     * Subclasses return true to make getResources force a font scale of 1.0.
     */
    public boolean shouldFixFontScale() {
        return false;
    }

    @Override
    public Resources getResources() {
        if (!shouldFixFontScale()) {
            return super.getResources();
        }
        Resources res = super.getResources();
        // The update runs only while the scale differs. For example, a system scale of 1.3 is
        // rewritten to 1.0 on the first call, and later calls see 1.0 and skip
        // updateConfiguration.
        if (res != null && res.getConfiguration().fontScale != 1.0f) {
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1.0f;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBaseEventInMainThread(EventMessage msg) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        activity = this;
        context = this;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the window exists; shouldSkipInsets is read here, so an
        // override must not rely on state a subclass sets later in its own onCreate.
        applyWindowInsets();
        // EventBus rejects a subscriber with no @Subscribe method, and handleBaseEventInMainThread
        // gives every subclass one.
        EventBus.getDefault().register(this); // 注册 EventBus
        ServiceManager.getInstance().register(eventListener); // 注册 ServiceManager
    }

    @Override
    public void onDestroy() {
        // Mirrors onCreate so the bus and ServiceManager hold no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this); // 取消注册 EventBus
        ServiceManager.getInstance().unregister(eventListener); // 取消注册 ServiceManager

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 可见的 Fragment 自行处理了返回键时，Activity 不再处理
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // The first visible BaseLazyFragment with a visible child consumes the key, and the
            // activity does nothing more.
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof BaseLazyFragment) {
                    BaseLazyFragment lazyFragment = (BaseLazyFragment) fragment;
                    if (lazyFragment.isVisibleFlag() && lazyFragment.hasVisibleChild()) {
                        return true;
                    }
                }
            }
            // 终止返回键事件
            if (isTimerActive()) {
                // A running countdown blocks back navigation until it finishes.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when it handled the request code; only then is the framework's
        // default skipped.
        if (!PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public final void applyWindowInsets() {
        if (shouldSkipInsets()) {
            return;
        }
        try {
            ViewGroup content = findViewById(android.R.id.content);
            // Below API 35 no listener is installed and content gets no inset padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // Android 15+ (API 35)
                content.setOnApplyWindowInsetsListener((v, insets) -> {
                    Insets sysBars = insets.getInsets(android.view.WindowInsets.Type.systemBars());
                    // Both ignore hooks are read on each inset dispatch, so their results may
                    // change at runtime.
                    int top = shouldIgnoreTopInset() ? 0 : sysBars.top;
                    int bottom = shouldIgnoreBottomInset() ? 0 : sysBars.bottom;
                    v.setPadding(sysBars.left, top, sysBars.right, bottom);
                    v.setBackgroundColor(getColor(R.color.toolbar_bg));
                    // Consuming the insets stops child views from padding for the same system bars
                    // again.
                    return insets.consumeSystemWindowInsets();
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A single final instance, so unregister in onDestroy gets the same object that onCreate
     * registered.
     */
    public final ServiceManager.EventListener eventListener = new ServiceManager.EventListener() {
        @Override
        public boolean intercept(int sender, int receiver, String event, Bundle args) {
            return onInterceptEvent(sender, receiver, event, args);
        }

        @Override
        public boolean handle(int sender, int receiver, String event, Bundle args) {
            return onHandleEvent(sender, receiver, event, args);
        }
    };

    public boolean onInterceptEvent(int sender, int receiver, String event, Bundle args) {
        // Default returns true for every event; subclasses override to choose.
        return true;
    }

    public boolean onHandleEvent(int sender, int receiver, String event, Bundle args) {
        return true;
    }

    /* 默认处理系统栏边距，业务可以重写以下方法来不处理，比如沉浸式
     */
    public boolean shouldSkipInsets() {
        return false;
    }

    public boolean shouldIgnoreBottomInset() {
        return false;
    }

    public boolean shouldIgnoreTopInset() {
        return false;
    }

}
