package com.alnolix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alnolix.core.Core;
import com.alnolix.pclservice.SimulatedTerminal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;
import unnamed.AuthCredentials;
import unnamed.MailRequest;
import unnamed.PayReturnData;
import unnamed.SettingsStore;
import unnamed.TransactionParams;

/** Back-office: sales sent with their ticket, kept while the server is down, and the reports. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
    private Application app;
    private Core core;
    private String termId;

    @Before
    public void activate() throws Exception {
        app = TestRig.start();
        SimulatedTerminal.offline = false;
        SimulatedTerminal.declinePayments = false;
        core = TestRig.configureTerminal(app).core;
        termId = core.getTermId();
    }

    /** A sale paid on the terminal and closed as PayMail closes it. */
    private int sell(double amount, String email) {
        PayReturnData paid = core.payAmount(amount);
        assertEquals(0, paid.result);
        MailRequest mail = new MailRequest();
        mail.recipientEmail = email;
        mail.recipientMobile = "";
        AuthCredentials credentials = new AuthCredentials();
        credentials.barcode = "";
        credentials.memo = "";
        return core.processPayment(mail, credentials, new TransactionParams());
    }

    /** Sale sent with its ticket, found in the history report; a receipt sent on from there. */
    @Test
    public void saleSentIsFoundInTheReport() throws Exception {
        assertEquals(0, sell(12.34, "cliente@example.com"));
        assertEquals(0, core.getTransactionCount());

        StringBuilder report = new StringBuilder();
        assertEquals(0, core.getReport(2, termId, report));
        assertTrue(report.toString(), report.toString().contains("<index id=\"Amount\" value=\"1234\"/>"));
        assertTrue(report.toString().contains("cliente@example.com"));
        assertTrue(report.toString().endsWith("</document_class>,END"));
        assertEquals(0, core.sendReport(termId, "esercente@example.com", "1"));
    }

    /** Back-office down: the sale stays pending and goes with the next one. */
    @Test
    public void saleKeptWhileServerIsDownAndSentLater() throws Exception {
        BackOfficeServer down = BackOfficeServer.start(0);
        down.stop();
        SettingsStore.getInstance(app).putString("shared_url_bo", down.getUrl());
        assertEquals(152, sell(5.00, ""));
        assertTrue(core.hasPendingTransaction());
        assertTrue(core.getTransactionCount() > 0);

        SettingsStore.getInstance(app).putString("shared_url_bo", TestRig.backOffice.getUrl());
        assertEquals(0, sell(6.00, ""));
        assertFalse(core.hasPendingTransaction());
        StringBuilder report = new StringBuilder();
        assertEquals(0, core.getReport(2, termId, report));
        assertTrue(report.toString().contains("<index id=\"Amount\" value=\"500\"/>"));
    }

    /** A terminal id the back-office does not know gets its refusal, and no TMS parameters. */
    @Test
    public void updatesRefusedForAnUnknownTerminal() {
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.putString("Termid", "99999999");
        assertEquals(1, core.checkTmlUpdates());
        assertEquals("", settings.getString("IPURL"));
        assertEquals("", settings.getString("Porta"));
    }

    /** Unknown report type, and a terminal id other than the activated one. */
    @Test
    public void reportCodes() {
        StringBuilder report = new StringBuilder();
        assertEquals(4, core.getReport(9, termId, report));
        assertEquals(97, core.getReport(2, "99999999", report));
        assertEquals(97, core.sendReport("99999999", "data", "2"));
    }
}
