/*
 * Splash screen that checks three runtime permissions when it is created, asks for them if any is
 * missing, and then moves on to MainActivity from a background thread. onCreate builds the launch
 * intent and clears permissionsGranted when a request goes out. onRequestPermissionsResult either
 * sets the flag again or closes the screen. The thread started in onStart waits out the splash
 * delay, polls the flag, then starts the intent and finishes the splash. permissionsGranted is
 * volatile because the UI thread writes it while the worker reads it.
 */
package com.alnolix.pos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import unnamed.AppLog;

public class IngenicoMobilePOS
        extends Activity {
    public Intent activityIntent;
    public String packageName;
    /**
     * The worker reads this on each 100 ms tick; while it stays true the splash delay keeps
     * counting.
     */
    public boolean waiting = true;
    /**
     * Splash delay in milliseconds, counted by the worker in 100 ms steps, so 2000 gives about 20
     * sleeps.
     */
    public int timeout = 2000;
    /**
     * Starts true, so when no request was needed the worker launches right after the delay.
     */
    public volatile boolean permissionsGranted = true;
    public Thread waitingThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        packageName = getPackageName();
        activityIntent = new Intent(this, MainActivity.class);
        // The target screen is named by a string extra keyed by the package name plus ".activity",
        // the same key the other screens here use.
        activityIntent.putExtra(packageName + ".activity", "NexiMobilePOS");

        try {
            getApplicationContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Controlla i permessi
        if (!((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            // The request code 0x3035 is matched again in onRequestPermissionsResult, and the
            // results come back in the order of this array.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE}, 0x3035);
            // Keeps the worker in its polling loop until the permission answer arrives.
            permissionsGranted = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0x3035: {
                // Indexes 0 and 1 are the coarse and fine location entries, in request order. Any
                // other outcome finishes the splash, and the worker then leaves its loop with
                // permissionsGranted false and launches nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = true;
                } else {
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A later onStart, for example after the splash was stopped and restarted, returns here
        // instead of starting a second worker.
        if (waitingThread != null)
            return;
        waitingThread = new Thread() {
            @Override
            public void run() {
                try {
                    int count = 0;
                    // count grows only while waiting stays true. With timeout 2000 the loop ends
                    // after 20 ticks of 100 ms, roughly two seconds.
                    while (waiting && count < timeout) {
                        Thread.sleep(100);
                        if (waiting)
                            count += 100;
                    }
                    // After the splash delay, keeps polling every 100 ms until permissions are
                    // granted, or until the splash is gone.
                    while (!permissionsGranted && !isDestroyed()) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    AppLog.error("NexiMobilePOS", e.getMessage());
                } finally {
                    // Because this is in finally, the launch also happens when a sleep is
                    // interrupted; a refused request or a destroyed splash launches nothing.
                    if (permissionsGranted && !isDestroyed())
                        startActivity(activityIntent);
                    // The splash closes whether or not the next screen was started.
                    finish();
                    interrupt();
                }
            }
        };
        waitingThread.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
