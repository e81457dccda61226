package unnamed;

/**
 * Receives what the terminal sends, through the PCL dynamic bridge, to one of the app's servers.
 */
public interface ServerListener {

    void onReceived(byte[] data, int length);
}
