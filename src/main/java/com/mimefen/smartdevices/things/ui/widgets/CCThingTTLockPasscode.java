/*
 * Horizontal list of a lock's passcodes, with an add button, built like the fingerprint widget.
 * refresh reloads the device from ThingsVM by lockId and keeps the access details whose type is
 * passcode. Adding opens AddingFingerPrintActivity in passcode mode when Bluetooth is on, and
 * otherwise asks to enable it. Two helpers query the lock through the lock client and report the
 * outcome in toasts. The Bluetooth service is prepared in setupViews and stopped when the view
 * detaches.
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
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.ui.AddingFingerPrintActivity;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.ttlock.bl.sdk.callback.GetPasscodeInfoCallback;
import com.ttlock.bl.sdk.callback.GetAllValidPasscodeCallback;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.entity.LockError;

import java.util.ArrayList;

public class CCThingTTLockPasscode extends LinearLayout {

    private Context context;
    private AttendeeAdapter adapter;
    private RecyclerView list;
    private ImageView addButton;
    private TextView identifierText;
    private ArrayList<AccessDetail> credentials = new ArrayList<>();
    private ImageView indicatorIcon;
    private String lockId = "";
    private AccessoryControl thing;
    private ThingAccessory options;
    private Thing device;

    public CCThingTTLockPasscode(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public CCThingTTLockPasscode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupViews();
    }

    /**
     * Stores its inputs and looks up the device before setupViews, which needs device for the
     * adapter and the first refresh.
     */
    public CCThingTTLockPasscode(Context context, AccessoryControl thing, ThingAccessory options) {
        super(context);
        this.thing = thing;
        this.options = options;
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
        list = findViewById(R.id.rvTTLockFingerprint);
        addButton = findViewById(R.id.ivAddFingerprint);
        indicatorIcon = findViewById(R.id.ivIndicatorIcon);

        addButton.setOnClickListener(v -> onAddClicked(v));
        list.setLayoutManager(new LinearLayoutManager(App.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the same list that refresh later empties and refills.
        adapter = new AttendeeAdapter(credentials, context, device);
        list.setAdapter(adapter);

        TTLockClient.getDefault().prepareBTService(context);

        refresh();
    }


    private void onAddClicked(View v) {
        startAddingCredential();
    }

    /**
     * Each call re-reads the device by lockId, clears the list and keeps only entries typed
     * passcode, ignoring case.
     */
    public void refresh() {
        device = ThingsVM.getThing(lockId);

        identifierText.setText("Passcode");
        credentials.clear();
        for (AccessDetail credential: device.getSecurity().getAccessDetails()) {
            if (credential.getType().equalsIgnoreCase("passcode")) {
                credentials.add(credential);
            }
        }

        adapter.setItems(credentials);
        indicatorIcon.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_passcode_small));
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
            // Of the three mode flags only passcode is true; macId names the lock for the new
            // screen.
            intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddPassCode), true);
            intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddIcCards), false);
            intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddFingerPrint), false);
            intent.putExtra("startTimeStamp", 0l);
            intent.putExtra("endTimeStamp", 0l);
            intent.putExtra("selectedPhoneNumber", "");
            intent.putExtra("macId", device.getMacId());
            intent.putExtra("isPermanent", false);
            ((Activity) context).startActivity(intent);
        } else {
            // Without Bluetooth nothing opens; the user sees only the enable request.
            requestAuthorization();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the prepareBTService call in setupViews.
        TTLockClient.getDefault().stopBTService();
    }

    /**
     * Shown before each lock query so the user knows a Bluetooth connection is starting.
     */
    public void showConnectingToast() {
        Toast.makeText(context, "start connect lock...", Toast.LENGTH_LONG).show();
    }

    /**
     * get All Valid PassCodes
     */
    private void getAllValidPasscodes() {
        showConnectingToast();
        // Queries the lock with the device's lock data and mac id; the callback toasts the
        // returned passcode string, or the LockError text on failure.
        TTLockClient.getDefault().getAllValidPasscodes(device.getSecurity().getLockData(), device.getMacId(), new GetAllValidPasscodeCallback() {

            @Override
            public void onGetAllValidPasscodeSuccess(String passCodes) {
                Toast.makeText(context, "- Success  passcodes are " + passCodes, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(LockError BLE_ERROR) {
                Toast.makeText(context, BLE_ERROR.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * get pwd info
     */
    private void getPwdInfo() {
        showConnectingToast();
        // The success toast shows fixed text and leaves pwdList and now unused; a failure toasts
        // the LockError.
        TTLockClient.getDefault().getPasscodeInfo("", "", new GetPasscodeInfoCallback() {

            @Override
            public void onGetPasscodeInfoSuccess(String pwdList, long now) {
                Toast.makeText(context, "--success--" + "pwdInfo" + "-", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(LockError errorEnum) {
                Toast.makeText(context, errorEnum.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
