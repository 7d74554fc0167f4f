package render;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A texture or frame buffer of the software back end, known to the filters by its id. Ids start at
 * 1; 0 stands for none.
 */
public abstract class GlResource {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Bitmap> PIXELS = new ConcurrentHashMap<>();

    public final int id = NEXT_ID.getAndIncrement();

    /** The pixels behind an id, or null for 0 or a released resource. */
    public static Bitmap pixelsOf(int id) {
        return PIXELS.get(id);
    }

    public void setPixels(Bitmap bitmap) {
        if (bitmap == null) {
            PIXELS.remove(id);
        } else {
            PIXELS.put(id, bitmap);
        }
    }

    public Bitmap getPixels() {
        return PIXELS.get(id);
    }

    public void release() {
        setPixels(null);
    }
}
