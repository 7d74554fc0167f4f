/*
 * Inflates a menu resource into an androidx PopupMenu anchored to a view, shows it and returns it,
 * so the caller can dismiss it or change its items later.
 */
package app.util;

import android.view.View;

import androidx.annotation.MenuRes;
import androidx.appcompat.widget.PopupMenu;

/**
 * Shows a menu resource as a popup anchored to a view.
 */
public final class PopupMenuUtils {

    private PopupMenuUtils() {
    }

    public static PopupMenu showPopupMenu(View anchor, @MenuRes int menuRes,
                                          PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
        return popupMenu;
    }
}
