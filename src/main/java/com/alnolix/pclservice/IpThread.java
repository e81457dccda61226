/*
 * Runs a local-socket server that serves one client at a time, accepts only peers with this app's
 * uid, and copies each chunk it reads into bluetoothService.IpRxQueue, while other threads send
 * bytes back through write(). run() opens the server socket first and counts down
 * bluetoothService.mLatch whether or not that worked, so a thread waiting on the latch is released
 * either way. When a client ends or fails, its streams and socket are dropped and the loop goes
 * back to accept(). cancel() stops the loop from another thread, and mIpOutStreamLock keeps
 * write() and stream teardown off mmIpOutStream at the same time.
 */
package com.alnolix.pclservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Message;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class IpThread extends Thread {

	private final BluetoothService bluetoothService;
	private LocalServerSocket mmIpServerSocket = null;
	private LocalSocket mmIpSocket = null;
	private InputStream mmIpInStream = null;
	private OutputStream mmIpOutStream = null;

	private boolean mmIpRunning;
	/**
	 * Static, so one lock is shared by every IpThread instance; it guards only mmIpOutStream,
	 * which write() and closeIpStreams() use.
	 */
	private static final Object mIpOutStreamLock = new Object();

	// -----------------------------------------------------------------
	// IP server thread
	// -----------------------------------------------------------------

	// to receive messages
	private final static int RCVPORT = 5184;
	public IpThread(BluetoothService mBluetoothService) {
		super();
		bluetoothService = mBluetoothService;
	}

	// -----------------------------------------------------------------
	private void clean() {
		// Runs once after the run() loop ends; it closes the client socket and the server socket
		// but leaves the stream fields as they are.
		PclService.PclLog.d("PCLSERVICELIB_2.10.00", String.format("IpThread: clean"));
		if (mmIpSocket != null) {
			try {
				mmIpSocket.shutdownOutput();
				mmIpSocket.shutdownInput();
				mmIpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpSocket = null;
		}
		if (mmIpServerSocket != null) {
			try {
				mmIpServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpServerSocket = null;
		}
	}

	// -----------------------------------------------------------------
	private void closeIpStreams() {

		// Ends the current client session only: both streams and the client socket are closed and
		// set to null, so the next run() pass calls accept() again while the server socket stays
		// open.
		PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: closeIpStreams");

		if (mmIpInStream != null) {
			try {
				mmIpInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpInStream = null;
		}
		// Held so that a write() in progress finishes before the output stream is closed and
		// nulled.
		synchronized(mIpOutStreamLock) {
			if (mmIpOutStream != null) {
				try {
					mmIpOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mmIpOutStream = null;
			}
		}

		if (mmIpSocket != null) {
			try {
				mmIpSocket.shutdownOutput();
				mmIpSocket.shutdownInput();
				mmIpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmIpSocket = null;
		}
	}

	// -----------------------------------------------------------------
	public void cancel() {

		// Clears the running flag and closes the sockets and input stream without nulling the
		// fields; interrupt() also ends a sleep in the accept retry path, which breaks the loop.
		PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: cancel");

		mmIpRunning = false;
		if (mmIpSocket != null) {
			try {
				mmIpSocket.shutdownOutput();
				mmIpSocket.shutdownInput();
				mmIpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mmIpServerSocket != null) {
			try {
				mmIpServerSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mmIpInStream != null) {
			try {
				mmIpInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.interrupt();
	}

	// -----------------------------------------------------------------
	@Override
	public void run() {

		PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: Started");

		try {
			// LocalServerSocket(String) binds a name in the Linux abstract namespace, here the
			// string "127.0.0.1.5184", not a TCP port.
			mmIpServerSocket = new LocalServerSocket("127.0.0.1." + RCVPORT);
		} catch(IOException e) {
			PclService.PclLog.w("PCLSERVICELIB_2.10.00", "IpThread: new ServerSocket failed");
			bluetoothService.mLatch.countDown();
			return;
		}
		bluetoothService.mLatch.countDown();

		mmIpRunning = true;
		while (mmIpRunning) {

			byte[] buffer = new byte[8192];
			// Accept only when no client is held; while one is connected this block is skipped and
			// the pass goes straight to read().
			if (mmIpSocket == null && mmIpServerSocket != null) {
				try {
					// block and wait for connection
					mmIpSocket = mmIpServerSocket.accept();
				} catch (IOException e) {
					e.printStackTrace();
					try {
						// A failed accept() is retried after one second, so repeated failures
						// don't spin.
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: Interrupted");
						break;
					}
				}
				if (mmIpSocket != null) {
		            PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: Connection accepted");
		            // get input and output streams
			        try {
						// only this app's own processes may feed the terminal link
						if (mmIpSocket.getPeerCredentials().getUid() != Process.myUid())
							throw new IOException("IpThread: peer of another app refused");
						// Reached only for a peer with this process's uid; any failure here,
						// including the uid check above, goes to closeIpStreams() and the loop
						// returns to accept().
						mmIpInStream = mmIpSocket.getInputStream();
						mmIpOutStream = mmIpSocket.getOutputStream();
					} catch (IOException e) {
						e.printStackTrace();
						closeIpStreams();
					}
				}
			}
			// read data from input stream
			// input stream was established at connect time
			if (mmIpInStream != null) {
				int bytes = 0;
				try {
					// read data from the InputStream
			        bytes = mmIpInStream.read(buffer);
			        // -1 means the client closed its side: the session is torn down and message
			        // 4920 is sent through mUpdateHandler.
			        if (bytes == -1) {
						PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: End of stream");
						closeIpStreams();
						final Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
						// dispatchMessage() calls the handler on this thread instead of queueing,
						// so its work finishes before the loop goes on.
						bluetoothService.mUpdateHandler.dispatchMessage(msg);
			        } else {
				        // Queue the received bytes
				        try {
					        // Trims to the bytes actually read, e.g. a 37-byte read queues a
					        // 37-byte array.
					        byte[] data = Arrays.copyOf(buffer, bytes);
							bluetoothService.IpRxQueue.put(data);
						} catch (InterruptedException e) {
							PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: InterruptedException(put)");
							closeIpStreams();
							final Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
							bluetoothService.mUpdateHandler.dispatchMessage(msg);
						}
			        }
				} catch (IOException e) {
				    PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: IOException(read) " + e.getMessage());
					closeIpStreams();
					// notify the update handler of the disconnect
					final Message msg = bluetoothService.mUpdateHandler.obtainMessage(4920);
					bluetoothService.mUpdateHandler.dispatchMessage(msg);
				}
			}
		}

		clean();

	    PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: Ended");

	}

	// -----------------------------------------------------------------
	public void write(byte[] buffer) {
		// Does nothing when no client is connected; write failures are only logged, so the caller
		// gets no signal.
		synchronized(mIpOutStreamLock) {
			if (mmIpOutStream != null) {
				try {
					mmIpOutStream.write(buffer);
					mmIpOutStream.flush();
				} catch (IOException e) {
				    PclService.PclLog.d("PCLSERVICELIB_2.10.00", "IpThread: write IOException");
				}
			}
		}
	}
}
