package unnamed;

public final class PaymentRecord extends
        ProtoMessageBase<
                PaymentRecord, PaymentRecordBuilder>
        implements
        ProtoInterface {
    private static final PaymentRecord DEFAULT_INSTANCE = new PaymentRecord();
    private int bitField0;
    private long timestamp;
    private long sequenceNumber;
    private float floatValue;
    private double totalAmount;
    private String merchantName = "";
    private String currency = "";

    static {
        ProtoMessageBase.registerDefaultInstance(PaymentRecord.class, DEFAULT_INSTANCE);
    }

    public static PaymentRecordBuilder newBuilder() {
        return (PaymentRecordBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static PaymentRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setTimestamp(PaymentRecord builder, long value) {
        builder.bitField0 |= 1;
        builder.timestamp = value;
    }

    public static void setMerchantName(PaymentRecord builder, String value) {
        value.getClass();
        builder.bitField0 |= 2;
        builder.merchantName = value;
    }

    public static void setCurrency(PaymentRecord builder, String value) {
        value.getClass();
        builder.bitField0 |= 4;
        builder.currency = value;
    }

    public static void clearCurrency(PaymentRecord builder) {
        builder.bitField0 = (builder.bitField0 & -5);
        builder.currency = getDefaultInstance().currency;
    }

    public static void setSequenceNumber(PaymentRecord builder, long value) {
        builder.bitField0 |= 8;
        builder.sequenceNumber = value;
    }

    public static void clearSequenceNumber(PaymentRecord builder) {
        builder.bitField0 = (builder.bitField0 & -9);
        builder.sequenceNumber = 0L;
    }

    public static void setTotalAmount(PaymentRecord builder, double value) {
        builder.bitField0 |= 32;
        builder.totalAmount = value;
    }

    public static void clearTotalAmount(PaymentRecord builder) {
        builder.bitField0 = (builder.bitField0 & -33);
        builder.totalAmount = 0.0D;
    }

    public final boolean hasTimestamp() {
        return (this.bitField0 & 0x1) != 0;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getMerchantName() {
        return this.merchantName;
    }

    public final boolean hasCurrency() {
        return (this.bitField0 & 0x4) != 0;
    }

    public final String getCurrency() {
        return this.currency;
    }


    public final boolean hasSequenceNumber() {
        return (this.bitField0 & 0x8) != 0;
    }

    public final long getSequenceNumber() {
        return this.sequenceNumber;
    }


    public final boolean hasTotalAmount() {
        return (this.bitField0 & 0x20) != 0;
    }

    public final double getTotalAmount() {
        return this.totalAmount;
    }

    /** Answers the message runtime's requests: initialization flag, schema, new instances and the default. */
    @Override
    public final Object
    dynamicMethod(int method, Object arg1, Object arg2) {
        switch (method) {
            case 1:
                return Byte.valueOf((byte) 1);
            case 3:
                Object[] arrayOfObject =
                        {"", "", "", "", "", "", ""};

                return ProtoMessageBase.newMessageInfo(
                        DEFAULT_INSTANCE,
                        "",
                        arrayOfObject);
            case 4:
                return new PaymentRecord();
            case 5:
                return new PaymentRecordBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
        }
        return null;
    }
}
