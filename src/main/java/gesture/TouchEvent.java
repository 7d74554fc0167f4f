/*
 * Copies one MotionEvent into a plain object that the gesture detector fills in and hands to
 * listeners. The constructor records every pointer's view-local position, screen position and id
 * in `pointers`, in the event's index order. It also sets the derived fields to neutral values
 * (scale 1, zero rotation, zero deltas, no direction), which the detector overwrites for moves and
 * swipes.
 */
package gesture;

import android.os.Build;
import android.view.MotionEvent;

import com.dalvevel.cloudbrushcore.components.WTouchAction.WTouchData;

import java.util.ArrayList;
import java.util.List;

public class TouchEvent {
    /**
     * Direction codes that the detector's computeDirection returns and stores in `direction`; 0
     * means no direction was set.
     */
    public static int DIRECTION_DOWN = 1;
    public static int DIRECTION_UP = 3;
    public static int DIRECTION_RIGHT = 2;
    public static int DIRECTION_LEFT = 4;
    public final List<WTouchData> pointers;
    public float deltaX;
    public float deltaY;
    public float scale;
    public float rotation;
    public int direction;
    public MotionEvent motionEvent;

    public TouchEvent(MotionEvent event) {
        super();
        pointers = new ArrayList<>();
        motionEvent = event;
        scale = 1;
        rotation = 0;
        deltaX = 0;
        deltaY = 0;
        direction = 0;
        float rawOffsetX = 0;
        float rawOffsetY = 0;
        // Before Q there is no per-pointer raw position, so derive it from the first pointer's offset
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (event.getPointerCount() > 0) {
                // Example: getRawX() of 300 and getX(0) of 100 give an offset of 200, so a pointer
                // at x 150 gets pageX 350. Every pointer uses the first pointer's offset.
                rawOffsetX = event.getRawX() - event.getX(0);
                rawOffsetY = event.getRawY() - event.getY(0);
            }
        }
        for (int index = 0, pointerCount = event.getPointerCount(); index < pointerCount; index++) {
            WTouchData data = new WTouchData();
            data.x = event.getX(index);
            data.y = event.getY(index);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                data.pageX = event.getRawX(index);
                data.pageY = event.getRawY(index);
            } else {
                data.pageX = event.getX(index) + rawOffsetX;
                data.pageY = event.getY(index) + rawOffsetY;
            }
            data.id = event.getPointerId(index);
            pointers.add(data);
        }
    }
}
