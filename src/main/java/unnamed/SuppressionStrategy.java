package unnamed;

/** Extension point for different behaviors for suppressing exceptions. */
public abstract class SuppressionStrategy {

    /** Adds suppressed exception to the throwable. */
    public abstract void addSuppressed(Throwable t, Throwable suppressed);
}
