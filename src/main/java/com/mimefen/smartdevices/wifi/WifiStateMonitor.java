/*
 * Holds a broadcast receiver for wifi network-state changes. On each new connection, keyed by SSID
 * plus BSSID, it notifies App, walks the cached scan results and records each visible network in
 * ssidList. For every saved place whose wifiSSID matches a visible network, it saves a
 * UserContext. Its state is static and shared: lastConnectionKey drops repeated broadcasts for the
 * same network and is cleared on any state other than connected. WifiStateTask registers and
 * unregisters the receiver.
 */
package com.mimefen.smartdevices.wifi;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.database.UserContext;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.UserContextVM;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WifiStateMonitor {

    private static WifiStateMonitor instance;

    /**
     * Entries have the form SSID, then "`!`", then BSSID; the list is rebuilt on each new
     * connection.
     */
    public static ArrayList<String> ssidList = new ArrayList<>();
    /**
     * An empty value means no connection is remembered, so the next connection counts as new.
     */
    static String lastConnectionKey = "";
    public boolean connected = false;
    /**
     * Counts all scan results, including the ones skipped below, so it can be larger than
     * ssidList.size().
     */
    public static int networkCount = 0;

    /**
     * An accessor for the singleton instance of this class.
     *
     * @return A reference to the instance.
     */
    public static synchronized WifiStateMonitor getInstance() {
        if (instance == null) {
            instance = new WifiStateMonitor();
        }
        return instance;
    }

    private WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);

    // This receiver gets the wifi change event
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            // Computed before the state check, so it is updated on every broadcast, including
            // disconnects.
            connected = !wifiManager.getConnectionInfo().getSSID().isEmpty();

            // The state enum is compared as text. States such as CONNECTING or DISCONNECTED clear
            // the key, so reconnecting to the same network is handled again.
            if (!String.format(Locale.ENGLISH, "%s", networkInfo.getState()).equalsIgnoreCase("CONNECTED")) {
                lastConnectionKey = "";
                return;
            }

            // Unlike LocationTracker, both fine and coarse permissions are required here; without
            // them lastConnectionKey is left unchanged.
            if (PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                    && PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                // SSID and BSSID joined by a separator identify a network
                String connectionKey = wifiManager.getConnectionInfo().getSSID() + "`!`" + wifiManager.getConnectionInfo().getBSSID();
                // Repeated broadcasts for the same network return here, compared
                // case-insensitively.
                if (lastConnectionKey.equalsIgnoreCase(connectionKey)) {
                    return;
                }
                lastConnectionKey = connectionKey;
                App.getInstance().onWifiConnected();

                // Reads the results of the last scan without starting a new one.
                List<ScanResult> scanResults = wifiManager.getScanResults();
                networkCount = scanResults.size();
                ssidList.clear();
                try {
                    for (int i = 0; i < networkCount; i++) {
                        // Skips entries with an empty SSID or a null BSSID, so those never appear
                        // in ssidList.
                        if (scanResults.get(i).SSID.length()==0 || scanResults.get(i).BSSID==null) continue;

                        ssidList.add(scanResults.get(i).SSID + "`!`" + scanResults.get(i).BSSID);
                        List<PlaceRecord> savedPlacesList = MyPlacesVM.getSavedPlaces();
                        connected = true;
                        ConnectivityManager connManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connManager != null) {
                            connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        }
                        // Matches only if the place's wifiSSID equals the combined SSID-plus-BSSID
                        // key. Each match saves one UserContext, so several matching networks save
                        // several contexts in scan order.
                        for (PlaceRecord f : savedPlacesList) {
                            String selfFound = scanResults.get(i).SSID + "`!`" + scanResults.get(i).BSSID;
                            if (selfFound.equals(f.wifiSSID)) {
                                UserContextVM.saveUserContext(new UserContext(DateTimeUtils.currentTimeMillis(), f.placeName, f.mapPlaceName, f.latitude, f.longitude, f.placeType, f.area, f.city, f.fullAddress, false));
                                AppLogger.getInstance(App.getInstance()).logTagged("PhoneStatus", "Checking " + f.placeName);
                            }
                        }
                    }
                    AppLogger.getInstance(App.getInstance()).logError("Surrounding WIFI ", "" + ssidList.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
