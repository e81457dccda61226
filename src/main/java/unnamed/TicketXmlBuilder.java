/*
 * Produces the transaction ticket as an XML document with one index element per stored transaction
 * value, followed by the raw ticket lines. A single shared instance is created on the first
 * getInstance or initialize call; later calls only swap its context, so build reads prefs through
 * the most recently passed context. build pulls every value from the preferences of SettingsStore,
 * normalises the amount and the CVM flag, escapes each attribute value and appends the elements in
 * a fixed order.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Builds the ticket XML from the values stored in shared preferences.
 */
public class TicketXmlBuilder {
    /**
     * Set once by initialize and never cleared; each later initialize call overwrites its context
     * field.
     */
    public static TicketXmlBuilder instance;
    public Context context;


    public TicketXmlBuilder(Context context) {
        this.context = context;
    }

    /**
     * Always returns a non-null instance, because initialize runs first and creates one if none
     * exists.
     */
    public final static TicketXmlBuilder getInstance(Context context) {
        initialize(context);
        return instance;
    }

    public static void initialize(Context context) {
        if (instance == null){
            Logger.log("Ticket","Try to create instance of DatInx ()");
            instance = new TicketXmlBuilder(context);
        }
        else
            instance.context = context;
    }

    /** Escapes a value so it can be placed inside a quoted XML attribute. */
    private static String escapeAttribute(String value) {
        // Null is returned unchanged rather than as an empty string.
        if (value == null)
            return null;
        // The ampersand is replaced first so that the ampersands of entities added afterwards are
        // not escaped again; for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    public String build() {
        StringBuilder sb = new StringBuilder();
        // reads all values written in shared prefs

        SharedPreferences prefs = SettingsStore.getInstance(context).getPreferences();

        String MerchantId = prefs.getString("MerchantID","");
        String TimeStamp = prefs.getString("Timestamp","");
        String PartitaIVA = prefs.getString("PartitaIVA","");
        String AcquirerID = prefs.getString("AcquirerID","");
        String OperationNumber = prefs.getString("OperationNumber","");
        String Termid = prefs.getString("Termid","");

        String STAN = prefs.getString("STAN","");
        String PAN = prefs.getString("PAN","");
        String AuthorizationNumber = prefs.getString("AuthorizationNumber","");
        String Amount = prefs.getString("Amount","");
        // Dropping both separators leaves only the digits: "12,50" becomes "1250" and "1.234,56"
        // becomes "123456". A value stored without decimals, such as "12", stays "12", so the
        // result depends on how the amount was formatted.
        Amount= Amount.replace(",","");
        Amount= Amount.replace(".","");
        String Cvm = prefs.getString("CVM","");
        // The stored CVM code collapses to a flag: "3" gives "1", and anything else, including a
        // missing value, gives "0".
        if (Cvm.equals("3"))
            Cvm="1";
        else
            Cvm="0";
        String MailCardholder = prefs.getString("MailCardholder","");
        String Mobile= prefs.getString("Mobile","");
        String OperationType = prefs.getString("OperationType","");
        String Ticket = prefs.getString("Ticket","");
        String GpsLatitude = prefs.getString("GpsLatitude","");
        // Read from the key GpsLongitudine, which is also the id written in the XML.
        String GpsLongitude = prefs.getString("GpsLongitudine","");
        String MemoMail = prefs.getString("MemoMail","");
        String InfoAgg1 = prefs.getString("InfoAgg1","");
        String InfoAgg2 = prefs.getString("InfoAgg2","");
        String InfoAgg3 = prefs.getString("InfoAgg3","");
        String InfoAgg4 = prefs.getString("InfoAgg4","");
        String InfoAgg5 = prefs.getString("InfoAgg5","");
        String InfoAgg6 = prefs.getString("InfoAgg6","");
        String InfoAgg7 = prefs.getString("InfoAgg7","");
        String InfoAgg8 = prefs.getString("InfoAgg8","");
        String InfoAgg9 = prefs.getString("InfoAgg9","");
        String InfoAgg10 = prefs.getString("InfoAgg10","");
        String PreAuthCode= prefs.getString("PreAuthCode","");
        String PreAuthAmount= prefs.getString("PreAuthAmount","");
        String Currency= prefs.getString("Currency","");
        String BIN= prefs.getString("BIN","");
        String SmartModel= prefs.getString("SmartModel","");
        String AppSwRelease= prefs.getString("AppSwRelease","");
        String PosSwRelease= prefs.getString("PosSwRelease","");
        String PosSn= prefs.getString("PosSn","");
        String Facebook= prefs.getString("Facebook","");
        String Twitter= prefs.getString("Twitter","");
        String Barcode= prefs.getString("Barcode","");



        // The prolog declares utf-8, so whoever turns this string into bytes has to encode it as
        // UTF-8 for the declaration to hold.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<document_class>\n");
        // Elements follow this fixed order, which differs from the order the values were read in.
        // Each value passes through escapeAttribute so that quotes or angle brackets in stored
        // text cannot end the attribute early.
        sb.append("<index id=\"Timestamp\" value=\"").append(escapeAttribute(TimeStamp)).append("\"/>\n");
        sb.append("<index id=\"MerchantID\" value=\"").append(escapeAttribute(MerchantId)).append("\"/>\n");
        sb.append("<index id=\"PartitaIVA\" value=\"").append(escapeAttribute(PartitaIVA)).append("\"/>\n");
        sb.append("<index id=\"AcquirerID\" value=\"").append(escapeAttribute(AcquirerID)).append("\"/>\n");
        sb.append("<index id=\"OperationNumber\" value=\"").append(escapeAttribute(OperationNumber)).append("\"/>\n");
        sb.append("<index id=\"Termid\" value=\"").append(escapeAttribute(Termid)).append("\"/>\n");
        sb.append("<index id=\"PAN\" value=\"").append(escapeAttribute(PAN)).append("\"/>\n");
        sb.append("<index id=\"STAN\" value=\"").append(escapeAttribute(STAN)).append("\"/>\n");
        sb.append("<index id=\"AuthorizationNumber\" value=\"").append(escapeAttribute(AuthorizationNumber)).append("\"/>\n");
        sb.append("<index id=\"Amount\" value=\"").append(escapeAttribute(Amount)).append("\"/>\n");
        // ApplicationType is always C and is written without escaping because it is a literal.
        sb.append("<index id=\"ApplicationType\" value=\"C\"/>\n");
        // CVM is appended without escapeAttribute because at this point it can only be 0 or 1.
        sb.append("<index id=\"CVM\" value=\"").append(Cvm).append("\"/>\n");
        sb.append("<index id=\"OperationType\" value=\"").append(escapeAttribute(OperationType)).append("\"/>\n");
        // OperationResult and CardType are read directly here; CardType takes its value from the
        // transType key.
        sb.append("<index id=\"OperationResult\" value=\"").append(escapeAttribute(prefs.getString("OperationResult",""))).append("\"/>\n");
        sb.append("<index id=\"CardType\" value=\"").append(escapeAttribute(prefs.getString("transType",""))).append("\"/>\n");
        sb.append("<index id=\"MailCardholder\" value=\"").append(escapeAttribute(MailCardholder)).append("\"/>\n");
        sb.append("<index id=\"GpsLatitude\" value=\"").append(escapeAttribute(GpsLatitude)).append("\"/>\n");
        sb.append("<index id=\"GpsLongitudine\" value=\"").append(escapeAttribute(GpsLongitude)).append("\"/>\n");
        sb.append("<index id=\"MemoMail\" value=\"").append(escapeAttribute(MemoMail)).append("\"/>\n");
        sb.append("<index id=\"Facebook\" value=\"").append(escapeAttribute(Facebook)).append("\"/>\n");
        sb.append("<index id=\"Twitter\" value=\"").append(escapeAttribute(Twitter)).append("\"/>\n");
        sb.append("<index id=\"Barcode\" value=\"").append(escapeAttribute(Barcode)).append("\"/>\n");
        sb.append("<index id=\"Mobile\" value=\"").append(escapeAttribute(Mobile)).append("\"/>\n");
        sb.append("<index id=\"PreAuthCode\" value=\"").append(escapeAttribute(PreAuthCode)).append("\"/>\n");
        sb.append("<index id=\"PreAuthAmount\" value=\"").append(escapeAttribute(PreAuthAmount)).append("\"/>\n");
        sb.append("<index id=\"Currency\" value=\"").append(escapeAttribute(Currency)).append("\"/>\n");
        sb.append("<index id=\"BIN\" value=\"").append(escapeAttribute(BIN)).append("\"/>\n");
        sb.append("<index id=\"SmartModel\" value=\"").append(escapeAttribute(SmartModel)).append("\"/>\n");
        sb.append("<index id=\"AppSwRelease\" value=\"").append(escapeAttribute(AppSwRelease)).append("\"/>\n");
        sb.append("<index id=\"PosSwRelease\" value=\"").append(escapeAttribute(PosSwRelease)).append("\"/>\n");
        sb.append("<index id=\"PosSn\" value=\"").append(escapeAttribute(PosSn)).append("\"/>\n");

        sb.append("<index id=\"InfoAgg1\" value=\"").append(escapeAttribute(InfoAgg1)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg2\" value=\"").append(escapeAttribute(InfoAgg2)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg3\" value=\"").append(escapeAttribute(InfoAgg3)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg4\" value=\"").append(escapeAttribute(InfoAgg4)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg5\" value=\"").append(escapeAttribute(InfoAgg5)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg6\" value=\"").append(escapeAttribute(InfoAgg6)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg7\" value=\"").append(escapeAttribute(InfoAgg7)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg8\" value=\"").append(escapeAttribute(InfoAgg8)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg9\" value=\"").append(escapeAttribute(InfoAgg9)).append("\"/>\n");
        sb.append("<index id=\"InfoAgg10\" value=\"").append(escapeAttribute(InfoAgg10)).append("\"/>\n");
        sb.append("<Lines>\n");
        // The ticket text goes in unescaped, so it is inserted as XML content: its lines must
        // already be well-formed markup or escaped text. An empty value leaves Lines empty.
        sb.append("").append(Ticket);
        sb.append("</Lines>\n");
        sb.append("</document_class>\n");
        return sb.toString();
    }

}
