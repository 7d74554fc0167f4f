package app.brush;

import app.util.PrefsUtils;

/**
 * Word save limit delivered by the server's start-up config ("WordSaveTimesForNormal"): how many
 * times a normal (non-VIP) user may save a word picture; -1 means no limit was sent.
 */
public final class WordConfig {

    public static final String KEY_WORD_SAVE_TIMES = "WordSaveTimesForNormal";

    private WordConfig() {
    }

    public static void setWordSaveTimes(int times) {
        PrefsUtils.putValue(KEY_WORD_SAVE_TIMES, times);
    }

    public static int getWordSaveTimes() {
        return PrefsUtils.getInt2(KEY_WORD_SAVE_TIMES, -1);
    }
}
