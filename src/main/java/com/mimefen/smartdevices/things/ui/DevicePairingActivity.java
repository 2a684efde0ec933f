/*
 * Drives the pairing screen. A scan is started while the views are built, and a broadcast receiver
 * answers it by refilling the list that backs the adapter. A tap on a row records the chosen
 * result and the start time, shows a progress dialog and hands the result to connectToNetwork,
 * which starts a timer. On each tick the timer's task moves to the UI thread and checks elapsed
 * time and the connected SSID, replacing the progress dialog with a failure or success dialog. The
 * success dialog's button opens the device setup address and closes the screen.
 */
package com.mimefen.smartdevices.things.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.connectivity.NetworkType;
import com.mimefen.smartdevices.things.ui.adapters.PairWifiAdapter;
import com.mimefen.smartdevices.things.ui.recycler.RecyclerItemClickListener;
import com.mimefen.smartdevices.things.utils.LanSettings;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists nearby access points whose SSID contains "mimefen-" (any case), joins the chosen one as an
 * open network, then polls once a second until Wi-Fi connects or ten seconds pass.
 */
public class DevicePairingActivity extends AppCompatActivity {

    private ConnectivityManager connectivityManager;
    private RecyclerView wifiListView;
    private PairWifiAdapter adapter;
    /**
     * Handed to the adapter when it is built, and again through setResults after each refill. The
     * receiver clears and refills this one instance.
     */
    private ArrayList<ScanResult> scanResults;
    private WifiManager wifiManager;
    private ScanResultReceiver receiver;
    private Button rescanButton;
    private ProgressBar progressBar;
    private ImageView ivBackButton;
    /**
     * Holds whichever dialog is current: progress, failure or success. Each new dialog first
     * dismisses the previous one, so only one is tracked at a time.
     */
    private AlertDialog statusDialog;
    private boolean pairingBusy = false;
    /**
     * Set when a row is tapped. The check task times out once now minus this reaches 10000 ms. For
     * example, a tap at 5000 and a check at 15000 give 10000, which fails.
     */
    private long connectStartTime;

