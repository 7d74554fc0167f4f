/*
 * Starts a local Server and points every API base URL at it, so pages that fetch data on creation
 * talk to that server. The test then clicks each bottom-navigation item of HomeActivity and checks
 * the pager position, the selected item, the activity title, the page's fragment class and that
 * its view is shown. The arrays are matched by index, so their order must follow the pager's page
 * order.
 */
package com.seldalia.cloudbrush3.app;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.CameraHomeFragment;
import com.seldalia.cloudbrush3.me.CalligraphyTabsFragment;
import com.seldalia.cloudbrush3.tiezi.fragment.DiscoverFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiConfig;
import app.dict2.DictCollectionHostFragment;
import app.dict2.DictFragment;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** START-11: each bottom-navigation item shows its page, with its layout, and its title. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and tearDown stops it after each test.
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachTabOpensItsPage() {
        int[] items = {R.id.navigation_home, R.id.navigation_discover, R.id.navigation_calligraphy_camera,
                R.id.navigation_library, R.id.navigation_my};
        String[] titles = {"书法字典大全", "发现", "书法相机", "集字", "我的收藏"};
        Class<?>[] pages = {DictFragment.class, DiscoverFragment.class, CameraHomeFragment.class,
                DictCollectionHostFragment.class, CalligraphyTabsFragment.class};

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BottomNavigationView nav = home.findViewById(R.id.bottom_navigation);
        // Visit the tabs backwards so that every click is a change of page.
        for (int i = items.length - 1; i >= 0; i--) {
            nav.findViewById(items[i]).performClick();
            // Idling lets the page change and its fragment transactions finish before the checks
            // run.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(i, home.viewPager.getCurrentItem());
            assertEquals(items[i], nav.getSelectedItemId());
            assertEquals(titles[i], home.getTitle().toString());
            Fragment page = home.pagerAdapter.getFragment(i);
            assertTrue(titles[i] + " page is a " + pages[i].getSimpleName(), pages[i].isInstance(page));
            View view = page.getView();
            assertNotNull(titles[i] + " page has its layout", view);
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            assertTrue(titles[i] + " page is shown", view.isShown());
        }
    }
}
