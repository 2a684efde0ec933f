/*
 * Runs SSDP discovery in a background loop. Each round sends one M-SEARCH to the LanSettings SSDP
 * address and port, then reads replies until a receive waits 2 seconds without one, which starts
 * the next round. A reply whose LOCATION points to a mimefen or description document on the
 * replying host is rewritten to a JSON URL and fetched through the app API service. The result is
 * parsed by UdpServerListener.parseDevice into this class's own IP-keyed map, and the Action given
 * to start() is invoked after each parsed response and after stale entries are dropped.
 */
package com.mimefen.smartdevices.things.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.listener.Action;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpnpScanner {

    private static UpnpScanner instance;
    /**
     * Asks every responder (ST ssdp:all) to answer within 1 second (MX); the HOST header is built
     * once, when the scanner is created.
     */
    private String searchMessage = "M-SEARCH * HTTP/1.1\r\n" +
            "HOST: " + LanSettings.getSsdpAddress() + ":" + LanSettings.getSsdpPort() + "\r\n" +
            "MAN: \"ssdp:discover\"\r\n" +
            "MX: 1\r\n" +
            "ST: ssdp:all\r\n\r\n";
    /**
     * Cleared by stop(). The inner loop sees the change only after the next reply or timeout, so
     * stopping can take up to about timeoutMs.
     */
    private boolean scanning = true;
    private int ssdpPort = LanSettings.getSsdpPort();
    private int timeoutMs = 2000;
    private Action listener;
    private HashMap<String, SmartDevice> devices = new HashMap<>();
    private AsyncTask<Void, Void, Void> scanTask;

    private UpnpScanner() {
    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    public void start(Action callback) {
        listener = callback;
        scanning = true;
        scanTask = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                scanLoop(params);
                return null;
            }

            protected Void scanLoop(Void... params) {
                AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "do in background");
                while (scanning) {
                    // A new socket is opened for each round, and try-with-resources closes it when
                    // a receive times out, which is how a round ends.
                    try (DatagramSocket socket = new DatagramSocket()) {
                        // Stale entries are dropped once per round, not once per reply.
                        removeStaleDevices();
                        InetAddress ssdpAddress = InetAddress.getByName(LanSettings.getSsdpAddress());

                        // Timeout for the UDP response
                        socket.setSoTimeout(timeoutMs);
                        socket.setReuseAddress(true);


                        byte[] buffer = searchMessage.getBytes();
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, ssdpAddress, ssdpPort);

                        socket.send(packet);

                        AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "send data waiting for response");
                        byte[] receiveBuffer = new byte[1500];
                        while (scanning) {
                            DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
                            AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "initialising packet receiver");

                            // Blocks for at most timeoutMs. The SocketTimeoutException it throws
                            // is an IOException, so it lands in the catch below and the outer loop
                            // starts a new round.
                            socket.receive(receivePacket);
                            String ipAddress = receivePacket.getAddress().getHostAddress();
                            AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "ipAddress Found here: " + ipAddress);
                            // Skip addresses seen within the last 15 seconds
                            SmartDevice known;
                            synchronized (devices) {
                                known = devices.get(ipAddress);
                            }
                            boolean containsKey = known != null;
                            // With a last-seen time of 100, a reply at 114 is skipped and one at
                            // 115 is handled; an IP not in the map is always handled.
                            if (!containsKey || DateTimeUtils.logAndGetUnixSeconds() - known.getLastSeen() >= 15) {
                                String data = new String(receivePacket.getData(), 0, receivePacket.getLength());
                                AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "Data from packet: " + data);

                                String address = "";
                                // Matches only this exact upper-case header with one space after
                                // the colon, and the capture stops at the line break.
                                Matcher m = Pattern.compile("LOCATION: (.*)").matcher(data);
                                if (m.find()) {
                                    address += m.group(1);
                                    AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "address from packet1: " + address);
                                    if ((address.contains("mimefen.json") || address.contains("mimefen.xml") || address.contains("description.xml"))
                                            && isHostedBySender(address, ipAddress)) {
                                        // Both replacements act on the whole URL. A path ending
                                        // /description.xml becomes /mimefen.json, and mimefen.xml
                                        // becomes mimefen.json.
                                        address = address.replace(".xml", ".json");
                                        address = address.replace("description", "mimefen");
                                        AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "address Mimefen.json make request: " + address);
                                        checkDeviceDetails(address, ipAddress);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "Non-Fatal Exception at startListening: " + e.getMessage());
                    }
                }
                AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "out of While Loop");
                AppLogger.getInstance(App.getInstance()).logError("UPNPScan", "stopping UPNP Discovery");
                return null;
            }
        };
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drops entries last seen more than 180 seconds ago; for example, an entry seen at 100 is
     * removed from 281 on. The listener runs once, outside the lock, and only when something was
     * removed.
     */
    private void removeStaleDevices() {
        boolean removed = false;
        synchronized (devices) {
            ArrayList<String> ipAddresses = new ArrayList<>(devices.keySet());
            for (String ipAddress : ipAddresses) {
                if ((DateTimeUtils.logAndGetUnixSeconds() - devices.get(ipAddress).getLastSeen()) > 180) {
                    devices.remove(ipAddress);
                    removed = true;
                }
            }
        }
        if (removed && listener != null) listener.invoke();
    }

    /**
     * Accepts only an http or https URL whose host resolves to the same address as the reply's
     * sender, so each fetch goes only to the replying device. Any parse or lookup failure returns
     * false.
     */
    private boolean isHostedBySender(String address, String ipAddress) {
        try {
            URI uri = URI.create(address.trim());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null
                    || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                return false;
            }
            // Host names are resolved here, so this call may perform a DNS lookup on the scan
            // thread.
            return InetAddress.getByName(host).equals(InetAddress.getByName(ipAddress));
        } catch (Exception e) {
            return false;
        }
    }

    public static UpnpScanner getInstance() {
        if (instance == null) {
            instance = new UpnpScanner();
        }
        return instance;
    }

    public void stop() {
        scanning = false;
    }

    /**
     * Fetches the rewritten URL together with the app key and signature. The callback runs later,
     * after the scan loop has moved on to other replies.
     */
    private void checkDeviceDetails(String address, final String ipAddress) {
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "UPNPScan: checkDeviceDetails - URL: " + address);

        Callback<JsonObject> callBackDeviceDetails = new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "UPNPScan: onResponse of mimefen.json - URL: "+ response.isSuccessful() + " status Code: "+response.code());
                if (response.isSuccessful()) {
                    try {
                        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "UPNPScan: status and response " + response.body());
                        // The body is parsed again as an org.json object for parseDevice; a null
                        // body throws and is logged below.
                        JSONObject json = new JSONObject(response.body().toString());
                        AppLogger.getInstance(App.getInstance()).logTagged("UPNPScan", "response json2: " + response.body().toString());
                        synchronized (devices) {
                            // Lookup and update share one lock so that a stale-entry sweep cannot
                            // remove the entry in between. A null result, such as a registered
                            // device, removes any earlier entry for that IP.
                            SmartDevice device = UdpServerListener.getInstance().parseDevice(json, ipAddress, devices.get(ipAddress));
                            if (device != null) {
                                devices.put(ipAddress, device);
                            } else {
                                devices.remove(ipAddress);
                            }
                        }
                        // Invoked after every parsed response, even when the map did not change.
                        if (listener != null) listener.invoke();
                    } catch (Exception e) {
                        AppLogger.getInstance(App.getInstance()).logDebug("UPNPScan", "Non-Fatal Exception at parseDeviceResponse: " + e);
                    }
                } else {
                    AppLogger.getInstance(App.getInstance()).logDebug("UPNPScan", "UPNP Response Failed");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLogger.getInstance(App.getInstance()).logDebug("UPNPScan", "issue in request: " + t.getMessage() + " error json: " + call.request().url() + " error: " + Arrays.toString(t.getStackTrace()));
            }
        };
        App.getInstance().apiService.getUrl(App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), address).enqueue(callBackDeviceDetails);
    }

    public ArrayList<SmartDevice> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    /**
     * UdpServerListener calls this when a sender's description no longer parses to a device, so
     * both maps forget that IP.
     */
    public void removeDevice(String ipAddress) {
        synchronized (devices) {
            devices.remove(ipAddress);
        }
    }

    public boolean isScanning() {
        return scanning;
    }
}
