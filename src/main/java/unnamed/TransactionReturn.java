package unnamed;

import java.io.Serializable;

/**
 * State of the last transaction as the POS keeps it, read to close in the app a transaction done
 * on the POS. It travels as the "trxret" and "payret" extras of the recovery screens.
 *
 * Reply: a 5-byte header, then from offset 5: result 2, transactionType 1 ("P" payment,
 * "S" reversal), dateTime 12 (yyyyMMddHHmm), receiptNumber 6, merchantNumber 15, operationId 6,
 * retrievalRef 12, amount 8 (cents), cardBrand 10, terminalId 8, operatorId 8, paymentCode 1
 * (CVM, "3" signature), transactionId 16, header 24, message 24.
 */
public class TransactionReturn implements Serializable {
    public int result;
    public String transactionType;
    public String dateTime;
    public String receiptNumber;
    public String merchantNumber;
    public String operationId;
    public String retrievalRef;
    public String amount;
    public String amountDisplay;
    public String cardBrand;
    public String terminalId;
    public String operatorId;
    public String paymentCode;
    public String transactionId;
    public String header;
    public String message;

    public void parse(byte[] reply) {
        result = PayReturnData.code(reply, 5);
        transactionType = PayReturnData.field(reply, 7, 1);
        dateTime = PayReturnData.field(reply, 8, 12);
        receiptNumber = PayReturnData.field(reply, 20, 6);
        merchantNumber = PayReturnData.field(reply, 26, 15);
        operationId = PayReturnData.field(reply, 41, 6);
        retrievalRef = PayReturnData.field(reply, 47, 12);
        amount = PayReturnData.field(reply, 59, 8);
        cardBrand = PayReturnData.field(reply, 67, 10);
        terminalId = PayReturnData.field(reply, 77, 8);
        operatorId = PayReturnData.field(reply, 85, 8);
        paymentCode = PayReturnData.field(reply, 93, 1);
        transactionId = PayReturnData.field(reply, 94, 16);
        header = PayReturnData.field(reply, 110, 24);
        message = PayReturnData.field(reply, 134, 24);
        if (amount != null) {
            long cents = Long.parseLong(amount);
            amountDisplay = (cents / 100) + "," + String.format("%02d", cents % 100);
        }
    }
}
