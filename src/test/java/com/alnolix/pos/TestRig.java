package com.alnolix.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnolix.core.Core;
import com.alnolix.export.PCLIAE87;
import com.alnolix.pclservice.IPclService;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.SimulatedTerminal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import backoffice.BackOfficeServer;
import unnamed.AppPreferences;
import unnamed.PclListener;
import unnamed.SettingsStore;

/** What the tests share: the stand-in back-office, the bound PCL service, waiting on the app. */
public final class TestRig {
    public static BackOfficeServer backOffice;

    private TestRig() {
    }

    /** Starts the stand-in back-office, points the app's settings at it and serves the PCL service's binder. */
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (backOffice == null) {
            backOffice = BackOfficeServer.start(0);
        }
        SettingsStore.getInstance(app).putString("shared_url_bo", backOffice.getUrl());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PclService.class),
                new PclService.LocalBinder(PclService.getTerminal()));
        return app;
    }

    /**
     * The terminal activated and configured as the wizard leaves it (Wiz1 activateTerminal,
     * checkTmlUpdates and setupTmsParams, Wiz3 runCommand(1) and the flag Wiz3 stores), through the app's own facade.
     */
    public static PCLIAE87 configureTerminal(Application app) throws Exception {
        return configureTerminal(app, BackOfficeServer.DEFAULT_CODE);
    }

    /** The same with the given activation code, for a terminal of a test's own. */
    public static PCLIAE87 configureTerminal(Application app, String code) throws Exception {
        PCLIAE87.register(app, new PclListener() {
            public void onPclConnected() {
            }

            public void onPclError() {
            }

            public void onTerminalAttached(PCLIAE87 terminal) {
            }
        });
        PCLIAE87 terminal = PCLIAE87.instance;
        waitFor(terminal::isConnected, 10);
        boolean activated = terminal.activateTerminal(code, "12345678") == 0;
        terminal.checkTmlUpdates();
        if (!activated || terminal.setupTmsParams() != 0 || terminal.runCommand(1) != 0) {
            throw new AssertionError("terminal not configured");
        }
        AppPreferences.setDllDone("OK");
        return terminal;
    }

    /** The terminal's link goes down right after the app asks for the receipt of the last operation. */
    public static void dropLinkAtTicketRequest(Core core) {
        IPclService link = core.pclService;
        core.pclService = (IPclService) Proxy.newProxyInstance(IPclService.class.getClassLoader(), new Class<?>[] {IPclService.class},
                (proxy, method, args) -> {
                    Object result = method.invoke(link, args);
                    if (method.getName().equals("sendMessage") && ((byte[]) args[0])[1] == SimulatedTerminal.CMD_GET_TICKET) {
                        SimulatedTerminal.offline = true;
                    }
                    return result;
                });
    }

    /** Runs the main looper until the condition holds, or fails after the given seconds. */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The next activity the given one started, waiting for it. */
    public static Intent nextStarted(Activity activity, int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /** The texts a screen shows, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