    /**
     * At most one join timer runs at a time. connectToNetwork cancels the previous one before
     * making a new one, and the check task cancels it on timeout or success.
     */
    private Timer timer;
    /**
     * Read by the check task to match the connected SSID and to label its dialogs.
     */
    private ScanResult selectedResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_pairing);
        // The check task fetches this again if it is still null when the task runs.
        connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        scanResults = new ArrayList<>();
        initViews();

    }


    private void initViews() {
        ivBackButton = (ImageView) findViewById(R.id.ivBack);
        wifiListView = (RecyclerView) findViewById(R.id.rvWifiList);
        rescanButton = (Button) findViewById(R.id.btnRescan);
        progressBar = (ProgressBar) findViewById(R.id.pbIndicator);
        ivBackButton.setOnClickListener(this::onBackClick);
        rescanButton.setOnClickListener(this::onRescanClick);

        LinearLayoutManager llm = new LinearLayoutManager(App.getInstance());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        wifiListView.setLayoutManager(llm);

        adapter = new PairWifiAdapter(scanResults);
        wifiListView.setAdapter(adapter);

        wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        receiver = new ScanResultReceiver();
        // The scan starts here, but the receiver is registered only at the end of this method. The
        // list fills when a scan-results broadcast reaches that receiver.
        wifiManager.startScan();

        wifiListView.addOnItemTouchListener(new RecyclerItemClickListener(App.getInstance(), wifiListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ScanResult result = adapter.getResult(position);
                // A null from getResult for this position is ignored, and no pairing starts.
                if (result != null) {
                    // The start time and selected result must be set before connectToNetwork,
                    // because the timer's first check runs with no delay and reads both.
                    connectStartTime = DateTimeUtils.currentTimeMillis();
                    selectedResult = result;
                    // Dismissing before the reference is replaced keeps an older dialog from
                    // staying on screen untracked.
                    if (statusDialog != null) statusDialog.dismiss();
                    statusDialog = DialogHelper.createProgressDialog(DevicePairingActivity.this, "Connecting to " + result.SSID + "\nplease wait for a moment...");
                    statusDialog.show();
                    connectToNetwork(result);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        registerScanReceiver();
    }

    private void onBackClick(View v) {
        this.finish();
    }

    private void onRescanClick(View v) {
        startScan();
    }

    /**
     * Receives both actions in the filter. A supplicant connection change is only logged; any
     * other action is treated as new scan results.
     */
    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        @SuppressLint("UseValueOf")
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                AppLogger.getInstance(App.getInstance()).logTagged("DevicePairingActivity","wifi connect change liste");
                return;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            scanResults.clear();
            // only the device access points are listed
            for (int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);
                String ssid = result.SSID;
                if (ssid != null) {
                    // The SSID is lower-cased first, so MIMEFEN-01 and mimefen-01 both match.
                    if (ssid.toLowerCase().contains("mimefen-")) {
                        scanResults.add(result);
                    }
                }
            }
            adapter.setResults(scanResults);
            // Hides the spinner that startScan shows. Any scan-results broadcast does this,
            // whether or not this screen asked for the scan.
            progressBar.setVisibility(View.GONE);
        }
    }

    private void registerScanReceiver() {
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logNetworkStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void startScan() {
        wifiManager.startScan();
        // The spinner stays visible until the receiver handles the next scan-results broadcast.
        progressBar.setVisibility(View.VISIBLE);
    }


    private void connectToNetwork(ScanResult result) {
        WifiConfiguration config;
        config = new WifiConfiguration();
        // The SSID is wrapped in double quotes, the form WifiConfiguration uses for a plain-text
        // SSID. The same quoted form is the key used in the lookup below.
        config.SSID = "\"" + result.SSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The networkId is found by searching the configured networks for the quoted SSID, not
        // taken from this call's result.
        wifiManager.addNetwork(config);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // A null list is treated as empty. Then no network is enabled, but the timer below still
        // starts and the check reaches the ten-second timeout.
        if (list == null) list = new ArrayList<>();
        for (WifiConfiguration i : list) {
            if (i.SSID != null && i.SSID.equals("\"" + result.SSID + "\"")) {
                // In order: make sure Wi-Fi is on, drop the current link, enable the chosen
                // network with disableOthers set to true, then reconnect.
                wifiManager.setWifiEnabled(true);
                wifiManager.disconnect();
                wifiManager.enableNetwork(i.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // A delay of 0 and a period of 1000 ms mean the first check runs at once, then one runs
        // every second.
        timer.scheduleAtFixedRate(createConnectionCheckTask(), 0, 1000);
    }


    private void openDevicePage() {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(LanSettings.getDeviceSetupAddress()));
        startActivity(browse);
    }

    private TimerTask createConnectionCheckTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread. The check shows and dismisses dialogs,
                // so it is posted to the UI thread.
                runOnUiThread(this::checkWifiConnection);
            }

            private void checkWifiConnection() {
                // Any exception in a check is logged and dropped. If the timer has not been
                // cancelled, the next tick tries again.
                try {
                    if(connectivityManager == null){
                        connectivityManager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                    }

                    NetworkInfo activeInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    AppLogger.getInstance(App.getInstance()).logTagged("DevicePairingActivity","wifi is connected: "+activeInfo.isConnected());

                    if (DateTimeUtils.currentTimeMillis() - connectStartTime >= 10000) {
                        // timeout
                        timer.cancel();
                        if (statusDialog != null) statusDialog.dismiss();
                        statusDialog = DialogHelper.createSingleButtonDialog(DevicePairingActivity.this, "Failed to connect " + selectedResult.SSID, "Please try again.", this::dismissFailureDialog, "OK");
                        statusDialog.show();
                        logNetworkStatus();
                    }
                    // getSSID may return the name with or without surrounding quotes. The test
                    // accepts both: a selected mimefen-01 matches "mimefen-01" with quotes or
                    // mimefen-01 bare.
                    String connectedSsid = wifiManager.getConnectionInfo().getSSID();
                    if (activeInfo.isConnected() && (("\"" + selectedResult.SSID + "\"").equals(connectedSsid) || selectedResult.SSID.equals(connectedSsid))) {
                        timer.cancel();
                        if (statusDialog != null) statusDialog.dismiss();
                        statusDialog = DialogHelper.createSingleButtonDialog(DevicePairingActivity.this, "Connected to " + selectedResult.SSID, "Successfully connected to the device, Click Configure to pair the device", this::onConfigureClick, "Configure");
                        statusDialog.show();
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(App.getInstance()).logTagged("DevicePairingActivity","Message: "+e.getMessage());
                }
            }

            private void dismissFailureDialog(View v) {
                if (statusDialog != null) statusDialog.dismiss();
            }

            // Dismisses the dialog, opens the setup page in whatever app handles the address, then
            // closes this screen.
            private void onConfigureClick(View v) {
                if (statusDialog != null) statusDialog.dismiss();
                openDevicePage();
                DevicePairingActivity.this.finish();
            }

        };
    }

    /**
     * Called from onResume and after a timeout, so the log shows the network type at both moments.
     */
    private void logNetworkStatus() {
        AppLogger.getInstance(App.getInstance()).logTagged("DevicePairingActivity","Network Connectivity status: " + NetworkType.getNetworkType(App.getInstance()));
    }
}
