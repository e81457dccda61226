/*
 * Keeps the SDK's settings in one shared SharedPreferences (a PrefsStore) held by a process-wide
 * instance. Getters return "" or false for missing keys, and every put commits before returning.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the application's preference store. Missing strings read as "".
 */
public class SettingsStore {
    public static SettingsStore instance;
    public Context context;
    public SharedPreferences preferences;

    public SettingsStore(Context context) {
        this.context = context;
        preferences = new PrefsStore(context);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        // Uses the application context when there is one, so screens passing themselves share one
        // store and no Activity is held.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the instance with a new store.
        if (instance == null || instance.context != app) {
            instance = new SettingsStore(app);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes on the caller's thread before returning, so a read right after, as in the
        // tests that change the back-office URL, sees the new value.
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
