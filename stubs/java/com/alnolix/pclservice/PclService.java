/*
 * Stand-in for the terminal's PCL service. The real service carries byte messages between the
 * app and a card terminal paired over Bluetooth; this one holds a SimulatedTerminal that
 * answers the messages itself. Only the members the project calls.
 */
package com.alnolix.pclservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class PclService extends Service {
    public static final String ACTION_STATE_CHANGED = "com.alnolix.pclservice.intent.action.STATE_CHANGED";

    /** The terminal paired with this phone: it keeps its state while the process lives. */
    private static SimulatedTerminal terminal;

    public static synchronized SimulatedTerminal getTerminal() {
        if (terminal == null) {
            terminal = new SimulatedTerminal();
        }
        return terminal;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // the link with the terminal comes up a moment after the bind, as over Bluetooth
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent state = new Intent(ACTION_STATE_CHANGED);
                state.putExtra("state", "CONNECTED");
                sendBroadcast(state);
            }
        }, 1000L);
        return new LocalBinder(getTerminal());
    }

    public static class LocalBinder extends PclBinder {
        private final IPclService service;

        public LocalBinder(IPclService service) {
            this.service = service;
        }

        @Override
        public IPclService getService() {
            return service;
        }
    }

    public static class PclLog {

        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
