/*
 * Gives subclasses a new PrefsStore built on the application context on each call.
 */
package com.alnolix.pos;

import android.app.Activity;

import unnamed.PrefsStore;

public class SecurePrefsActivity extends Activity {

    public PrefsStore createSecurePrefs() {
        return new PrefsStore(getApplicationContext());
    }
}
