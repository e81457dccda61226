package unnamed;

import com.alnolix.export.PCLIAE87;

/**
 * Told by PCLIAE87 about the terminal: once registered the screen gets the terminal through
 * onTerminalAttached, then the link's ups (onPclConnected) and downs (onPclError).
 */
public interface PclListener {

    void onPclConnected();

    void onPclError();

    void onTerminalAttached(PCLIAE87 terminal);
}
