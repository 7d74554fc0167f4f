/*
 * Checks CropView's crop frame, aspect choice, quarter turn and reset by decoding the files that
 * cropImage writes. attach lays out a 400x600 MCropView in a fresh BaseActivity and hands it to a
 * new CropView together with the picture. Every test calls onFirstShown before choosing a ratio,
 * turning or resetting. crop then reads back the decoded output.
 */
package com.seldalia.cloudbrush3.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.dalvevel.cloudbrushcore.activity.BaseActivity;
import com.seldalia.cloudbrush3.camera.component.ucrop.MCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** CAM-9: the crop frame follows the ratio that CropView sets; 1:1 crops a square, 90° turns it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropViewTest {

    /**
     * A DialogInterface that does nothing, given to onAspectSelected in place of a real dialog.
     */
    private static final DialogInterface DIALOG = new DialogInterface() {
        @Override
        public void cancel() {
        }

        @Override
        public void dismiss() {
        }
    };

    private static Bitmap crop(CropView view) {
        Uri[] out = new Uri[1];
        // out[0] is read right after the call, so the test relies on cropImage calling back before
        // it returns.
        view.cropImage(null, (e, uri) -> out[0] = uri);
        return BitmapFactory.decodeFile(out[0].getPath());
    }

    private static CropView attach(Bitmap picture) {
        return attach(picture, null);
    }

    private static CropView attach(Bitmap picture, CropView.CropListener listener) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MCropView frame = new MCropView(activity);
        // The frame must have a size before attach, or the crop rectangle would have nothing to
        // fit into.
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 400, 600);
        CropView view = new CropView(activity);
        view.attach(activity, picture, frame, listener);
        return view;
    }

    @Test
    public void squareRatioCropsASquareAndTheQuarterTurnTurnsThePicture() {
        CropView view = attach(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        MCropView frame = view.cropView;
        // Before any choice the frame has the picture's own ratio.
        assertEquals(1.5f, frame.getOverlayView().getCropViewRect().width() / frame.getOverlayView().getCropViewRect().height(), 0.01f);

        view.onFirstShown();
        // Aspect index 2 is the 1:1 choice, so a 300x200 picture crops to a 200x200 square.
        view.onAspectSelected(DIALOG, 2);
        assertTrue(view.isBusy());
        Bitmap square = crop(view);
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals(200, square.getWidth(), 2);

        // 90° lays the frame out at the turned picture's ratio (CropView.rotate90).
        view.rotate90();
        // After the turn the crop covers the whole turned picture, 200 wide and 300 tall, not the
        // square.
        Bitmap turned = crop(view);
        assertEquals(200, turned.getWidth(), 2);
        assertEquals(300, turned.getHeight(), 2);
    }

    @Test
    public void quarterTurnOfATallPictureSavesItWhole() {
        // Top half red, bottom half blue: turned to the left, red is on the left, blue on the right.
        Bitmap tall = Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(tall);
        // Clipping to the top 600x600 paints only the top half red.
        canvas.clipRect(0, 0, 600, 600);
        canvas.drawColor(Color.RED);
        CropView view = attach(tall);
        view.onFirstShown();
        view.rotate90();
        Bitmap turned = crop(view);
        assertEquals(1200, turned.getWidth(), 2);
        assertEquals(600, turned.getHeight(), 2);
        // A quarter turn to the left moves the top of the picture to the left, so red sits at x =
        // 10 and blue near the right edge.
        assertEquals(Color.RED, turned.getPixel(10, 300));
        assertEquals(Color.BLUE, turned.getPixel(turned.getWidth() - 10, 300));
    }

    @Test
    public void resetAfterASquareCropAndATurnCropsTheWholePictureAgain() {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        CropView view = attach(picture, new CropView.CropListener() {
            @Override
            public void onCropped(Uri uri) {
            }

            @Override
            public Bitmap getBitmap() {
                return picture;
            }
        });
        view.onFirstShown();
        view.onAspectSelected(DIALOG, 2);
        view.rotate90();

        view.reset();
        assertEquals(0f, view.cropView.getCropImageView().getCurrentAngle(), 0.01f);
        Bitmap whole = crop(view);
        assertEquals(300, whole.getWidth(), 2);
        assertEquals(200, whole.getHeight(), 2);
    }
}
