/*
 * Gives static access to one private preferences file named qubox. init must run before any getter
 * or setter, which otherwise fail on the null field.
 */
package com.le.qubox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @describe The app's one settings file, set up by MyApplication
 */
public class SPUtil {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("qubox", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but getters see the new value at once.
        sp.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }
}
