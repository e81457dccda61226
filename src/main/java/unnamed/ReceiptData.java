package unnamed;

/**
 * The last completed transaction as stored by the SDK (Core.getLastTransaction), and the
 * merchant profile of the receipt (MerchantProfile): facebook, twitter and the memo line.
 */
public class ReceiptData implements SocialLinks {
    public int result;
    public String timestamp;
    public String merchantId;
    public String transactionType;
    public String acquirerId;
    public String operationNumber;
    public String terminalId;
    public String maskedPan;
    public String stan;
    public String authorizationNumber;
    public String printOption;
    public String amount;
    public String operationType;
    public String firstLine;
    public String secondLine;
    public String facebook;
    public String twitter;
    public String memo;

    @Override
    public String getFacebook() {
        return facebook;
    }

    @Override
    public String getTwitter() {
        return twitter;
    }

    @Override
    public String getWeb() {
        return memo;
    }
}
