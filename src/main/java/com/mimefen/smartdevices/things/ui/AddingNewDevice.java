/*
 * Walks a new smart device through setup: it joins the device's setup Wi-Fi, sends it the home
 * Wi-Fi credentials over HTTP, shows a timed progress, and then either opens a discovery screen
 * or, for the "IR Blaster" type, finds the device by UPnP and registers it with the backend.
 * Control moves through callbacks. WifiConnector states arrive in onConnectionChanged, which calls
 * shareWifiCredentials; its HTTP callback starts the progress timer, whose end runs
 * onProgressFinished; UPnP results reach invoke, which calls registerDevice; and the new thing
 * appearing in ThingsVM live data opens DeviceDetail. Camera mode, set by a stored preference,
 * sends a JSON request to the camera instead. One dialog field is shared by all steps, and showing
 * a new progress, alert or confirm dialog first dismisses the one it holds.
 */
package com.mimefen.smartdevices.things.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.listener.Action;
import com.mimefen.smartdevices.things.listener.DeviceDiscoveryListener;
import com.mimefen.smartdevices.things.listener.DeviceDiscoveryListener.ConnectionState;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.utils.LanSettings;
import com.mimefen.smartdevices.things.utils.SmartDevice;
import com.mimefen.smartdevices.things.utils.UpnpScanner;
import com.mimefen.smartdevices.things.utils.WifiConnector;
import com.mimefen.smartdevices.utils.BackgroundTask;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the Action run with UPnP scan results and as the DeviceDiscoveryListener for Wi-Fi
 * connection changes, so both flows report back into this activity.
 */
public class AddingNewDevice extends AppCompatActivity implements Action, DeviceDiscoveryListener {
    /**
     * Failure threshold shared by the credential and scan paths: while failureCount is below it
     * and the phone is still on the device network, errors offer Retry; otherwise they point the
     * user to Wi-Fi settings.
     */
    private static int MAX_RETRIES = 2;
    /**
     * Percent shown in the circular progress, from 0 to 100; it is never reset, so a second
     * animation resumes where the first stopped.
     */
    private int progressValue = 0;
    /**
     * Milliseconds between progress ticks; the HTTP callbacks lower it to 30 before starting the
     * animation, so 100 ticks take about 3 seconds.
     */
    private int progressPeriod = 600;
    /**
     * Counts failed connections and failed credential requests over the activity's life; it is
     * never reset, so after two failures every error shows the manual Wi-Fi settings dialog.
     */
    private int failureCount = 0;
    private ImageView backButton;
    private TextView hotspotText;
    private TextView descriptionText;
    private TextView connectManuallyText;
    private RelativeLayout imageLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout buttonLayout;
    private Button confirmButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView deviceImage;
    /**
     * Runs progress ticks on its own background thread; any earlier timer is cancelled before a
     * new one is created, so only one animation ticks at a time.
     */
    private Timer progressTimer;
    /**
     * Main-looper handler, created lazily wherever it is first needed, used to move work from
     * timer and network threads onto the UI thread.
     */
    private Handler mainHandler;
    /**
     * Single dialog slot shared by progress, alert, confirm and Wi-Fi dialogs; most code dismisses
     * it before assigning a new one so only one shows at a time.
     */
    private AlertDialog dialog;
    /**
     * Empty until the device's setup page has been read; shareWifiCredentials uses empty to mean
     * the type must be fetched first, and "IR Blaster" selects the UPnP registration path.
     */
    private String deviceType = "";
    /**
     * Device password made in shareWifiCredentials for the "IR Blaster" type; it is sent to the
     * device as "mp" and later to the backend in the registration body.
     */
    private String randomPassword = "";
    /**
     * MAC of the device being registered; the initial value is only a placeholder until
     * registerDevice sets it, and live updates are matched against it.
     */
    private String macId = "macId";
    /**
     * Guards registerDevice against sending a second registration while one is in flight; it is
     * set only after the request is queued and cleared on any failure or by Confirm.
     */
    private boolean registrationStarted = false;

    /**
     * Inflated once and reused; showWifiDialog detaches it from any previous parent before placing
     * it in a dialog.
     */
    private View wifiDialogView;
    private EditText wifiNameInput;
    private EditText passwordInput;
    private Button saveButton;
    private TextView dialogTitle;

