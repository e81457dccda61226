/*
 * Runs a loopback socket server on an AsyncTask background thread and passes what arrives to a
 * listener. doInBackground binds, then accepts one connection at a time, and serve reads each
 * connection to its end before the next accept. Each non-empty block goes to the current listener
 * as a copy. close can be called from another thread: it sets the volatile closed flag and closes
 * the published serverSocket, which makes a blocked accept throw and ends the loop without
 * logging.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/**
 * Socket server on 127.0.0.1 that the terminal reaches through the PCL dynamic bridge
 * (Core opens the bridge with addDynamicBridge(port, 1) and then starts this task).
 * Each block read from a connection is handed to the listener.
 */
public class PrimaryServer extends AsyncTask<Void, Void, Void> {
    public final int port;
    public final int bufferSize;
    public final int backlog;
    public final boolean reuseAddress;
    public volatile ServerListener listener;
    /**
     * Published only after bind succeeds; until then close() sees null and can only set the flag.
     */
    public volatile ServerSocket serverSocket;
    public volatile boolean closed;

    public PrimaryServer(int port, int bufferSize, int backlog, boolean reuseAddress) {
        this.port = port;
        this.bufferSize = bufferSize;
        this.backlog = backlog;
        this.reuseAddress = reuseAddress;
    }

    public void setListener(ServerListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(reuseAddress);
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), backlog);
            serverSocket = socket;
            // Covers a close() that ran before the assignment above: that call found serverSocket
            // null, so the socket is closed here instead.
            if (closed) {
                socket.close();
                return null;
            }
            Logger.log("MPOS_LITE_SDK", "Server listening on port " + port);
            // Connections are served on this same thread, so a second connection waits in the
            // backlog until serve returns.
            while (!closed) {
                Socket client = socket.accept();
                serve(client);
            }
        } catch (IOException e) {
            // When close() caused the exception, closed is already true, so that expected stop is
            // not logged.
            if (!closed) {
                Logger.log("MPOS_LITE_SDK", "Server on port " + port + " stopped: " + e.getMessage());
            }
        } finally {
            // Runs on every exit, including a failed bind, so closed ends true and any bound
            // socket is released.
            close();
        }
        return null;
    }

    /** Reads a connection until the terminal closes it. */
    public void serve(Socket client) {
        byte[] buffer = new byte[bufferSize];
        try {
            InputStream in = client.getInputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                ServerListener l = listener;
                if (l != null && n > 0) {
                    // The buffer is reused by the next read, so the listener gets its own array; a
                    // 12-byte read into a 1024-byte buffer passes a 12-byte copy and 12.
                    l.onReceived(Arrays.copyOf(buffer, n), n);
                }
            }
        } catch (IOException e) {
            Logger.log("MPOS_LITE_SDK", "Connection on port " + port + " lost: " + e.getMessage());
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Stops accepting connections; a connection being read is read to its end. */
    public void close() {
        closed = true;
        ServerSocket socket = serverSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
