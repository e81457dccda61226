package unnamed;

/**
 * Interface for enable or disabled state checking.
 */
public interface StatusChecks {
    boolean isValid();

    boolean isReady();

    boolean isEnabled();
}
