/*
 * Stand-in for the terminal's PCL service: the interface through which Core talks to the card
 * terminal. Only the members the project calls.
 */
package com.alnolix.pclservice;

public interface IPclService {

    /** Sends one message to the terminal; len[0] receives the number of bytes sent. */
    boolean sendMessage(byte[] message, int[] len);

    /** Copies the next message of the terminal into message; len[0] is 0 when there is none. */
    boolean receiveMessage(byte[] message, int[] len);

    /** Drops the messages of the terminal not yet received. */
    void flushMessages();

    /** status[0] is 16 while the terminal is connected. */
    boolean serverStatus(byte[] status);

    /** Lets the terminal open connections to the app's server on 127.0.0.1:port. */
    int addDynamicBridge(int port, int count);

    /** Writes the TMS parameters of the terminal; result[0] is 0 on success. */
    boolean tmsWriteParam(String address, String port, String identifier, String sslProfile, byte[] result);

    /** Starts the terminal's update with the TMS; result[0] is 0 on success. */
    boolean doUpdate(byte[] result);
}
