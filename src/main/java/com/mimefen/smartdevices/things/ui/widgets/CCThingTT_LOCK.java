/*
 * Single lock button that locks a Bluetooth lock through the lock client. A tap shows a progress
 * dialog, asks for Bluetooth if it is off, and sends controlLock with the device's lock data and a
 * cleaned mac id. Both callbacks dismiss the dialog and toast the outcome. The Bluetooth service
 * is prepared in setupViews, stopped on detach and prepared again on reattach, with
 * btServiceStopped recording which step ran last.
 */
package com.mimefen.smartdevices.things.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.entity.LockError;

public class CCThingTT_LOCK extends LinearLayout {
        private RelativeLayout lockButton;
        private ImageView lockIcon;
        private TextView lockLabel;
        private Context context;
        private Thing device;
        /**
         * The dialog currently shown by this widget; showProgress replaces it and the lock
         * callbacks dismiss it.
         */
        private AlertDialog progressDialog;
        /**
         * Set on detach and cleared on reattach, so the service is prepared again only after it
         * has been stopped.
         */
        private boolean btServiceStopped;

        public CCThingTT_LOCK(Context context, AccessoryControl thing, ThingAccessory options) {
            super(context);
            this.context = context;
            // device comes from ThingsVM by the control's mac id, and sendLockCommand reads it;
            // the attribute constructors leave it unset.
            device = ThingsVM.getThing(thing.getMacId());
            setupViews();
    }

        public CCThingTT_LOCK(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            setupViews();
    }

        public CCThingTT_LOCK(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.context = context;
            setupViews();
    }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
    }

        public void setupViews() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                inflater.inflate(R.layout.cc_thing_tt_lock, this);
            }

            lockButton = findViewById(R.id.rlBtn);
            lockIcon = findViewById(R.id.ivLock);
            lockLabel = findViewById(R.id.tvLock);

            lockButton.setOnClickListener(v -> onLockClicked(v));

            lockLabel.setText("Lock");

            // First preparation of the service; later ones happen in onAttachedToWindow.
            TTLockClient.getDefault().prepareBTService(context);

            lockIcon.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_tt_lock));
    }

        private void onLockClicked(View v) {
            sendLockCommand();
    }

        /**
         * Shows a progress dialog and sends the lock command for this device.
         */
        private void sendLockCommand() {
            // Steps run in this order: show progress, request Bluetooth if needed, then send the
            // command without waiting for the enable request to finish.
            showProgress("Locking...");
            requestAuthorization();
            // The mac id is passed with the thing/ttlock- prefix removed, so thing/ttlock-X
            // becomes X; the lock data comes from the device's security record.
            TTLockClient.getDefault().controlLock(6, device.getSecurity().getLockData(),
                    device.getMacId().replace("thing/ttlock-", ""),
                    new ControlLockCallback() {
                        @Override
                        public void onControlLockSuccess(int battery, int time, int response) {
                            // Null-checked because showProgress can fail before it assigns a
                            // dialog.
                            if (progressDialog != null) { progressDialog.dismiss(); }
                            Toast.makeText(context, "lock is locked!", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFail(LockError bleError) {
                            // 关锁失败
                            if (progressDialog != null) { progressDialog.dismiss(); }
                            Toast.makeText(context, bleError.getDescription(), Toast.LENGTH_LONG).show();
                        }
                    });
    }

        private void requestAuthorization() {
            if (!TTLockClient.getDefault().isBLEEnabled(context)){
                TTLockClient.getDefault().requestBleEnable((Activity) context);
            }
    }

        private void showProgress(String progressText) {
            try {
                // Dismisses any earlier dialog first, so this widget never leaves an untracked
                // dialog on screen.
                if (progressDialog != null) { progressDialog.dismiss(); }

                progressDialog = DialogHelper.createProgressDialog(context, progressText);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            } catch (Exception ex) {
                // Failures such as a context that cannot show a dialog are logged and the lock
                // command still goes ahead.
                AppLogger.getInstance(App.getAppContext()).logDebug("CCThingTTLock", "Non-Fatal Exception on showing progress: " + ex.getMessage());
            }
    }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Restarts the service only when onDetachedFromWindow stopped it, which keeps the
            // first attach from preparing it a second time.
            if (btServiceStopped) {
                TTLockClient.getDefault().prepareBTService(context);
                btServiceStopped = false;
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Stops the service and records this, so a later reattach prepares it again.
            TTLockClient.getDefault().stopBTService();
            btServiceStopped = true;
        }

}
