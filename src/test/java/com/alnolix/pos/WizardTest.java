package com.alnolix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.SimulatedTerminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backoffice.BackOfficeServer;
import unnamed.AppPreferences;

/** The configuration wizard, from the home menu, activates the terminal and downloads its configuration. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Before
    public void setUp() throws Exception {
        TestRig.start();
        // Static flag that TestRig.dropLinkAtTicketRequest or an earlier test may have left set.
        SimulatedTerminal.offline = false;
    }

    @After
    public void tearDown() {
        SimulatedTerminal.offline = false;
    }

    /** Starts the screen the intent names, as Android does, and waits until its terminal answers. */
    private static <T extends AbsMPOSActivity> T open(Class<T> type, Intent intent) throws Exception {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // A screen is used only once its terminal field is set and connected, with five seconds of
        // looper time allowed.
        TestRig.waitFor(() -> screen.terminal != null && screen.terminal.isConnected(), 5);
        return screen;
    }

    /** The message of the alert shown now (progress dialogs aside), waiting for it. */
    private static String alertText() throws Exception {
        // Progress dialogs are AlertDialogs too, so they are skipped until a real alert appears,
        // for up to 10 seconds.
        TestRig.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10);
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** Home menu -> Wiz0 (connect) -> Wiz1 with the codes typed in. */
    private static Wiz1 codesEntered(String cu) throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_configuration);
        Wiz0 wiz0 = open(Wiz0.class, TestRig.nextStarted(home, 5));
        wiz0.button.performClick();
        Wiz1 wiz1 = open(Wiz1.class, TestRig.nextStarted(wiz0, 15));
        wiz1.cuField.setText(cu);
        wiz1.ctiField.setText("12345678");
        return wiz1;
    }

    /** The whole run: Wiz1 writes the TMS the back-office gave to the terminal; at Wiz3 the terminal first does not answer (9), the retry downloads the configuration. */
    @Test
    public void wizardActivatesAndDownloadsConfiguration() throws Exception {
        // Seeds a placeholder TMS so the later check proves Wiz1 overwrote it with the back-office
        // address.
        PclService.getTerminal().tmsWriteParam("none", "0", "", "", new byte[4]);
        Wiz1 wiz1 = codesEntered(BackOfficeServer.DEFAULT_CODE);
        wiz1.button.performClick();
        Wiz2 wiz2 = Robolectric.buildActivity(Wiz2.class, TestRig.nextStarted(wiz1, 15)).setup().get();
        assertEquals(String.format("127.0.0.1:%05d", TestRig.backOffice.getPort()), PclService.getTerminal().getTms());
        wiz2.button.performClick();
        Wiz3 wiz3 = open(Wiz3.class, TestRig.nextStarted(wiz2, 5));
        // Messages 100 then 123 go straight to the handler; the second must close the first
        // progress dialog and show a new one with the card-input text.
        wiz3.messageHandler.handleMessage(Message.obtain(null, 100));
        ProgressDialog waiting = wiz3.progressDialog;
        wiz3.messageHandler.handleMessage(Message.obtain(null, 123));
        assertFalse(waiting.isShowing());
        assertEquals(wiz3.getString(R.string.battery_gauge_level_description_input_card), shadowOf(wiz3.progressDialog).getMessage().toString());

        // With the terminal silent, the first click must end in the retry-later alert instead of
        // Wiz4.
        SimulatedTerminal.offline = true;
        wiz3.button.performClick();
        assertEquals(wiz3.getString(R.string.msg_retry_confirm_later), alertText());
        SimulatedTerminal.offline = false;
        wiz3.button.performClick();
        Intent toWiz4 = TestRig.nextStarted(wiz3, 15);
        // The successful retry clears the download-not-done flag.
        assertFalse(AppPreferences.isDllNotDone());

        Wiz4 wiz4 = Robolectric.buildActivity(Wiz4.class, toWiz4).setup().get();
        wiz4.button.performClick();
        assertEquals(MainActivity.class.getName(), TestRig.nextStarted(wiz4, 5).getComponent().getClassName());
    }

    @Test
    public void refusedActivationCodeShowsTheError() throws Exception {
        // A code the back-office does not accept gets result 161, shown as alert_161, and Wiz1
        // stays put.
        Wiz1 wiz1 = codesEntered("ALNX9999999999999999");
        wiz1.button.performClick();
        assertEquals(wiz1.getString(R.string.alert_161), alertText());
        assertNull(shadowOf(wiz1).getNextStartedActivity());
    }

    @Test
    public void terminalNotReadyStopsActivation() throws Exception {
        Wiz1 wiz1 = codesEntered(BackOfficeServer.DEFAULT_CODE);
        // Going offline after Wiz1 has connected makes activation end in the connection-failed
        // alert.
        SimulatedTerminal.offline = true;
        wiz1.button.performClick();
        assertEquals(wiz1.getString(R.string.msg_connection_failed), alertText());
        assertNull(shadowOf(wiz1).getNextStartedActivity());
    }
}