    /**
     * Kept as a field only so the failure log can include the address the camera request went to.
     */
    private String cameraAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_adding_new_device);

        // Built before the rest of the views so the save button's listener is ready before any
        // connection callback can ask for credentials.
        initWifiDialog();
        backButton = findViewById(R.id.ivBack);
        hotspotText = findViewById(R.id.tvHotspot);
        descriptionText = findViewById(R.id.tvDescription);
        confirmButton = findViewById(R.id.btnConfirmIndicator);
        deviceImage = findViewById(R.id.ivDeviceImage);
        progressBar = findViewById(R.id.circularProgressbar);
        progressText = findViewById(R.id.tvProgress);
        imageLayout = findViewById(R.id.rlImage);
        progressLayout = findViewById(R.id.rlProgress);
        buttonLayout = findViewById(R.id.rlBtn);

        backButton.setOnClickListener(this::onBackClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        // Camera mode is a stored flag, read again in shareWifiCredentials, so the same screen
        // serves cameras with different text, image and request.
        if (PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.isFromCamera), false)) {
            confirmButton.setText(App.getInstance().getResources().getText(R.string.confirmIndicatorButtonText));
            descriptionText.setText(App.getInstance().getResources().getText(R.string.cameraDescriptionText));
            deviceImage.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.ic_camera_blinking, null));
        }

        connectManuallyText = findViewById(R.id.tvConnectManually);
        connectManuallyText.setOnClickListener(this::onConnectManuallyClicked);

        // Obtains the connector with this activity as its context before any scan starts;
        // onDestroy releases it.
        WifiConnector.getInstance(this, true);
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "*************ON CREATE AddingNewDevice*********");
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onConfirmClicked(View view) {
        // Clearing the flag lets a fresh scan lead to a new registration even after an earlier one
        // was queued.
        registrationStarted = false;
        startDeviceScan();
        // Stops any UPnP scan still running from a previous attempt so its results cannot trigger
        // a registration while the Wi-Fi scan restarts.
        UpnpScanner.getInstance().stop();
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "btnConfirmIndicator clicked");
    }

    private void onConnectManuallyClicked(View view) {
        // Lists the devices' setup networks to join one by hand
        startActivity(new Intent(this, DevicePairingActivity.class));
    }

    /**
     * Called with things filtered by macId; for each entry whose MAC matches, it dismisses the
     * dialog, opens DeviceDetail marked as coming from registration, and finishes this screen.
     */
    private void onThingsLiveUpdate(List<Thing> thingList) {
        AppLogger.getInstance(App.getInstance()).logError("AddingNewDevice", "Things Live update: " + thingList.size());
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "*************Live Data start*********");
        for (Thing thing : thingList) {
            AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "live Data macId and global macId Are Equal: " + thing.getMacId().equals(macId));
            AppLogger.getInstance(App.getInstance()).logError("AddingNewDevice", "live Data macId and global macId Are Equal: " + thing.getMacId().equals(macId));
            // The equality test is repeated even though the list is filtered by macId, so only an
            // exact match leaves the screen.
            if (thing.getMacId().equals(macId)) {
                if (dialog != null) dialog.dismiss();
                Intent intent = new Intent(AddingNewDevice.this, DeviceDetail.class);
                intent.putExtra(App.getInstance().getResources().getString(R.string.layoutTextIsFromRegistration), true);
                intent.putExtra(getResources().getString(R.string.macId), thing.getMacId());
                // The activity is started from the application context, and Android needs
                // FLAG_ACTIVITY_NEW_TASK when starting an activity from outside an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(intent);
                finish();
            }
        }
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "*************Live Data end*********");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // deviceType is "IR Blaster" only after the setup page was read, so returning here
        // mid-registration, for example from Wi-Fi settings, shows the waiting dialog again and
        // restarts UPnP discovery.
        if (deviceType.equalsIgnoreCase("IR Blaster")) {
            if (dialog != null) dialog.dismiss();
            dialog = DialogHelper.createProgressDialog(AddingNewDevice.this,
                    "Registration on Progress.\nPlease be patience, It take couple of minutes");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            UpnpScanner.getInstance().start(this);
        }
    }

    private void initWifiDialog() {
        // Inflated with no parent so the same view can later be attached to whatever dialog is
        // current.
        wifiDialogView = View.inflate(this, R.layout.wifi_crendentials_save_dialog, null);

        wifiNameInput = wifiDialogView.findViewById(R.id.etWifiName);
        passwordInput = wifiDialogView.findViewById(R.id.etPassword);
        saveButton = wifiDialogView.findViewById(R.id.btnSave);
        dialogTitle = wifiDialogView.findViewById(R.id.tvTitle);
        saveButton.setOnClickListener(this::onSaveWifiClicked);
    }

    /**
     * Stores the typed network name and password under the keys handleConnectionState reads, then
     * scans again so the next CONNECTED state finds them and sends them on.
     */
    private void onSaveWifiClicked(View view) {
        Toast.makeText(this, "save btn called", Toast.LENGTH_LONG).show();
        PreferenceHelper.putString("wifi_ssid", wifiNameInput.getText().toString());
        PreferenceHelper.putString("wifi_password", passwordInput.getText().toString());
        startDeviceScan();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) dialog.dismiss();
        UpnpScanner.getInstance().stop();
        // Release happens before super.onDestroy so the connector drops this activity before it is
        // torn down.
        WifiConnector.getInstance(this, false).release();
        super.onDestroy();
    }

    /**
     * Puts the credential form into the dialog currently held, which on this path is the progress
     * dialog from the FOUND state; it expects dialog to be non-null.
     */
    private void showWifiDialog() {
        // A view can have only one parent, so attaching it again without removing it from the last
        // dialog would throw.
        if (wifiDialogView.getParent() != null) {
            ((ViewGroup) wifiDialogView.getParent()).removeView(wifiDialogView);
        }
        dialog.setView(wifiDialogView);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The 40-pixel inset over a transparent background leaves a see-through margin around the
        // form.
        InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 40);
        dialog.getWindow().setBackgroundDrawable(insetDrawable);
        dialog.show();
    }

    /**
     * Starts the flow: it shows a waiting dialog and asks WifiConnector to join the device's setup
     * network with no password; the next steps are driven by onConnectionChanged.
     */
    private void startDeviceScan() {
        showProgressDialog("Scanning Devices...");
        WifiConnector.getInstance(AddingNewDevice.this, true)
                .connect("MIMEFEN-DEVICE", null, true);
    }

    /**
     * Swaps the button and image for the progress view, then ticks progressValue up by one each
     * progressPeriod until 100, when onProgressFinished runs.
     */
    private void startProgressAnimation() {
        buttonLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        if (mainHandler == null) {
            mainHandler = new Handler(App.getInstance().getMainLooper());
        }

        // Shows the current value at once, because the first tick runs only after the main handler
        // picks it up.
        progressBar.setProgress(progressValue);
        progressText.setText(progressValue + "%");

        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressTimer = new Timer();
        // Advances the progress by one percent per period; at 100% the device setup continues
        TimerTask progressTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread, so the view changes are posted to the main
                // looper.
                mainHandler.post(this::updateProgressTick);
            }

            private void updateProgressTick() {
                // With progressValue starting at 0, ticks 1 to 100 raise it to 100 and tick 101
                // ends the timer; at 30 ms that is about 3 s, at 600 ms about 61 s.
                if (progressValue < 100) {
                    progressValue++;
                } else {
                    if (progressTimer != null) progressTimer.cancel();
                    // Cleared so a later startProgressAnimation does not cancel a timer that has
                    // already ended.
                    progressTimer = null;
                    onProgressFinished();
                }
                progressBar.setProgress(progressValue);
                progressText.setText(progressValue + "%");
            }
        };
        progressTimer.schedule(progressTimerTask, 0, progressPeriod);
    }

    /**
     * Runs once the progress reaches 100. It stops discovery, releases the setup-network
     * connection, then branches on deviceType.
     */
    private void onProgressFinished() {
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "Progress Finished");
        AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice", "OnProgressFished");
        UpnpScanner.getInstance().stop();
        // Drops the connection to the device's setup network before reconnecting, because the
        // device is now expected on the home network.
        WifiConnector.getInstance(this, false).release();
        if (deviceType.equalsIgnoreCase("IR Blaster")) {
            String ssid = PreferenceHelper.getString("wifi_ssid", "");
            String wifiPassword = PreferenceHelper.getString("wifi_password", "");
            if (ssid != null && wifiPassword != null) {
                // Rejoins the home network with the credentials just sent to the device, so the
                // UPnP scan below can see the device there.
                WifiConnector.getInstance(this, false)
                        .connect(ssid, wifiPassword, false);
            }
            AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "its IR Blaster device so start UPNPScan here");
            showProgressDialog("Searching for Device...");
            // Devices found by this scan are handled in invoke, which registers the first "IR
            // Blaster" device.
            UpnpScanner.getInstance().start(this);
        } else {
            // Other device types are found and handled by the UPNPDiscovery screen, so this screen
            // hands over and closes.
            Intent intent = new Intent(this, UPNPDiscovery.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void invoke() {
        // Reads the scanner's current device list, registers the first device named "IR Blaster"
        // (case ignored) and stops the scan; if none matches it does nothing and scanning goes on.
        ArrayList<SmartDevice> devices = UpnpScanner.getInstance().getDevices();
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "*****************");
        for (SmartDevice smartDevice :
                devices) {
            AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "Found UPNPScan Devices friendlyName: " + smartDevice.getFriendlyName());
            if (smartDevice.getFriendlyName().equalsIgnoreCase("IR Blaster")) {
                registerDevice(smartDevice);
                UpnpScanner.getInstance().stop();
                break;
            }
        }
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "*****************");
    }

    /**
     * Replaces any current dialog with a non-cancellable progress dialog. Errors while creating or
     * showing it are logged and dropped so the setup flow continues.
     */
    private void showProgressDialog(String msg) {
        try {
            if (dialog != null) dialog.dismiss();
            dialog = DialogHelper.createProgressDialog(AddingNewDevice.this, msg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice",
                    "Non-Fatal Exception on showing progress: " + e.getMessage());
        }
    }

    /**
     * Sends the home Wi-Fi credentials to the device. Camera mode posts JSON to the camera;
     * otherwise an empty deviceType first reads the device's setup page, which calls back here;
     * after that a GET to the setup address carries the credentials.
     */
    public void shareWifiCredentials(String ssid, String password) {
        try {
            if (PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.isFromCamera), false)) {
                setCameraWifiCredentials(ssid, password);
            } else {
                // parseDeviceDocument sets deviceType to a fallback before reading the page, so
                // the call back into this method takes the request branch even when the page
                // cannot be read.
                if (deviceType.isEmpty()) {
                    parseDeviceDocument(ssid, password);
                } else {
                    // Example: network "my wifi" with password "p&1" gives
                    // "wifisave?s=my+wifi&p=p%261", since URLEncoder turns spaces into "+" and "&"
                    // into "%26", which keeps the values from breaking the query.
                    String url = LanSettings.getDeviceSetupAddress() + "wifisave?" +
                            "s=" + URLEncoder.encode(ssid, "utf-8") +
                            "&p=" + URLEncoder.encode(password, "utf-8");
                    if (deviceType.equalsIgnoreCase("IR Blaster")) {
                        // A new 10-character password is made on each send for the "IR Blaster"
                        // type and kept in randomPassword, which the registration body later
                        // sends.
                        randomPassword = CommonUtils.generateRandomString(10);
                        url = url + "&mp=" + randomPassword;
                    }
                    // The current time is added as "t" so each request URL differs.
                    url = url + "&t=" + DateTimeUtils.currentTimeMillis();

                    // The query carries the Wi-Fi and device passwords, so only the address is logged
                    final String urlForLog = url.substring(0, url.indexOf('?'));
                    Callback<ResponseBody> httpCallback = new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice Things",
                                    "response: " + response.isSuccessful() + " deviceType: " + deviceType);
                            AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "AP Mode HttpCall - URL: " + urlForLog);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Once the device has accepted the credentials the progress runs fast;
                            // 30 ms per tick replaces the initial 600.
                            progressPeriod = 30;
                            if (mainHandler == null) {
                                mainHandler = new Handler(App.getInstance().getMainLooper());
                            }
                            // Posted to the main looper because startProgressAnimation touches
                            // views.
                            mainHandler.post(this::startProgressFromCallback);
                        }

                        private void startProgressFromCallback() {
                            startProgressAnimation();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "Failed AP Mode HttpCall retry");
                            // failureCount and the current network together decide the message: a
                            // first failure while still on the device network only asks to try
                            // again, while a second failure or being off that network asks the
                            // user to connect by hand.
                            failureCount++;
                            String msg = "Failed to communicate. Please try again";
                            // The connected SSID is reported wrapped in quotes
                            if (failureCount >= MAX_RETRIES
                                    || !WifiConnector.getInstance(AddingNewDevice.this, true)
                                    .getConnectedSsid().equals("\"MIMEFEN-DEVICE\"")) {
                                msg = "No ACME Devices are found.\n" +
                                        "Please try connecting to \"ACME-XXX\" Wifi manually from wifi setting";
                                // If the device network is still seen in scan results the message
                                // says communication failed rather than that no device was found.
                                if (WifiConnector.getInstance(AddingNewDevice.this, true)
                                        .isSsidScanned("MIMEFEN-DEVICE")) {
                                    msg = "Failed to communicate with ACME-Devices.\n" +
                                            "Please try connecting to \"ACME-\" Wifi manually from wifi setting";
                                }
                            }
                            // showConnectionError tests the same conditions again to decide
                            // between a Retry dialog and a Wi-Fi settings dialog.
                            showConnectionError("Alert", msg);
                        }
                    };
                    AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice Things",
                            "url: " + urlForLog);

                    AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice Things",
                            "ssid: " + PreferenceHelper.getString("wifi_ssid", "Not-Found"));
                    App.getInstance().restClient
                            .getUrlResponse(App.getInstance().getResources().getString(R.string.key),
                                    CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()),
                                    url)
                            .enqueue(httpCallback);
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice",
                    "Non-Fatal Exception at shareWifiCredentials: " + e.getMessage());
        }
    }

    /**
     * Posts the Wi-Fi settings to the camera's HttpApi endpoint as JSON. Success removes the setup
     * network from the connector and starts the fast progress; an error status offers Retry with
     * the same credentials; a network failure goes to showConnectionError.
     */
    private void setCameraWifiCredentials(String ssid, String password) {
        Callback<ResponseBody> httpCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice", "setCameraWifiCredentials response: " + response);
                AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice", "ShareWifiCredentials response: " + response.isSuccessful());
                if (response.isSuccessful()) {
                    WifiConnector.getInstance(AddingNewDevice.this, true).removeNetwork();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    progressPeriod = 30;
                    if (mainHandler == null) {
                        mainHandler = new Handler(App.getInstance().getMainLooper());
                    }
                    mainHandler.post(this::startProgressFromCallback);
                } else {
                    // Retry is passed as the first listener, which postAlertDialog turns into the
                    // secondary button; the primary button then becomes Cancel.
                    AddingNewDevice.this.postAlertDialog(this::retryCameraCredentials, null,
                            "Retry", "Alert", "Registration Failed. Please try again");
                }
            }

            // Repeats the whole request with the credentials captured by this callback.
            private void retryCameraCredentials(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                setCameraWifiCredentials(ssid, password);
            }

            private void startProgressFromCallback() {
                startProgressAnimation();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice", "setCameraWifiCredentials Failure " + t.toString());
                AppLogger.getInstance(App.getInstance()).logTagged("AddingNewDevice", "ShareWifiCredentials Failure");
                AppLogger.getInstance(App.getInstance().getApplicationContext()).logDebug("AddingNewDevice Things",
                        "response Error: " + t.toString() + " address: " + cameraAddress
                                + " manager connected ssid: " + WifiConnector.getInstance(AddingNewDevice.this, true).getConnectedSsid());
                failureCount++;
                String msg = "Failed to communicate. Please try again";
                // Here the network test is a substring match on the device network prefix, not the
                // exact quoted name used in shareWifiCredentials, so any setup network with that
                // prefix still counts as connected.
                if (failureCount >= MAX_RETRIES
                        || !WifiConnector.getInstance(AddingNewDevice.this, true)
                        .getConnectedSsid().contains("MIMEFEN-")) {
                    msg = "No ACME Devices are found.\n" +
                            "Please try connecting to \"ACME-XXX\" Wifi manually from wifi setting";
                }
                showConnectionError("Alert", msg);
            }
        };

        // Field names for command, method, message id and login come from string resources; the
        // message id is the current time in milliseconds.
        JsonObject body = new JsonObject();
        body.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setwifiinfo");
        body.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        body.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        body.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        body.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), "admin");

        // The Wi-Fi settings go in a nested "data" object that reuses the camera password key for
        // the network password.
        JsonObject data = new JsonObject();
        data.addProperty("wifikeytype", 3);
        data.addProperty("ssid", ssid);
        data.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), password);
        body.add("data", data);
        cameraAddress = "http://" + LanSettings.getCameraAddress() + "/HttpApi";
        App.getInstance().restClient.postUrl(cameraAddress, body).enqueue(httpCallback);
    }

    /**
     * Shows showAlertDialog on the main looper, so it can be called from network callbacks. It
     * passes its arguments in a different order: postAlertDialog(retry, null, "Retry", ...)
     * becomes showAlertDialog(null, ..., retry, "Retry").
     */
    private void postAlertDialog(View.OnClickListener clickListener,
                                 View.OnClickListener secondaryClickListener,
                                 String buttonLabel, String titleText, String message) {
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(App.getInstance().getMainLooper());
            }
            mainHandler.post(() -> showAlertDialog(secondaryClickListener,
                    titleText,
                    message,
                    clickListener,
                    buttonLabel));
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice",
                    "Non-Fatal Exception: " + e.getMessage());
        }
    }

    /**
     * Replaces the current dialog with a two-button dialog. A null clickListener becomes a Cancel
     * button that dismisses, so with the order from postAlertDialog the buttons are Cancel and the
     * given label running the given retry.
     */
    private void showAlertDialog(View.OnClickListener clickListener, String titleText, String message,
                                 View.OnClickListener secondaryClickListener, String secBtn) {
        if (dialog != null) dialog.dismiss();
        String primaryText = "Retry";
        if (clickListener == null) {
            primaryText = "Cancel";
            clickListener = this::dismissDialog;
        }
        dialog = DialogHelper.createDoubleButtonDialog(AddingNewDevice.this,
                titleText,
                message,
                clickListener,
                secondaryClickListener,
                primaryText,
                secBtn);
        dialog.setCanceledOnTouchOutside(false);
        // Showing a dialog for a finishing activity can fail, so the dialog is built but only
        // shown while the activity is alive.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void dismissDialog(View view) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Like postAlertDialog but for the Wi-Fi settings dialog; showConnectionError passes Wi-Fi
     * settings as clickListener and retry as secondaryClickListener, which arrive swapped in
     * showConfirmDialog.
     */
    private void postConfirmDialog(View.OnClickListener clickListener,
                                   View.OnClickListener secondaryClickListener,
                                   String buttonLabel, String titleText, String message) {
        try {
            if (mainHandler == null) {
                mainHandler = new Handler(App.getInstance().getMainLooper());
            }
            mainHandler.post(() -> showConfirmDialog(secondaryClickListener,
                    titleText,
                    message,
                    clickListener,
                    buttonLabel));
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice",
                    "Non-Fatal Exception: " + e.getMessage());
        }
    }

    /**
     * From showConnectionError clickListener is the retry, so the primary label stays "Retry", and
     * the Wi-Fi settings listener is paired with the "Wifi Settings" label in
     * createWifiSettingsDialog.
     */
    private void showConfirmDialog(View.OnClickListener clickListener, String titleText, String message,
                                   View.OnClickListener secondaryClickListener, String secBtn) {
        if (dialog != null) dialog.dismiss();
        String primaryText = "Retry";
        if (clickListener == null) {
            primaryText = "Cancel";
            clickListener = this::onCancelClicked;
        }
        dialog = DialogHelper.createWifiSettingsDialog(AddingNewDevice.this,
                titleText,
                message,
                secondaryClickListener,
                clickListener,
                secBtn,
                primaryText);
        dialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void onCancelClicked(View view) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Sends the discovered device to the backend's addThing call and watches live data for it;
     * opening the detail screen is left to onThingsLiveUpdate, not to the HTTP response.
     */
    private void registerDevice(SmartDevice device) {
        // The progress dialog is shown before the guard, so a repeat call while a request is in
        // flight still shows it and then returns.
        showProgressDialog("Registering Device...");
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "start Registration - is registration already started: " + registrationStarted);
        if (registrationStarted) {
            return;
        }
        try {
            // Set before observing so onThingsLiveUpdate compares against this device's MAC.
            macId = device.getMacId();

            // Opens the device detail screen once the registered thing shows up in the live data
            ViewModelProviders.of(AddingNewDevice.this).get(ThingsVM.class)
                    .getFilteredThingsLiveData(macId).observe(this, (List<Thing> things) -> AddingNewDevice.this.onThingsLiveUpdate(things));

            JsonObject registrationBody = new JsonObject();
            registrationBody.addProperty("type", "thing");
            registrationBody.addProperty("action", "insert");
            registrationBody.addProperty("password", randomPassword);
            registrationBody.addProperty("macId", device.getMacId());
            JsonObject manufacturerDetails = new JsonObject();
            manufacturerDetails.addProperty("modelNumber", device.getModelNumber());
            manufacturerDetails.addProperty("modelName", device.getModelName());
            // Example: a MAC of "thing/esp-aa:bb:cc" gives the serial number "aabbcc".
            manufacturerDetails.addProperty("serialNumber", device.getMacId().replace("thing/esp-", "").replace(":", ""));
            manufacturerDetails.addProperty("manufacturer", "ACME");
            manufacturerDetails.addProperty("manufacturerURL", "https://www.acme.example/");

            // Location is sent with empty names and zero coordinates and marked editable, to be
            // filled in later.
            JsonObject location = new JsonObject();
            location.addProperty("placeName", "");
            location.addProperty("placeId", "");
            location.addProperty("longitude", 0);
            location.addProperty("latitude", 0);
            location.addProperty("placeType", "");
            location.addProperty("canEditLocation", true);

            JsonObject thing = new JsonObject();
            thing.add("manufacturerDetails", manufacturerDetails);
            thing.add("location", location);
            thing.addProperty("model", device.getModelName());
            thing.addProperty("version", device.getVersion());
            thing.addProperty("thingType", device.getModelName());
            thing.addProperty("canChangeThingType", false);
            thing.addProperty("isLinkableThing", false);
            thing.addProperty("buildNumber", device.getBuildNumber());
            registrationBody.add("thing", thing);
            // The body carries the device password, so it is left out of what is logged
            JsonObject registrationBodyForLog = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : registrationBody.entrySet()) {
                if (!"password".equals(entry.getKey())) {
                    registrationBodyForLog.add(entry.getKey(), entry.getValue());
                }
            }
            // Retry reuses the same discovered device, so a failed registration can be sent again
            // without scanning.
            View.OnClickListener retryRegisterClick = view -> onRetryRegistration(device, view);
            AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "Registration Body: " + registrationBodyForLog);

            Callback<JsonObject> httpCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG",
                            "is Registration successful: " + response.isSuccessful()
                            + " status code: " + response.code());
                    // On success nothing else happens here; the screen changes only when the thing
                    // appears in the filtered live data.
                    if (response.isSuccessful()) {
                        AppLogger.getInstance(App.getInstance())
                                .logError("AddingNewDevice", "response data: " + response.body());
                    } else {
                        // Cleared so the retry can pass the registrationStarted guard.
                        registrationStarted = false;
                        AddingNewDevice.this.postAlertDialog(retryRegisterClick, null,
                                "Retry", "Alert", "Registration Failed. Please try again");
                        AppLogger.getInstance(App.getInstance()).logError("AddingNewDevice",
                                "Non-Fatal Exception at handleRegistration: " +
                                        new Gson().toJson(response.errorBody())
                                        + " statusCode: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "Registration failed: " + t.getMessage());
                    registrationStarted = false;
                    AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice",
                            "Non-Fatal Exception at handleRegistration: " + t.getMessage());
                    AddingNewDevice.this.postAlertDialog(retryRegisterClick, null,
                            "Retry", "Alert", "Registration Failed. Please try again");
                }
            };
            AppLogger.getInstance(App.getInstance())
                    .logError("AddingNewDevice", "Registration Body: " + registrationBodyForLog);
            // The request carries the user's token, the app key resource and the app signature
            // along with the body.
            App.getInstance().restClient.addThing(ProfileDetailsVM.getProfileDetails().getUserToken(),
                    App.getInstance().getResources().getString(R.string.key),
                    CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()),
                    registrationBody)
                    .enqueue(httpCallback);
            // Set only after the request is queued; if building or queueing throws, the catch
            // below leaves it false so another attempt can start.
            registrationStarted = true;
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice", "Non-Fatal Exception at handleRegistration: " + e.getMessage());
        }
    }

    /**
     * Dismisses the failure alert before registering again, so the new progress dialog takes its
     * place.
     */
    private void onRetryRegistration(SmartDevice device, View view) {
        if (dialog != null) dialog.dismiss();
        registerDevice(device);
    }

    /**
     * Reads the device type from the setup page off the main thread, then calls
     * shareWifiCredentials from that background thread with deviceType set.
     */
    @SuppressLint("StaticFieldLeak")
    private void parseDeviceDocument(String ssid, String password) {
        AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice", "About to create document");
        AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "start Parsing the Document");
        // Reads the device type from the device's own web page before sending the credentials
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Set before the request so a failed fetch or a page without the tag still leaves
                // a non-empty type and no second page read.
                deviceType = "acmeDevice";
                try {
                    // Jsoup fetches and parses the setup page; the first meta tag named devicetype
                    // supplies the type, for example content "IR Blaster".
                    Document doc = Jsoup.connect(LanSettings.getDeviceSetupAddress()).get();
                    Elements elements = doc.select("meta[name=devicetype]");
                    if (elements.size() != 0) {
                        deviceType = elements.get(0).attr("content");
                        AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice",
                                "Document Content: " + deviceType);
                    }
                    AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "Document parsed successfully");
                } catch (Exception e) {
                    AppLogger.getInstance(App.getInstance()).logTagged("IR_BLASTER_LOG", "Document failed to parse: " + e);
                    AppLogger.getInstance(App.getInstance()).logDebug("AddingNewDevice",
                            "non-fatal exception error: " + e);
                }
                // Runs even after an error, so the credentials are always sent once the type is
                // settled.
                shareWifiCredentials(ssid, password);
                return "";
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onConnectionChanged(ConnectionState state, String message) {
        // Connection changes are moved to the UI thread because the handler shows dialogs.
        runOnUiThread(() -> handleConnectionState(state, message));
    }

    /**
     * Maps connection states to steps: FOUND shows a waiting dialog, CONNECTED sends stored
     * credentials or asks for them, and NOT_CONNECTED, NOT_FOUND and CONNECTION_LOSSED count a
     * failure and show an error titled "Failed" or "Not Found".
     */
    private void handleConnectionState(ConnectionState state, String message) {
        String title = null;
        switch (state) {
            case FOUND:
                break;
            case CONNECTED:
                break;
            case NOT_CONNECTED:
                title = "Failed";
                break;
            case NOT_FOUND:
            case CONNECTION_LOSSED:
                title = "Not Found";
                break;
        }

        if (state == ConnectionState.FOUND) {
            showProgressDialog("Connecting...");
        } else if (state == ConnectionState.CONNECTED) {
            String ssid = PreferenceHelper.getString("wifi_ssid", "");
            String password = PreferenceHelper.getString("wifi_password", "");
            // The form is shown only when both stored values are empty; a stored name with an
            // empty password is sent as it is.
            if (TextUtils.isEmpty(ssid) && TextUtils.isEmpty(password)) {
                showWifiDialog();
                return;
            }
            showProgressDialog("Communicating...");
            shareWifiCredentials(ssid, password);
        } else if (title != null) {
            // Only these three failing states raise failureCount, which showConnectionError checks
            // against MAX_RETRIES.
            failureCount++;
            showConnectionError(title, message);
        }
        AppLogger.getInstance(App.getInstance()).logError("IR_BLASTER_LOG12", "Interface CallBack: " + state + " message: " + message);
    }

    /**
     * Example: the first failure, with the phone still on the device network, leaves failureCount
     * at 1 and offers Retry; the second makes it 2 and offers Wi-Fi settings plus retry.
     */
    private void showConnectionError(String title, String message) {
        View.OnClickListener retryClick = this::onRetryScanClicked;
        if (failureCount < MAX_RETRIES
                && WifiConnector.getInstance(AddingNewDevice.this, true)
                .getConnectedSsid().equals("\"MIMEFEN-DEVICE\"")) {
            postAlertDialog(retryClick, null,
                    "Retry", title, message);
        } else {
            postConfirmDialog(this::onWifiSettingsClicked, retryClick,
                    "Wifi Settings", "Connect Device Manually", message);
        }
    }

    /**
     * Dismisses the error dialog and scans again, which shows its own progress dialog.
     */
    private void onRetryScanClicked(View view) {
        if (dialog != null) dialog.dismiss();
        startDeviceScan();
    }

    private void onWifiSettingsClicked(View view) {
        if (dialog != null) dialog.dismiss();
        // Opens the system Wi-Fi settings so the user can join the device network by hand;
        // onResume may restart discovery on return.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
