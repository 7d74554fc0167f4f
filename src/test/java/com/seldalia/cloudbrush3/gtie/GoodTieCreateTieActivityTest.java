/*
 * Opens the copybook-creation screen with 300 empty font entries and counts the visible rows and
 * columns from the grid's laid-out children. It checks the default size and the size after picking
 * word_size_50. After each panel under the grid is opened and shut, the count is checked again,
 * because the panel changes the grid's height and the cells must be laid out again to match it.
 */
package com.seldalia.cloudbrush3.gtie;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.dict.bean.SingleEvlaBex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** CONT-15: the copybook grid shows the rows and columns of the chosen size, with a panel open or closed. */
@RunWith(RobolectricTestRunner.class)
public class GoodTieCreateTieActivityTest {

    /** Rows and columns of the cells that show (at least partly) in the grid. */
    private static String shownGrid(GoodTieCreateTieActivity a) {
        // Sorted sets drop duplicates, so each row adds one top and each column one left, however
        // many cells share it.
        TreeSet<Integer> tops = new TreeSet<>(), lefts = new TreeSet<>();
        for (int i = 0; i < a.gridView.getChildCount(); i++) {
            View cell = a.gridView.getChildAt(i);
            // A cell whose top lies at or below the grid's bottom edge is off screen; one cut off
            // at the bottom still counts.
            if (cell.getTop() < a.gridView.getHeight()) {
                tops.add(cell.getTop());
                lefts.add(cell.getLeft());
            }
        }
        // For example, 10 distinct tops and 14 distinct lefts give "10x14".
        return tops.size() + "x" + lefts.size();
    }

    @Test
    public void gridShowsTheRowsAndColumnsOfEachSize() {
        ArrayList<SingleEvlaBex> fonts = new ArrayList<>();
        // 300 entries are more than the 140 cells of a 10x14 grid, so the item count never limits
        // what is shown.
        for (int i = 0; i < 300; i++) {
            fonts.add(new SingleEvlaBex());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodTieCreateTieActivity.class)
                .putParcelableArrayListExtra(GoodTieCreateTieActivity.EXTRA_FONTS, fonts);
        GoodTieCreateTieActivity a = Robolectric.buildActivity(GoodTieCreateTieActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10x14", shownGrid(a));

        // Opening and closing a panel under the grid changes its height; the cells follow it.
        a.findViewById(R.id.create_tie_type_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10x14", shownGrid(a));
        a.findViewById(R.id.create_tie_type_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10x14", shownGrid(a));

        a.findViewById(R.id.create_tie_size_btn).performClick();
        a.findViewById(R.id.word_size_50).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4x5", shownGrid(a));
        a.findViewById(R.id.create_tie_size_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4x5", shownGrid(a));
    }
}
