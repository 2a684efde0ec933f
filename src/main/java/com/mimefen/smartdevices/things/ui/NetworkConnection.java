/*
 * Guides the user through three steps: Wi-Fi enabled, Wi-Fi connected, password entered. It then
 * saves the current SSID and the typed password to preferences and moves on to AddingNewDevice. A
 * network-state receiver registered on the application context feeds updateUi. updateUi sets the
 * step icons, stores the connected SSID in a field and sets wifiConnected, which the password
 * watcher reads to decide whether the next arrow shows. While the screen is resumed, a timer
 * checks every two seconds whether mobile data is on and posts the result to the main thread to
 * show or hide a notice. On resume, if the current SSID contains the device prefix and credentials
 * are already saved, the screen skips straight to AddingNewDevice.
 */
package com.mimefen.smartdevices.things.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import java.util.Timer;
import java.util.TimerTask;

public class NetworkConnection extends AppCompatActivity {

    ImageView wifiStatusIcon, nextIcon, backIcon, passwordIcon, wifiEnableIcon;
    TextView wifiStatusText, wifiNameText, indicator5GHz, mobileDataIndicator, passwordLabel, enableWifiText;
    EditText passwordInput;
    /**
     * Applied when the toggle sets passwordVisible to true. It carries the visible-password
     * variation, so the typed characters show.
     */
    final int hiddenInputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
    /**
     * Applied at start and whenever the toggle sets passwordVisible back to false. It carries the
     * password variation, so the characters are masked.
     */
    final int visibleInputType = InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
    /**
     * wifiConnected reflects the latest updateUi result. The password watcher uses it so that the
     * next arrow appears only while connected.
     */
    private boolean passwordVisible = false, wifiConnected = false;
    private Timer timer;
    /**
     * Created on the first timer tick and bound to the main looper. It is then reused by every
     * later task, including those of timers created after a resume.
     */
    private Handler mainHandler;
    /**
     * Set by the network receiver to whether Wi-Fi is enabled and in the CONNECTED state.
     */
    private boolean connectedNow = false;
    /**
     * Fetched from the application context when the field is initialised, so it exists before
     * onCreate runs.
     */
    private WifiManager wifiManager = (WifiManager) App.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    /**
     * Empty until updateUi sees a connection. It holds getSSID's value as returned, which may
     * include surrounding quotes.
     */
    private String ssid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_connection);
        backIcon = (ImageView) findViewById(R.id.ivBack);
        wifiEnableIcon = (ImageView) findViewById(R.id.ivWifiEnable);
        wifiStatusIcon = (ImageView) findViewById(R.id.ivWifiStatus);
        passwordIcon = (ImageView) findViewById(R.id.ivEnterPassword);
        nextIcon = (ImageView) findViewById(R.id.ivNext);
        nextIcon.setOnClickListener(this::onNextClick);
        enableWifiText = (TextView) findViewById(R.id.tvEnableWifi);
        wifiStatusText = (TextView) findViewById(R.id.tvWifiStatus);
        passwordLabel = (TextView) findViewById(R.id.tvPassword);
        wifiNameText = (TextView) findViewById(R.id.tvWifiName);
        indicator5GHz = (TextView) findViewById(R.id.tv5GHZIndicator);
        mobileDataIndicator = (TextView) findViewById(R.id.tvMobileDataEnabledIndicator);
        passwordInput = (EditText) findViewById(R.id.etPassword);

        backIcon.setOnClickListener(this::onBackClick);
        indicator5GHz.setOnClickListener(this::onWifiSettingsClick);
        // A right-hand drawable must always be set here and in the toggle, because the touch
        // handler reads index 2 of getCompoundDrawables to measure its width.
        passwordInput.setCompoundDrawablesWithIntrinsicBounds(App.getInstance().getResources().getDrawable(R.drawable.ic_lock), null, App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
        passwordInput.setInputType(visibleInputType);
        passwordInput.setOnTouchListener(this::onPasswordTouch);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The next arrow shows only when both hold: Wi-Fi is connected and the field is
                // not empty. Every other case resets the password step to pending.
                if (wifiConnected) {
                    if (!passwordInput.getText().toString().isEmpty()) {
                        passwordIcon.setImageResource(R.drawable.ic_save);
                        nextIcon.setVisibility(View.VISIBLE);
                    } else {
                        passwordIcon.setImageResource(R.drawable.ic_count3);
                        nextIcon.setVisibility(View.GONE);
                    }
                } else {
                    passwordIcon.setImageResource(R.drawable.ic_count3);
                    nextIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the application context, so onDestroy unregisters it from that same
        // context. onDestroy also catches IllegalArgumentException in case it is not registered.
        App.getInstance().registerReceiver(networkReceiver, intentFilter);
    }

    private void onNextClick(View v) {
        saveAndContinue();
    }

    private void onBackClick(View v) {
        this.finish();
    }

    private void onWifiSettingsClick(View v) {
        Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(settingsIntent);
    }

    private boolean onPasswordTouch(View v, MotionEvent event) {
        // Only the finger-up event is handled, so one tap toggles once. A consumed tap returns
        // true; any other touch returns false and falls through to normal editing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // touch on the right-hand drawable toggles the password visibility
            if (event.getRawX() >= (passwordInput.getRight() - passwordInput.getCompoundDrawables()[2].getBounds().width())) {
                if (!passwordVisible) {
                    passwordInput.setInputType(hiddenInputType);
                    passwordVisible = true;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(App.getInstance().getResources().getDrawable(R.drawable.ic_lock), null, App.getInstance().getResources().getDrawable(R.drawable.ic_show_password), null);
                } else {
                    passwordInput.setInputType(visibleInputType);
                    passwordVisible = false;
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(App.getInstance().getResources().getDrawable(R.drawable.ic_lock), null, App.getInstance().getResources().getDrawable(R.drawable.ic_hide_password), null);
                }
                // Moves the cursor back to the end of the text after the input type and icons
                // change.
                passwordInput.setSelection(passwordInput.getText().length());
                return true;
            }
        }
        return false;
    }

    private void checkSavedCredentials() {
        String currentConnectedSsid = wifiManager.getConnectionInfo().getSSID();
        // This test is case-sensitive. A connected "MIMEFEN-01" matches, but "mimefen-01" does
        // not.
        if (currentConnectedSsid.contains("MIMEFEN-")) {
            String ssid = PreferenceHelper.getString("wifi_ssid", "");
            String password = PreferenceHelper.getString("wifi_password", "");

            // Both the saved SSID and the saved password must be non-empty. If either is empty,
            // the user stays on this screen.
            if (!password.isEmpty() && !ssid.isEmpty()) {
                Intent addNewIntent = new Intent(this, AddingNewDevice.class);
                addNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(addNewIntent);
                // Finishing removes this screen, so back from the next screen does not return
                // here.
                finish();
            }
        }
    }

    private void saveAndContinue() {
        AppLogger.getInstance(App.getInstance()).logTagged("NetworkConnection", "isMobileDataEnable: " + CommonUtils.isMobileDataEnabled(this));
        // The field is reset to empty at the start of every updateUi call and set again only when
        // Wi-Fi is connected.
        String detailsSSID = ssid;
        AppLogger.getInstance(App.getInstance()).logTagged("WifiCredentials", "detailsSSID: " + detailsSSID);
        // Quotes are removed before saving: "HomeNet" with quotes is stored as HomeNet. updateUi
        // strips the current SSID the same way when it compares it with this value to fill in the
        // password.
        PreferenceHelper.putString("wifi_ssid", detailsSSID.replace("\"", ""));
        PreferenceHelper.putString("wifi_password", passwordInput.getText().toString());
        Intent addNewIntent = new Intent(this, AddingNewDevice.class);
        addNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(addNewIntent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (networkReceiver != null) {
                App.getInstance().unregisterReceiver(networkReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // onPause normally cancels the timer already. This covers any timer that is still set when
        // the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.getInstance(App.getInstance()).logTagged("NetworkConnection", "onResume Called here");
        // Runs before the poll starts. If it moves on, finishing the screen leads to onPause,
        // which cancels the timer created below.
        checkSavedCredentials();
        timer = new Timer();
        // Starts with no delay and repeats every 2000 ms until onPause or onDestroy cancels it.
        timer.schedule(createMobileDataCheckTask(), 0, 2000);
    }

    private TimerTask createMobileDataCheckTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // The mobile-data state is read on the timer thread. Only the view change is
                // posted to the main thread, since views must be changed there.
                final boolean status = CommonUtils.isMobileDataEnabled(NetworkConnection.this);
                if (mainHandler == null) {
                    mainHandler = new Handler(App.getInstance().getMainLooper());
                }
                mainHandler.post(() -> updateIndicator(status));
            }

            private void updateIndicator(boolean status) {
                mobileDataIndicator.setVisibility(status ? View.VISIBLE : View.GONE);
            }
        };
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.getInstance(App.getInstance()).logDebug("NetworkConnection", "Network Change listener: " + CommonUtils.isMobileDataEnabled(NetworkConnection.this));
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // True when this Wi-Fi network's state is CONNECTED; it is passed as updateUi's
            // connected argument.
            boolean wifiStateConnected = String.valueOf(networkInfo.getState()).equalsIgnoreCase("CONNECTED");
            // The notice is hidden first and shown only when getFrequency, in MHz, is above 5000.
            // For example, 5180 shows it and 2437 hides it.
            indicator5GHz.setVisibility(View.GONE);
            if (wifiManager.getConnectionInfo().getFrequency() > 5000) {
                indicator5GHz.setVisibility(View.VISIBLE);
            }

            // There are three cases. Wi-Fi off calls updateUi(false, …), which ignores the second
            // argument. Wi-Fi on but not connected calls updateUi(true, false). Connected calls
            // updateUi(true, true). In the second and third cases wifiStateConnected equals the
            // CONNECTED test.
            if (!wifiManager.isWifiEnabled()) {
                updateUi(false, wifiStateConnected);
                connectedNow = false;
                updateUi(false, wifiStateConnected);
            } else {
                if (!String.valueOf(networkInfo.getState()).equalsIgnoreCase("CONNECTED")) {
                    connectedNow = false;
                    updateUi(true, wifiStateConnected);
                } else {
                    updateUi(true, wifiStateConnected);
                    connectedNow = true;
                    updateUi(true, wifiStateConnected);
                }
            }
        }
    };

    private void updateUi(boolean wifiEnabled, boolean connected) {
        // Clearing the field first means it is non-empty only when the connected branch below sets
        // it.
        ssid = "";
        if (!wifiEnabled) {
            // Each step has a pending icon (count1, count2, count3) and a done icon (save). This
            // branch marks all three steps as pending.
            wifiEnableIcon.setImageResource(R.drawable.ic_count1);
            enableWifiText.setText("Enable Wifi");
            wifiStatusIcon.setImageResource(R.drawable.ic_count2);
            wifiStatusText.setText("Wifi Status");
            wifiNameText.setVisibility(View.GONE);
            passwordIcon.setImageResource(R.drawable.ic_count3);
            nextIcon.setVisibility(View.GONE);
            wifiConnected = false;
        } else {
            if (!connected) {
                wifiEnableIcon.setImageResource(R.drawable.ic_save);
                enableWifiText.setText("Wifi Enabled");
                wifiStatusIcon.setImageResource(R.drawable.ic_count2);
                wifiStatusText.setText("Wifi Status");
                wifiNameText.setVisibility(View.GONE);
                // The password step is reset only when the field has text. With an empty field,
                // the state left by the watcher stays as it is.
                if (!passwordInput.getText().toString().isEmpty()) {
                    passwordIcon.setImageResource(R.drawable.ic_count3);
                    nextIcon.setVisibility(View.GONE);
                }
                wifiConnected = false;
            } else {
                wifiEnableIcon.setImageResource(R.drawable.ic_save);
                enableWifiText.setText("Wifi Enabled");
                wifiStatusIcon.setImageResource(R.drawable.ic_save);
                wifiStatusText.setText("Connected to " + wifiManager.getConnectionInfo().getSSID());
                wifiNameText.setText("Wifi name:" + wifiManager.getConnectionInfo().getSSID());
                // Stores the raw getSSID value. saveAndContinue strips the quotes before saving.
                ssid = wifiManager.getConnectionInfo().getSSID();
                wifiNameText.setVisibility(View.VISIBLE);
                if (!passwordInput.getText().toString().isEmpty()) {
                    passwordIcon.setImageResource(R.drawable.ic_save);
                    nextIcon.setVisibility(View.VISIBLE);
                }
                wifiConnected = true;
            }

            // When connected, the connected state is shown again with the saved password filled in.
            if (connected) {
            wifiEnableIcon.setImageResource(R.drawable.ic_save);
            enableWifiText.setText("Wifi Enabled");
            wifiStatusIcon.setImageResource(R.drawable.ic_save);
            wifiStatusText.setText("Connected to " + wifiManager.getConnectionInfo().getSSID());
            wifiNameText.setText("Wifi name:" + wifiManager.getConnectionInfo().getSSID());
            // This local variable shadows the field, so the field keeps the value set in the
            // branch above.
            String ssid = PreferenceHelper.getString("wifi_ssid", "");
            // Clearing the field fires the watcher, which hides the next arrow. wifiConnected is
            // already true from the branch above, so filling in the saved password fires the
            // watcher again and shows the arrow.
            passwordInput.setText("");
            // prefill the saved password when the saved network is the current one
            if (wifiManager.getConnectionInfo().getSSID().replace("\"", "").equals(ssid)) {
                passwordInput.setText(PreferenceHelper.getString("wifi_password", ""));
            }
            wifiNameText.setVisibility(View.VISIBLE);
            if (!passwordInput.getText().toString().isEmpty()) {
                passwordIcon.setImageResource(R.drawable.ic_save);
                nextIcon.setVisibility(View.VISIBLE);
            }
            wifiConnected = true;
            }
        }
    }
}
