/*
 * Gathers, in one callback type, the change, ready and transition events of its two parent
 * interfaces plus transform, visibility, move, resize, drag, scroll and highlight notifications
 * for item and session views.
 */
package callback2;

import brush.ItemView;
import brush.SessionView;

public interface BrushEventListener extends CompositeListener, TransitionListener {
    /**
     * Transform callbacks carry scale as a float but offsets and angle as whole ints.
     */
    void onTransformChanged(ItemView itemView,
                            boolean isSelected,
                            float scale,
                            int moveX,
                            int moveY,
                            int angle);

    void onTransformUpdated(SessionView sessionView,
                            boolean isSelected,
                            float scale,
                            int moveX,
                            int moveY,
                            int angle
    );

    void onVisibilityChanged(ItemView itemView, boolean inSlot);

    void onMoved(SessionView sessionView, int moveX, int moveY);

    void onResized(SessionView sessionView, int moveX, int moveY);

    void onDrag(ItemView itemView, int moveX, int moveY);

    void onScroll(ItemView itemView, int moveX, int moveY);

    void onHighlight(SessionView sessionView, boolean highlighted);
}
