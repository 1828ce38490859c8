/*
 * Reads and writes strings in a single private preference file whose name is NAME.
 */
package com.britevik.xjxn.utils;

import android.content.Context;

public class PrefsUtil {

    static final String NAME = "xjxn";

    /**
     * @return null while the key is unset
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        // apply() writes to disk in the background, but a later getString in the same process
        // already sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
