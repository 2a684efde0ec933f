/*
 * Edits one accessory's notification setting: an enable switch, a title line, and the message
 * text. The constructor loads the stored ThingNotification for the accessory's MAC id and the
 * TriggerSetting kept under the accessory's identifier. An empty trigger value marks a numeric
 * notification, for which tapping the title opens a picker of threshold values. Every edit
 * re-reads the stored record from ThingNotificationVM, puts the changed TriggerSetting back under
 * itemKey and saves it. One dialog field is shared by the value picker and the message editor, so
 * opening either dismisses the other.
 */
package com.mimefen.smartdevices.things.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingNotification;
import com.mimefen.smartdevices.things.model.TriggerSetting;
import com.mimefen.smartdevices.things.ui.adapters.StatesSpinnerAdapter;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ThingNotificationVM;

import java.util.ArrayList;
import java.util.Locale;

public class CCThingNotificationWidget extends LinearLayout {
    private String logTag = "CCThingNotificationWidget";

    private Context context;
    private Switch enableSwitch;
    private String label;
    private TriggerSetting notification;
    private String thingId;
    private ThingNotification notificationState;
    private String itemKey;
    private String thingName;
    private AlertDialog dialog;
    /**
     * Replaced in the constructor by the notification's trigger text and shown in the value
     * picker's prompt.
     */
    private String separator = "=";

    private StatesSpinnerAdapter valueAdapter;
    private TextView titleText;
    private TextView messageText;
    private ArrayList<String> valueOptions;
    private boolean isNumeric = false;
    /**
     * Index of the option matching the stored trigger value; it is the picker's initial selection
     * and is updated after each confirmed pick.
     */
    private int selectedIndex = 0;

    public CCThingNotificationWidget(Context context, ThingAccessory thing, String name) {
        super(context);
        this.context = context;
        thingId = thing.getAccessoryMacId();
        thingName = thing.getThingName();
        label = thing.getThingName();
        itemKey = thing.getIdentifier();

        notificationState = ThingNotificationVM.getThingNotification(thingId);
        notification = notificationState.getAccessoryMap().get(thing.getIdentifier());

        separator = thing.getNotification().getTrigger();
        // Must be set before buildValues, which returns early for non-numeric notifications.
        isNumeric = thing.getNotification().getStates().getTriggerValue().isEmpty();

        buildValues(thing);
        inflateViews(context);
    }

    /**
     * Options run from min plus one step up to max: min 0, max 100 and 4 steps give a step of 25
     * and the options 25.0, 50.0, 75.0 and 100.0, each followed by the unit. For a non-numeric
     * notification the list stays empty and no adapter is built.
     */
    private void buildValues(ThingAccessory thing) {

        valueOptions = new ArrayList<>();

        if (!isNumeric)
            return;

        int max = thing.getNotification().getStates().getMaxValue();
        int min = thing.getNotification().getStates().getMinValue();
        int steps = thing.getNotification().getStates().getSteps();

        AppLogger.getInstance(App.getInstance()).logError(logTag, "Value max " + max);
        AppLogger.getInstance(App.getInstance()).logError(logTag, "Value min " + min);
        AppLogger.getInstance(App.getInstance()).logError(logTag, "Value steps " + steps);

        int counter = 0;

        float stepSize = (max - min) / (float)steps;

        // one option per step above the minimum, up to the maximum
        float startValue = min + stepSize;

        while (startValue <= max) {
            AppLogger.getInstance(App.getInstance()).logError(logTag, "Value " + startValue + " - " + (startValue + stepSize));
            valueOptions.add(startValue + thing.getNotification().getStates().getUnit());

            // Matched case-insensitively against the same formatted string, so a stored value is
            // found again only when it was saved from this list; with no match the selection stays
            // at 0.
            if (notification.getTriggerValue().equalsIgnoreCase(startValue + thing.getNotification().getStates().getUnit()))
                    selectedIndex = counter;


            startValue += stepSize;
            counter++;
        }

        valueAdapter = new StatesSpinnerAdapter(valueOptions, context);
    }

