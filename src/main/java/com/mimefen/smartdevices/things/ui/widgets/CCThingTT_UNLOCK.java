/*
 * Draws a single unlock button for a Bluetooth lock. A tap shows a progress dialog and sends a
 * control command through TTLockClient, and the SDK callback dismisses the dialog and shows a
 * toast with the result. Only the three-argument constructor looks up the lock in ThingsVM by the
 * accessory control's macId, and unlockDoor needs that lock. The SDK's Bluetooth service is
 * prepared when the view inflates and on each attach, and stopped on detach. The context must be
 * an Activity for the Bluetooth enable request.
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
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.entity.LockError;

public class CCThingTT_UNLOCK extends LinearLayout {

    /**
     * The dialog shown while a command is running. Each new showProgress dismisses the previous
     * one first.
     */
    private AlertDialog progressDialog;
    private Context context;

    private RelativeLayout buttonLayout;
    private ImageView lockImage;
    private TextView lockText;
    private Thing thing;

    public CCThingTT_UNLOCK(Context context, AccessoryControl accessoryControl, ThingAccessory thingAccessory) {
        super(context);
        this.context = context;
        // The lock's data and address are read from this Thing whenever the button is tapped.
        thing = ThingsVM.getThing(accessoryControl.getMacId());

        initViews();

    }

    public CCThingTT_UNLOCK(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CCThingTT_UNLOCK(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.cc_thing_tt_lock, this);
        }

        buttonLayout = (RelativeLayout) findViewById(R.id.rlBtn);
        lockImage = (ImageView) findViewById(R.id.ivLock);
        lockText = (TextView) findViewById(R.id.tvLock);
        buttonLayout.setOnClickListener((view) -> {
            onButtonClicked(view);
        });

        // The label and icon are fixed, because this widget only ever unlocks.
        lockText.setText("UnLock");
        TTLockClient.getDefault().prepareBTService(context);
        lockImage.setImageDrawable(App.getInstance().getResources().getDrawable(R.drawable.ic_unlock));
    }

    private void onButtonClicked(View view) {
        unlockDoor();
    }

    /**
     * ensureBluetooth only asks the user to enable Bluetooth. controlLock is sent straight away
     * either way, without waiting for the answer.
     */
    public void unlockDoor() {
        showProgress("Unlocking...");
        ensureBluetooth();
        // Passes 3 as the control value, with the thing's lockData and the macId without its
        // "thing/ttlock-" prefix as the lock address.
        TTLockClient.getDefault().controlLock(3, thing.getSecurity().getLockData(), thing.getMacId().replace("thing/ttlock-", ""), new ControlLockCallback() {
            @Override
            public void onControlLockSuccess(int battery, int e, int uniqueId) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On success the progress dialog is closed and a long toast confirms the unlock.
                Toast.makeText(context, "lock is unlock  success!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(LockError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On failure the SDK's error description is shown in a long toast.
                Toast.makeText(context, error.getDescription(), Toast.LENGTH_LONG).show();
            }


        });
    }

    public void ensureBluetooth() {
        if (!TTLockClient.getDefault().isBLEEnabled(context)) {
            TTLockClient.getDefault().requestBleEnable((Activity) context);
        }
    }


    private void showProgress(String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = DialogHelper.createProgressDialog(context, message);
            // Touching outside closes only the dialog. The unlock command keeps running and its
            // callback still fires.
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            // A failure to show the dialog is logged at debug level instead of being thrown.
            AppLogger.getInstance(App.getInstance()).logDebug("CCThingTTLock", "Non-Fatal Exception on showing progress: " + e.getMessage());
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Preparing again on every attach means a view that is detached and later re-attached has
        // the service back before the next tap.
        TTLockClient.getDefault().prepareBTService(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This releases what initViews or onAttachedToWindow set up with prepareBTService(context),
        // once the view leaves the window.
        TTLockClient.getDefault().stopBTService();
    }

}
