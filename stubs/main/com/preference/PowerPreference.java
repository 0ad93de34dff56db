/*
 * Stand-in for the PowerPreference library, which no registry here serves: only the members this
 * app calls, backed by SharedPreferences so that values last as the library's do.
 */
package com.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PowerPreference {
    private static Context context;
    private final SharedPreferences preferences;

    private PowerPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context) {
        PowerPreference.context = context.getApplicationContext();
    }

    public static PowerPreference getDefaultFile() {
        return new PowerPreference(context.getSharedPreferences("default_preferences", Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
