package unnamed;

/**
 * Totals of the day as the back-office has them: resultCode 0 when read, amount in cents.
 */
public class TotalsResponse {
    public int resultCode;
    public String amount;
}
