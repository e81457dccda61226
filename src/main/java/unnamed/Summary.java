package unnamed;

import java.io.Serializable;

/**
 * Totals of the history for one operation type: how many operations and their amount.
 */
public class Summary implements Serializable {
    private static final long serialVersionUID = 1L;

    public String operationType;
    public int count;
    public long amountCents;
    public String amount;
    public String currency;
}
