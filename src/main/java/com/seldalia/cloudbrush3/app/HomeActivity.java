/*
 * Main screen with five tabs, driven by a bottom navigation bar and a ViewPager that stay in step.
 * Picking a nav item moves the pager and sets the title. A page change, including a swipe, checks
 * the matching menu item. onCreate builds the views, then either opens a jump link saved in
 * preferences or checks whether the protocol version changed. onNewIntent opens a saved link as
 * well. Back presses are intercepted so leaving needs a second press within a time window.
 */
package com.seldalia.cloudbrush3.app;

import app.util.ActivityStarter;
import app.util.PrefsUtils;
import app.util.ResourceUtils;

import com.seldalia.cloudbrush3.common.BaseActivity;


import app.dict2.DictCollectionHostFragment;
import app.dict2.DictFragment;

import agreement.ProtocolDialogs;
import com.blankj.utilcode.util.AppUtils;

import app.dispatch.Dispatcher;

import push.PushHelper;

import logging.LogHelper;

import analytics.Analytics;

import app.AppContext;

import com.seldalia.cloudbrush3.camera.CameraHomeFragment;

import androidx.annotation.NonNull;

import pager.FragmentPagerAdapterBase;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.navigation.NavigationBarView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.me.CalligraphyTabsFragment;
import com.seldalia.cloudbrush3.tiezi.fragment.DiscoverFragment;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity {
    public static final String ACTIVITY_NAME = "com.seldalia.cloudbrush3.app.HomeActivity";

    public static final String JUMP_LINK_KEY = "JUMP_LINK";

    public ViewPager viewPager;
    public HomePagerAdapter pagerAdapter;
    public BottomNavigationView bottomNavView;
    public MenuItem selectedMenuItem;

    /**
     * Item IDs map to pages 0–4 in the same order as getFragmentCreators. Returning false for any
     * other ID leaves that item unselected.
     */
    public final NavigationBarView.OnItemSelectedListener navigationListener = new NavigationBarView.OnItemSelectedListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    viewPager.setCurrentItem(0, false);
                    setTitle("书法字典大全");
                    return true;
                case R.id.navigation_discover:
                    // The check runs before setCurrentItem, so only a repeat tap on the tab
                    // already shown refreshes the Discover list.
                    if (viewPager.getCurrentItem() == 1) {
                        ((DiscoverFragment) pagerAdapter.getFragment(1)).refresh();
                    }
                    viewPager.setCurrentItem(1, false);
                    setTitle("发现");
                    return true;
                case R.id.navigation_calligraphy_camera:
                    // Same rule as Discover: the camera list reloads only when its tab is tapped
                    // again while showing.
                    if (viewPager.getCurrentItem() == 2) {
                        ((CameraHomeFragment) pagerAdapter.getFragment(2)).refreshList();
                    }
                    viewPager.setCurrentItem(2, false);
                    setTitle("书法相机");
                    return true;
                case R.id.navigation_library:
                    viewPager.setCurrentItem(3, false);
                    setTitle("集字");
                    return true;
                case R.id.navigation_my:
                    viewPager.setCurrentItem(4, false);
                    setTitle("我的收藏");
                    return true;
            }

            return false;
        }
    };

    static public void openLink(String linkUrl) {
        Dispatcher.dispatch(linkUrl);
    }

    /**
     * Callback for the protocol dialog; a false result exits the whole app.
     */
    public static void handleCheckResult(Boolean isSuccess) {
        if (!isSuccess) {
            AppUtils.exitApp();
        }
    }

    public static String getJumpLink() {
        // Gives null when no link has been stored.
        return PrefsUtils.getString3(JUMP_LINK_KEY, null);
    }

    public static void setJumpLink(String link) {
        PrefsUtils.putValue(JUMP_LINK_KEY, link);
    }

    static public void startHome() {
        Application application = AppContext.getInstance();
        ActivityStarter.startActivity(new Intent(application, HomeActivity.class));
    }

    /**
     * Page order is defined solely by the creator list below; the nav switch and onPageSelected
     * both rely on that order.
     */
    static public class HomePagerAdapter extends FragmentPagerAdapterBase<Fragment> {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public static Fragment createHomeFragment(int position) {
            return new DictFragment();
        }

        public static Fragment createDiscoverFragment(int position) {
            return new DiscoverFragment();
        }

        public static Fragment createCameraFragment(int position) {
            return new CameraHomeFragment();
        }

        public static Fragment createLibraryFragment(int position) {
            return new DictCollectionHostFragment();
        }

        public static Fragment createMeFragment(int position) {
            return new CalligraphyTabsFragment();
        }

        @Override
        public ArrayList<FragmentCreator<Fragment>> getFragmentCreators() {
            // A creator's index in this list is its page position, and it also equals the bottom
            // menu item index used in onPageSelected.
            ArrayList<FragmentCreator<Fragment>> arrayList = new ArrayList<>();

            arrayList.add(HomePagerAdapter::createHomeFragment);
            arrayList.add(HomePagerAdapter::createDiscoverFragment);
            arrayList.add(HomePagerAdapter::createCameraFragment);
            arrayList.add(HomePagerAdapter::createLibraryFragment);
            arrayList.add(HomePagerAdapter::createMeFragment);
            return arrayList;
        }
    }

    /**
     * Reads and clears the stored link before opening it, so each link is acted on at most once
     * even if onCreate and onNewIntent both run. Returns true when a link was found.
     */
    public final boolean handleJumpLink() {
        final String jumpLink = getJumpLink();

        // The clear happens before the emptiness test, so an empty stored string is removed too.
        setJumpLink(null);
        if (!StringUtils.isEmpty(jumpLink)) {
            final Handler handler = new Handler();
            // A Handler made without arguments posts to the current thread's looper. With zero
            // delay, the dispatch runs only after the current onCreate or onNewIntent has
            // returned.
            handler.postDelayed(() -> openLink(jumpLink), 0);

            return true;
        }

        return false;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.debug(activity, ResourceUtils.getColor2(R.color.colorAccent));

        setContentView(R.layout.activity_home);
        PushHelper.notifyAppStart(this);
        // Turns on the double-back exit with a 2-second window; see handleBackPressed.
        showExitHint("再按一次退出程序", 2000);

        bottomNavView = findViewById(R.id.bottom_navigation);
        bottomNavView.setOnItemSelectedListener(navigationListener);

        // Any exception from setting the label mode is swallowed so the rest of onCreate still
        // runs.
        try {
            bottomNavView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        } catch (Exception ignored) {
        }

        initViewPager();

        bottomNavView.postDelayed(this::onDelayedCheck, 2000);

        // While a pending link is being opened, the protocol-change check is skipped for this
        // creation.
        if (handleJumpLink()) {
            return;
        }

        checkNotice();
    }

    public final void checkNotice() {
        if (ProtocolDialogs.isProtocolVersionChanged()) {
            ProtocolDialogs.showExitDialog(activity, HomeActivity::handleCheckResult);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent, so later getIntent calls see the new one.
        setIntent(intent);
        handleJumpLink();
    }

    /**
     * Back pressed twice within windowMs leaves the screen; the first press shows msg.
     */
    public void showExitHint(String msg, int windowMs) {
        exitHintText = msg;
        exitHintWindowMs = windowMs;
    }

    /**
     * A null value turns the exit hint off, and back then behaves as the base class does.
     */
    public String exitHintText;
    public int exitHintWindowMs;
    /**
     * Starts at 0, so the very first press is always far outside the window and shows the hint.
     */
    public long lastBackPressMillis;

    @Override
    public boolean handleBackPressed() {
        if (exitHintText == null) {
            return super.handleBackPressed();
        }
        long now = System.currentTimeMillis();
        // Example with a 2000 ms window and the last press at 10000: a press at 11500 (1500 apart)
        // falls through to leave. A press at 12500 (2500 apart) shows the toast again and consumes
        // the press.
        if (now - lastBackPressMillis > exitHintWindowMs) {
            lastBackPressMillis = now;
            Toast.makeText(this, exitHintText, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.handleBackPressed();
    }

    public final void onDelayedCheck() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void onPageChosen(int position) {
    }

    public final void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 covers all four other pages, so every tab fragment stays alive and keeps
        // its state when switching.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Before the first page change nothing is recorded, so item 0 is assumed to be the
                // one checked.
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    bottomNavView.getMenu().getItem(0).setChecked(false);
                }
                // The menu item index equals the page position, which ties the menu to the creator
                // order.
                selectedMenuItem = bottomNavView.getMenu().getItem(position);
                selectedMenuItem.setChecked(true);

                onPageChosen(position);
            }
        });
        // The listener fires only on changes, so the initial page 0 is reported by hand.
        onPageChosen(0);

        Analytics.getInstance().onEvent(activity, "WUM_ACTION_HOME");
    }
}
