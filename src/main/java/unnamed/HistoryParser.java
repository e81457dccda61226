package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the history text that Core.getReport returns: one document_class element per transaction,
 * each ending in ",END", with the index entries of the ticket XML the app sends with a sale and the
 * merchant's e-mail the back-office adds:
 * <pre>
 * &lt;document_class&gt;
 * &lt;index id="MerchantEmail" value="..."/&gt;&lt;index id="Timestamp" value="..."/&gt;
 *   &lt;index id="OperationNumber" value="..."/&gt;&lt;index id="Amount" value="1250"/&gt;...
 * &lt;/document_class&gt;,END
 * </pre>
 * Receipts of another terminal are skipped. The summaries are the totals per operation type of
 * the receipts read.
 */
public class HistoryParser {
    private static final Pattern RECEIPT = Pattern.compile("<document_class\\b[^>]*>(.*?)</document_class>", Pattern.DOTALL);
    private static final Pattern INDEX = Pattern.compile("<index\\s+id=\"([^\"]*)\"\\s+value=\"([^\"]*)\"\\s*/>");
    private static final String[] DATE_FORMATS = {"dd.MM.yyyy-HH.mm", "yyyyMMddHHmmss", "yyyyMMddHHmm", "ddMMyyHHmmss", "ddMMyyHHmm",
            "yyyy-MM-dd HH:mm:ss"};

    public String termId;
    public ArrayList<Receipt> receipts = new ArrayList<Receipt>();
    public ArrayList<Summary> summaries = new ArrayList<Summary>();
    public String merchantEmail;

    public static HistoryParser create(String termId) {
        HistoryParser parser = new HistoryParser();
        parser.termId = termId;
        return parser;
    }

    public void parse(String text) {
        receipts.clear();
        summaries.clear();
        merchantEmail = null;
        if (text == null)
            return;
        int end = text.lastIndexOf(",END");
        if (end >= 0)
            text = text.substring(0, end);

        Map<String, Summary> totals = new LinkedHashMap<String, Summary>();
        Matcher m = RECEIPT.matcher(text);
        while (m.find()) {
            Map<String, String> idx = readIndexes(m.group(1));
            String tid = idx.get("Termid");
            if (termId != null && tid != null && tid.length() > 0 && !termId.equals(tid))
                continue;
            Receipt r = toReceipt(idx);
            receipts.add(r);

            String mail = idx.get("MerchantEmail");
            if (merchantEmail == null && mail != null && mail.length() > 0)
                merchantEmail = mail;

            Summary s = totals.get(r.operationType);
            if (s == null) {
                s = new Summary();
                s.operationType = r.operationType;
                s.currency = r.currency;
                totals.put(r.operationType, s);
            }
            s.count++;
            s.amountCents += r.amountCents;
        }
        for (Summary s : totals.values()) {
            s.amount = AmountFormatter.formatAmount(String.valueOf(s.amountCents));
            summaries.add(s);
        }
        // The merchant e-mail may also stand on its own, outside the receipts.
        if (merchantEmail == null) {
            String mail = readIndexes(RECEIPT.matcher(text).replaceAll("")).get("MerchantEmail");
            if (mail != null && mail.length() > 0)
                merchantEmail = mail;
        }
    }

    public ArrayList<Receipt> getReceipts() {
        return receipts;
    }

    public ArrayList<Summary> getSummaries() {
        return summaries;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    private static Map<String, String> readIndexes(String block) {
        Map<String, String> idx = new HashMap<String, String>();
        Matcher m = INDEX.matcher(block);
        while (m.find())
            idx.put(m.group(1), unescape(m.group(2)).trim());
        return idx;
    }

    private static Receipt toReceipt(Map<String, String> idx) {
        Receipt r = new Receipt();
        r.transactionId = value(idx, "OperationNumber");
        r.receiptId = idx.containsKey("ReceiptID") ? value(idx, "ReceiptID") : r.transactionId;
        r.dateTime = formatDate(value(idx, "Timestamp"));
        r.operationType = value(idx, "OperationType");
        r.authCode = value(idx, "AuthorizationNumber");
        String cents = value(idx, "Amount").replace(",", "").replace(".", "");
        try {
            r.amountCents = Long.parseLong(cents);
        } catch (NumberFormatException e) {
            r.amountCents = 0;
        }
        r.amount = AmountFormatter.formatAmount(cents);
        r.currency = currency(value(idx, "Currency"));
        r.tdRef = value(idx, "STAN");
        r.cardId = AmountFormatter.mask(value(idx, "PAN"));
        r.applicationId = value(idx, "ApplicationType");
        r.applicationLabel = value(idx, "CardType");
        r.aid = value(idx, "AID");
        r.arqc = value(idx, "ARQC");
        return r;
    }

    private static String value(Map<String, String> idx, String id) {
        String v = idx.get(id);
        return v == null ? "" : v;
    }

    /**
     * The timestamp in the "dd.MM.yyyy-HH.mm" form the details screen reads; a form not known
     * here is kept as it is.
     */
    private static String formatDate(String timestamp) {
        for (String f : DATE_FORMATS) {
            if (f.replace("'", "").length() != timestamp.length())
                continue;
            try {
                SimpleDateFormat in = new SimpleDateFormat(f);
                in.setLenient(false);
                Date d = in.parse(timestamp);
                return new SimpleDateFormat("dd.MM.yyyy-HH.mm").format(d);
            } catch (Exception e) {
                // try the next form
            }
        }
        return timestamp;
    }

    /**
     * ISO 4217 numeric codes ("978") become their letter code; every amount of the app is in
     * euros, so a missing currency is EUR.
     */
    private static String currency(String code) {
        if (code.length() == 0)
            return "EUR";
        try {
            int numeric = Integer.parseInt(code);
            for (Currency c : Currency.getAvailableCurrencies())
                if (c.getNumericCode() == numeric)
                    return c.getCurrencyCode();
        } catch (NumberFormatException e) {
            // already a letter code
        }
        return code;
    }

    private static String unescape(String s) {
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find())
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
        m.appendTail(sb);
        return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
