package app.util;

/**
 * Unicode helpers for Chinese text.
 */
public final class StringUnicodeUtils {

    private StringUnicodeUtils() {
    }

    /** Whether the code point is a CJK (Han) character. */
    public static boolean isChinese(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    /** Keeps only the CJK characters of text ("" for null). */
    public static String extractChinese(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        text.codePoints().filter(StringUnicodeUtils::isChinese).forEach(sb::appendCodePoint);
        return sb.toString();
    }
}
