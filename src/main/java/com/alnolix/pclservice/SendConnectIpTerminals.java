/*
 * Background task that keeps broadcasting a UDP connect request for this device until quit() is
 * called. Each round builds the request with the native encodeConnectRequestC from the local IPv4
 * address, name, MAC address and SSL flag, and sends it to broadcastAdress on port 65004 about
 * every half second. Rounds are skipped while setPclIsConnected(true) is in effect or no active
 * network is connected, so other threads steer the loop through quit(), setPclIsConnected() and
 * setBroadcastAdress().
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

//-----------------------------------------------------------------------------
public class SendConnectIpTerminals extends AsyncTask<Void, Void, Boolean> {

	public final static String TAG = "PCLSERVICELIB_2.10.00";

	private static final int DISCOVER_SEND_PORT = 65004;
	public InetAddress broadcastAdress;
	public boolean isSSL = false;
	public String macAddress;
	public String name;
	public Context context;
	/**
	 * volatile, so a quit() call on another thread is seen by the doInBackground loop.
	 */
	private volatile boolean exitTask = false;

	private boolean pclIsConnected = false;

	/**
	 * doInBackground treats false as an encoding failure and otherwise sends the first
	 * outputSize[0] bytes of result.
	 */
	native private boolean encodeConnectRequestC(int ipAddress, byte[] name, int nameSize, byte[] macAddress, int macAdresseSize, int isSSL, byte[] result, int[] outputSize);

	private InetAddress getBroadcastAdress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		try {
			return InetAddress.getByAddress(quads);
		} catch (UnknownHostException e) {
			Log.i(getClass().getName(), "Error" + e);
			return null;
		}
	}

	//-----------------------------------------------------------------------------
	private boolean isNetworkAvailable() {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	//-----------------------------------------------------------------------------
	private static byte[] macStringToByteArray(String mac) {
        // Parts are parsed as hex, so "ff" becomes byte -1; more than six parts throws
        // ArrayIndexOutOfBoundsException, while fewer leave trailing zero bytes.
        String[] macAddressParts = mac.toLowerCase().split(":");
        // convert hex string to byte values
        byte[] macAddressBytes = new byte[6];
        for(int i=0; i<macAddressParts.length; i++) {
       		macAddressBytes[i] = Integer.valueOf(Integer.parseInt(macAddressParts[i], 16)).byteValue();
        }
        return macAddressBytes;
	}

	//-----------------------------------------------------------------------------
	public SendConnectIpTerminals(String name, String macAddress, Context context, boolean isSSL, InetAddress broadcastAdress) {
		this.name = name;
		this.macAddress = macAddress;
		this.context = context;
		this.isSSL = isSSL;
		this.broadcastAdress = broadcastAdress;
	}

	//-----------------------------------------------------------------------------
	@Override
	public Boolean doInBackground(Void... params) {

		boolean valid = false;
		DatagramSocket socket = null;

		while (!exitTask) {

			// While connected or offline the task only polls every 500 ms and sends nothing.
			if (this.pclIsConnected || !this.isNetworkAvailable()) {  // check for connection and internet connection, if needed
				SystemClock.sleep(500);
				continue;
			}

			try{

				int[] outputSize = new int[1];
				byte[] buffer = new byte[200];

				// The long narrows to its low 32 bits, keeping the first-octet-in-low-byte layout;
				// 0 when no IPv4 address was found.
				int ipAddress = (int) getIPAddress();
				byte[] macAddressBytes = macStringToByteArray(macAddress);

				byte[] nameBytes = name.getBytes();
				valid = this.encodeConnectRequestC(ipAddress, nameBytes, nameBytes.length, macAddressBytes, macAddressBytes.length, isSSL ?1:0, buffer, outputSize);
				PclService.PclLog.d("PCLSERVICELIB_2.10.00", "encodeConnectRequest:name=" + name + " mac=" + macAddress);
				// exit in case of error
				if (!valid)
					throw new Exception("Unable to encode TLV_Tree");
				// A new socket each round, closed in finally whether or not the send succeeded.
				socket = new DatagramSocket();
				socket.setBroadcast(true);
				// send packet to broadcast address
				DatagramPacket packet = new DatagramPacket(buffer, outputSize[0], broadcastAdress, DISCOVER_SEND_PORT);
				socket.send(packet);
				// wait 0.5s
				Thread.sleep(500);

			}catch (Exception e){
				// Any failure, including the encode check, is logged and followed by a 500 ms
				// pause; the loop never ends on an error.
				Log.e(getClass().getName(), "Error:" + e);
				SystemClock.sleep(500);
			} finally {
				if (socket != null)
					socket.close();
			}
		}
		// Result of the last encode attempt, or false if none ran before quit().
		return valid;
	}

	//-----------------------------------------------------------------------------
	public long getIPAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					// Returns the first non-loopback address with no ':' in its text form, in
					// enumeration order; 0 if none or on any exception.
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':')<0;

						if (isIPv4)
							return ipToLong(sAddr);
					}
				}
			}
		} catch (Exception ex) {
		}
		return 0;
	}

	//-----------------------------------------------------------------------------
	public long ipToLong(String ipAddress) {

		long result = 0;
		String[] ipAddressInArray = ipAddress.split("\\.");

		// first octet is the least significant byte
		for (int i = 0; i < ipAddressInArray.length; i++) {

			int power = i;
			int ip = Integer.parseInt(ipAddressInArray[i]);
			result += ip * Math.pow(256, power);
		}
		return result;
	}

	//-----------------------------------------------------------------------------
	public void quit() {
		exitTask = true;
	}

	//-----------------------------------------------------------------------------
	public void setBroadcastAdress(InetAddress adress) {
		broadcastAdress = adress;
	}

	//-----------------------------------------------------------------------------
	public void setPclIsConnected(boolean isConnected) {
		pclIsConnected = isConnected;
	}

}
