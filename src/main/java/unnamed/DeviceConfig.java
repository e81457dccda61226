package unnamed;

/**
 * Behaviour settings of the app on this device.
 */
public class DeviceConfig {
    /** A reversal asked by another app must first be confirmed with the PIN (PayActivity). */
    public static boolean requireReversalPin = true;
}
