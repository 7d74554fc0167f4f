/*
 * Opens ExternalWebActivity on a page URL and calls the bridge object it registers, as a page
 * script would. The test requests a toast from a background thread, answers a confirm modal with
 * its cancel button, and locks and unlocks the back key. It calls DefaultJSApi directly instead of
 * loading a page. Between steps the main looper is idled so that UI work the bridge posted has
 * run.
 */
package com.dalvevel.cloudbrushcore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seldalia.cloudbrush3.web.ExternalWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.Screens;
import wendu.dsbridge.CompletionHandler;

/** USER-21: a web page's calls through the bridge object the screen registers. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @Test
    public void pageShowsToastAndModalAndLocksBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExternalWebActivity.class)
                .putExtra("url", "https://webhost.example/page");
        ExternalWebActivity web = Robolectric.buildActivity(ExternalWebActivity.class, intent).setup().get();
        // What DSBridge hands the page's calls to: the object under the default namespace.
        DefaultJSApi api = (DefaultJSApi) web.mWebView.javascriptObjects.get("");

        // DSBridge calls on its own thread, not the main one.
        Thread bridge = new Thread(() -> api.showToast("已保存"));
        bridge.start();
        // join only ensures the bridge call has returned; the main looper is idled afterwards so
        // any UI work it posted runs before the toast is read.
        bridge.join();
        ShadowLooper.idleMainLooper();
        // The toast carries its own view, and the text is read from the TextView inside it.
        assertEquals("已保存", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Collects every value passed to complete(Boolean), so a missing or repeated answer would
        // show in the list.
        List<Boolean> answers = new ArrayList<>();
        api.showModal(new JSONObject().put("title", "提示").put("message", "确定删除？"), new CompletionHandler<Boolean>() {
            public void complete(Boolean value) {
                answers.add(value);
            }

            // The no-argument completion and the progress callback are not expected here and do
            // nothing.
            public void complete() {
            }

            public void setProgressData(Boolean value) {
            }
        });
        ShadowLooper.idleMainLooper();
        // The modal is looked up only after the looper has run the work that showModal started.
        Dialog modal = ShadowDialog.getLatestDialog();
        assertTrue(modal.isShowing());
        assertTrue(Screens.visibleTexts(modal.getWindow().getDecorView()).contains("确定删除？"));
        ArrayList<View> cancel = new ArrayList<>();
        // The cancel button is found by its label text.
        modal.getWindow().getDecorView().findViewsWithText(cancel, "取消", View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        // Cancel answers the page with false, exactly once.
        assertEquals(List.of(false), answers);

        // Both lock calls accept a null argument.
        api.lockBackHandle(null);
        pressBack(web);
        // While the back key is locked, a press does not finish the screen.
        assertFalse(web.isFinishing());
        api.unLockBackHandle(null);
        pressBack(web);
        // After unlocking, the same press finishes it.
        assertTrue(web.isFinishing());
    }

    /**
     * A down event and an up event, then idling so the handling completes before the check.
     */
    private static void pressBack(ExternalWebActivity web) {
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }
}
