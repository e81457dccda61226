package unnamed;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Result of a payment, of a reversal (ReversalResult) and of the last payment read from the POS.
 * It travels between the screens as the "payret" extra.
 *
 * Reply of the POS (payment 0x04/0x2e, reversal 0x05, last payment result 0x0a): a 5-byte header,
 * then fixed-width ASCII fields from offset 5, blank fields read as null:
 * result 2 (the operation code: 00 done, 20 refused, ...), message 24 (kept as sent),
 * terminalId 8, merchantId 15, acquirerId 11, operationNumber 6, stan 6, operationCode 3,
 * authorizationNumber 6, pan 19, transactionType 10 (card type), timestamp 10 (ddMMyyHHmm),
 * printOption 1 (CVM, "3" signature), amount 8 (cents), transactionId 16, batchNumber 6,
 * bank 16, merchantName 24.
 */
public class PayReturnData implements Serializable {
    public int result;
    public String message;
    public String terminalId;
    public String merchantId;
    public String acquirerId;
    public String operationNumber;
    public String stan;
    public String operationCode;
    public String authorizationNumber;
    public String pan;
    public String transactionType;
    public String timestamp;
    public String printOption;
    public String amount;
    public String transactionId;
    public String batchNumber;
    public String bank;
    public String merchantName;
    /** First two lines of the receipt, filled once the ticket is read. */
    public String firstLine;
    public String secondLine;

    /** The field of len bytes at off, trimmed; null when blank or beyond the reply. */
    public static String field(byte[] reply, int off, int len) {
        if (reply == null || off + len > reply.length) {
            return null;
        }
        String value = new String(reply, off, len, StandardCharsets.ISO_8859_1).trim();
        return value.length() == 0 ? null : value;
    }

    public static int code(byte[] reply, int off) {
        try {
            return Integer.parseInt(field(reply, off, 2));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public void parse(byte[] reply) {
        result = code(reply, 5);
        message = new String(reply, 7, 24, StandardCharsets.ISO_8859_1);
        terminalId = field(reply, 31, 8);
        merchantId = field(reply, 39, 15);
        acquirerId = field(reply, 54, 11);
        operationNumber = field(reply, 65, 6);
        stan = field(reply, 71, 6);
        operationCode = field(reply, 77, 3);
        authorizationNumber = field(reply, 80, 6);
        pan = field(reply, 86, 19);
        transactionType = field(reply, 105, 10);
        timestamp = field(reply, 115, 10);
        printOption = field(reply, 125, 1);
        amount = field(reply, 126, 8);
        transactionId = field(reply, 134, 16);
        batchNumber = field(reply, 150, 6);
        bank = field(reply, 156, 16);
        merchantName = field(reply, 172, 24);
    }
}
