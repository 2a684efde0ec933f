/*
 * Horizontal list of a lock's fingerprint credentials, with an add button. refresh reloads the
 * device from ThingsVM by lockId, keeps the access details whose type is fingerprint and passes
 * them to the adapter; setupViews runs it once after wiring the views. The add button opens
 * AddingFingerPrintActivity in fingerprint mode when Bluetooth is on, and otherwise asks the user
 * to enable it. The lock client's Bluetooth service is prepared during setup and stopped when the
 * view leaves the window.
 */
package com.mimefen.smartdevices.things.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.ui.AddingFingerPrintActivity;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.ttlock.bl.sdk.api.TTLockClient;

import java.util.ArrayList;

public class CCThingTTLockFingerprint extends LinearLayout {

        private Context context;
        private AttendeeAdapter adapter;
        private RecyclerView credentialList;
        private ImageView addButton;
        private TextView identifierText;
        /**
         * The same list object goes to the adapter at setup and is then refilled in place by each
         * refresh.
         */
        private ArrayList<AccessDetail> credentials = new ArrayList<>();
        private ImageView indicatorIcon;
        /**
         * Key that refresh uses to look the device up again; only the detailed constructor sets
         * it.
         */
        private String lockId = "";
        private Thing device;

        public CCThingTTLockFingerprint(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            setupViews();
        }

        public CCThingTTLockFingerprint(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.context = context;
            setupViews();
        }

        /**
         * The fields must be set before setupViews, because it builds the adapter with device and
         * ends with refresh.
         */
        public CCThingTTLockFingerprint(Context context, AccessoryControl thing, ThingAccessory options) {
            super(context);
            this.context = context;
            lockId = thing.getMacId();
            device = ThingsVM.getThing(thing.getMacId());
            setupViews();
    }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
    }

        public void setupViews() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                inflater.inflate(R.layout.cc_thing_tt_lock_fingerprint, this);
            }
            identifierText = findViewById(R.id.tvIdentifier);
            credentialList = findViewById(R.id.rvTTLockFingerprint);
            addButton = findViewById(R.id.ivAddFingerprint);
            indicatorIcon = findViewById(R.id.ivIndicatorIcon);

            addButton.setOnClickListener(v -> onAddClicked(v));
            credentialList.setLayoutManager(new LinearLayoutManager(App.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
            adapter = new AttendeeAdapter(credentials, context, device);
            credentialList.setAdapter(adapter);

            TTLockClient.getDefault().prepareBTService(context);

            refresh();
    }

        private void onAddClicked(View v) {
            startAddingCredential();
    }

        private void startAddingCredential() {
            // Context is cast to Activity to start the screen, so this widget has to be hosted in
            // an Activity.
            if (TTLockClient.getDefault().isBLEEnabled(context)) {
                Intent intent = new Intent(context, AddingFingerPrintActivity.class);
                intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddPassCode), false);
                intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddIcCards), false);
                // Of the three mode flags only fingerprint is true; macId tells the new screen
                // which lock to use.
                intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddFingerPrint), true);
                intent.putExtra("startTimeStamp", 0L);
                intent.putExtra("endTimeStamp", 0L);
                intent.putExtra("selectedPhoneNumber", "");
                intent.putExtra("macId", device.getMacId());
                intent.putExtra("isPermanent", false);
                ((Activity) context).startActivity(intent);
            } else {
                requestAuthorization();
            }

            // Runs right after startActivity, which returns before the new screen does its work,
            // so credentials added there appear only on a later refresh.
            refresh();
    }

        public void refresh() {
            device = ThingsVM.getThing(lockId);

            identifierText.setText("Fingerprints");

            credentials.clear();
            // Type matching ignores case, so any capitalization of fingerprint is kept.
            for (AccessDetail credential: device.getSecurity().getAccessDetails()) {
                if (credential.getType().equalsIgnoreCase("fingerprint")) {
                    credentials.add(credential);
                }
            }
            adapter.setItems(credentials);
            indicatorIcon.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_fingerprint_small));
    }

        /**
         * Shows the enable-Bluetooth request only when Bluetooth is off; context must be an
         * Activity.
         */
        public void requestAuthorization() {
        if (!TTLockClient.getDefault().isBLEEnabled(context)){
            TTLockClient.getDefault().requestBleEnable((Activity) context);
        }
    }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        // Pairs with the prepareBTService call in setupViews.
        TTLockClient.getDefault().stopBTService();
    }

}
