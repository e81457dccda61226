package unnamed;

/**
 * The server on which the terminal sends, through the PCL dynamic bridge, the status text
 * of the operation in progress (port 6002); Core hands what it receives to a StatusBridge.
 */
public class StatusServer extends PrimaryServer {

    public StatusServer(int port, int bufferSize, int backlog, boolean reuseAddress) {
        super(port, bufferSize, backlog, reuseAddress);
    }
}
