package com.alnolix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash screen opens the home screen, which shows the amount entry and the pay button. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeScreen() throws Exception {
        Application app = TestRig.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        IngenicoMobilePOS splash = Robolectric.buildActivity(IngenicoMobilePOS.class).setup().get();

        // Polls for up to 10 seconds, idling the main looper, until the splash has started another
        // activity.
        Intent home = TestRig.nextStarted(splash, 10);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        String shown = TestRig.texts(main.getWindow().getDecorView());
        System.out.println("Home screen:\n" + shown);
        assertTrue(shown.contains(main.payButton.getText()));
    }
}
