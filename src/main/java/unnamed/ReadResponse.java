package unnamed;

/**
 * Totals read from the POS (Core.readData), with the ids of the last transaction.
 *
 * Reply: a 5-byte header, then from offset 5: result 2, amount 10 (cents), referenceId 16,
 * transactionId 16 (when blank, the id of the last transaction is kept).
 */
public class ReadResponse {
    public int result;
    public String amount;
    public String referenceId;
    public String transactionId;

    public void parse(byte[] reply, String lastTransactionId) {
        result = PayReturnData.code(reply, 5);
        amount = PayReturnData.field(reply, 7, 10);
        referenceId = PayReturnData.field(reply, 17, 16);
        transactionId = PayReturnData.field(reply, 33, 16);
        if (transactionId == null) {
            transactionId = lastTransactionId;
        }
    }
}
