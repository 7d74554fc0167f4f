package app.gl.transition;

import android.graphics.RectF;

/**
 * A node of a scene: it lasts getDuration() ms, and its progress runs from 0 at its start to 1 at
 * its end. draw renders it while that progress is active.
 */
public abstract class Drawable2<T> {
    public final RectF surfaceRect = new RectF();
    public final RectF viewRect = new RectF();
    public float progress;
    public int layer;
    public boolean enabled = true;
    public int duration;
    public boolean prepared;
    public boolean released;
    public boolean active;
    public boolean locked;

    public void draw(T target, float progress) {
        this.progress = progress;
        if (enabled && isActive(progress)) {
            renderFrame(target, progress);
        }
    }

    public void renderFrame(T target, float progress) {
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The progress at relTime ms after this node's start, e.g. 250 of 1000 gives 0.25. */
    public float getProgress(int relTime) {
        return duration <= 0 ? -1f : relTime / (float) duration;
    }

    public boolean isActive(float progress) {
        return progress >= 0f && progress < 1f;
    }

    /** Higher layers draw first. */
    public int getPriority() {
        return layer;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void layout(int left, int top, int right, int bottom) {
        surfaceRect.set(left, top, right, bottom);
        viewRect.set(surfaceRect);
    }

    public void reset() {
        progress = 0;
    }

    public boolean usesFilter() {
        return false;
    }

    public boolean isReady() {
        return prepared;
    }

    public void prepare() {
    }

    public void release() {
    }

    public abstract Drawable2<T> copy();

    public void copyTo(Drawable2<T> other) {
        other.duration = duration;
        other.layer = layer;
        other.enabled = enabled;
    }
}
