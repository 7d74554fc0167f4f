/*
 * Opens the save/share screen on a small PNG written to the cache directory, and taps its
 * share_save view to bring up the size panel. Each test then checks how that panel sits inside the
 * activity's content view and how it leaves it. setUp builds a freshly shown panel for every test.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.seldalia.cloudbrush3.R;
import com.seldalia.cloudbrush3.camera.PicSaveAndShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.panel.BrushSizePanel;

/**
 * CORE-23: the in-window panel of BaseDialog2, as the save/share screen uses it for its size
 * choice: shown over the activity content, closed by back, by a tap on the dim layer or by its
 * own button.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDialog2Test {

    private PicSaveAndShareActivity screen;
    private BrushSizePanel panel;

    @Before
    public void setUp() throws Exception {
        // A real 20×20 PNG file, whose path the screen receives through PARAM_FILE_PATH.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PicSaveAndShareActivity.class)
                .putExtra(PicSaveAndShareActivity.PARAM_FILE_PATH, f.getPath());
        screen = Robolectric.buildActivity(PicSaveAndShareActivity.class, start).setup().get();
        // This click opens the panel, so bottomPopup is read only after it.
        screen.findViewById(R.id.share_save).performClick();
        panel = screen.bottomPopup;
        shadowOf(Looper.getMainLooper()).idle(); // laid out, as before any key a user presses
    }

    @Test
    public void panelShowsOverTheContentAndBackClosesOnlyThePanel() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertTrue(panel.isShowing());
        assertSame(content, panel.rootView.getParent());
        // The panel's root is the last child of android.R.id.content, so it draws above the
        // screen's own views.
        assertEquals(content.getChildCount() - 1, content.indexOfChild(panel.rootView));
        View sizes = panel.contentContainer.getChildAt(0);
        assertTrue(sizes.findViewById(R.id.rv_setting_icon).isShown());

        int dialogs = ShadowDialog.getShownDialogs().size();
        // The back key-down is consumed and returns true; the key-up completes the press.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(panel.isShowing());
        assertNull(panel.rootView.getParent());
        // The screen itself neither left nor asked to leave.
        assertFalse(screen.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tapOnTheDimLayerClosesButATapInsideDoesNot() {
        // A click on contentContainer, the panel's inner area, leaves the panel open, while a
        // click on rootView, the dim layer around it, closes it.
        panel.contentContainer.performClick();
        assertTrue(panel.isShowing());
        panel.rootView.performClick();
        assertFalse(panel.isShowing());
    }

    @Test
    public void ownButtonClosesAndHandsOverTheChosenSize() {
        int[] chosen = {0};
        panel.setListener(size -> chosen[0] = size);
        panel.getConfirmButton().performClick();
        assertFalse(panel.isShowing());
        // When no size has been picked, the listener receives SIZE_LOW.
        assertEquals(BrushSizePanel.SIZE_LOW, chosen[0]);
    }
}
