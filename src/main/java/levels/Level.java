/*
 * Models a level as a rank plus a half flag. Twelve shared instances sit in VALUES, where each
 * level of rank 0 to 10 is stored at the index equal to its rank and LEVEL_10_HALF comes last;
 * next() and previous() depend on that layout.
 */
package levels;

/**
 * 代表一个等级，可以是整级或半级
 */
public class Level {
    public static final Level LEVEL_0 = new Level(0, false),
            LEVEL_1_HALF = new Level(1, true),
            LEVEL_2 = new Level(2, false),
            LEVEL_3_HALF = new Level(3, true),
            LEVEL_4 = new Level(4, false),
            LEVEL_5_HALF = new Level(5, true),
            LEVEL_6 = new Level(6, false),
            LEVEL_7_HALF = new Level(7, true),
            LEVEL_8 = new Level(8, false),
            LEVEL_9_HALF = new Level(9, true),
            LEVEL_10 = new Level(10, false),
            LEVEL_10_HALF = new Level(10, true);

    /**
     * 按顺序存储所有的Level
     */
    public static final Level[] VALUES = new Level[]{(LEVEL_0),

            (LEVEL_1_HALF), (LEVEL_2), (LEVEL_3_HALF), (LEVEL_4), (LEVEL_5_HALF), (LEVEL_6), (LEVEL_7_HALF), (LEVEL_8), (LEVEL_9_HALF),

            (LEVEL_10), (LEVEL_10_HALF)};

    /**
     * 当前Level的等级
     */
    public final int rank;
    /**
     * 当前的Level是否是半级
     */
    public final boolean half;

    public Level(int rank, boolean half) {
        this.rank = rank;
        this.half = half;
    }

    /**
     * 判断是否在other之前；等级相同时，非半级（或LEVEL_9_HALF）也视为在此之前
     *
     * @param other 比较的Level
     * @return 返回true表示在此之前
     */
    public boolean precedes(Level other) {
        // && binds tighter than ||, so a lower rank always precedes, and at an equal rank only a
        // whole level or the LEVEL_9_HALF instance itself does: LEVEL_10 precedes LEVEL_10_HALF,
        // but not the reverse.
        return rank < other.rank
                || (!half || LEVEL_9_HALF == this)
                && rank == other.rank;
    }

    /**
     * 返回此Level的后一个，半级时返回自身
     *
     * @return 后一个等级
     */
    public Level next() {
        // Relies on the VALUES index matching the rank: LEVEL_2 gives VALUES[3], which is
        // LEVEL_3_HALF, and LEVEL_10 gives VALUES[11], which is LEVEL_10_HALF.
        return half ? this : VALUES[rank + 1];
    }

    /**
     * 获取到当前Level的前一个Level等级
     *
     * @return 返回前一个等级
     */
    public Level previous() {
        if (half) {
            Level levelPrevious = VALUES[rank - 1];
            if (!levelPrevious.half) return levelPrevious;
            else return LEVEL_0;
        } else {
            return this;
        }
    }
}
