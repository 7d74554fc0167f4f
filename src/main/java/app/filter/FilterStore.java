/*
 * Records which static filter ids exist and which are enabled, in one process-wide instance.
 * getInstance creates the instance and seeds the table on first use. containsId tells whether an
 * id is known, while isIdEnabled and isFilterEnabled tell whether it is also switched on.
 * FilterHelper uses the first to list items and the second to decide whether a strength may be
 * applied.
 */
package app.filter;

import java.util.HashMap;

/**
 * 开放过滤器的配置
 */
public class FilterStore {
    /**
     * Keys are ids written as decimal strings, so lookups convert the int id with "" + id.
     */
    public final HashMap<String, Boolean> enabledIds;

    public static FilterStore instance;

    public FilterStore() {
        this.enabledIds = new HashMap<>();
    }

    /**
     * The table is seeded only when the instance is first created. Later calls return the same
     * map, with any changes made to it since.
     */
    public static synchronized FilterStore getInstance() {
        if (instance == null) {
            synchronized (FilterStore.class) {
                if (instance == null) {
                    instance = new FilterStore();

                    instance.enabledIds.put("1", false);
                    instance.enabledIds.put("2", false);
                    instance.enabledIds.put("3", false);
                    instance.enabledIds.put("4", false);

                    instance.enabledIds.put("21", true);
                    instance.enabledIds.put("22", true);
                    instance.enabledIds.put("23", true);
                    instance.enabledIds.put("24", true);
                    instance.enabledIds.put("25", true);
                    instance.enabledIds.put("29", false);
                    instance.enabledIds.put("30", false);
                    instance.enabledIds.put("31", false);
                    instance.enabledIds.put("32", true);
                    instance.enabledIds.put("33", true);
                    instance.enabledIds.put("34", true);
                    instance.enabledIds.put("35", true);
                    instance.enabledIds.put("36", true);
                    instance.enabledIds.put("37", true);
                    instance.enabledIds.put("38", true);
                    instance.enabledIds.put("39", true);
                    instance.enabledIds.put("40", true);
                    instance.enabledIds.put("41", true);
                    instance.enabledIds.put("42", true);
                    instance.enabledIds.put("43", true);
                    instance.enabledIds.put("44", true);
                    instance.enabledIds.put("45", true);
                    instance.enabledIds.put("46", true);
                    instance.enabledIds.put("47", true);
                    instance.enabledIds.put("48", true);
                    instance.enabledIds.put("49", true);
                    instance.enabledIds.put("50", true);
                    instance.enabledIds.put("51", true);
                    instance.enabledIds.put("52", true);
                    instance.enabledIds.put("53", true);
                    instance.enabledIds.put("54", true);
                }
            }
        }
        return instance;
    }

    public boolean containsId(int id) {
        return enabledIds.containsKey("" + id);
    }

    /**
     * There are three outcomes. Id 21 is present and true, id 29 is present but false, and id 5 is
     * absent; only id 21 returns true. The containsId check keeps the Boolean unboxing below from
     * meeting null.
     */
    public boolean isIdEnabled(int id) {
        if (!containsId(id))
            return false;

        return this.enabledIds.get("" + id);
    }

    /**
     * A null item counts as disabled.
     */
    public boolean isFilterEnabled(FilterItem item) {
        if (item == null)
            return false;

        return isIdEnabled(item.id);
    }

}
