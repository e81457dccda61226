package unnamed;

/**
 * The additional fields of a transaction (the six "altre funzioni" values, then three more and
 * the mail field) that Core.processPayment stores and sends with the ticket.
 */
public class TransactionParams {
    public String language;
    public String cancelCommand;
    public String shopInfo;
    public String sendReceipt;
    public String checkSignature;
    public String useTransId;
    public String field7;
    public String field8;
    public String field9;
    public String mailField;

    public String getField1() {
        return language;
    }

    public String getField2() {
        return cancelCommand;
    }

    public String getField3() {
        return shopInfo;
    }

    public String getField4() {
        return sendReceipt;
    }

    public String getField5() {
        return checkSignature;
    }

    public String getField6() {
        return useTransId;
    }

    public String getField7() {
        return field7;
    }

    public String getField8() {
        return field8;
    }

    public String getField9() {
        return field9;
    }

    public String getMailField() {
        return mailField;
    }
}