    public void inflateViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            inflater.inflate(R.layout.cc_thing_notification_widget, this);
        }

        titleText = findViewById(R.id.tvNotificationText);
        messageText = findViewById(R.id.tvNotificationMessage);
        enableSwitch = findViewById(R.id.switchNotification);

        // The current message and the enabled flag come from the stored TriggerSetting; listeners
        // are attached after setChecked so the initial state is not saved back.
        titleText.setText(String.format(Locale.ENGLISH, "Enable Notification for %s", label));
        messageText.setText(notification.getMessage());

        boolean isEnable = notification.isEnable();
        enableSwitch.setChecked(isEnable);
        tintSwitchThumb(isEnable);

        enableSwitch.setOnCheckedChangeListener(this::onSwitchChanged);

        if (isNumeric)
            titleText.setOnClickListener(this::showValuePicker);

        messageText.setOnClickListener(view -> showMessageEditor(context, view));
    }

    /**
     * Re-reads the stored record before putting the setting back, so the save starts from the
     * latest stored record rather than the copy loaded at construction.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {



        tintSwitchThumb(isChecked);
        notificationState = ThingNotificationVM.getThingNotification(thingId);

        notification.setEnable(isChecked);
        notificationState.getAccessoryMap().put(itemKey, notification);
        ThingNotificationVM.saveThingNotification(notificationState);
    }

    private void showValuePicker(View view) {

        if (dialog != null)
            dialog.dismiss();

        // Holds the spinner position in a one-element array because the lambdas below need an
        // effectively final variable; it shadows the field, which is passed only as the initial
        // selection.
        final int [] selectedIndex = {0};

        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex[0] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        View.OnClickListener okListener = v -> this.onValueSelected(selectedIndex, v);
        View.OnClickListener okCancel = v -> this.onValueCancel(v);

        dialog = DialogHelper.createSpinnerDialog(context, "Select Notification",
                "Enable notification for " + label + " " + separator, okListener, okCancel,
                "OK", "CANCEL", listener, valueAdapter, this.selectedIndex);

        dialog.show();
    }

    /**
     * Stores the chosen option string as the trigger value, saves the record, and remembers the
     * index so the picker reopens on it.
     */
    private void onValueSelected(int [] index, View view) {

            notificationState = ThingNotificationVM.getThingNotification(thingId);

            notification.setTriggerValue(valueOptions.get(index[0]));
            notificationState.getAccessoryMap().put(itemKey, notification);
            ThingNotificationVM.saveThingNotification(notificationState);

            selectedIndex = index[0];
            dialog.dismiss();
    }

    private void onValueCancel(View view) {
        dialog.dismiss();
    }





    private void showMessageEditor(Context context, View view) {
        if (dialog != null)
            dialog.dismiss();

        // Starts with the stored message, so pressing OK without typing saves it unchanged; the
        // watcher replaces it on each edit.
        String[] message = {notification.getMessage() };

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                message[0] = ""+ s;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        View.OnClickListener okListener = v -> this.onMessageSaved(message, v);
        View.OnClickListener okCancel = v -> this.onMessageCancel(v);

        dialog = DialogHelper.createEditTextDialog(context, "Notification Message",
                notification.getMessage(), okListener, okCancel, "OK", "CANCEL", watcher, false);

        dialog.show();
    }

    /**
     * An empty message is rejected with a toast and the dialog stays open; any other text updates
     * the row, is stored in the setting and is saved.
     */
    private void onMessageSaved(String[] message, View view) {

        if (!message[0].isEmpty()) {
            messageText.setText(message[0]);
            notificationState = ThingNotificationVM.getThingNotification(thingId);
            notification.setMessage(message[0]);
            notificationState.getAccessoryMap().put(itemKey, notification);

            ThingNotificationVM.saveThingNotification(notificationState);
            dialog.dismiss();
        } else {

            Toast.makeText(App.getInstance(), "Message cannot be empty", Toast.LENGTH_SHORT).show();

        }
    }

    private void onMessageCancel(View view) {
        dialog.dismiss();
    }


    /**
     * Colors the switch thumb from the two switch colors to match the checked state; it runs at
     * setup and on every change.
     */
    private void tintSwitchThumb(boolean isChecked) {
        Drawable thumb2switch = enableSwitch.getThumbDrawable();

        thumb2switch.setTint(isChecked ? getResources().
                getColor(R.color.switchThumbEnableColor) :
                getResources().getColor(R.color.switchThumbDisableColor));
    }
}
