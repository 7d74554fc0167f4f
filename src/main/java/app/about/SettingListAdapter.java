/*
 * Base of the settings lists. A subclass fills the rows in buildItems, refresh rebuilds the
 * visible list from them and notifies the view, getView draws each row as a white title and a grey
 * subtitle, and onItemClick hands the tapped row to the subclass's onAction. The adapter is also
 * the click listener, so the host sets it as both the adapter and the item-click listener.
 */
package app.about;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldalia.cloudbrush3.me.SettingItem;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;

/**
 * A settings list built from SettingItem rows (title on the left, subtitle on the right). Rows
 * that are not visible are left out. Subclasses build the rows and handle the clicks.
 */
public abstract class SettingListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final Activity activity;
    public final List<SettingItem> items = new ArrayList<>();

    public SettingListAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Fills the rows for the current login state. */
    public abstract void buildItems(List<SettingItem> items);

    /**
     * Called from onItemClick with the visible row at the tapped position.
     */
    public abstract void onAction(SettingItem item);

    public void refresh() {
        items.clear();
        // Rows are built into a scratch list and then filtered, so items holds only visible rows
        // and its positions match what the view shows.
        List<SettingItem> all = new ArrayList<>();
        buildItems(all);
        for (SettingItem item : all) {
            if (item.isVisible()) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A recycled row is reused only when it is a LinearLayout; its first two children are
        // taken to be the title and subtitle built below.
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = ScreenUtils.dpToPx(16);
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(activity);
            title.setTextColor(Color.WHITE);
            title.setTextSize(15);
            // A zero width with weight 1 lets the title take all the space left over, which pushes
            // the subtitle to the right edge.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView subtitle = new TextView(activity);
            subtitle.setTextColor(0xff999999);
            subtitle.setTextSize(13);
            row.addView(subtitle);
        }
        SettingItem item = getItem(position);
        ((TextView) row.getChildAt(0)).setText(item.getTitle());
        ((TextView) row.getChildAt(1)).setText(item.getSubtitle() == null ? "" : item.getSubtitle());
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions, such as -1 or items.size(), return without calling onAction.
        if (position < 0 || position >= items.size()) {
            return;
        }
        onAction(items.get(position));
    }
}
