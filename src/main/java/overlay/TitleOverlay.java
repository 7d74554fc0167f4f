/*
 * Holds the title and description strings and the frame bounds given by layout. Each frame,
 * afterDraw sizes its text from those bounds and draws both lines centred horizontally.
 */
package overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import modifier.SceneModifier;
import render.GlCanvas;

/** Writes the movie's title, and the description below it, over the lower part of every frame. */
public class TitleOverlay extends SceneModifier<GlCanvas> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private String title = "";
    private String description = "";

    public TitleOverlay() {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        // afterDraw reads these bounds. Until layout runs they are empty, so the text size is 0.
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void afterDraw(GlCanvas target, int frameTime) {
        Canvas canvas = target.getCanvas();
        // Text size is a twelfth of the shorter side. For 1080x1920 that gives 90 px: the title
        // baseline sits 198 px above the bottom, and the 54 px description baseline sits 90 px
        // above it.
        float size = Math.min(bounds.width(), bounds.height()) / 12f;
        paint.setTextSize(size);
        canvas.drawText(title, bounds.exactCenterX(), bounds.bottom - size * 2.2f, paint);
        paint.setTextSize(size * 0.6f);
        canvas.drawText(description, bounds.exactCenterX(), bounds.bottom - size, paint);
    }
}
