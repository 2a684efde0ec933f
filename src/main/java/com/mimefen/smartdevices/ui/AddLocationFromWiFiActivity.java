/*
 * Lists Wi-Fi networks from a fresh scan, strongest signal first, and hands the one the user taps
 * to other screens through an EventBus PhoneNumber event before closing. onCreate builds the list,
 * registers a receiver for scan-results broadcasts on the application context and starts the scan.
 * The receiver rebuilds the label and signal-level lists the adapter shows, and onDestroy
 * unregisters it. The label list is the same object as WifiStateMonitor.ssidList, so clearing or
 * filling it here changes that shared list too.
 */
package com.mimefen.smartdevices.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.wifi.WifiStateMonitor;
import com.mimefen.smartdevices.things.ui.recycler.RecyclerItemClickListener;
import com.mimefen.smartdevices.ui.adapter.WifiListAdapter;
import com.mimefen.smartdevices.ui.events.PhoneNumber;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddLocationFromWiFiActivity extends AppCompatActivity {

    WifiManager wifiManager;
    RecyclerView wifiList;
    WifiListAdapter adapter;
    ArrayList<String> ssidList = new ArrayList<>();
    ArrayList<Integer> signalLevels = new ArrayList<>();
    String addressLine = "";
    String cityName = "";
    String selectedWifi = "";
    String zipCode = "";
    String countryName = "";
    String stateName = "";
    String landmark = "";
    String floorNumber = "";
    String roomNumber = "";
    String notes = "";
    ImageView backButton;
    ProgressBar progressBar;

    List<ScanResult> scanResults;

    private BroadcastReceiver scanReceiver;

    /**
     * Count of raw scan results, taken before hidden or BSSID-less entries are handled, so it
     * bounds the loop over scanResults rather than the size of the lists.
     */
    int scanResultCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location_from_wi_fi);

        bindViews();

        // Assigns the shared list itself, not a copy; the adapter built next holds this same list
        // and signalLevels.
        ssidList = WifiStateMonitor.ssidList;
        adapter = new WifiListAdapter(signalLevels, ssidList,selectedWifi);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.getInstance());
        wifiList.setLayoutManager(linearLayoutManager);
        wifiList.setItemAnimator(new DefaultItemAnimator());
        wifiList.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Runs for every scan-results broadcast and rebuilds both lists from scratch, so repeated
        // scans do not pile up entries.
        scanReceiver = new BroadcastReceiver() {

            @Override

            public void onReceive(Context context, Intent intent) {
                progressBar.setVisibility(View.GONE);
                ssidList.clear();
                signalLevels.clear();
                scanResults = wifiManager.getScanResults();

                scanResultCount = scanResults.size();
                // Strongest signal first
                Collections.sort(scanResults,
                        (left, right) -> Integer.compare(right.level, left.level));

                try {
                    for (int i = 0; i < scanResultCount; i++) {
                        // Empty SSIDs get a placeholder label without a BSSID check, and they
                        // still get a signal level.
                        if (scanResults.get(i).SSID.length() == 0) {
                            ssidList.add("SSID is hidden");
                        } else {
                            // An entry without a BSSID is skipped, label and signal level both,
                            // so the two lists keep the same length.
                            if (scanResults.get(i).BSSID != null) {
                                // The label is SSID and BSSID joined by the "`!`" marker, so two
                                // access points with the same name stay distinct entries.
                                ssidList.add(scanResults.get(i).SSID + "`!`" + scanResults.get(i).BSSID);
                                AppLogger.getInstance(App.getInstance()).logTagged("Wifi data", scanResults.get(i).SSID + " " + scanResults.get(i).BSSID);
                            } else {
                                continue;
                            }
                        }
                        // Buckets the signal reading into 4 levels, 0 to 3; the adapter is
                        // refreshed after every entry is added.
                        int rssi_level = WifiManager.calculateSignalLevel(scanResults.get(i).level, 4);
                        signalLevels.add(rssi_level);
                        adapter.updateData(signalLevels, ssidList,selectedWifi);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // An exception ends the loop, leaving the lists as built up to that entry.
                    e.printStackTrace();
                }
            }
        };
        // Registered on the application object, so onDestroy has to unregister on that same
        // object.
        App.getInstance().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        setupListeners();
        startWifiScan();
    }

    private void bindViews(){
        wifiList = (RecyclerView) findViewById(R.id.rvAvailableWifi);
        backButton = (ImageView) findViewById(R.id.ivBack);
    }

    private void setupListeners(){
        wifiList.addOnItemTouchListener(new RecyclerItemClickListener(App.getInstance(), wifiList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The label the adapter returns for the tapped row is kept as selectedWifi and
                // sent in a PhoneNumber event, then the screen closes.
                setSelectedWifi(adapter.toggleSelection(position));
                EventBus.getDefault().post(new PhoneNumber(adapter.toggleSelection(position)));
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        backButton.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v){
        finish();
    }

    /**
     * Empties the lists and refreshes the adapter first, so old entries vanish until the next
     * broadcast; new results come only through scanReceiver.
     */
    public void startWifiScan() {
        ssidList.clear();
        signalLevels.clear();
        wifiManager.startScan();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getInstance().unregisterReceiver(scanReceiver);
    }

    private void setSelectedWifi(String selectedSSIDWithBSSID){
        this.selectedWifi = selectedSSIDWithBSSID;
    }

}
