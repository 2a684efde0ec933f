/*
 * Joins the phone to a device's Wi-Fi hotspot and reports progress to a DeviceDiscoveryListener.
 * One shared instance registers WifiEventReceiver on the listener, which must be an Activity, and
 * starts a scan. The receiver keeps the set of scanned SSIDs and the SSID and network id of the
 * current connection. connect adds and enables a network configuration, then a timer checks the
 * connection 5 seconds later and either reports success or calls connect again, up to three
 * attempts. release unregisters the receiver and drops the instance, so the next getInstance
 * builds a new one.
 */
package com.mimefen.smartdevices.things.utils;

import static com.mimefen.smartdevices.things.listener.DeviceDiscoveryListener.ConnectionState.CONNECTED;
import static com.mimefen.smartdevices.things.listener.DeviceDiscoveryListener.ConnectionState.CONNECTION_LOSSED;
import static com.mimefen.smartdevices.things.listener.DeviceDiscoveryListener.ConnectionState.FOUND;
import static com.mimefen.smartdevices.things.listener.DeviceDiscoveryListener.ConnectionState.NOT_CONNECTED;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.things.listener.DeviceDiscoveryListener;
import com.mimefen.smartdevices.utils.AppLogger;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class abstracts all the wifi connections.
 * Handles the connection to the Blaster wifi, supports extra feature, called {@link #reportEvents}
 */

public class WifiConnector {

    /**
     * Singleton; created by getInstance and cleared by release.
     */
    private static WifiConnector ourInstance;
    private WifiEventReceiver mReceiver;
    private WifiManager mWifiManager;
    private int retryCount = 0;
    /**
     * Raw SSIDs from the latest scan, without quotes; replaced as a whole on each scan-results
     * broadcast.
     */
    private Set<String> mScannedSsids = new HashSet<>();
    private DeviceDiscoveryListener mListener;
    /**
     * Timer of the latest connect attempt; each attempt makes a new one.
     */
    private Timer retryTimer;
    /**
     * Holds the SSID as WifiInfo.getSSID reports it, which wraps readable names in double quotes,
     * so comparisons here add quotes around the plain ssid.
     */
    private String connectedSSID = "";
    /**
     * Set to true in connect whenever reportEvents is on and never cleared in this class, so
     * listener callbacks keep firing after later getInstance calls turn reportEvents off.
     */
    private boolean callbackArmed = false;
    private boolean reportEvents = false;

    /**
     * Network id seen at the last completed connection; removeNetwork uses it.
     */
    private int connectedNetworkId = 0;

    private WifiConnector(DeviceDiscoveryListener listener) {
        mListener = listener;
        mWifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mReceiver = new WifiEventReceiver();

        // Registered before startScan so the scan-results broadcast the scan produces can reach
        // the receiver.
        registerReceiver2();

        if (!mWifiManager.startScan()) {
            AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "scanning failed");
        }
    }

    /**
     * Listens for scan results and network state changes. Registration goes through the listener
     * cast to Activity, so a listener of another type throws ClassCastException, which is only
     * logged and leaves no receiver registered.
     */
    private void registerReceiver2() {
        try {
            IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            ((Activity) mListener).registerReceiver(mReceiver, intentFilter);
        }catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "Non-Fatal Exception: " + e.getMessage());
        }
    }

    private void unregisterReceiver2() {
        ((Activity) mListener).unregisterReceiver(mReceiver);
    }


    /**
     * Gets the singleton instance of the {@link WifiConnector}
     *
     * @param listener : DeviceDiscoveryListener to be notified about the wifi connectivty changes.
     * @param doReport : Flag to, specify if the callback is to be made to the listener or not.
     * @return the shared instance
     */
    public static WifiConnector getInstance(DeviceDiscoveryListener listener, boolean doReport) {

        // The listener is used only when the instance is first built; later calls keep the first
        // listener and change only reportEvents.
        if (ourInstance == null) {
            ourInstance = new WifiConnector(listener);
        }
        ourInstance.reportEvents = doReport;

        return ourInstance;
    }


    /**
     * This method does the following steps in order.
     * 1. Creates the WifiConfiguration object
     * 2. Add the above created WifiConfiguration to the list of configured networks
     * 3. Check if the newly added network is present in the list or not
     * 4. If present, disconnect from any other connected networks
     * 5. Enable that network id (i.e. disable every other network id)
     * 6. Reconnect to the specified network.
     *
     * @param ssid        : SSID of the network to be connected
     * @param key         : Key of the network to be connected
     * @param shallCancel : flag to specify if the retries should be done or not.
     * @return : expected networkId
     */
    public int connect(final String ssid, final String key, final boolean shallCancel) {
        // Stays 0 unless the configured-network lookup below finds the ssid, so 0 is returned on
        // the already-connected and failure paths.
        int wifiNetworkId = 0;

        if (reportEvents) {
            callbackArmed = true;
        }

        AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "connectedSSID.equals(ssid): " + connectedSSID.equals("\"" + ssid + "\"") + " connectedSSid: " + connectedSSID + " ssid: " + ssid);

        //Main "connection" logic
        if (connectedSSID.equals("\"" + ssid + "\"")) {//was already connected
            // Already on this network: clear the retry count and report CONNECTED without touching
            // the Wi-Fi state.
            retryCount = 0;
            if (mListener != null && callbackArmed) {
                mListener.onConnectionChanged(CONNECTED, "Connected to \"" + ssid + "\"");
            }
            return wifiNetworkId;
        }

        //Logic for handling retries.
        if (retryCount < 3 && shallCancel) {
            // With shallCancel true, calls one to three run this branch and retryCount becomes 1,
            // 2, 3; the fourth call finds 3 and falls to the failure branch, which resets it to 0.
            // With shallCancel false, every call that is not already connected goes straight to
            // failure.
            retryCount++;

            if (mListener != null && callbackArmed) {
                mListener.onConnectionChanged(FOUND, "Device found. Connecting to the Device");
            }

            // Cleared so the timer check only succeeds if the receiver records a new connection
            // after this attempt.
            connectedSSID = "";

            WifiConfiguration wifiConfig = new WifiConfiguration();
            wifiConfig.SSID = "\"" + ssid + "\"";
            if (key != null) {
                wifiConfig.preSharedKey = "\"" + key + "\"";
            }
            // Without a key the network is configured as open, with no key management.
            if (key == null) {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The id returned by addNetwork is not used; the id is found by searching the
            // configured networks for the quoted SSID, and only the first match is enabled.
            wifiManager.addNetwork(wifiConfig);
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list != null) {
                for (WifiConfiguration configuration : list) {
                    if (configuration.SSID != null && configuration.SSID.equals("\"" + ssid + "\"")) {
                        wifiNetworkId = configuration.networkId;
                        wifiManager.setWifiEnabled(true);
                        wifiManager.disconnect();
                        // The true argument disables every other configured network so the device
                        // does not switch back; disconnect followed by reconnect makes the new
                        // choice take effect.
                        wifiManager.enableNetwork(configuration.networkId, true);
                        wifiManager.reconnect();
                        break;
                    }
                }
            }

            // Scheduled with a 5000 ms delay and period, but the task cancels its own timer on its
            // first run, so it fires once per attempt; a retry happens through the recursive
            // connect call, which schedules a fresh timer.
            retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (retryTimer != null) {
                        retryTimer.cancel();
                    }
                    // Success is judged by the connected SSID containing a fixed prefix, not by
                    // equality with ssid, so any connection whose name has that prefix ends the
                    // retries as CONNECTED.
                    if (connectedSSID.contains("MIMEFEN-")) {
                        retryCount = 0;
                        if (mListener != null && callbackArmed) {
                            mListener.onConnectionChanged(CONNECTED, "Connected to \"" + ssid + "\"");
                        }
                    } else {
                        connect(ssid, key, shallCancel);
                    }
                }
            }, 5000, 5000);
            return wifiNetworkId;
        } else {
            // Reached after three attempts or when shallCancel is false; the count is reset so a
            // later connect starts fresh.
            retryCount = 0;
            if (mListener != null && callbackArmed) {
                AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "Failed to connect: " + new Gson().toJson(mScannedSsids));
                // mScannedSsids holds unquoted names, so the plain ssid is looked up: if the last
                // scan saw the hotspot the failure is NOT_CONNECTED, otherwise CONNECTION_LOSSED.
                if (mScannedSsids.contains(ssid)) {
                    mListener.onConnectionChanged(NOT_CONNECTED, "Failed to connect \"" + ssid + "\", Please try again");
                } else {
                    mListener.onConnectionChanged(CONNECTION_LOSSED, "Not Found device hotspot in the network. Please try again");
                }
            }
            return wifiNetworkId;

        }


    }


    public String getConnectedSsid() {
        return connectedSSID;
    }


    public boolean isSsidScanned(String ssid) {
        return mScannedSsids.contains(ssid);
    }

    /**
     * Removes the network id recorded at the last completed connection; before any such event this
     * is id 0.
     */
    public void removeNetwork() {
        mWifiManager.removeNetwork(connectedNetworkId);
    }


    /**
     * Handles the two registered actions: a network-state change may update connectedSSID and
     * connectedNetworkId, and any other action is treated as new scan results.
     */
    class WifiEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()) {// WIFI連接上與否
                    mWifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // SSID and id are taken only once the supplicant has completed association; a
                    // connected event in any other state leaves the stored values unchanged.
                    if (mWifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) { //這裡可得到目前wifi的ssid
                        connectedSSID = mWifiManager.getConnectionInfo().getSSID();
                        connectedNetworkId = mWifiManager.getConnectionInfo().getNetworkId();
                        AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "check when completed connected ssid: " + mWifiManager.getConnectionInfo().getSSID());
                    }

                    AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "wifi Connected and connected ssid: " + mWifiManager.getConnectionInfo().getSSID());

                } else {    // wifi連接失敗
                    AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "Wifi failed to connect");
                }
            } else {
                // A fresh set is built each time, so SSIDs from earlier scans that are no longer
                // visible drop out.
                mScannedSsids = new HashSet<>();
                List<ScanResult> mScanResults = mWifiManager.getScanResults();
                for (int i = 0; i < mScanResults.size(); i++) {
                    ScanResult result = mScanResults.get(i);
                    AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG_WiFi_Utils", "scanned wifi list: " + result.SSID);
                    mScannedSsids.add(result.SSID);
                }
            }
            AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG_WiFi_Utils", "intent filter: " + intent.getAction());
        }
    }

    /**
     * After this, getInstance creates a new connector, which registers a receiver and starts a
     * scan again.
     */
    public void release() {
        unregisterReceiver2();
        ourInstance = null;
    }
}
