/*
 * A TimerTask used only for its lifecycle: constructing it registers WifiStateMonitor's receiver
 * for network-state changes, cancel unregisters it, and run does nothing.
 */
package com.mimefen.smartdevices.wifi;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.mimefen.smartdevices.App;

import java.util.TimerTask;

public class WifiStateTask extends TimerTask {

    public WifiStateTask() {
        App.getInstance().registerReceiver(WifiStateMonitor.getInstance().wifiReceiver,
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    public boolean cancel() {
        // Unregistering a receiver that is not registered throws, so cancel should be called once
        // per task.
        App.getInstance().unregisterReceiver(WifiStateMonitor.getInstance().wifiReceiver);
        return super.cancel();
    }

    @Override
    public void run() {
        // The receiver registered in the constructor does the work; nothing to run here.
    }
}
