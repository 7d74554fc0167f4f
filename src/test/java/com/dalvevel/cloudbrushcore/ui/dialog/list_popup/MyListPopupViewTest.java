/*
 * Exercises the popup list under Robolectric. Each test builds a popup from items, shows it as a
 * drop-down under a plain anchor view, and idles the main looper so the RecyclerView binds its
 * rows. It then reads or clicks those rows through the row and titleColor helpers. Selection shows
 * as the title colour: the accent colour for the selected index and white for every other row. The
 * three tests cover an interceptor that returns false (the popup closes), one that returns true
 * (it stays open), and no interceptor at all (it closes).
 */
package com.dalvevel.cloudbrushcore.ui.dialog.list_popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvevel.cloudbrushcore.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.util.ResourceUtils;

/**
 * CORE-22: the popup menu list (as DiscoverFragment's sort menu builds it): rows with the
 * selected one tinted, a click goes to the interceptor and closes the popup unless consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListPopupViewTest {

    private Activity activity;
    private View anchor;

    @Before
    public void setUp() {
        // setup() drives the activity to the resumed state, so the anchor gets a window to drop
        // down from; the idle then runs the layout that setContentView posted.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        anchor = new View(activity);
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(MyListPopupView popup, int position) {
        RecyclerView list = popup.recyclerView;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // must show the popup and idle the looper before asking for a row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int titleColor(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getCurrentTextColor();
    }

    @Test
    public void clickGoesToTheInterceptorAndClosesThePopup() {
        List<MyListPopupView.ListItem> data = new ArrayList<>();
        data.add(new MyListPopupView.ListItem("按热度排序", R.drawable.ic_edit_24));
        data.add(new MyListPopupView.ListItem("按时间排序"));
        List<String> clicked = new ArrayList<>();
        MyListPopupView popup = MyListPopupView.create(activity).setData(data).setSelectedIndex(0)
                .setItemClickInterceptor((item, index) -> {
                    clicked.add(index + ":" + item.title);
                    return false;
                });
        popup.showAsDropDown(anchor);
        // Showing the popup posts its layout, and the rows exist only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());

        View first = row(popup, 0), second = row(popup, 1);
        assertEquals("按热度排序", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_icon).getVisibility());
        // The second item was built from a title alone, and the check accepts either GONE or
        // INVISIBLE for its icon.
        assertFalse("no icon for -1", second.findViewById(R.id.iv_icon).getVisibility() == View.VISIBLE);
        assertEquals(ResourceUtils.getColor2(R.color.colorAccent), titleColor(first));
        assertEquals(Color.WHITE, titleColor(second));

        // performClick runs the click listener synchronously, so the interceptor's record and the
        // closed popup can be checked without idling.
        second.performClick();
        assertEquals(List.of("1:按时间排序"), clicked);
        assertFalse(popup.isShowing());
    }

    @Test
    public void consumedClickKeepsItOpenAndTheTintFollowsTheSelection() {
        // No icon array and no selected index are given, so every row should start white.
        MyListPopupView popup = MyListPopupView.create(activity).setItems(new String[]{"a", "b", "c"}, null);
        popup.setItemClickInterceptor((item, index) -> {
            // The interceptor moves the selection itself and returns true, which means it consumed
            // the click and the popup stays open.
            popup.setSelectedIndex(index);
            return true;
        });
        popup.showAsDropDown(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no selection: all white", Color.WHITE, titleColor(row(popup, 0)));

        row(popup, 2).performClick();
        // The selection change rebinds the rows, and that rebinding has to run before the colours
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        assertEquals(ResourceUtils.getColor2(R.color.colorAccent), titleColor(row(popup, 2)));
        assertEquals(Color.WHITE, titleColor(row(popup, 0)));
    }

    @Test
    public void withoutInterceptorAClickJustCloses() {
        // This popup is built with the plain constructor instead of create(), with one icon, and
        // it has no interceptor.
        MyListPopupView popup = new MyListPopupView(activity).setItems(new String[]{"x"}, new int[]{R.drawable.ic_edit_24});
        popup.showAsDropDown(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        row(popup, 0).performClick();
        assertFalse(popup.isShowing());
    }
}
