/*
 * Keeps the app's persistent settings and last transaction values behind static getters and
 * setters over one shared SharedPreferences instance, plus a few static in-memory fields.
 * initPrefs must run before any accessor, because every method goes through the static prefs
 * field. Each setter writes through edit().apply(), so the new value can be read from prefs at
 * once while the disk write happens in the background. The six additional information fields map
 * onto the six option flags in order. Their texts are kept under numbered keys built from a prefix
 * plus the position.
 */
package unnamed;

import android.content.SharedPreferences;

import com.alnolix.pos.R;
import com.alnolix.pos.utils.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppPreferences {
    /**
     * Key prefixes ending in an underscore get a position appended: for pos 2 the field name key
     * is PREFS_KEY_ALTRE_FUNZIONI_CAMPO_2 and the value key is
     * PREFS_KEY_ALTRE_FUNZIONI_CAMPO_VALUE_2. The two stay distinct even though one prefix starts
     * the other.
     */
    static String ALTRE_FUNZIONI="PREFS_KEY_ALTRE_FUNZIONI";
    static String ALTRE_FUNZIONI_CAMPO="PREFS_KEY_ALTRE_FUNZIONI_CAMPO_";
    static String ALTRE_FUNZIONI_CAMPO_VALUE="PREFS_KEY_ALTRE_FUNZIONI_CAMPO_VALUE_";
    static String OP1_CHECK = "PREFS_KEY_OP1_CHECK";
    static String LAST_PAYMENT_AMOUNT_FLOAT = "PREFS_KEY_LAST_PAYMENT_AMOUNT_FLOAT";
    static String OP2_CHECK = "PREFS_KEY_OP2_CHECK";
    static String OP3_CHECK = "PREFS_KEY_OP3_CHECK";
    static String GEO = "PREFS_KEY_GEO";
    static String ORDINE_CHECK = "PREFS_KEY_ORDINE_CHECK";
    public static String PAYRESULT = "PREFS_PAYRESULT";
    public static String REVERSALRESULT = "PREFS_REVERSALRESULT";
    static String DLL_DONE = "PREFS_KEY_DLL_DONE";
    public static String SDKRESULT = "PREFS_SDKRESULT";
    static String RICEVUTA_CHECK = "PREFS_KEY_RICEVUTA_CHECK";
    static String FATTURA_CHECK = "PREFS_KEY_FATTURA_CHECK";
    /**
     * The non-constant fields from here on, except prefs, live in memory only. No method here
     * saves them, so a new process starts them again at their initial values or Java defaults.
     */
    public static String transactionType="";
    public static boolean mailSent=false;
    public static String ticketText;
    public static String statusMessage;
    public static boolean printEnabled;
    public static int timeoutSeconds;
    public static String barcode;
    public static String formattedAmount;
    public static int reversalResult;
    public static boolean sendEnabled;
    public static int pendingCount;
    private static String LAST_PAYMENT_AMOUNT = "PREFS_KEY_LAST_PAYMENT_AMOUNT";
    private static String AZIENDA = "PREFS_KEY_AZIENDA";
    public static SharedPreferences prefs;
    public static double amount;


    public static void initPrefs() {
        // Must be called before any other method; otherwise prefs is null and each accessor throws
        // a NullPointerException, except isDllNotDone, which catches it and returns false.
        prefs = new PrefsStore(App.getContext());
    }

    public static boolean isDllNotDone() {
        boolean notDone = false;
        try {
            // True only when DLL_DONE is absent or stored as an empty string; any failure, such as
            // prefs not yet initialised, is caught and leaves the result false.
            notDone = AppPreferences.prefs.getString(DLL_DONE, "").equals("");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notDone;
    }

    public static boolean isOtherFunctionsEnabled() {
        return prefs.getBoolean(ALTRE_FUNZIONI, false);
    }

    public static void setOtherFunctionsEnabled(boolean isChecked) {
        prefs.edit().putBoolean(ALTRE_FUNZIONI, isChecked).apply();
    }

    public static String getOtherFunctionField(int pos) {
        // The default name for a position comes from the string array resource at the same index
        // and is computed even when a stored name exists, so pos must lie within that array or
        // fields.get throws IndexOutOfBoundsException.
        List<String> fields = new ArrayList<>(
                Arrays.asList(App.getContext().getResources().getStringArray(R.array.campi_altre_funzioni))
        );
        return prefs.getString(ALTRE_FUNZIONI_CAMPO + pos, "" + fields.get(pos));
    }

    public static void setOtherFunctionField(int pos, String text) {
        prefs.edit().putString(ALTRE_FUNZIONI_CAMPO + pos, text).apply();
    }

    public static String getOtherFunctionValue(int pos) {
        // Empty string when nothing was stored for this position; setField writes to the same key.
        return prefs.getString(ALTRE_FUNZIONI_CAMPO_VALUE + pos, "");
    }

    public static void setOtherFunctionValue(int pos, String text) {
        prefs.edit().putString(ALTRE_FUNZIONI_CAMPO_VALUE + pos, text).apply();
    }

    public static String getLastPaymentAmount() {
        // The literal equals LAST_PAYMENT_AMOUNT, so this reads what setLastPaymentAmount writes;
        // the text comes back as given and defaults to empty.
        return prefs.getString("PREFS_KEY_LAST_PAYMENT_AMOUNT", "");
    }

    public static void setLastPaymentAmount(String amount) {
        prefs.edit().putString(AppPreferences.LAST_PAYMENT_AMOUNT, amount).apply();
    }

    public static Float getLastPaymentAmountFloat() {
        // Defaults to 0 and is boxed, so the result is never null.
        return prefs.getFloat(AppPreferences.LAST_PAYMENT_AMOUNT_FLOAT, 0);
    }

    public static void setLastPaymentAmountFloat(float amount) {
        prefs.edit().putFloat("PREFS_KEY_LAST_PAYMENT_AMOUNT_FLOAT", amount).apply();
    }

    public static String getCompanyName() {
        // Null, not empty, when no company name was ever stored, so callers must check for it.
        return prefs.getString("PREFS_KEY_AZIENDA", null);
    }

    public static void setCompanyName(String azienda) {
        prefs.edit().putString(AppPreferences.AZIENDA, azienda).apply();
    }

    public static boolean isOp1Checked() {
        return prefs.getBoolean("PREFS_KEY_OP1_CHECK", false);
    }

    public static boolean isOp2Checked() {
        return prefs.getBoolean(AppPreferences.OP2_CHECK, false);
    }

    public static boolean isOp3Checked() {
        return prefs.getBoolean(AppPreferences.OP3_CHECK, false);
    }

    public static void setGeoEnabled(boolean isChecked) {
        prefs.edit().putBoolean(GEO, isChecked).apply();
    }

    public static boolean isGeoEnabled() {
        return prefs.getBoolean(GEO, false);
    }

    public static void setOp1Checked(boolean isChecked) {
        prefs.edit().putBoolean(AppPreferences.OP1_CHECK, isChecked).apply();
    }

    public static void setOp2Checked(boolean isChecked) {
        prefs.edit().putBoolean(AppPreferences.OP2_CHECK, isChecked).apply();
    }

    public static void setOp3Checked(boolean isChecked) {
        prefs.edit().putBoolean(AppPreferences.OP3_CHECK, isChecked).apply();
    }

    public static boolean isOrderChecked() {
        return prefs.getBoolean(ORDINE_CHECK, false);
    }

    public static void setOrderChecked(boolean isChecked) {
        prefs.edit().putBoolean(ORDINE_CHECK, isChecked).apply();
    }

    public static int getPayResultCode() {
        // Gives 20 when no pay result has been stored; getReversalResultCode uses the same default
        // for its own key.
        return prefs.getInt(PAYRESULT, 20);
    }

    public static void setPayResultCode(int resultcode) {
        prefs.edit().putInt(PAYRESULT, resultcode).apply();
    }

    public static int getReversalResultCode() {
        return prefs.getInt(REVERSALRESULT, 20);
    }

    public static void setReversalResultCode(int resultcode) {
        prefs.edit().putInt(REVERSALRESULT,resultcode).apply();
    }

    public static void setDllDone(String value) {
        prefs.edit().putString(DLL_DONE, value).apply();
    }

    public static void setSdkResultCode(int resultcode) {
        // Only written here; no getter in this class reads SDKRESULT.
        prefs.edit().putInt(SDKRESULT, resultcode).apply();
    }

    public static boolean isReceiptChecked() {
        return prefs.getBoolean("PREFS_KEY_RICEVUTA_CHECK", false);
    }

    public static void setReceiptChecked(boolean isChecked) {
        prefs.edit().putBoolean(RICEVUTA_CHECK, isChecked).apply();
    }

    public static boolean isInvoiceEnabled() {
        return prefs.getBoolean("PREFS_KEY_FATTURA_CHECK", false);
    }


    /**
     * Stores whether the invoice option is checked.
     *
     * @param isChecked
     *            {@code true} to enable the invoice option, {@code false} otherwise
     */
    public static void setInvoiceEnabled(boolean isChecked) {
        prefs.edit().putBoolean(FATTURA_CHECK, isChecked).apply();
    }

    /** "1" once the additional information form was confirmed, "0" when it was cancelled. */
    public static String additionalInfoState = "0";

    // The six additional information fields follow the six options of AltreFunzioni, in its order.
    public static boolean isFieldOneEnabled() {
        // Field one follows the invoice flag, field two the receipt flag, field three the order
        // flag, and fields four to six the OP1 to OP3 flags, so toggling an option also toggles
        // its field.
        return isInvoiceEnabled();
    }

    public static boolean isFieldTwoEnabled() {
        return isReceiptChecked();
    }

    public static boolean isFieldThreeEnabled() {
        return isOrderChecked();
    }

    public static boolean isFieldFourEnabled() {
        return isOp1Checked();
    }

    public static boolean isFieldFiveEnabled() {
        return isOp2Checked();
    }

    public static boolean isFieldSixEnabled() {
        return isOp3Checked();
    }

    /** Field pos (1 to 6) is the same value PayActivity stores from the info1-6 extras. */
    public static void setField(int pos, String text) {
        // Stores under the numbered value key, so getOtherFunctionValue called with the same pos
        // returns this text.
        setOtherFunctionValue(pos, text);
    }
}
