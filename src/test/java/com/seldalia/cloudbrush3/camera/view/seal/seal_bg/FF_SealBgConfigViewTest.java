/*
 * Checks FF_SealBgConfigView.selectModel with an id missing from the adapter's list. The adapter
 * is installed directly and records every selection its listener reports. The listener must fire
 * exactly once, with a null model and position -1, and the adapter must end with no selected
 * position.
 */
package com.seldalia.cloudbrush3.camera.view.seal.seal_bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvevel.cloudbrushcore.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import gallery.PictureItem;

/** The seal background picker: selecting a background by its id. */
@RunWith(RobolectricTestRunner.class)
public class FF_SealBgConfigViewTest {

    /**
     * Only id is set, since selection is matched by id.
     */
    private static PictureItem item(int id) {
        PictureItem item = new PictureItem();
        item.id = id;
        return item;
    }

    @Test
    public void anIdNotInTheListSelectsNothing() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FF_SealBgConfigView view = new FF_SealBgConfigView(activity);
        List<Object[]> selected = new ArrayList<>();
        view.adapter = new FF_SealBgAdapter();
        view.adapter.setListener((model, position, isRefresh) -> selected.add(new Object[]{model, position}));
        List<PictureItem> items = new ArrayList<>();
        items.add(item(1));
        items.add(item(2));
        view.adapter.setNewData(items);

        // Id 9 matches neither item in the list.
        view.selectModel(item(9));

        assertEquals(1, selected.size());
        assertNull(selected.get(0)[0]);
        assertEquals(-1, selected.get(0)[1]);
        assertEquals(-1, view.adapter.selectedPosition);
    }
}
