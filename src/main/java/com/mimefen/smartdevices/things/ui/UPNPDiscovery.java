/*
 * Runs a device discovery screen that merges devices heard over UDP and UPnP, plus Bluetooth locks
 * in setting mode when opened in lock mode, into a single deduplicated list for UpnpDeviceAdapter.
 * Outside lock mode, a 30-second timer broadcasts a scan message and refreshes the list 5 seconds
 * later. EventBus events, the Action callback and lock scan results also rebuild the list through
 * buildDeviceList. At the same time, a thing taken from ThingsVM is looked up every 500 ms until
 * it appears, and then DeviceDetail opens and this screen closes. onDestroy stops the scanners,
 * timers, receiver and EventBus registration that onCreate started.
 */
package com.mimefen.smartdevices.things.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.listener.Action;
import com.mimefen.smartdevices.things.model.DeviceDescription;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.ui.adapters.UpnpDeviceAdapter;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.things.utils.UdpPublisher;
import com.mimefen.smartdevices.things.utils.SmartDevice;
import com.mimefen.smartdevices.things.utils.UpnpScanner;
import com.mimefen.smartdevices.things.utils.UdpServerListener;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Action so that invoke() can post a list rebuild to the main looper from whatever
 * thread calls it.
 */
public class UPNPDiscovery extends AppCompatActivity implements Action {

    private RecyclerView recyclerView;
    private UpnpDeviceAdapter adapter;
    private AlertDialog scanDialog;
    private WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().
            getSystemService(Context.WIFI_SERVICE);
    private ImageView rescanIcon;
    private Button addDeviceButton;
    private Handler handler;
    private AlertDialog infoDialog;
    /**
     * Replaced with a new map on each buildDeviceList call, so devices missing from the latest
     * scan sources drop out of the list.
     */
    private HashMap<String, SmartDevice> deviceMap;
    /**
     * Replaced on each startThingPolling call, and cancelled by the poll task once the thing is
     * found or by cleanup.
     */
    private Timer thingPollTimer;
    /**
     * Written by startThingPolling and read by the poll task on the timer thread; only
     * manufacturer and serialNumber go into the lookup.
     */
    private String modelNumber;
    private String manufacturer;
    private String serialNumber;
    /**
     * A null value means no discovery timer is running; startScanTimer creates one only then, and
     * cleanup sets it back to null.
     */
    private Timer discoveryTimer;
    /**
     * Both flags are read from preferences in onCreate. isCamera chooses the scan message, and
     * isFromLock switches the screen from UDP/UPnP discovery to Bluetooth lock scanning.
     */
    private boolean isCamera = false;
    private boolean isFromLock = false;
    private SmartDevice lockDevice;
    /**
     * Keyed by Bluetooth address and handed to the adapter with every list update, so the adapter
     * can reach the scanned lock objects.
     */
    private HashMap<String, ExtendedBluetoothDevice> lockDevices = new HashMap<>();

    // Looks up the polled thing and opens its detail screen once it is found. A TimerTask can be
    // scheduled only once, so each polling start builds a new one.
    private TimerTask createThingPollTask() {
        return new TimerTask() {
        @Override
        public void run() {
            // run executes on the Timer's own thread, so anything touching the dialog is posted to
            // the main looper instead of done here.
            Thing thing = ThingsVM.findThing(manufacturer, serialNumber);
            AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UPNPDiscovery",
                    "timerTask: " + thing);
            // A null result means the thing is not known yet, and the task simply runs again 500
            // ms later.
            if(thing != null){
                if(thingPollTimer != null){
                    // Cancelling stops later runs only; this run still finishes, including the
                    // navigation below.
                    thingPollTimer.cancel();
                }
                dismissInfoDialogOnUi();
                if(adapter!= null){
                    // Navigation happens only when the found MAC differs, ignoring case, from the
                    // adapter's pending thing id; otherwise polling just stops.
                    if(!thing.getMacId().equalsIgnoreCase(adapter.getPendingThingId())){
                        Intent intent = new Intent(App.getInstance(), DeviceDetail.class);
                        intent.putExtra(App.getInstance().getResources().getString(R.string.layoutTextIsFromRegistration), true);
                        intent.putExtra(getResources().getString(R.string.macId), thing.getMacId());
                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from this activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getInstance().startActivity(intent);
                        finish();
                    }
                }
            }
        }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upnpdiscovery);

