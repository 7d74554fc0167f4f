/*
 * Checks several things about TransitionFactory and the renderer. It tests how TransitionFactory
 * splits a movie's duration between picture nodes and fade nodes, and which node classes each
 * transition type produces. It tests how a fade links the pictures on either side of it. It tests
 * which colours SurfaceRenderer draws at given times. It also tests how mask and GLSL transitions
 * turn a time into progress. Pictures are plain single-colour 100×100 bitmaps, so one drawn pixel
 * shows which picture, or which blend, is on screen.
 */
package movie;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.hw.photomovie.model.PhotoData;
import com.hw.photomovie.model.PhotoSource;
import com.hw.photomovie.model.SimplePhotoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.gl.transition.Drawable2;
import app.gl.transition.GlslTransition;
import app.gl.transition.MaskedTransition;
import app.gl.transition.RandomDirectionTransition;
import app.gl.transition.ScaledTransition;
import render.GlCanvas;
import render.scene.SurfaceRenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** VID-14: the timeline a template builds, how its nodes share the time, and the frames drawn from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest {

    /**
     * Makes one single-colour 100×100 bitmap per colour, in argument order, each wrapped as photo
     * data of the application context.
     */
    private static PhotoSource pictures(int... colors) {
        List<PhotoData> list = new ArrayList<>();
        for (int color : colors) {
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            list.add(new SimplePhotoData(RuntimeEnvironment.getApplication(), bitmap));
        }
        return new PhotoSource(list);
    }

    private static TransitionFactory.Config config(TransitionFactory.TransitionType type, int duration) {
        TransitionFactory.Config config = new TransitionFactory.Config(type);
        config.duration = duration;
        return config;
    }

    /**
     * Returns the scene's node durations in list order, so a whole timeline can be compared as one
     * string.
     */
    private static int[] durations(SceneGraph<GlCanvas> scene) {
        return scene.getNodes().stream().mapToInt(Drawable2::getDuration).toArray();
    }

    @Test
    public void picturesAndFadesShareTheWholeDuration() {
        PhotoSource three = pictures(Color.RED, Color.GREEN, Color.BLUE);
        // Short movie: a fade is a fifth of a picture's share (9000 / 15 = 600).
        SceneGraph<GlCanvas> scene = TransitionFactory.create(three, config(TransitionFactory.TransitionType.TRANSITION_SCALE, 9000));
        // Three pictures and two fades: the picture share is 9000 / 3 = 3000, a fifth of that is
        // 600 per fade, and (9000 − 1200) / 3 = 2600 per picture.
        assertEquals("[2600, 600, 2600, 600, 2600]", Arrays.toString(durations(scene)));
        // Long movie: fades stop at 800 ms and the last picture takes the rounding.
        scene = TransitionFactory.create(three, config(TransitionFactory.TransitionType.TRANSITION_SCALE, 60000));
        // 60000 / 15 = 4000 is capped at 800. Then 60000 − 1600 = 58400, and 58400 / 3 = 19466
        // with 2 left over, which goes to the last picture: 19466 + 19466 + 19468 + 1600 = 60000.
        assertEquals("[19466, 800, 19466, 800, 19468]", Arrays.toString(durations(scene)));
        assertEquals(60000, scene.getDuration());
        // One picture: no fade.
        assertEquals("[5000]", Arrays.toString(durations(TransitionFactory.create(pictures(Color.RED),
                config(TransitionFactory.TransitionType.TRANSITION_SCALE, 5000)))));
    }

    @Test
    public void theTemplateKindChoosesTheNodesAndFades() {
        PhotoSource two = pictures(Color.RED, Color.GREEN);
        // TRANSITION_FADE makes its first node a GlslTransition, while TRANSITION_ZOOM makes it a
        // RandomDirectionTransition.
        assertTrue(TransitionFactory.create(two, config(TransitionFactory.TransitionType.TRANSITION_FADE, 6000)).getNodes().get(0) instanceof GlslTransition);
        assertTrue(TransitionFactory.create(two, config(TransitionFactory.TransitionType.TRANSITION_ZOOM, 6000)).getNodes().get(0) instanceof RandomDirectionTransition);
        // With explicit fade kinds the picture nodes are ScaledTransition. Node 1 is the fade, and
        // its draw type comes from the name given in the list, as the DRAW_TYPE_NEXT_IN case
        // shows.
        SceneGraph<GlCanvas> random = TransitionFactory.createRandom(two, config(TransitionFactory.TransitionType.TRANSITION_RANDOM, 6000),
                TransitionFactory.pickRandomTransitions(1));
        assertTrue(random.getNodes().get(0) instanceof ScaledTransition);
        MaskedTransition fade = (MaskedTransition) TransitionFactory.createRandom(two,
                config(TransitionFactory.TransitionType.TRANSITION_RANDOM, 6000), Arrays.asList("DRAW_TYPE_NEXT_IN")).getNodes().get(1);
        assertEquals(MaskedTransition.DrawType.DRAW_TYPE_NEXT_IN, fade.drawType);
        // The fade joins the picture before it to the one after it.
        assertSame(random.getNodes().get(0), ((MaskedTransition) random.getNodes().get(1)).outgoing);
        assertSame(random.getNodes().get(2), ((MaskedTransition) random.getNodes().get(1)).incoming);
        // The built scene's source has one entry per picture, here 2, so the fade node adds none.
        assertEquals(2, random.buildScene().getSource().size());
    }

    @Test
    public void framesShowEachPictureAndFadeBetweenThem() {
        SceneGraph<GlCanvas> scene = TransitionFactory.create(pictures(Color.RED, Color.GREEN),
                config(TransitionFactory.TransitionType.TRANSITION_SCALE, 5000));
        // [2250, 500, 2250]: the fade runs from 2250 to 2750.
        SurfaceRenderer renderer = new SurfaceRenderer();
        GlCanvas canvas = new GlCanvas();
        renderer.setTarget(canvas);
        renderer.resize(100, 100);
        renderer.setScene(scene);
        for (Drawable2<GlCanvas> node : scene.getNodes()) {
            node.prepare();
        }
        // At 1000 ms only the first picture is on screen, so the centre pixel is pure red.
        renderer.draw(1000);
        assertEquals(Color.RED, canvas.getBitmap().getPixel(50, 50));
        assertSame(scene.getNodes().get(0), renderer.pickNode(1000));
        // 2500 is halfway through the fade window 2250..2750, so the red and green channels both
        // sit near 128, within 3.
        renderer.draw(2500);
        int mid = canvas.getBitmap().getPixel(50, 50);
        assertSame(scene.getNodes().get(1), renderer.pickNode(2500));
        assertEquals(128, Color.red(mid), 3);
        assertEquals(128, Color.green(mid), 3);
        // 4000 lies past the fade, inside the second picture, so the pixel is pure green.
        renderer.draw(4000);
        assertEquals(Color.GREEN, canvas.getBitmap().getPixel(50, 50));
    }

    @Test
    public void transitionProgressFollowsItsWindow() {
        // A window of width 1 with no filter; toMaskTime spreads that window over 0..1000 ms.
        MaskedTransition mask = new MaskedTransition(1f, (filter.Filter<GlCanvas>) null);
        // Centred on zero: -0.5 .. 0.5 maps onto 0 .. 1000.
        assertEquals(0, mask.toMaskTime(-0.5f));
        assertEquals(500, mask.toMaskTime(0f));
        assertEquals(1000, mask.toMaskTime(0.5f));
        // isActive holds inside the half-width of 0.5 and no longer just beyond it.
        assertTrue(mask.isActive(0.4f) && !mask.isActive(0.6f));

        GlslTransition glsl = new GlslTransition();
        // Before computeLayout runs, a time of 0.1 yields progress 1.
        assertEquals(1f, glsl.computeProgress(0.1f), 0f);
        glsl.computeLayout();
        // Rises from 0.95 at beginTime to 1 at time1 (showTime + 0.1).
        assertEquals(0.95f, glsl.computeProgress(glsl.beginTime), 1e-6f);
        // Halfway between beginTime and time1 the progress is halfway from 0.95 to 1, so the rise
        // is linear.
        assertEquals(0.975f, glsl.computeProgress((glsl.beginTime + glsl.time1) / 2), 1e-6f);
        assertEquals(1f, glsl.computeProgress(glsl.time1 + 0.1f), 0f);
        // A node's progress counts its own duration: 250 ms into 1000 is a quarter.
        glsl.setDuration(1000);
        assertEquals(0.25f, glsl.getProgress(250), 0f);
    }
}
