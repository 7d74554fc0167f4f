/*
 * Exercises PrefsUtils against the application's shared preferences. Values written by the generic
 * putValue, by the typed async putters and through the numbered getters all go to one store.
 * getValue chooses the stored type from the class of its default, so each read passes a default of
 * the type that was written.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CORE-7: the "_preferences" key/value store behind PrefsUtils. */
@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {

    @Test
    public void putValueStoresEachTypeAndGetValueReadsByDefaultType() {
        PrefsUtils.putValue("t_str", "云笔");
        PrefsUtils.putValue("t_int", 7);
        PrefsUtils.putValue("t_bool", true);
        PrefsUtils.putValue("t_float", 1.5f);
        // 2^40 does not fit in an int, so this value must go through the long path.
        PrefsUtils.putValue("t_long", 1L << 40);

        assertEquals("云笔", PrefsUtils.getValue("t_str", ""));
        assertEquals(7, PrefsUtils.getValue("t_int", 0));
        assertEquals(true, PrefsUtils.getValue("t_bool", false));
        assertEquals(1.5f, PrefsUtils.getValue("t_float", 0f));
        assertEquals(1L << 40, PrefsUtils.getValue("t_long", 0L));
        // a null default reads a string
        assertEquals("云笔", PrefsUtils.getValue("t_str", null));
        // the typed getters read the same store
        assertEquals(7, PrefsUtils.getInt2("t_int", 0));
        assertTrue(PrefsUtils.getBooleanDefaultFalse("t_bool"));
        assertEquals("云笔", PrefsUtils.getString3("t_str", null));
    }

    @Test
    public void otherTypesAreStoredAsTextAndNullRemovesTheKey() {
        // A double is not one of the handled types, so it is stored as its text.
        PrefsUtils.putValue("t_other", 2.25d);
        assertEquals("2.25", PrefsUtils.getString3("t_other", null));

        PrefsUtils.putValue("t_other", null);
        // contains() checks the raw store, which shows the key is gone rather than holding an
        // empty value.
        assertFalse(PrefsUtils.sharedPreferences().contains("t_other"));
        assertNull(PrefsUtils.getString3("t_other", null));
    }

    @Test
    public void asyncWritesAreVisibleToTheNextRead() {
        // The reads below follow with no wait, so each async putter must make its value visible
        // before it returns.
        PrefsUtils.putIntAsync("a_int", 42);
        PrefsUtils.putStringAsync("a_str", "x");
        PrefsUtils.putBooleanAsync("a_bool", true);
        PrefsUtils.putLongAsync("a_long", 9L);
        PrefsUtils.putFloatAsync("a_float", 0.25f);

        assertEquals(42, PrefsUtils.getInt2("a_int", 0));
        assertEquals("x", PrefsUtils.getString3("a_str", null));
        assertTrue(PrefsUtils.getBoolean2("a_bool", false));
        assertEquals(9L, PrefsUtils.getLong2("a_long", 0L));
        // A delta of 0 demands an exact match, which is possible because 0.25 is exactly
        // representable.
        assertEquals(0.25f, PrefsUtils.getFloat2("a_float", 0f), 0f);
    }

    @Test
    public void removeAndClearIfTrue() {
        PrefsUtils.putBoolean2("c_flag", true);
        PrefsUtils.removeValue("c_flag");
        // Once the key is removed, the read falls back to the false default.
        assertFalse(PrefsUtils.getBooleanDefaultFalse("c_flag"));

        PrefsUtils.putValue("c_keep", "v");
        // false leaves the store as it is; true clears every key.
        PrefsUtils.clearIfTrue(false);
        assertEquals("v", PrefsUtils.getString3("c_keep", null));
        PrefsUtils.clearIfTrue(true);
        assertNull(PrefsUtils.getString3("c_keep", null));
    }
}
