/*
 * Reads the start page, icon theme and scale factor from the default preferences on every call, so
 * the values are never stale. init must run before getInstance, which returns null until then.
 */
package com.obdatix.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdatix.app.R;

/**
 * The settings in force, read live from the default preferences.
 */
public final class AppSettings {
    private static AppSettings instance = null;

    private final Context context;

    private AppSettings(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // Holds the application context, so the long-lived instance keeps no activity alive.
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** A list preference stores its value as a string. */
    public int getStartPage() {
        // Defaults to page 0. parseInt throws NumberFormatException if the stored string is not a
        // number.
        return Integer.parseInt(preferences().getString(context.getString(R.string.pref_start_page_key), "0"));
    }

    public int getIconTheme() {
        return preferences().getInt(context.getString(R.string.pref_icon_theme_key), 0);
    }

    public int getScaleFactor() {
        // Defaults to 3 when unset.
        return preferences().getInt(context.getString(R.string.pref_scale_factor_key), 3);
    }
}
