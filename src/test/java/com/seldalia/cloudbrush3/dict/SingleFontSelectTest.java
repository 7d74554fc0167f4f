/*
 * Checks SingleFontSelectActivity, which hosts a DictFragment for one character and returns the
 * glyph the user taps. Each test runs against a local server that setUp starts and tearDown stops.
 * The tests cover recreation leaving a single DictFragment, pages created only after the
 * characters arrive and the window resumes, a tap returning the first glyph, and a footer ad
 * position added during a reload.
 */
package com.seldalia.cloudbrush3.dict;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.api.ApiConfig;
import app.dict2.DictFragment;
import app.dict2.DictSearchResultFragment;
import app.util.PrefsUtils;
import host.Screens;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DICT-15: the glyph picker's first page shows the char's glyphs, and a tap returns one. */
@RunWith(RobolectricTestRunner.class)
public class SingleFontSelectTest {
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = Server.start(0);
        ApiConfig.setAllBaseUrls(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRecreatedPickerHoldsOneDictionary() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFontSelectActivity.class);
        intent.putExtra(SingleFontSelectActivity.EXTRA_KEYWORD, "永");
        ActivityController<SingleFontSelectActivity> controller = Robolectric.buildActivity(SingleFontSelectActivity.class, intent).setup();
        // As on a turn of the phone.
        controller.recreate();
        long dicts = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DictFragment).count();
        assertEquals(1, dicts);
    }

    @Test
    public void pagesMadeAfterTheCharsArriveShowThemAndATapReturnsTheGlyph() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFontSelectActivity.class);
        intent.putExtra(SingleFontSelectActivity.EXTRA_KEYWORD, "永");
        intent.putExtra(SingleFontSelectActivity.EXTRA_FONT_ID, 2);
        ActivityController<SingleFontSelectActivity> controller = Robolectric.buildActivity(SingleFontSelectActivity.class, intent);
        // Only create and start: the activity is not resumed yet, so the pager has no pages.
        SingleFontSelectActivity activity = controller.create().start().get();
        DictFragment dict = (DictFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The chars arrive before the window is laid out, so the pager makes its pages afterwards.
        assertTrue(Screens.waitUntil(() -> dict.mDictBrush != null, 10000));
        assertEquals(0, dict.mTabPagerAdapter.getFragments().size());
        controller.resume().visible();

        // Page 2 exists only after resume, and its list is filled asynchronously, so the test
        // waits up to 5 s for both.
        Screens.waitUntil(() -> dict.mTabPagerAdapter.getFragment(2) != null
                && !dict.mTabPagerAdapter.getFragment(2).getAdapter().getData().isEmpty(), 5000);
        DictSearchResultFragment page = dict.mTabPagerAdapter.getFragment(2);
        assertNotNull(page);
        // The page shows every glyph of tab 2, no more and no fewer.
        assertEquals(dict.mDictBrush.get(2).size(), page.getAdapter().getData().size());

        RecyclerView list = page.resultList.getRecyclerView();
        // Position 0 is the first glyph of tab 2, so the result must carry its URL and the
        // searched character.
        list.getLayoutManager().findViewByPosition(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SingleEvlaBex word = SingleFontSelectActivity.getResultWord(SingleFontSelectActivity.REQUEST_CODE,
                Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(dict.mDictBrush.get(2).get(0).getUrl(), word.getUrl());
        assertEquals("永", word.getCnChar());
    }

    @Test
    public void theEndOfTheShownTabsListGetsTheFooterAd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFontSelectActivity.class);
        intent.putExtra(SingleFontSelectActivity.EXTRA_KEYWORD, "永");
        intent.putExtra(SingleFontSelectActivity.EXTRA_FONT_ID, 2);
        SingleFontSelectActivity activity = Robolectric.buildActivity(SingleFontSelectActivity.class, intent).setup().get();
        DictFragment dict = (DictFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(Screens.waitUntil(() -> dict.mTabPagerAdapter.getFragment(2) != null
                && !dict.mTabPagerAdapter.getFragment(2).getAdapter().getData().isEmpty(), 10000));
        // A footer ad position, where the replacement server's config names none; the page
        // loads again at once on the main thread, before any later config can clear it.
        PrefsUtils.putValue("dictResultPosId", "1");
        DictSearchResultFragment page = dict.mTabPagerAdapter.getFragment(2);
        page.reloadResults();
        // The reload has already run when it returns, so the list is at its end and the ad view is
        // created under the last row.
        assertTrue(page.noMoreData);
        assertNotNull("the ad sits under the last row", page.popupView);
        // Exactly one child: the ad view is added to the footer once.
        assertEquals(1, page.footerContainer.getChildCount());
    }
}
