/*
 * Reads and writes values by key in one private SharedPreferences file named "_preferences". The
 * file is opened once, the first time PrefsHolder is used, with the context from getAppContext:
 * the one given to setContext if set, otherwise AppContext.get(). Calling setContext after that no
 * longer changes which file is used. Methods that commit block until the write is stored, while
 * the Async ones use apply and return at once. Many getters and setters are thin aliases for one
 * another.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;

import java.util.Map;

public class PrefsUtils {

    // 静态内部类实现单例模式
    public static final class PrefsHolder {
        public static final SharedPreferences preferences =
                PrefsUtils.getAppContext().getSharedPreferences("_preferences", Context.MODE_PRIVATE);

        public static SharedPreferences getPreferences() {
            return preferences;
        }
    }

    /**
     * Static reference to whatever context setContext receives; it is held for the life of the
     * process.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static Context getAppContext() {
        return getContext();
    }

    @SuppressLint("ApplySharedPref")
    public static void putBoolean2(String key, boolean flag) {
        sharedPreferences().edit().putBoolean(key, flag).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void removeCommit(String key) {
        sharedPreferences().edit().remove(key).commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void clearIfTrue(boolean flag) {
        // False does nothing; true removes every key and waits for the write.
        if (!flag) return;
        sharedPreferences().edit().clear().commit();
    }

    public static void removeValue(String key) {
        removeCommit(key);
    }

    private static Context getContext() {
        if (appContext != null) {
            return appContext;
        } else {
            return AppContext.get();
        }
    }

    /**
     * The default's runtime type picks the getter: getValue("n", 5) calls getInt and returns an
     * Integer. A null or other default reads a String with null as default. SharedPreferences
     * throws ClassCastException if the key was stored under a different type.
     */
    public static Object getValue(String key, Object defaultObject) {
        final SharedPreferences settings = sharedPreferences();
        if (defaultObject instanceof String) {
            return settings.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return settings.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return settings.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return settings.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return settings.getLong(key, (Long) defaultObject);
        } else {
            return settings.getString(key, null);
        }
    }

    public static boolean getBoolean2(String key, boolean defaultValue) {
        return sharedPreferences().getBoolean(key, defaultValue);
    }

    public static SharedPreferences sharedPreferences() {
        return PrefsHolder.getPreferences();
    }

    public static boolean getBooleanDefaultFalse(String key) {
        final SharedPreferences settings = sharedPreferences();
        return settings.getBoolean(key, false);
    }

    public static float getFloat2(String key, float defaultValue) {
        final SharedPreferences settings = sharedPreferences();
        return settings.getFloat(key, defaultValue);
    }

    public static int getInt2(String key, int defaultValue) {
        final SharedPreferences settings = sharedPreferences();
        return settings.getInt(key, defaultValue);
    }

    public static long getLong2(String key, long defaultValue) {
        final SharedPreferences settings = sharedPreferences();
        return settings.getLong(key, defaultValue);
    }

    public static String getString3(String key, String defaultValue) {
        final SharedPreferences settings = sharedPreferences();
        return settings.getString(key, defaultValue);
    }

    @SuppressLint("ApplySharedPref")
    public static void putValue(String key, Object defaultObject) {
        final SharedPreferences.Editor editor = sharedPreferences().edit();

        if (defaultObject instanceof String) {
            editor.putString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            editor.putInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            editor.putBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            editor.putFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            editor.putLong(key, (Long) defaultObject);
        } else {
            editor.putString(key, defaultObject == null ? null : defaultObject.toString());
        }
        // commit blocks until the file is written, unlike the Async setters below.
        editor.commit();
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public static void putBooleanAsync(String key, boolean value) {
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void setContext(Context context) {
        PrefsUtils.appContext = context;
    }

    public static void putFloatAsync(String key, float Value) {
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putFloat(key, Value);
        editor.apply();
    }

    public static void putIntAsync(String key, int Value) {
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putInt(key, Value);
        editor.apply();
    }

    public static void putLongAsync(String key, long Value) {
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putLong(key, Value);
        editor.apply();
    }

    public static void putStringAsync(String key, String Value) {
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putString(key, Value);
        editor.apply();
    }

    @SuppressLint("ApplySharedPref")
    public void clearAll() {
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.clear();
        editor.commit();
    }

    public Boolean contains2(String key) {
        return sharedPreferences().contains(key);
    }

    /**
     * SharedPreferences documents that this map must not be modified.
     */
    public Map<String, ?> getAll2() {
        return sharedPreferences().getAll();
    }

    @SuppressLint("ApplySharedPref")
    public void removeEntry(String key) {
        final SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Aliases kept alongside the numbered getters and setters; both forms read and write the same
     * keys.
     */
    public static String getString(String key, String defaultValue) {
        return getString3(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean2(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return getBooleanDefaultFalse(key);
    }

    public static int getInt(String key, int defaultValue) {
        return getInt2(key, defaultValue);
    }

    public static void put(String key, Object value) {
        putValue(key, value);
    }
}
