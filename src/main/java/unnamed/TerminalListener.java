package unnamed;

/**
 * The listener MPOSActivity registers with PCLIAE87.B; the same callbacks as PclListener.
 */
public interface TerminalListener extends PclListener {
}
