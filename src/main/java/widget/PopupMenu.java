/*
 * Wraps a MyListPopupView as a numbered page list: setCount fills it with the titles "1" to count,
 * and a tap marks that row selected before passing its title and zero-based index to the listener.
 */
package widget;

import android.content.Context;
import android.view.View;

import com.dalvevel.cloudbrushcore.ui.dialog.list_popup.MyListPopupView;

/**
 * Page picker: a drop-down list of the page numbers "1".."n".
 */
public class PopupMenu {

    public interface OnSelectListener {
        void onSelect(String title, int position);
    }

    public final MyListPopupView popupView;
    public final OnSelectListener listener;

    public PopupMenu(Context context, OnSelectListener listener) {
        this.listener = listener;
        popupView = MyListPopupView.create(context);
        popupView.setItemClickInterceptor((item, index) -> {
            popupView.setSelectedIndex(index);
            listener.onSelect(item.title, index);
            return false;
        });
    }

    public void setCount(int count) {
        // A negative count gives an empty list, and a count of 3 gives the titles "1", "2", "3".
        String[] titles = new String[Math.max(0, count)];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = String.valueOf(i + 1);
        }
        popupView.setItems(titles, null);
    }

    public void setPageCount(int count) {
        setCount(count);
    }

    public void select(int position) {
        // Marks a row as selected without calling the listener.
        popupView.setSelectedIndex(position);
    }

    public void showAsDropDown(View anchor) {
        popupView.showAsDropDown(anchor);
    }
}
