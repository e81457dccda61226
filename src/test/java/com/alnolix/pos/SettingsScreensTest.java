/*
 * Opens screens from the home menu of one MainActivity and checks three things: that choices
 * survive reopening a screen, that required fields are enforced, and that stored values reach
 * other screens. open clicks a menu item, takes the intent the home screen started, and builds the
 * class that intent names, so every test follows the path a user takes. Stored values live in
 * AppPreferences statics; tearDown resets additionalInfoState to "0" and clears the spinner
 * property that setUp sets.
 */
package com.alnolix.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppPreferences;

/** The settings, other functions, additional information, barcode, help and about screens, opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Every screen in a test is opened from this one home activity, so each menu click records a
     * start on its shadow.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // The spinners tell their selection after layout, as on a device, not at each setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestRig.start();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppPreferences.additionalInfoState = "0";
    }

    /** Opens the screen the home menu item starts, as the user does. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(int menuItem) throws Exception {
        shadowOf(home).clickMenuItem(menuItem);
        Intent intent = TestRig.nextStarted(home, 2);
        // The class comes from the started intent's component, so the cast is unchecked; the
        // assignment at the call site fixes T.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void generalSettingsKeepGeolocation() throws Exception {
        GeneralSettings settings = open(R.id.menu_general_settings);
        CheckBox geo = settings.findViewById(R.id.geo_checkbox);
        ((ViewGroup) geo.getParent()).getChildAt(0).performClick();
        GeneralSettings again = open(R.id.menu_general_settings);
        assertTrue(((CheckBox) again.findViewById(R.id.geo_checkbox)).isChecked());
    }

    @Test
    public void otherFunctionsKeepChecksAndChoices() throws Exception {
        AltreFunzioni functions = open(R.id.menu_other_functions);
        // The spinners stay disabled until enabled_checkbox is ticked.
        assertFalse(functions.firstSpinner.isEnabled());
        functions.findViewById(R.id.enabled_checkbox).performClick();
        functions.findViewById(R.id.op3_checkbox).performClick();
        assertTrue(functions.thirdSpinner.isEnabled());
        functions.firstSpinner.setSelection(functions.firstSpinnerItems.indexOf("Note"));
        // Running the main looper lets the spinner report its selection to the screen, as the
        // property set in setUp requires.
        shadowOf(Looper.getMainLooper()).idle();

        AltreFunzioni again = open(R.id.menu_other_functions);
        assertTrue(again.secondSpinner.isEnabled());
        assertTrue(((CheckBox) again.findViewById(R.id.op3_checkbox)).isChecked());
        // order_checkbox was never touched, so it must reopen unchecked.
        assertFalse(((CheckBox) again.findViewById(R.id.order_checkbox)).isChecked());
        assertEquals("Note", again.firstSpinner.getSelectedItem());
        // The second spinner, never changed, reopens on "Numero fattura".
        assertEquals("Numero fattura", again.secondSpinner.getSelectedItem());
        // A function picked in one spinner is left out of the others.
        assertFalse(again.secondSpinnerItems.contains("Note"));
        assertFalse(again.thirdSpinnerItems.contains("Note"));
    }

    @Test
    public void additionalInformationRequiresEnabledFieldsAndGoesWithThePayment() throws Exception {
        AltreFunzioni functions = open(R.id.menu_other_functions);
        // Ticking invoice_checkbox shows the first info field, while the second stays GONE.
        functions.findViewById(R.id.invoice_checkbox).performClick();
        InformazioniAggiuntive info = open(R.id.menu_additional_info);
        assertEquals(View.VISIBLE, info.infoField1.getVisibility());
        assertEquals(View.GONE, info.infoField2.getVisibility());

        // Confirming with the visible field empty shows the fill_required_fields_msg alert and
        // leaves the screen open.
        info.confirmButton.performClick();
        assertEquals(info.getString(R.string.fill_required_fields_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(info.isFinishing());

        info.infoField1.setText("IT01234567890");
        info.confirmButton.performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // The amount uses a comma decimal. The value entered earlier must travel in the pay intent
        // as the info1 extra.
        home.amountField.setText("12,50");
        home.payButton.performClick();
        Intent pay = TestRig.nextStarted(home, 2);
        assertEquals("IT01234567890", pay.getStringExtra("com.alnolix.pos.external.pay.info1"));
    }

    @Test
    public void barcodeTakesTypedCode() throws Exception {
        CaptureBarcode barcode = open(R.id.menu_barcode);
        barcode.confirmButton.performClick();
        // Confirming with nothing typed shows err_non_riuscita.
        assertEquals(barcode.getString(R.string.err_non_riuscita), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlertDialog typedNothing = ShadowAlertDialog.getLatestAlertDialog();
        // With activity checking on, a start with no matching activity throws. Scanning then shows
        // a new alert with the same error rather than reusing the old one.
        shadowOf(barcode.getApplication()).checkActivities(true);
        barcode.scanButton.performClick();
        assertNotSame(typedNothing, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(barcode.getString(R.string.err_non_riuscita), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        barcode.barcodeInput.setText("8001234567890");
        barcode.confirmButton.performClick();
        // A typed code is stored in AppPreferences.barcode, and the home screen is started again.
        assertEquals("8001234567890", AppPreferences.barcode);
        assertEquals(MainActivity.class.getName(), TestRig.nextStarted(barcode, 1).getComponent().getClassName());
    }

    @Test
    public void helpAndAboutShowVersion() throws Exception {
        Help help = open(R.id.menu_help);
        // Help and About each show their own fixed version text.
        assertEquals("App. version 1.0", ((TextView) help.findViewById(R.id.version_help)).getText().toString());
        About about = open(R.id.menu_about);
        assertEquals("Versione 1.0 T-Aut 26-02-14", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void readCardShowsBothOutcomes() throws Exception {
        ReadPayCardActivity read = open(R.id.menu_read_card);
        assertEquals("Lettura effettuata", ((TextView) read.findViewById(R.id.read_infoTitle)).getText().toString());
        // read_failed set to true, plus a message, switches the title and shows that message in
        // docInfo; without these extras the screen reports a successful read.
        Intent failed = new Intent(home, ReadPayCardActivity.class).putExtra("read_failed", true).putExtra("read_failed_result", "Carta non letta");
        read = Robolectric.buildActivity(ReadPayCardActivity.class, failed).setup().get();
        assertEquals("Lettura non eseguita", ((TextView) read.findViewById(R.id.read_infoTitle)).getText().toString());
        assertEquals("Carta non letta", ((TextView) read.findViewById(R.id.docInfo)).getText().toString());
    }

    @Test
    public void brandLogoFollowsCompanyName() throws Exception {
        AppPreferences.setCompanyName("Alnolix");
        About about = open(R.id.menu_about);
        ImageView logo = about.findViewById(R.id.brand_icon);
        // The company name set first gets ic_logo on a white background; any other name, such as
        // "Unknown Brand", falls back to ic_launcher on a background that is not white.
        assertEquals(R.drawable.ic_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((ColorDrawable) about.findViewById(R.id.brand_icon_container).getBackground()).getColor());

        AppPreferences.setCompanyName("Unknown Brand");
        about = open(R.id.menu_about);
        logo = about.findViewById(R.id.brand_icon);
        assertEquals(R.drawable.ic_launcher, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertNotEquals(Color.WHITE, ((ColorDrawable) about.findViewById(R.id.brand_icon_container).getBackground()).getColor());
    }
}
