/*
 * Horizontal list of a lock's IC card credentials, with an add button, built like the fingerprint
 * widget. refresh reloads the device from ThingsVM by lockId and shows only the access details
 * whose type is iccards. Adding opens AddingFingerPrintActivity in IC card mode when Bluetooth is
 * on, and otherwise asks to enable it. The lock client's Bluetooth service is prepared in
 * setupViews and stopped when the view detaches.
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

public class CCThingTTLockICCard extends LinearLayout {

    private Context context;
    private AttendeeAdapter adapter;
    private RecyclerView list;
    private ImageView addButton;
    private TextView identifierText;
    /**
     * Filled by refresh and handed to the adapter through setItems; the adapter starts with a
     * separate empty list.
     */
    private ArrayList<AccessDetail> credentials = new ArrayList<>();
    private ImageView indicatorIcon;
    private String lockId = "";
    private Thing device;

    public CCThingTTLockICCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public CCThingTTLockICCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupViews();
    }

    /**
     * Sets lockId and device before setupViews, which needs them for the adapter and the first
     * refresh.
     */
    public CCThingTTLockICCard(Context context, AccessoryControl thing, ThingAccessory options) {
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
            // Reuses the fingerprint layout and its view ids; refresh replaces the title and icon
            // with the IC card ones.
            inflater.inflate(R.layout.cc_thing_tt_lock_fingerprint, this);
        }
        identifierText = findViewById(R.id.tvIdentifier);
        list = findViewById(R.id.rvTTLockFingerprint);
        addButton = findViewById(R.id.ivAddFingerprint);
        indicatorIcon = findViewById(R.id.ivIndicatorIcon);

        addButton.setOnClickListener(v -> onAddClicked(v));
        list.setLayoutManager(new LinearLayoutManager(App.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new AttendeeAdapter(new ArrayList<>(), context, device);
        list.setAdapter(adapter);

        TTLockClient.getDefault().prepareBTService(context);

        refresh();
    }


    private void onAddClicked(View v) {
        startAddingCredential();
    }

    /**
     * Each call re-reads the device by lockId, empties the list and keeps only entries typed
     * iccards, ignoring case.
     */
    public void refresh() {
        device = ThingsVM.getThing(lockId);

        identifierText.setText("IC Cards");
        credentials.clear();
        for (AccessDetail credential: device.getSecurity().getAccessDetails()) {
            if (credential.getType().equalsIgnoreCase("iccards")) {
                credentials.add(credential);
            }
        }

        adapter.setItems(credentials);
        indicatorIcon.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_iccards_small));
    }

    public void requestAuthorization() {
        if (!TTLockClient.getDefault().isBLEEnabled(context)) {
            TTLockClient.getDefault().requestBleEnable((Activity) context);
        }
    }

    private void startAddingCredential() {
        // Context is cast to Activity below, so the widget must be hosted in an Activity.
        if (TTLockClient.getDefault().isBLEEnabled(context)) {
            Intent intent = new Intent(context, AddingFingerPrintActivity.class);
            intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddPassCode), false);
            // Of the three mode flags only IC cards is true; macId names the lock for the new
            // screen.
            intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddIcCards), true);
            intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddFingerPrint), false);

            intent.putExtra("startTimeStamp", 0l);
            intent.putExtra("endTimeStamp", 0l);
            intent.putExtra("selectedPhoneNumber", "");
            intent.putExtra("macId", device.getMacId());
            intent.putExtra("isPermanent", false);
            ((Activity) context).startActivity(intent);
        } else {
            // No refresh follows an add here; the list changes only when refresh is called again.
            requestAuthorization();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the prepareBTService call in setupViews.
        TTLockClient.getDefault().stopBTService();
    }
}
