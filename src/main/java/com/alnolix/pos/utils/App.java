package com.alnolix.pos.utils;

import android.app.Application;
import android.content.Context;

import unnamed.AppPreferences;

/**
 * The application: keeps its Context for the helpers that have none, and opens the app's
 * preferences.
 */
public class App extends Application {
    public static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppPreferences.initPrefs();
    }
}
