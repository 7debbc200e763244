/*
 * Stores and reads the signed-in flag and email under two keys in the default SharedPreferences of
 * the given Context. Each call looks the preferences up anew, so the class holds no state of its
 * own.
 */
package com.bralavia.util.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the signed-in state in the app's default SharedPreferences.
 */
public class SaveSharedPreference {

    static final String PREF_LOGGED_IN = "logged_in_status";
    static final String PREF_EMAIL = "logged_in_email";

    static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static void setUserLoggedInStatus(Context ctx, boolean status) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        getSharedPreferences(ctx).edit().putBoolean(PREF_LOGGED_IN, status).apply();
    }

    public static boolean getUserLoggedInStatus(Context ctx) {
        // False until true has been stored.
        return getSharedPreferences(ctx).getBoolean(PREF_LOGGED_IN, false);
    }

    public static void setLoggedInEmailAddress(Context ctx, String email) {
        getSharedPreferences(ctx).edit().putString(PREF_EMAIL, email).apply();
    }

    public static void clearLoggedInEmailAddress(Context ctx) {
        // Removes only the email; the logged-in flag keeps its value.
        getSharedPreferences(ctx).edit().remove(PREF_EMAIL).apply();
    }
}
