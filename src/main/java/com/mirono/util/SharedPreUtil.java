/*
 * Keeps a single string under a fixed key in a private preferences file. An unset key reads as the
 * empty string, and writes go through apply, which commits to disk in the background.
 */
package com.mirono.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {

    private final SharedPreferences mPreferences;
    private final String mKey;

    public SharedPreUtil(Context context, String name, String key) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mKey = key;
    }

    public String getString() {
        return mPreferences.getString(mKey, "");
    }

    public void setString(String value) {
        mPreferences.edit().putString(mKey, value).apply();
    }
}
