/*
 * Checks that BorderFrameView gives up loading when the frame list request fails. The base URLs
 * point at a server that was started and then stopped. The success callback must report false
 * within 10 s, and the loading layout must be back in its content state.
 */
package com.seldalia.cloudbrush3.camera.view.frameView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dalvevel.cloudbrushcore.activity.BaseActivity;
import com.dalvevel.cloudbrushcore.ui.LoadingLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.ApiConfig;
import host.Screens;
import server.Server;

/** The frame panel of the filter and frame screen: its frame list request and loading state. */
@RunWith(RobolectricTestRunner.class)
public class BorderFrameViewTest {

    @Test
    public void failedFrameListLeavesTheLoadingState() throws Exception {
        // A server that has stopped: the request fails with a network error.
        Server server = Server.start(0);
        server.stop();
        ApiConfig.setAllBaseUrls(server.baseUrl());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        BorderFrameView view = new BorderFrameView(activity);
        // null means no answer yet, so the wait below can tell a false result from none.
        Boolean[] loaded = new Boolean[1];
        view.setupFrames(activity, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888),
                success -> loaded[0] = success, (item, isRecover) -> {});
        assertTrue("no answer within 10 s", Screens.waitUntil(() -> loaded[0] != null, 10000));
        assertFalse(loaded[0]);
        assertEquals(LoadingLayout.STATE_CONTENT, view.loadingLayout.getState());
    }
}
