package font;

import android.app.Activity;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.ImageLoader;
import task.CancelFlag;

import static org.junit.Assert.assertSame;

/** The font preview view keeps the bitmap of its latest render request. */
@RunWith(RobolectricTestRunner.class)
public class FontPreviewViewTest {
    @Test
    public void aRenderCancelledWhileRunningLeavesTheNewerBitmap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FontPreviewView view = new FontPreviewView(activity);
        view.renderer = new ImageLoader(activity, 0);
        view.setText("永");
        Bitmap newer = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.bitmap = newer;
        // An older render, cancelled by the newer request while it ran, finishes last.
        CancelFlag older = new CancelFlag();
        older.cancel();
        view.onRenderComplete(200, 200, older);
        assertSame(newer, view.bitmap);
    }
}
