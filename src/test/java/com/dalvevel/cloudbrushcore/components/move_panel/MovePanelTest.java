/*
 * Builds an OverlayPanel on a WMoveStage and checks both the panel's editing and the geometry
 * classes it relies on. Touch events are sent to the stage and reach the panel. A drag inside a
 * box moves it, a drag from a corner handle scales it, and a short tap selects a box or, on the
 * delete handle, removes it. The panel keeps an undo history bounded by historySize and a layer
 * order that selecting and adding change. Later tests call the stage's snap and angle guides, the
 * export and size helpers, and the WMMatrix and WMRect math directly.
 */
package com.dalvevel.cloudbrushcore.components.move_panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.overlay.OverlayBox;
import app.overlay.OverlayBoxConfig;
import app.overlay.OverlayPanel;

/** CORE-18: the move panel (OverlayPanel on a WMoveStage) and its layout math. */
@RunWith(RobolectricTestRunner.class)
public class MovePanelTest {

    private WMoveStage<OverlayBox, OverlayBoxConfig> stage;
    private OverlayPanel panel;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        stage = new WMoveStage<>(activity);
        panel = new OverlayPanel(activity, stage);
        // A cap of 10 leaves room for every edit these tests make, except where a test lowers it.
        panel.historySize = 10;
    }

    private static OverlayBox box(int x, int y, int w, int h) {
        OverlayBox b = new OverlayBox();
        // bounds holds x, y, width and height, in the order the expected WMRect values below use.
        b.bounds.set(x, y, w, h);
        return b;
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        stage.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Down, a move halfway, a move to the end and up. */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // The midway move gives the stage a step between the two end points.
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void dragOnTheStageMovesTheSelectedBoxAndUndoPutsItBack() {
        OverlayBox b = box(100, 100, 200, 100);
        panel.addBox(b);
        panel.addBox(box(600, 600, 50, 50));
        panel.setSelectedBox(b);

        // The press at (150,150) lies inside the selected box and away from its corner handles.
        drag(150, 150, 180, 170);

        // The box moved by the drag's (30, 20) and kept its size.
        assertEquals(new WMRect(130, 120, 200, 100), b.bounds);
        assertTrue(panel.canUndo());
        panel.undo();
        // After undo the bounds are read back from the panel's selected box.
        WMRect back = panel.getSelectedBox().bounds;
        assertEquals(new WMRect(100, 100, 200, 100), back);
    }

    @Test
    public void dragInsideTheEditBoxMovesIt() {
        OverlayBox edit = box(100, 100, 200, 100);
        panel.editEnabled = true;
        panel.setEditBox(edit);

        drag(150, 150, 180, 170);

        assertEquals(new WMRect(130, 120, 200, 100), edit.bounds);
    }

    @Test
    public void draggingTheBottomRightHandleScalesProportionallyAboutTheCentre() {
        OverlayBox b = box(100, 100, 200, 100);
        panel.addBox(b);
        panel.setSelectedBox(b);
        // The press lands on the bottom-right handle; relative to the centre (200, 150), the
        // finger goes from (100, 50) to (200, 100), a factor of 2.
        drag(300, 200, 400, 250);
        // Doubling 200x100 to 400x200 while keeping the centre at (200, 150) gives x 0 and y 50.
        assertEquals(new WMRect(0, 50, 400, 200), b.bounds);
    }

    @Test
    public void tapSelectsTheBoxUnderTheFingerAndATapOnNothingDeselects() {
        OverlayBox a = box(0, 0, 100, 100);
        OverlayBox b = box(300, 300, 100, 100);
        panel.addBox(a);
        panel.addBox(b);
        touch(MotionEvent.ACTION_DOWN, 350, 350);
        // A shift of (2, 1) between down and up still counts as a tap.
        touch(MotionEvent.ACTION_UP, 352, 351);
        // The tap point lies only in b.
        assertSame(b, panel.getSelectedBox());

        touch(MotionEvent.ACTION_DOWN, 700, 700);
        touch(MotionEvent.ACTION_UP, 700, 700);
        assertNull(panel.getSelectedBox());
    }

    @Test
    public void tapOnTheDeleteHandleRemovesTheSelectedBox() {
        OverlayBox a = box(100, 100, 200, 100);
        OverlayBox b = box(500, 500, 50, 50);
        panel.addBox(a);
        panel.addBox(b);
        panel.setSelectedBox(a);
        // The top-left corner of the selected box is its delete handle.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 101, 101);
        // The other box stays in the list.
        assertEquals(Arrays.asList(b), panel.getBoxes());
        assertNull(panel.getSelectedBox());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportDrawsTheBoxesScaledOntoTheBackground() {
        // The stage size gives the export an aspect ratio of 2:1.
        stage.viewWidth = 200;
        stage.viewHeight = 100;
        OverlayBox b = box(0, 0, 100, 100);
        b.backgroundColor = Color.RED;
        panel.addBox(b);
        // Within 100x100 the 2:1 stage becomes 100x50, a scale of 0.5, so the 100x100 box covers
        // the left 50x50.
        Bitmap out = panel.exportBitmap(100, 100, false, Color.WHITE);
        assertEquals(100, out.getWidth());
        assertEquals(50, out.getHeight());
        // Inside the box the pixel is red; to its right is the white background.
        assertEquals(Color.RED, out.getPixel(25, 25));
        assertEquals(Color.WHITE, out.getPixel(75, 25));
    }

    @Test
    public void hitTestChecksHandlesInOrderAndSkipsHiddenOnes() {
        OverlayBox b = box(100, 100, 200, 100); // handleSize 30 around each corner
        // Bottom-right is proportional scale, bottom-left free scale, top-right rotate and
        // top-left delete; a point in the body moves the box and a point outside hits nothing.
        assertEquals(AbstractMovePanel.MODE_SCALE_PROPORTIONAL, panel.hitTest(b, new WMPointF(300, 200)));
        assertEquals(AbstractMovePanel.MODE_SCALE, panel.hitTest(b, new WMPointF(100, 200)));
        assertEquals(AbstractMovePanel.MODE_ROTATE, panel.hitTest(b, new WMPointF(300, 100)));
        assertEquals(AbstractMovePanel.MODE_DELETE, panel.hitTest(b, new WMPointF(100, 100)));
        assertEquals(AbstractMovePanel.MODE_MOVE, panel.hitTest(b, new WMPointF(200, 150)));
        assertEquals(AbstractMovePanel.MODE_NONE, panel.hitTest(b, new WMPointF(500, 500)));
        panel.handle2Hidden = true;
        // With handle2Hidden set, the bottom-right corner no longer hits a handle and falls
        // through to the box body, so the edge point counts as inside.
        assertEquals(AbstractMovePanel.MODE_MOVE, panel.hitTest(b, new WMPointF(300, 200)));
    }

    @Test
    public void hitTestOnARotatedBoxUsesBoxSpace() {
        OverlayBox b = box(100, 100, 200, 100); // centre (200,150)
        b.rotation = 90;
        // the unrotated top-left corner (100,100) turned 90 degrees about the centre lies at (250,50)
        assertEquals(AbstractMovePanel.MODE_DELETE, panel.hitTest(b, new WMPointF(250, 50)));
        // In box space this screen point lands at (150, 250), outside the box and away from its
        // handles.
        assertEquals(AbstractMovePanel.MODE_NONE, panel.hitTest(b, new WMPointF(100, 100)));
    }

    @Test
    public void findBoxAtPrefersTheSelectedTopmostBox() {
        OverlayBox a = box(0, 0, 100, 100);
        OverlayBox b = box(50, 50, 100, 100);
        panel.addBox(a);
        panel.addBox(b);
        // Where the two boxes overlap, b, added later, is on top.
        assertSame(b, panel.findBoxAt(new WMPointF(75, 75)));
        panel.setSelectedBox(a); // selecting raises a to the top
        assertSame(a, panel.findBoxAt(new WMPointF(75, 75)));
        // A point over no box gives null.
        assertNull(panel.findBoxAt(new WMPointF(400, 400)));
    }

    @Test
    public void historyIsCappedAndANewEditDropsRedo() {
        panel.historySize = 3;
        panel.addBox(box(0, 0, 10, 10));
        panel.addBox(box(20, 0, 10, 10));
        panel.addBox(box(40, 0, 10, 10));
        // Three adds fill the cap of 3.
        assertEquals(3, panel.history.size());
        panel.undo();
        panel.undo();
        // Two undos go back to one box; the state before the first add no longer fits in the
        // history, so undo stops there.
        assertEquals(1, panel.getBoxes().size());
        assertFalse(panel.canUndo());
        panel.redo();
        assertEquals(2, panel.getBoxes().size());
        panel.addBox(box(60, 0, 10, 10));
        assertFalse(panel.canRedo());
        // The history holds three states again, the oldest of them dropped to keep the cap.
        assertEquals(3, panel.history.size());
        assertEquals(3, panel.getBoxes().size());
    }

    @Test
    public void sortBoxesRenumbersLayersAndNewBoxesGoOnTop() {
        OverlayBox a = box(0, 0, 1, 1), b = box(0, 0, 1, 1), c = box(0, 0, 1, 1);
        a.layer = 9; b.layer = 3; c.layer = 7;
        panel.setBoxes(Arrays.asList(a, b, c));
        // The boxes are sorted by layer: 3, 7, 9.
        assertEquals(Arrays.asList(b, c, a), panel.sortBoxes());
        // Layers are renumbered from 0, so a, the last of three, gets 2.
        assertEquals(2, a.layer);
        OverlayBox d = box(0, 0, 1, 1);
        panel.addBox(d);
        // A new box takes the next layer above the current top.
        assertEquals(3, d.layer);
    }

    @Test
    public void fitSizeAndExportSizeKeepTheAspect() {
        stage.viewWidth = 1080;
        stage.viewHeight = 1920;
        WMPoint fit = panel.fitSize(540, 540);
        // Fitting 1080x1920 into 540x540 the height limits, and 1080 * 540 / 1920 = 303.75 rounds
        // to 304.
        assertEquals(304, fit.x);
        assertEquals(540, fit.y);
        panel.setEditBox(box(0, 0, 400, 300));
        WMPoint exp = panel.exportSize(1000, 1000);
        assertEquals(1000, exp.x);
        // With an edit box set, its 400x300 shape decides the export: 1000x750.
        assertEquals(750, exp.y);
    }

    @Test
    public void snapGuidesPullABoxToTheViewEdgeAndToANeighbour() {
        stage.viewWidth = 1000;
        stage.viewHeight = 800;
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        OverlayBox edge = box(3, 300, 100, 50);
        // x = 3 is within the last argument, 10, of the left view edge at 0, so the box is pulled
        // to it.
        stage.drawSnapGuides(canvas, edge, Arrays.asList(edge), true, true, 10);
        assertEquals(0, edge.bounds.x);

        OverlayBox free = box(3, 300, 100, 50);
        stage.drawSnapGuides(canvas, free, Arrays.asList(free), true, false, 10);
        assertEquals(3, free.bounds.x); // snapping off: only the guide is drawn

        OverlayBox turned = box(3, 300, 100, 50);
        turned.rotation = 45; // edge snaps apply only at 0/180 degrees
        stage.drawSnapGuides(canvas, turned, Arrays.asList(turned), true, true, 10);
        assertEquals(3, turned.bounds.x);

        OverlayBox other = box(500, 100, 100, 100);
        OverlayBox moving = box(200, 104, 80, 40);
        // The moving box's top at 104 is 4 from the neighbour's top at 100, which is within 10.
        stage.drawSnapGuides(canvas, moving, Arrays.asList(other, moving), true, true, 10);
        assertEquals(new WMRect(200, 100, 80, 40), moving.bounds); // top aligned with the neighbour
    }

    @Test
    public void angleGuidesSnapNearRightAnglesAndOutlineSquaresNearSquares() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        OverlayBox b = box(0, 0, 100, 90);
        b.rotation = 88.7f;
        stage.drawAngleGuides(canvas, b, Arrays.asList(b), false, 2);
        // 88.7 is within 2 degrees of 90, so it snaps to 90.
        assertEquals(90f, b.rotation, 0f);
        b.rotation = 80f;
        stage.drawAngleGuides(canvas, b, Arrays.asList(b), false, 2);
        // 80 is 10 degrees from 90, outside the range, so it stays.
        assertEquals(80f, b.rotation, 0f);

        // The sides 100 and 90 differ by 10, within 20, so both become their mean, 95.
        stage.drawBoxOutline(canvas, b, false, true, 20);
        assertEquals(95, b.bounds.width);
        assertEquals(95, b.bounds.height);
    }

    @Test
    public void matrixScalesAboutACentreAndInverts() {
        WMMatrix m = new WMMatrix();
        m.postScale(2, 2, 10, 10);
        WMPointF p = new WMPointF(20, 10);
        // Scaling by 2 about (10,10) maps x 20 to 10 + 2 * (20 - 10) = 30; y stays 10 because it
        // lies on the centre.
        m.mapPoint(p);
        assertEquals(30f, p.x, 1e-4);
        assertEquals(10f, p.y, 1e-4);
        WMRectF r = new WMRectF(20, 10, 5, 5);
        // The rect's origin maps like the point, and its width of 5 doubles to 10.
        m.mapRect(r);
        assertEquals(30f, r.x, 1e-4);
        assertEquals(10f, r.width, 1e-4);

        m.postTranslate(7, -3);
        WMMatrix inv = WMMatrix.invert(new WMMatrix(), m);
        // m times its inverse must equal the identity within 1e-5 in all nine entries.
        WMMatrix prod = WMMatrix.multiply(new WMMatrix(), m, inv);
        for (int i = 0; i < 9; i++) {
            assertEquals(WMMatrix.matrixIdentify().get(i), prod.get(i), 1e-5);
        }
        WMMatrix zero = new WMMatrix();
        // A zero x scale makes the matrix singular, so invert returns null.
        zero.preScale(0, 1);
        assertNull(WMMatrix.invert(new WMMatrix(), zero));
    }

    @Test
    public void rectZoomKeepsTheCentre() {
        // The centre (20, 15) is kept while 20x10 doubles to 40x20, so x = 20 - 20 = 0 and y = 15
        // - 10 = 5.
        WMRect r = new WMRect(10, 10, 20, 10).zoom(2);
        assertEquals(new WMRect(0, 5, 40, 20), r);
        // A factor of 1 leaves the rect unchanged.
        assertEquals(new WMRect(0, 5, 40, 20), new WMRect(0, 5, 40, 20).zoom(1));
    }
}
