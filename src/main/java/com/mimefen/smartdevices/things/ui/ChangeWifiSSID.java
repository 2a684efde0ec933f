/*
 * Lets the user enter a Wi-Fi SSID and password and, after a confirmation dialog, publishes them
 * as a small JSON message through UdpPublisher. A broadcast receiver registered on the application
 * context in onCreate tracks the Wi-Fi network state and hides the send button whenever it is not
 * connected; onDestroy unregisters it. A tap on the password field's right-hand icon switches the
 * field between the hidden and visible input types.
 */
package com.mimefen.smartdevices.things.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.utils.UdpPublisher;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;

public class ChangeWifiSSID extends AppCompatActivity {

    /**
     * View initiation section
     */
    private EditText ssidEdit;
    private EditText passwordEdit;
    private TextView descriptionView;
    private Button sendButton;
    private ImageView backButton;
    /**
     * Input types passed to setInputType when the icon tap toggles the password field.
     */
    final int visiblePasswordType = 145;
    final int hiddenPasswordType = 129;
    private boolean passwordVisible = false;
    /**
     * Kept as a field so both dialog buttons can dismiss the dialog from their click handlers.
     */
    private AlertDialog confirmDialog;
    private WifiManager wifiManager;
    /**
     * Receiver to listen for Wifi connectivity changes
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs whether mobile data is enabled, for debugging only; it does not affect the
            // shown state.
            AppLogger.getInstance(App.getAppContext()).logDebug("ChangeWifiSSID", "Network Change listener: " + CommonUtils.isMobileDataEnabled(ChangeWifiSSID.this));
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // The state is matched by its name against CONNECTED, so every other state, including
            // connecting, hides the send button.
            boolean connectivity = String.valueOf(networkInfo.getState()).equalsIgnoreCase("CONNECTED");
            updateConnectionState(connectivity);
        }
    };

    public ChangeWifiSSID() {
        // Obtained from the application context at construction, before onCreate runs.
        wifiManager = (WifiManager) App.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi_ssid);
        initViews();
        // Registered on the application context rather than the activity, so onDestroy must
        // unregister it explicitly.
        App.getAppContext().registerReceiver(networkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private void initViews() {
        ssidEdit = findViewById(R.id.etWifiName);
        passwordEdit = findViewById(R.id.etPassword);
        descriptionView = findViewById(R.id.tvDescription);
        sendButton = findViewById(R.id.btnSend);
        backButton = findViewById(R.id.ivBack);

        passwordEdit.setCompoundDrawablesWithIntrinsicBounds(App.getAppContext().getResources().getDrawable(R.drawable.ic_lock), null, App.getAppContext().getResources().getDrawable(R.drawable.ic_hide_password), null);
        // Starts hidden, matching passwordVisible being false and the hide icon set just above.
        passwordEdit.setInputType(hiddenPasswordType);
        backButton.setOnClickListener(this::onBackClicked);
        passwordEdit.setOnTouchListener(this::onPasswordTouch);
        sendButton.setOnClickListener(this::onSendClicked);

    }

    private void onBackClicked(View view) {
        finish();
    }

    private boolean onPasswordTouch(View view, MotionEvent motionEvent) {
        boolean isHandled = false;
        final int rightDrawXPos = 2;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of the compound drawables is the right-hand one. A release at or past the
            // field's right edge minus that icon's width counts as an icon tap; for example, right
            // 1000 with a 48-pixel icon accepts x from 952.
            if (motionEvent.getRawX() >= (passwordEdit.getRight() - passwordEdit.getCompoundDrawables()[rightDrawXPos].getBounds().width())) {
                ssidEdit.clearFocus();
                passwordEdit.requestFocus();
                if (!passwordVisible) {
                    passwordEdit.setInputType(visiblePasswordType);
                    passwordVisible = true;
                    passwordEdit.setCompoundDrawablesWithIntrinsicBounds(App.getAppContext().getResources().getDrawable(R.drawable.ic_lock), null, App.getAppContext().getResources().getDrawable(R.drawable.ic_show_password), null);
                } else {
                    passwordEdit.setInputType(hiddenPasswordType);
                    passwordVisible = false;
                    passwordEdit.setCompoundDrawablesWithIntrinsicBounds(App.getAppContext().getResources().getDrawable(R.drawable.ic_lock), null, App.getAppContext().getResources().getDrawable(R.drawable.ic_hide_password), null);
                }
                // Puts the cursor back at the end of the text after the input type change.
                passwordEdit.setSelection(passwordEdit.getText().length());
                // Only icon taps are consumed; other touches return false and fall through to
                // normal editing.
                isHandled = true;
            }
        }
        return isHandled;
    }

    private void onSendClicked(View view) {
        String password = passwordEdit.getText().toString().trim();
        String ssid = ssidEdit.getText().toString().trim();
        // The trimmed values are used only for this emptiness check; the confirmed message sends
        // the fields as typed.
        if (password.isEmpty() || ssid.isEmpty()) {
            Toast.makeText(App.getAppContext(), "Invalid Credentials", Toast.LENGTH_LONG).show();
        } else {
            confirmDialog = DialogHelper.createDoubleButtonDialog(this, "Alert", "Are you sure want to change wifi credentials",
                    this::onCancelClicked, this::onConfirmClicked, "No", "Yes");
            confirmDialog.show();
        }
    }

    private void onConfirmClicked(View view) {
        if (confirmDialog != null)
            confirmDialog.dismiss();
        // Builds the payload by hand with keys s and p; escaping keeps a quote or backslash in the
        // SSID or password from ending its string early.
        String message = "{\"s\":\"" + escapeJson(ssidEdit.getText().toString()) + "\",\"p\":\"" + escapeJson(passwordEdit.getText().toString()) + "\"}";
        UdpPublisher.getInstance().publish(message, null);
    }

    /**
     * Escapes backslashes and quotes so the value stays inside its JSON string
     */
    private static String escapeJson(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; for example, a"b\ becomes a\"b\\.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private void onCancelClicked(View view) {
        if (confirmDialog != null)
            confirmDialog.dismiss();
    }

    /**
     * Show a label based on Wifi connection availability
     *
     * @param isConnected whether the wifi is connected
     */
    private void updateConnectionState(boolean isConnected) {
        if (isConnected) {
            String ssid = wifiManager.getConnectionInfo().getSSID();
            descriptionView.setText("Connected to " + ssid);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setText("Wifi is not connected");
            sendButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // it is caught and printed so destruction continues.
        try {
            if (networkReceiver != null)
                App.getAppContext().unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException ignored) {
            ignored.printStackTrace();
        }

    }
}