        recyclerView = findViewById(R.id.rvUPNPList);
        rescanIcon = findViewById(R.id.ivRescanDevices);
        addDeviceButton = findViewById(R.id.btnAddNewDevice);

        ((ImageView)findViewById(R.id.ivBack)).setOnClickListener(this::onBackClicked);

        rescanIcon.setOnClickListener(this::onRescanClicked);

        addDeviceButton.setOnClickListener(this::onAddDeviceClicked);



        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getInstance());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both preferences default to false, so a missing value gives the plain UDP/UPnP discovery
        // mode.
        isCamera = PreferenceHelper.getBoolean(App.getInstance().getResources().
                getString(R.string.isFromCamera),false);
        isFromLock = PreferenceHelper.getBoolean(App.getInstance().getResources().
                getString(R.string.isFromLock),false);

        // onThingsUpdated runs for each LiveData change while this activity is started, and may
        // restart polling with another thing.
        ViewModelProviders.of(this).get(ThingsVM.class).getThingsLiveData()
                .observe(this,this::onThingsUpdated);

        // Starts polling the first stored thing straight away, before any LiveData update arrives.
        pollFirstThing();

        deviceMap = new HashMap<>();

        if(!isFromLock){
            UpnpScanner.getInstance().start(this);
        }

        // The adapter must exist before registerEventBus and the timers, because onEvent and the
        // timer callbacks call adapter.updateData without a null check.
        refreshAdapter();

        registerEventBus();

        if(!isFromLock){
            startScanTimer();
        }

        // Registered on the application context; cleanup undoes this, so the two calls must stay
        // paired.
        App.getInstance().registerReceiver(networkReceiver,
                new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        if(handler == null){
            handler = new Handler(App.getInstance().getMainLooper());
        }

        if(!isFromLock){
            // The Wi-Fi check waits 2000 ms before showing the warning dialog.
            handler.postDelayed(this::showWifiWarningIfDisconnected, 2000);
        }

        addDeviceButton.setVisibility(isFromLock ? View.GONE : View.VISIBLE);

        // Lock mode prepares the TTLockClient Bluetooth service first, and only then checks BLE
        // and starts the scan.
        if(isFromLock){
            initBtService();
            initListener();
        }

    }












//=========clicks

    private void onBackClicked(View view){
        finish();
    }

    private void onRescanClicked(View view){
        rescanDevices();
    }

    private void onAddDeviceClicked(View view){
        openNetworkConnection();
    }


    /*
        In case the user's wifi is not connected, show a warning

     */
    private void showWifiWarningIfDisconnected(){
        if(!isWifiConnected()) {
            Resources res = App.getInstance().getResources();
            showInfoDialogOnUi(res.getString(R.string.DIALOG_TITLE_WIFI_NOT_CONNECTED),
                    res.getString(R.string.DIALOG_MESSAGE_WIFI_NOT_CONNECTED));
        }
    }

