/*
 * Wraps the app's default SharedPreferences with typed save and read helpers, plus named accessors
 * for the logged-in user's email, password, first and last name and affiliate id. Each call looks
 * up the default preferences for the given Context, so a value written by one helper is seen by
 * any other helper using the same key. A key must be read with the getter that matches the type it
 * was saved with.
 */
package com.renviro.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/*
* app preference store manager
*/
public class PreferenceStore {

    /**
     * Key names for the stored login values. The affiliate id is stored as an int and the other
     * four as strings.
     */
    public static final String PREFS_LOGIN_EMAIL_KEY = "__EMAIL__";
    public static final String PREFS_LOGIN_PASSWORD_KEY = "__PASSWORD__";
    public static final String PREFS_LOGIN_FNAME_KEY = "__FNAME__";
    public static final String PREFS_LOGIN_LNAME_KEY = "__LNAME__";
    public static final String PREFS_LOGIN_AFFID_KEY = "__AFFID__";
    public static final String PREFS_LAST_NOTIFICATION_KEY = "__LAST_NOTIFICATION__";
    public static final String PREFS_DATA_VERSION = "__DATA_VERSION__";


    /**
     * commit writes synchronously on the calling thread, and its boolean result is discarded, so a
     * failed write goes unnoticed by callers.
     */
    public static void saveToPrefs(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * putLong unboxes the value, so passing a null Long throws NullPointerException.
     */
    public static void saveToPrefs(Context context, String key, Long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void saveToPrefs(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A key that was never saved yields the empty string rather than null, so callers test for
     * emptiness.
     */
    public static String getFromPrefs(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }

    /**
     * The default is unboxed as well, and reading a key that was saved as another type throws
     * ClassCastException.
     */
    public static Long getLongFromPrefs(Context context, String key, Long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, defaultValue);
    }

    public static int getIntFromPrefs(Context context, String key, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, defaultValue);
    }

    public static String getEmail(Context context) {
        return getFromPrefs(context, PreferenceStore.PREFS_LOGIN_EMAIL_KEY);
    }

    public static void saveEmail(Context context, String email) {
        saveToPrefs(context, PreferenceStore.PREFS_LOGIN_EMAIL_KEY, email);
    }

    public static String getPassword(Context context) {
        return getFromPrefs(context, PreferenceStore.PREFS_LOGIN_PASSWORD_KEY);
    }

    public static void savePassword(Context context, String password) {
        saveToPrefs(context, PreferenceStore.PREFS_LOGIN_PASSWORD_KEY, password);
    }

    public static String getFirstName(Context context) {
        return getFromPrefs(context, PreferenceStore.PREFS_LOGIN_FNAME_KEY);
    }

    public static void saveFirstName(Context context, String fname) {
        saveToPrefs(context, PreferenceStore.PREFS_LOGIN_FNAME_KEY, fname);
    }

    public static String getLastName(Context context) {
        return getFromPrefs(context, PreferenceStore.PREFS_LOGIN_LNAME_KEY);
    }

    public static void saveLastName(Context context, String lname) {
        saveToPrefs(context, PreferenceStore.PREFS_LOGIN_LNAME_KEY, lname);
    }

    /**
     * Returns -1 until an id is saved. Schedule.retrieveSynchronously sends that -1 as aff_id when
     * no id is stored.
     */
    public static int getAffId(Context context) {
        return getIntFromPrefs(context, PreferenceStore.PREFS_LOGIN_AFFID_KEY, -1);
    }

    public static void saveAffId(Context context, int affId) {
        saveToPrefs(context, PreferenceStore.PREFS_LOGIN_AFFID_KEY, affId);
    }
}
