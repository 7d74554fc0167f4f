/*
 * Holds shared constants: an int zero and a boxed Long zero, millisecond durations built up from
 * one second, and a set of negative int codes.
 */
package constants;

/**
 * 通用常量类
 */
public class Defaults {
    public static final int ZERO_INT = 0;

    public static final long ONE_SECOND_MILLIS = 1000L;

    /**
     * Units are chained, so a minute is 60 × 1000 = 60,000 ms, an hour 3,600,000 ms and a day
     * 86,400,000 ms; the long type of ONE_SECOND_MILLIS keeps every product in long arithmetic.
     */
    public static final long ONE_MINUTE_MILLIS = 60 * ONE_SECOND_MILLIS;

    public static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;

    public static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;

    /**
     * Half of 86,400,000, that is 43,200,000 ms.
     */
    public static final long HALF_DAY_MILLIS = ONE_DAY_MILLIS / 2;

    public static final long FIFTEEN_MINUTES_MILLIS = 15 * ONE_MINUTE_MILLIS;

    public static final long THIRTY_MINUTES_MILLIS = 30 * ONE_MINUTE_MILLIS;
    public static final long FOUR_MINUTES_MILLIS = 4 * ONE_MINUTE_MILLIS;
    public static final long FIVE_MINUTES_MILLIS = 5 * ONE_MINUTE_MILLIS;
    public static final long TEN_MINUTES_MILLIS = 10 * ONE_MINUTE_MILLIS;

    /**
     * Equal in value to THIRTY_MINUTES_MILLIS, 1,800,000 ms, as HALF_HOUR_DELAY_MILLIS below is
     * too.
     */
    public static final long HALF_HOUR_INTERVAL_MILLIS = 30 * ONE_MINUTE_MILLIS;

    public static final long TWO_HOURS_MILLIS = 2 * ONE_HOUR_MILLIS;

    public static final long HALF_HOUR_DELAY_MILLIS = THIRTY_MINUTES_MILLIS;
    public static final long FIVE_MINUTES_DELAY_MILLIS = 5 * ONE_MINUTE_MILLIS;
    public static final long TEN_SECONDS_MILLIS = 10 * ONE_SECOND_MILLIS;
    public static final long FIVE_SECONDS_MILLIS = 5 * ONE_SECOND_MILLIS;
    public static final long THREE_HUNDRED_MILLIS = 300;

    public static final long TEN_MINUTES_DELAY_MILLIS = TEN_MINUTES_MILLIS;

    /**
     * A boxed Long, unlike the primitive constants above, so it can be used where an object is
     * required.
     */
    public static final Long ZERO_LONG_VALUE = 0L;

    public interface ErrorCodes {
        int CODE_NEG_1 = -1;
        int CODE_NEG_2 = -2;
        int CODE_NEG_3 = -3;
        int CODE_NEG_4 = -4;
        int CODE_NEG_5 = -5;
        int CODE_NEG_6 = -6;
        int CODE_NEG_7 = -7;
        int CODE_NEG_8 = -8;
        int CODE_NEG_9 = -9;
        int CODE_NEG_10 = -10;
        int CODE_NEG_11 = -11;
        int CODE_NEG_12 = -12;
        int CODE_NEG_13 = -13;
        int CODE_NEG_14 = -14;
        int CODE_NEG_15 = -15;
        int CODE_NEG_16 = -16;
        int CODE_NEG_17 = -17;
    }

}
