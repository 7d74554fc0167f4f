/*
 * Chooses which FilterItems to show, builds each item's ImageFilter lazily and wraps it with a
 * strength. prepareFilter fills item.tf once. createFilterWithIntensity and isFilterUsable then
 * read that field and FilterStore, so a strength only takes effect after preparation. Sample
 * images come from app assets, or from FilterImageCache for http links.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.StringUtils;

import app.AppContext;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.util.BitmapUtils;
import app.util.ImageLoader;

import transform.LutFilter;

import transform2.ForegroundBackgroundFilterTransformation;
import transform2.FilterTransformation;

import imagefilter.ImageFilter;

import app.image.FilterImageCache;

import task.CancelFlag;

public final class FilterHelper {

    /**
     * Keeps LUT and foreground/background items. Keeps static items only when FilterStore knows
     * their id, enabled or not. Drops every other type, including the 0 left by the two-argument
     * FilterItem constructor. Null input gives null.
     */
    public static ArrayList<FilterItem> selectAvailableFilters(List<FilterItem> items) {
        if (items == null)
            return null;

        final FilterStore store = FilterStore.getInstance();
        final ArrayList<FilterItem> retval = new ArrayList<>(items.size());
        for (FilterItem item : items) {
            switch (item.type) {
                case FilterItem.FILTER_TYPE_LUT:
                case FilterItem.FILTER_TYPE_FG_BG:
                    retval.add(item);
                    break;
                case FilterItem.FILTER_TYPE_STATIC:
                    if (store.containsId(item.id))
                        retval.add(item);
                    break;
            }
        }

        return retval;
    }

    public static Bitmap loadFilterBitmap(final String sample) {
        if (StringUtils.isEmpty(sample))
            return null;

        // Anything not starting with "http" (which also covers "https") is read from the assets
        // folder "filters/".
        if (!sample.startsWith("http"))
            return BitmapUtils.decodeAsset(getContext(), "filters/" + sample);

        return FilterImageCache.getCachedBitmap(sample);
    }

    public static ImageFilter createFilterWithIntensity(final FilterItem item, final int intensity) {
        // Zero strength means no wrapper, and the prepared filter is returned as is, possibly
        // null.
        if (intensity == 0)
            return item.getTf();

        // LUT items and unprepared items fall through to the unwrapped return below. A static item
        // also needs its id enabled: id 29 is known but disabled, so it gets no strength.
        switch (item.type) {
            case FilterItem.FILTER_TYPE_FG_BG:
                if (item.getTf() != null) {
                    final ForegroundBackgroundFilterTransformation ret =
                        new ForegroundBackgroundFilterTransformation(item.getTf());
                    ret.strength = intensity;
                    return ret;
                }
                break;
            case FilterItem.FILTER_TYPE_STATIC:
                if (item.getTf() != null &&
                    isFilterUsable(item)) {
                    final FilterTransformation ret =
                        new FilterTransformation(item.getTf());
                    ret.strength = intensity;
                    return ret;
                }
                break;
        }

        return item.getTf();
    }

    public static boolean isFilterUsable(@Nullable FilterItem item) {
        if (item == null)
            return false;

        // Static items defer to FilterStore and foreground/background items are always usable. LUT
        // or any other type is never usable.
        switch (item.type) {
            case FilterItem.FILTER_TYPE_STATIC:
                return FilterStore.getInstance().isFilterEnabled(item);

            case FilterItem.FILTER_TYPE_FG_BG:
                return true;
        }

        return false;
    }

    public static void prepareFilter(
        Activity context,
        FilterItem item,
        ImageLoader imageLoader,
        CancelFlag cancelFlag
    ) {
        if (item == null)
            return;

        // The flag is read once here; a LUT load already under way below is not interrupted.
        if (cancelFlag.get())
            return;

        if (item.getTf() != null)
            return;

        switch (item.type) {
            case FilterItem.FILTER_TYPE_LUT:
                // If both the loader and the fallback give null, tf stays null, and a later call
                // tries again.
                Bitmap bitmap = imageLoader.loadWithFallback(item.lutImage, FilterHelper::loadFilterImage);
                if (bitmap != null) {
                    item.tf = new LutFilter(bitmap);
                }
                break;
            case FilterItem.FILTER_TYPE_STATIC:
                item.tf = new FilterTransformation(item.id);
                break;
            case FilterItem.FILTER_TYPE_FG_BG:
                // Built with strength 0. createFilterWithIntensity wraps a copy with the requested
                // strength rather than changing this one.
                item.tf = new ForegroundBackgroundFilterTransformation(item.fgColor, item.bgColor, 0);
                break;
        }
    }

    public static Bitmap loadFilterImage(final String sample) {
        return loadFilterBitmap(sample);
    }

    private static Context getContext() {
        // Uses the top activity when there is one, and otherwise the application context.
        final ContextWrapper retval = com.blankj.utilcode.util.ActivityUtils.getTopActivity();
        if (retval == null)
            return AppContext.get();

        return retval;
    }
}
