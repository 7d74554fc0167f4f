package brush;

import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Recently used colours of the word save/share screen, kept in preferences per target
 * (1 font colour, 2 background colour), most recent first, without repeats.
 */
public final class ColorHistory {
    public static final int MAX_COUNT = 10;
    public static final String KEY_PREFIX = "WORD_COLOR_HISTORY_";

    private ColorHistory() {
    }

    public static List<Integer> load(int target) {
        List<Integer> colors = new ArrayList<>();
        String saved = PrefsUtils.getString3(KEY_PREFIX + target, null);
        if (saved == null || saved.isEmpty()) {
            return colors;
        }
        for (String part : saved.split(",")) {
            try {
                colors.add((int) Long.parseLong(part.trim(), 16));
            } catch (NumberFormatException ignored) {
                // A damaged entry is skipped; the rest of the history stays usable.
            }
        }
        return colors;
    }

    public static void save(int color, int target) {
        List<Integer> colors = load(target);
        colors.remove(Integer.valueOf(color));
        colors.add(0, color);
        StringBuilder sb = new StringBuilder();
        int count = Math.min(colors.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(Integer.toHexString(colors.get(i)));
        }
        PrefsUtils.putValue(KEY_PREFIX + target, sb.toString());
    }
}
