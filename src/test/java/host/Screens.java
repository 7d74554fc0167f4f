package host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the start command and the start tests do with a screen under Robolectric: let the main
 * looper run while the app's requests are answered, read what a window shows, save a picture.
 */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper (advancing its clock a little) and sleeps, until done or timeout. */
    public static boolean waitUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The next activity the app started, waited for (bounded); null if none came. */
    public static Intent waitForStartedActivity(long timeoutMs) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] got = new Intent[1];
        waitUntil(() -> (got[0] = app.getNextStartedActivity()) != null, timeoutMs);
        return got[0];
    }

    /** Lets requests and pictures arrive: waits at least minMs, then until the shown texts stay the same for quietMs. */
    public static void settle(View root, long minMs, long quietMs, long maxMs) {
        long start = System.currentTimeMillis();
        String[] last = {""};
        long[] since = {start};
        waitUntil(() -> {
            String now = String.join("|", visibleTexts(root));
            long t = System.currentTimeMillis();
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = t;
            }
            return t - start >= minMs && t - since[0] >= quietMs;
        }, maxMs);
    }

    /** Texts of the TextViews that are shown and at least partly on screen, in view order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || !v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
                out.add(t.toString().trim().replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Draws the activity's window, and a dialog's window over it (dimmed behind, centred), into a PNG. */
    public static File savePicture(Activity activity, Dialog dialog, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth(), h = decor.getHeight();
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null && dialog.getWindow() != null) {
            View dv = dialog.getWindow().getDecorView();
            if (dv.getWidth() == 0 || dv.getHeight() == 0) {
                dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h * 9 / 10, View.MeasureSpec.AT_MOST));
                dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            }
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }
}
