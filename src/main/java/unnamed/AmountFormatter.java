package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.alnolix.pos.R;
import com.alnolix.pos.SignatureView;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats what the terminal returns for the screens: amounts in cents, masked card numbers, the
 * summary of a payment result, and the drawn signature as bytes.
 */
public class AmountFormatter {

    /**
     * A count of cents, possibly zero-padded, in Italian form: "000000001250" gives "12,50",
     * "123456" gives "1.234,56". A null gives "", anything not numeric is returned as it is.
     */
    public static String formatAmount(String cents) {
        if (cents == null)
            return "";
        try {
            long value = Long.parseLong(cents.trim());
            DecimalFormat df = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ITALY));
            return df.format(value / 100.0);
        } catch (NumberFormatException e) {
            return cents;
        }
    }

    /**
     * Keeps the last four characters of the card number and hides the rest with '*'.
     */
    public static String mask(String pan) {
        if (pan == null)
            return null;
        String p = pan.trim();
        int keep = Math.min(4, p.length());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.length() - keep; i++)
            sb.append('*');
        return sb.append(p.substring(p.length() - keep)).toString();
    }

    /**
     * The lines of a payment result as the receipt labels them; empty fields are left out and the
     * card number is masked.
     */
    public static String formatMessage(PayReturnData result, Context context) {
        StringBuilder sb = new StringBuilder();
        appendLine(sb, null, result.firstLine);
        appendLine(sb, null, result.secondLine);
        appendLine(sb, context.getString(R.string.ticket_fields_date), result.timestamp);
        appendLine(sb, context.getString(R.string.ticket_fields_merchant), result.merchantId);
        appendLine(sb, context.getString(R.string.ticket_fields_tml), result.terminalId);
        appendLine(sb, context.getString(R.string.ticket_fields_pan), result.pan == null ? null : mask(result.pan));
        appendLine(sb, context.getString(R.string.ticket_fields_stan), result.stan);
        appendLine(sb, context.getString(R.string.ticket_fields_oper), result.operationNumber);
        appendLine(sb, context.getString(R.string.ticket_fields_aut), result.authorizationNumber);
        appendLine(sb, null, result.message);
        return sb.toString();
    }

    public static String formatResponse(PayReturnData response, Context context) {
        return formatMessage(response, context);
    }

    private static void appendLine(StringBuilder sb, String label, String value) {
        if (value == null || value.trim().length() == 0)
            return;
        if (label != null)
            sb.append(label).append(' ');
        sb.append(value.trim()).append('\n');
    }

    /**
     * The signature drawn on the view as PNG bytes, or null when nothing was drawn.
     */
    public static byte[] getSignatureData(SignatureView view) {
        Bitmap bitmap = view.getSignatureBitmap();
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
