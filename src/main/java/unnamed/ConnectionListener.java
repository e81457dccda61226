package unnamed;

/**
 * Told by Core when the link with the terminal comes up or goes down.
 */
public interface ConnectionListener<T> {

    void onConnected();

    void onDisconnected();
}
