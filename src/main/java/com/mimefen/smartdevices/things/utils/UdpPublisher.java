/*
 * Sends one text message as a UDP datagram from a background task, either to a given host or, when
 * no host is given, to the broadcast address from LanSettings, always on the LanSettings device
 * port. One DatagramSocket is created on the first send and reused by later sends until close()
 * releases it. Tasks run on the serial executor, so messages from repeated publish calls are sent
 * one after another in call order.
 */
package com.mimefen.smartdevices.things.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.utils.AppLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpPublisher {

    /**
     * Shared by every publish call; it is null until the first send and again after close().
     */
    private DatagramSocket socket = null;
    private static UdpPublisher instance;
    private AsyncTask<Void, Void, Void> publishTask;

    private UdpPublisher() {
    }

    public static UdpPublisher getInstance() {
        if (instance == null) {
            instance = new UdpPublisher();
        }
        return instance;
    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    public void publish(String message, String ipAddress) {
        // Each call builds a new task, and the field keeps only the latest one.
        publishTask = new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                sendPacket(params);
                return null;
            }

            protected void onPostExecute(Void result) {
                finishPublish(result);
            }

            protected Void sendPacket(Void... params) {
                try {
                    AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPClient", "publishing message: " + message);
                    if (socket == null) {
                        socket = new DatagramSocket();
                    }
                    socket.setReuseAddress(true);

                    // Broadcast Address
                    String broadCastIp = LanSettings.getUdpBroadcastAddress();
                    InetAddress broadCastAddress = InetAddress.getByName(broadCastIp);
                    // The broadcast address is always resolved first; a non-null ipAddress then
                    // replaces it as the destination.
                    InetAddress resolvedAddress = broadCastAddress;
                    // Send to the given address instead of broadcasting
                    if(ipAddress != null) {
                         resolvedAddress = InetAddress.getByName(ipAddress);
                    }
                    // The bytes use the platform default charset.
                    byte[] buffer = message.getBytes();
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length, resolvedAddress, LanSettings.getUdpDevicePort());

                    // Broadcast is enabled on every send because the destination may be the
                    // broadcast address; a unicast destination is sent the same way.
                    socket.setBroadcast(true);
                    socket.send(packet);
                    AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UDPClient", "publish Message to ip: " + packet.getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void finishPublish(Void result) {
                super.onPostExecute(result);
            }
        };

        publishTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * Resetting the field makes the next publish open a fresh socket.
     */
    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