//===========LockBluetoothDevice
    private void initBtService(){
        AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UPNPDiscovery","initBtService");
        TTLockClient.getDefault().prepareBTService(getApplicationContext());
    }

    private void initListener(){
        // When BLE is off, enabling is requested, but startScan still runs straight after without
        // waiting for the user's answer.
        if (!TTLockClient.getDefault().isBLEEnabled((Context) this)) {
            TTLockClient.getDefault().requestBleEnable(this);
        }
        AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UPNPDiscovery","initListener");
        startScan();
    }
    private void startScan() {
        // Without coarse location the scan is not started. A permission request with code 101 is
        // made instead, and onRequestPermissionsResult starts the scan once the request is granted.
        if (ActivityCompat.checkSelfPermission(App.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermissions2(this, 101,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            return;
        }
        AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UPNPDiscovery","startScan");
        scanLocks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked because startScan asks for a single permission.
        if (requestCode == 101 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scanLocks();
        }
    }
    private void scanLocks() {

        AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UPNPDiscovery","getScanLockCallback");
        // onScanLockSuccess can fire many times during one scan, once per advertisement seen.
        TTLockClient.getDefault().startScanLock(
                new ScanLockCallback() {
                    @Override
                    public void onScanLockSuccess(ExtendedBluetoothDevice extendedBluetoothDevice) {

                        AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UPNPDiscovery","onScanLockSuccess "+extendedBluetoothDevice);
                        // Only devices that pass isSettingMode() are added. Each one also replaces lockDevice,
                        // so the combined list carries just the most recent lock as a SmartDevice.
                        if (extendedBluetoothDevice.isSettingMode()) {
                            lockDevice = new SmartDevice(DateTimeUtils.currentTimeMillis(), "", "TTLock", "",
                                    "", "", "Sample Home Systems", "https://www.vendor.example/",
                                    extendedBluetoothDevice.getAddress(), "", 7,
                                    "" , false, 0L);
                            if (lockDevices != null) {
                                AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UPNPDiscovery","LockBluetoothDevice "+lockDevices.containsKey(extendedBluetoothDevice.getAddress()));
                                // Locks are keyed by getAddress(), so a lock reported again does not
                                // trigger another adapter update.
                                if (!lockDevices.containsKey(extendedBluetoothDevice.getAddress())) {
                                    lockDevices.put(extendedBluetoothDevice.getAddress(), extendedBluetoothDevice);
                                    // The list is rebuilt from all sources so that lockDevice,
                                    // replaced just above, shows alongside scanned devices.
                                    adapter.updateData(buildDeviceList(), lockDevices);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(com.ttlock.bl.sdk.entity.LockError bleError) {
                        // A failure is only shown as a toast; the scan is not restarted here.
                        Toast.makeText(App.getInstance(), bleError.getDescription(), Toast.LENGTH_SHORT).show();
                    }


                });

    }












//=========== lifecycle

    public void registerEventBus(){
        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice.
        if( !EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Closes the publisher, detaches from EventBus, stops both timers and unregisters the network
     * receiver.
     */
    public void cleanup(){
        UdpPublisher.getInstance().close();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if(discoveryTimer != null){
            discoveryTimer.cancel();
        }
        // Resetting to null lets startScanTimer build a fresh Timer, since a cancelled one cannot
        // schedule again.
        discoveryTimer = null;
        if(thingPollTimer != null){
            thingPollTimer.cancel();
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered, so
        // cleanup must run once for each onCreate registration.
        App.getInstance().unregisterReceiver(networkReceiver);
    }






    private void startScanTimer(){
        if(discoveryTimer == null){
            discoveryTimer = new Timer();
            // First run at 0 ms, then every 30000 ms; each run posts a list refresh 5000 ms later,
            // so refreshes land at 5 s, 35 s, 65 s, giving replies time to arrive.
            discoveryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Stale devices are removed before the new scan is sent, so the refresh 5 s
                    // later shows only devices that are still answering.
                    UdpServerListener.getInstance().removeStaleDevices();
                    publishScanMessage();

                    // The handler is created lazily in several places, always on the main looper,
                    // so posted work runs on the UI thread.
                    if(handler == null){
                        handler = new Handler(App.getInstance().getMainLooper());
                    }
                    handler.postDelayed(() -> updateAdapter(),5000);


                }

                private void updateAdapter(){
                    adapter.updateData(buildDeviceList(), lockDevices);
                }

            }, 0, 30000);
        }
    }



    private void publishScanMessage(){
        String message;
        // Camera mode clears ThingCache and sends a devsearch request; every other mode sends a
        // plain scan message.
        if(isCamera){
            ThingCache.getInstance().clear();
            message = "{\"cmd\": \"devsearch\",\"method\": \"request\",\"msgid\": \"0123456\",\"data\": {}}";
        }else {
            message = "{\"type\": \"scan\"}";
        }
        AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UPNPDiscovery",
                "Camera publishMessage "+message);

        UdpPublisher.getInstance().publish(message,null);
    }



    /**
     * Builds a new adapter, unlike the other refresh paths, which reuse it through updateData.
     */
    private void refreshAdapter(){
        adapter = new UpnpDeviceAdapter(buildDeviceList(), this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if(scanDialog != null){
            scanDialog.dismiss();
        }
    }

    private ArrayList<SmartDevice> buildDeviceList() {
        deviceMap = new HashMap<>();

        // UDP devices come first and UPnP devices are appended, so if both report the same id, the
        // UPnP entry put later replaces the UDP one.
        ArrayList<SmartDevice> devices = UdpServerListener.getInstance().getDevices();

        devices.addAll(UpnpScanner.getInstance().getDevices());

        // to remove duplicates
        for(SmartDevice device: devices){
            // equals is called on the model name, so every device must have a non-null model name;
            // devices named "IR Blaster" never reach the list.
            if(device.getModelName().equals("IR Blaster")){
                continue;
            }

            deviceMap.put(device.getId(), device);
        }// end for loop
        if(lockDevice != null){
            // lockDevice's id is its empty IP address, so it never collides with a scanned
            // device.
            deviceMap.put(lockDevice.getId(), lockDevice);
        }


        // HashMap values have no fixed order, so item order can change from one rebuild to the
        // next.
        return new ArrayList<>(deviceMap.values());

    }



    private void onThingsUpdated(List<Thing> thingList){
        /*
            Poll the first thing in the list that is not registered yet
         */
        ArrayList<Thing> things = new ArrayList<>(thingList);
        try {
            for (Thing thing : things) {
                if (thing.isRegistered()) {
                    continue;
                }
                // The observer runs on the main thread, so the dialog can be dismissed directly
                // here.
                if(infoDialog != null){
                    infoDialog.dismiss();
                }
                // The break limits polling to one thing per update; each call cancels any earlier
                // poll timer.
                startThingPolling(thing.getDeviceDescription().getModelNumber(), thing.getDeviceDescription().getManufacturer(), thing.getDeviceDescription().getSerialNumber());
                break;
            }
        }catch (Exception ex){
            AppLogger.getInstance(App.getInstance()).logDebug("UDPCommunicate-UPNPDiscovery",
                    "Non-Fatal Exception at handleThingsLiveData: "+ex);
        }
    }

    private void pollFirstThing(){
        // Unlike onThingsUpdated, this takes the first thing whether or not it is registered; a
        // null first entry leaves polling off.
        ArrayList<Thing> things = ThingsVM.getThings();
        if (things.size() != 0) {
            Thing firstThing = things.get(0);
            if(firstThing != null){
                DeviceDescription deviceDescription = firstThing.getDeviceDescription();
                startThingPolling(deviceDescription.getModelNumber(),
                        deviceDescription.getManufacturer(),
                        deviceDescription.getSerialNumber());
            }
        }
    }

    /**
     * Posting lets callers on other threads, like the delayed Wi-Fi check, show a dialog safely on
     * the UI thread.
     */
    private void showInfoDialogOnUi(final String title, final String message){
        if(handler == null){
            handler = new Handler(App.getInstance().getMainLooper());
        }
        Runnable action = () -> showInfoDialog(title, message);
        handler.post(action);
    }

    private void showInfoDialog(String title, String message){
        if(infoDialog != null){
            infoDialog.dismiss();
        }

        // Any previous dialog is dismissed first, so at most one info dialog is held in
        // infoDialog.
        infoDialog = DialogHelper.createSingleButtonDialog(this, title, message, this::onDialogOk, "OK");
        // The dialog is built but not shown once the activity is finishing.
        if(!isFinishing()){
            infoDialog.show();
        }
    }



    private void onDialogOk(View view){
        if(infoDialog != null){
            infoDialog.dismiss();
        }
    }


    /**
     * Sends a scan at once instead of waiting for the 30-second timer, and restarts the UPnP
     * scanner only if it has stopped.
     */
    private void rescanDevices(){
        publishScanMessage();

        if(!UpnpScanner.getInstance().isScanning()){
            UpnpScanner.getInstance().start(this);
        }

        // Spins the icon backwards about its centre, one turn per 900 ms, until it is cleared
        // 15000 ms later, about 16.7 turns.
        RotateAnimation rotate = new RotateAnimation(360f, 0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(900);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rescanIcon.startAnimation(rotate);

        if(handler == null){
            handler = new Handler(App.getInstance().getMainLooper());
        }
        handler.postDelayed(this::clearRescanAnimation,15000);
    }

    private void clearRescanAnimation(){
        rescanIcon.clearAnimation();
    }


    /**
     * Leaves discovery for the network connection screen and closes this one.
     */
    private void openNetworkConnection(){
        Intent intent = new Intent(App.getInstance(), NetworkConnection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Method to start thing polling timer
     *
     * @param modelNumber model number of the thing entity
     * @param manufacturer manufacturer of the thing entity
     * @param serialNumber serial number of the thing entity
     */
    private void startThingPolling(String modelNumber, String manufacturer, String serialNumber){
        // The keys are stored in fields because the poll task reads them on each run instead of
        // taking parameters.
        try{
            this.modelNumber = modelNumber;
            this.manufacturer = manufacturer;
            this.serialNumber = serialNumber;

            // A cancelled Timer cannot schedule anything again, so a new one is made each time.
            if(thingPollTimer != null){
                thingPollTimer.cancel();
            }
            thingPollTimer = new Timer();

            // Runs at once, then every 500 ms at a fixed rate, so two lookups a second until the
            // thing is found or the timer is cancelled.
            thingPollTimer.scheduleAtFixedRate(createThingPollTask(),0,
                    500);

        }catch (Exception ex){
            AppLogger.getInstance(App.getInstance()).logDebug("UDPCommunicate-UPNPDiscovery",""+ex);

        }

    }


    /**
     * Called from the poll task's Timer thread, so the dismiss is posted to the main looper.
     */
    private void dismissInfoDialogOnUi(){
        if(handler == null){
            handler = new Handler(App.getInstance().getMainLooper());
        }
        Runnable action = () -> dismissInfoDialog();
        handler.post(action);
    }


    private void dismissInfoDialog(){
        try{
            if(infoDialog != null){
                infoDialog.dismiss();
            }
        }catch (Exception ex){
            AppLogger.getInstance(App.getInstance()).logDebug("UDPCommunicate-UPNPDiscovery",
                    "Non-Fatal Exception at dismissDialog(): "+ex);
        }
    }



    /*
        Returns whether the device is connected to a wifi network
     */
    public boolean isWifiConnected(){
        boolean isConnected = false;

        ConnectivityManager connManager = (ConnectivityManager)
                App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // If ConnectivityManager is unavailable, the method reports not connected.
        if(connManager != null){
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()){
                isConnected = true;
            }else {
                isConnected = false;
            }
        }
        return isConnected;
    }





    /**
     * On each Wi-Fi network state broadcast, a state of CONNECTED, compared without case, sends a
     * fresh scan message to find devices on the new network.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.getInstance(App.getInstance()).logDebug("UDPCommunicate-UPNPDiscovery",
                    "Network Change listener: "+ CommonUtils.isMobileDataEnabled(UPNPDiscovery.this));

            // Concatenating with an empty string turns the NetworkInfo state into its enum name
            // for the comparison below.
            String netInfo = ""+((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState();
            if(netInfo.equalsIgnoreCase("CONNECTED")){
                publishScanMessage();
            }

        }
    };








    /**
     * EventBus delivers this on the main thread; the payload itself is ignored and the list is
     * rebuilt from all sources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArrayList<SmartDevice> data){
        AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UPNPDiscovery",
                "onLive Event data updated: "+UdpServerListener.
                        getInstance().getDevices().size());

        adapter.updateData(buildDeviceList(), lockDevices);
    }


    @Override
    public void invoke() {
        if(handler == null){
            handler = new Handler(App.getInstance().getMainLooper());
        }
        handler.post(() -> refreshDeviceList());
    }

    private void refreshDeviceList() {
        adapter.updateData(buildDeviceList(), lockDevices);
    }

    /**
     * Stops the UPnP scanner and runs cleanup; the Bluetooth lock scan and service are stopped
     * only in lock mode, matching what onCreate started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpnpScanner.getInstance().stop();
        cleanup();
        if(isFromLock){
            TTLockClient.getDefault().stopScanLock();
            TTLockClient.getDefault().stopBTService();
        }
    }
}
