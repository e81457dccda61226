package unnamed;

/**
 * Local totals kept by the app: the sum of the payments and of the reversals it completed, in
 * euros, stored in the app preferences so they survive a restart.
 */
public class PosStateHelper {
    static String TOTAL_SALES = "PREFS_KEY_TOTAL_SALES";
    static String TOTAL_CANCELLATIONS = "PREFS_KEY_TOTAL_CANCELLATIONS";

    public static synchronized float getTotalSales() {
        return AppPreferences.prefs.getFloat(TOTAL_SALES, 0f);
    }

    public static synchronized float getTotalCancellations() {
        return AppPreferences.prefs.getFloat(TOTAL_CANCELLATIONS, 0f);
    }

    /**
     * Adds a completed payment to the sales total.
     */
    public static synchronized void registerSale(float amount) {
        AppPreferences.prefs.edit().putFloat(TOTAL_SALES, getTotalSales() + amount).apply();
    }

    /**
     * Adds a completed reversal to the reversals total.
     */
    public static synchronized void registerReversal(float amount) {
        AppPreferences.prefs.edit().putFloat(TOTAL_CANCELLATIONS, getTotalCancellations() + amount).apply();
    }
}
