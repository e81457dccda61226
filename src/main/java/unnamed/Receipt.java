package unnamed;

import java.io.Serializable;

/**
 * One transaction of the history read from the back-office. dateTime is "dd.MM.yyyy-HH.mm" and
 * amount is already formatted ("12,50").
 */
public class Receipt implements Serializable {
    private static final long serialVersionUID = 1L;

    public String receiptId;
    public String dateTime;
    public String operationType;
    public String transactionId;
    public String authCode;
    public String amount;
    public String currency;
    public String tdRef;
    public String cardId;
    public String applicationId;
    public String applicationLabel;
    public String aid;
    public String arqc;
    /** Amount in cents as the back-office sent it, used for the totals. */
    public long amountCents;
}
