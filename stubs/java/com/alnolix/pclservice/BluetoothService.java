/*
 * Stand-in for the terminal's PCL service: the Bluetooth side that IpThread feeds, holding
 * only the members IpThread uses.
 */
package com.alnolix.pclservice;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothService {

    /** Counted down once IpThread has opened (or failed to open) its server socket. */
    public final CountDownLatch mLatch = new CountDownLatch(1);

    /** Receives message 4920 when the IP link closes. */
    public final Handler mUpdateHandler = new Handler(Looper.getMainLooper());

    /** Messages received over the IP link, waiting to go to the terminal. */
    public final BlockingQueue<byte[]> IpRxQueue = new LinkedBlockingQueue<>();
}
