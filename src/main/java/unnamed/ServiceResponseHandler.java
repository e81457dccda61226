package unnamed;

/**
 * Handles the back-office's answer to the merchant configuration request.
 */
public class ServiceResponseHandler {

    /** Logs the outcome of the merchant configuration download. */
    public static void handle(int resultCode) {
        if (resultCode == 0)
            Logger.log("MPOS_LITE_SDK", "Merchant configuration updated");
        else
            Logger.log("MPOS_LITE_SDK", "Merchant configuration not updated: " + resultCode);
    }
}
