/*
 * Collects the details for one new lock credential (a fingerprint, an IC card or a passcode,
 * chosen by boolean intent extras) and enrolls it on a TTLock lock over Bluetooth. onCreate reads
 * the extras, looks up the Thing by macId and sets up the form. The done button runs
 * startAddingCredential, which calls at most one add method. Each add method checks the validity
 * window and the name/contact fields, then calls the TTLock client. On success, its callback
 * appends an AccessDetail to the thing's security info, publishes the thing over MQTT and
 * finishes. The Bluetooth service is prepared in onCreate and stopped in finish, and a single
 * dialog field is shared by the progress, result and error dialogs.
 */
package com.mimefen.smartdevices.things.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.LockInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.api.TTLockClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One screen serves all three credential types; the type is fixed for the activity's lifetime by
 * the extras read in loadIntentExtras.
 */
public class AddingFingerPrintActivity extends AppCompatActivity {
    private String TAG = AddingFingerPrintActivity.class.getSimpleName();
    private ImageView fingerPrintImage;
    private RelativeLayout fingerPrintContainer;
    private RelativeLayout passcodeContainer;
    private RelativeLayout detailContainer;
    private ImageView backButton;
    private EditText passcodeEdit;
    private EditText nameEdit;
    private TextView titleView;
    private LinearLayout persistentLayout;
    private RadioButton temporaryRadio;
    private RadioButton permanentRadio;
    private RadioButton customRadio;
    private RadioButton generateRadio;
    private EditText startDateEdit;
    private EditText endDateEdit;
    private EditText customPasscodeEdit;
    private EditText contactNumberEdit;
    private LinearLayout passcodeOptionLayout;
    private RadioGroup validityGroup;
    private RadioGroup passcodeOptionGroup;
    private ImageView doneButton;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Formats the picked start and end moments for the date fields: day, short month name, year,
     * 12-hour time and AM/PM marker.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Holds whichever dialog is showing; every method that shows a new one dismisses the previous
     * one first, so at most one is left open by this activity.
     */
    private AlertDialog dialog;
    /**
     * Comes from the intent at first and is replaced by the contact picker result; getStringExtra
     * returns null when neither supplied it, and that value is stored as is in the AccessDetail.
     */
    private String selectedPhoneNumber;
    /**
     * Target lock, looked up by macId; its security info supplies the lock data and receives the
     * new AccessDetail.
     */
    private Thing thing;
    private String macId = "";
    /**
     * Mode flags; startAddingCredential checks them in the order fingerprint, passcode, IC card,
     * so the first true one wins.
     */
    private boolean isAddFingerPrint;
    private boolean isAddIcCard;
    private boolean isAddPassCode;
    /**
     * Starts from the "isPermanent" extra and is then changed by the validity radio group; it
     * decides whether the add methods read the calendars at all.
     */
    private boolean isPermanent = false;
    /**
     * Read from the intent and logged, but the window sent to the lock is built from startCalendar
     * and endCalendar.
     */
    private long startTimeStamp;
    private long endTimeStamp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_adding_finger_print);

        // Prepares the Bluetooth service before any lock call can be made; the overridden finish
        // stops it again.
        TTLockClient.getDefault().prepareBTService(this);
        bindViews();
        dateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm aa");
        // Must run before ThingsVM.getThing, because macId is only filled from the extras here.
        loadIntentExtras();
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        thing = ThingsVM.getThing(macId);
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "isAddFingerPrint " + isAddFingerPrint);
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "isAddIcCards " + isAddIcCard);
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "isAddPassCode " + isAddPassCode);
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "startTimeStamp " + startTimeStamp);
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "endTimeStamp " + endTimeStamp);
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "selectedPhoneNumber " + selectedPhoneNumber);


        // Title precedence follows the flags: fingerprint, then IC card, and otherwise passcode,
        // even when no flag is set.
        if (isAddFingerPrint) {
            titleView.setText("Adding Finger Print");
        } else if (isAddIcCard) {
            titleView.setText("Adding IC Card");
        } else {
            titleView.setText("Adding Pass code");
        }
        // The screen opens on the detail form; the fingerprint progress view is only shown once
        // enrollment starts.
        fingerPrintContainer.setVisibility(View.GONE);
        detailContainer.setVisibility(View.VISIBLE);

        // The custom/generate choice matters only for passcodes, so it is hidden in the other two
        // modes.
        this.passcodeOptionLayout.setVisibility(isAddPassCode ? View.VISIBLE : View.GONE);

        // These setChecked calls come before setClickListeners, so onValidityChanged does not run
        // for them, and updateDateVisibility is not called here.
        permanentRadio.setChecked(isPermanent);
        temporaryRadio.setChecked(!isPermanent);
        // Custom is preselected while no listener is attached yet, so the passcode field starts
        // empty instead of holding a generated value.
        customRadio.setChecked(true);
        setClickListeners();
        setPasscodeEditorListener();
    }

    /**
     * The three mode flags use keys from string resources, and the other values use literal keys;
     * missing extras give false, 0 or null.
     */
    private void loadIntentExtras() {
        isAddFingerPrint = getIntent().getBooleanExtra(App.getAppContext().getResources().getString(R.string.isAddFingerPrint), false);
        isAddIcCard = getIntent().getBooleanExtra(App.getAppContext().getResources().getString(R.string.isAddIcCards), false);
        isAddPassCode = getIntent().getBooleanExtra(App.getAppContext().getResources().getString(R.string.isAddPassCode), false);
        startTimeStamp = getIntent().getLongExtra("startTimeStamp", 0);
        endTimeStamp = getIntent().getLongExtra("endTimeStamp", 0);
        selectedPhoneNumber = getIntent().getStringExtra("selectedPhoneNumber");
        macId = getIntent().getStringExtra("macId");
        isPermanent = getIntent().getBooleanExtra("isPermanent", false);
    }

    private void bindViews() {
        fingerPrintImage = findViewById(R.id.ivFingerPrint);
        fingerPrintContainer = findViewById(R.id.rlFingerPrintContainer);
        passcodeContainer = findViewById(R.id.rlPasscodeContainer);
        detailContainer = findViewById(R.id.rlDetailContainer);
        backButton = findViewById(R.id.ivBack);
        passcodeEdit = findViewById(R.id.etPasscode);
        nameEdit = findViewById(R.id.etName);
        titleView = findViewById(R.id.tvTitle);
        persistentLayout = findViewById(R.id.llPersistant);
        temporaryRadio = findViewById(R.id.rbTemporary);
        permanentRadio = findViewById(R.id.rbPermanent);
        customRadio = findViewById(R.id.rbCustom);
        generateRadio = findViewById(R.id.rbGenerate);
        startDateEdit = findViewById(R.id.etStartDate);
        endDateEdit = findViewById(R.id.etEndDate);
        customPasscodeEdit = findViewById(R.id.etCustomPasscode);
        contactNumberEdit = findViewById(R.id.etContactNumber);
        passcodeOptionLayout = findViewById(R.id.llPassCodeGenerationOption);
        validityGroup = findViewById(R.id.radioGroup);
        passcodeOptionGroup = findViewById(R.id.radioGroupPasscodeGenerate);
        doneButton = findViewById(R.id.ivDone);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        validityGroup.setOnCheckedChangeListener(this::onValidityChanged);
        passcodeOptionGroup.setOnCheckedChangeListener(this::onPasscodeOptionChanged);
        startDateEdit.setOnClickListener(this::onStartDateClick);
        endDateEdit.setOnClickListener(this::onEndDateClick);
        doneButton.setOnClickListener(this::onDoneClick);
        contactNumberEdit.setOnClickListener(this::onContactClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Keeps isPermanent in step with the checked validity button and shows or hides the date
     * fields to match; other ids are ignored.
     */
    private void onValidityChanged(RadioGroup radioGroup, int checkedId)
    {
        switch (checkedId) {
            case R.id.rbPermanent:
                permanentRadio.setChecked(true);
                isPermanent = true;
                updateDateVisibility();
                break;

            case R.id.rbTemporary:
                temporaryRadio.setChecked(true);
                isPermanent = false;
                updateDateVisibility();
                break;
        }
    }

    /**
     * Generate fills the passcode field with CommonUtils.randomNumberWithDigits(4); Custom clears
     * it so the user types one. The add step still checks the text's length either way.
     */
    private void onPasscodeOptionChanged(RadioGroup radioGroup, int checkedId)
    {
        switch (checkedId) {
            case R.id.rbGenerate:
                customPasscodeEdit.setText("" + CommonUtils.randomNumberWithDigits(4));
                break;

            case R.id.rbCustom:
                customPasscodeEdit.setText("");
                customPasscodeEdit.setHint("Enter Pass code");
                break;
        }
    }

    private void onStartDateClick(View view) {
        showDatePicker(startCalendar, true);
    }

    private void onEndDateClick(View view) {
        showDatePicker(endCalendar, false);
    }

    private void onDoneClick(View view) {
        startAddingCredential();
    }

    /**
     * Opens the contact picker with request code 123, an empty preselection list and the current
     * mode flags; the chosen number comes back through onActivityResult.
     */
    private void onContactClick(View view) {
        Intent intent = new Intent(this, SelectContacts.class);
        intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddFingerPrint), isAddFingerPrint);
        intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddIcCards), isAddIcCard);
        intent.putExtra(App.getAppContext().getResources().getString(R.string.isAddPassCode), isAddPassCode);
        intent.putExtra(App.getAppContext().getResources().getString(R.string.intentSelectedContacts), new ArrayList());
        // Uses the loaded thing's own mac id, so thing must have been found in onCreate for this
        // click to work.
        intent.putExtra("macId", thing.getMacId());
        intent.putExtra("isAddFriend", false);
        intent.putExtra("isNewGroup", false);
        intent.putExtra("isAddingAttendees", false);
        intent.putExtra("isAddingAdmin", false);
        startActivityForResult(intent, 123);
    }

    /**
     * Opens at the calendar's current hour and minute, in 12-hour mode.
     */
    private void showTimePicker(Calendar calendar, boolean isStart) {
        TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hour, minute) -> onTimeSet(calendar, isStart, view, hour, minute);
        new TimePickerDialog(this, onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false).show();
    }

    /**
     * Writes straight into the Calendar it was given (startCalendar or endCalendar), and only at
     * this point does the matching text field show the formatted moment.
     */
    private void onTimeSet(Calendar calendar, boolean isStart, TimePicker view, int hour, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        if (isStart) {
            startDateEdit.setText("" + dateFormat.format(new Date(calendar.getTimeInMillis())));
        } else {
            endDateEdit.setText("" + dateFormat.format(new Date(calendar.getTimeInMillis())));
        }
    }

    /**
     * First step of picking a moment: the date dialog opens at the calendar's current date, and
     * its callback chains to the time dialog.
     */
    private void showDatePicker(Calendar calendar, boolean isStart) {
        DatePickerDialog.OnDateSetListener onTimeSetListener = (view, year, month, dayOfMonth) -> onDateSet(calendar, isStart, view, year, month, dayOfMonth);
        new DatePickerDialog(this, onTimeSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * The month from DatePicker is zero-based, like Calendar.MONTH, so it is stored unchanged. The
     * calendar already holds the new date even if the following time dialog is dismissed, though
     * the text field keeps its old value then.
     */
    private void onDateSet(Calendar calendar, boolean isStart, DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showTimePicker(calendar, isStart);
    }

    /**
     * Hides both date fields for permanent access and shows them for temporary access.
     */
    private void updateDateVisibility() {
        startDateEdit.setVisibility(isPermanent ? View.GONE : View.VISIBLE);
        endDateEdit.setVisibility(isPermanent ? View.GONE : View.VISIBLE);
    }

    private void setPasscodeEditorListener() {
        passcodeEdit.setOnEditorActionListener(this::onPasscodeEditorAction);
    }

    /**
     * Because && binds tighter than ||, this runs for an Enter key event, or for the Done or Next
     * IME action even when event is null. It returns false so the system still handles the action
     * after the keyboard is hidden.
     */
    private boolean onPasscodeEditorAction(TextView view, int actionId, KeyEvent event) {
        if (event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                || (actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_NEXT)) {

            CommonUtils.hideKeyboard(passcodeEdit);
            passcodeEdit.clearFocus();
        }
        return false;
    }


    /**
     * The validity window is taken from startCalendar and endCalendar, not from the method's
     * arguments. Each failed check shows a toast and returns before the lock is contacted.
     */
    private void addFingerPrint(long startTimestamp, long endTimestamp) {

        long startDate;
        long endDate;

        // A permanent fingerprint is sent to the lock with both bounds set to 0.
        if (isPermanent) {
            startDate = 0;
            endDate = 0;
        } else {
            // These checks only test that the fields have text; the values used come from the
            // calendars the pickers filled.
            if (startDateEdit.getText().toString().isEmpty()) {
                Toast.makeText(App.getAppContext(), "Start date cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            } else if (endDateEdit.getText().toString().isEmpty()) {
                Toast.makeText(App.getAppContext(), "End date cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }
            // The check is strict, so equal start and end are rejected; for example, 10:00 to
            // 10:00 on the same day shows the timing toast.
            if (startCalendar.before(endCalendar)) {
                startDate = startCalendar.getTimeInMillis();
                endDate = endCalendar.getTimeInMillis();
            } else {
                Toast.makeText(App.getAppContext(), "There is a mismatch in timing", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The entry is rejected only if both name and contact are blank; either one alone is
        // enough.
        if (nameEdit.getText().toString().isEmpty() && contactNumberEdit.getText().toString().isEmpty()) {
            Toast.makeText(App.getAppContext(), "Name & Contact both cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Switches to the fingerprint progress view and hides done, so the button can't start a
        // second enrollment while this one runs.
        fingerPrintContainer.setVisibility(View.VISIBLE);
        passcodeContainer.setVisibility(View.GONE);
        detailContainer.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);

        // The lock address is the thing's mac id with the "thing/ttlock-" text removed, and the
        // lock data comes from the thing's security info.
        TTLockClient.getDefault().addFingerprint(startDate, endDate, thing.getSecurity().getLockData(), thing.getMacId().replace("thing/ttlock-", ""), new AddFingerprintCallback() {
            @Override
            public void onEnterAddMode(int i) {
                AppLogger.getInstance(App.getAppContext()).logError(TAG, "onEnterAddMode " + i);
            }

            @Override
            public void onCollectFingerprint(int i) {
                // Steps 1 to 3 each swap in their own drawable; any other value only gets logged.
                switch (i) {
                    case 1:
                        fingerPrintImage.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_fingerprint_1));
                        break;
                    case 2:
                        fingerPrintImage.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_fingerprint_2));
                        break;
                    case 3:
                        fingerPrintImage.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_fingerprint_3));
                        break;
                }
                AppLogger.getInstance(App.getAppContext()).logError(TAG, "onCollectFingerprint " + i);
            }

            @Override
            public void onAddFingerprintFinished(long l) {
                // Shows the final fingerprint image, then records the credential, with the lock's
                // returned number as a string identifying it.
                fingerPrintImage.setImageDrawable(App.getAppContext().getResources().getDrawable(R.drawable.ic_fingerprint_4));
                LockInfo lockInfo = thing.getSecurity();
                AppLogger.getInstance(App.getAppContext()).logError(TAG, "Lock Detail " + lockInfo.getLockData() + " - " + lockInfo.getLocId());
                AccessDetail detail = new AccessDetail("fingerprint", nameEdit.getText().toString(), selectedPhoneNumber, Long.toString(l), startDate, endDate);
                // The list from getAccessDetails is changed and set back before publishing, so the
                // published thing carries the new entry.
                ArrayList<AccessDetail> accessDetails = thing.getSecurity().getAccessDetails();
                accessDetails.add(detail);
                thing.getSecurity().setAccessDetails(accessDetails);
                // Publishes the updated thing over MQTT, then finish stops the Bluetooth service.
                MqttThingHandler.publishThingData(thing, false);
                finish();
            }

            @Override
            public void onFail(com.ttlock.bl.sdk.entity.LockError bleError) {
                // Shows the lock's error text and puts back the detail form and done button, so
                // the user can fix the inputs and try again.
                Toast.makeText(App.getAppContext(), bleError.getErrorMsg(), Toast.LENGTH_LONG).show();
                AppLogger.getInstance(App.getAppContext()).logError(TAG, "FingerPrint onFail " + bleError.getDescription());
                fingerPrintContainer.setVisibility(View.GONE);
                detailContainer.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs its checks in this order: passcode present, length, validity window, then name/contact.
     * The first failure shows a toast and returns.
     */
    private void addPasscode(long startTimestamp, long endTimestamp) {
        long startDate;
        long endDate;
        if (customPasscodeEdit.getText().toString().isEmpty()) {
            Toast.makeText(App.getAppContext(), "Passcode cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // The length of the array from split("") is used as the character count for both limits.
        if (customPasscodeEdit.getText().toString().split("").length > 8) {
            Toast.makeText(App.getAppContext(), "Passcode cannot exceed 8 characters", Toast.LENGTH_SHORT).show();
            return;
        }

        if (customPasscodeEdit.getText().toString().split("").length < 4) {
            Toast.makeText(App.getAppContext(), "Passcode should be minimum of 4 characters", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike fingerprints and IC cards, a permanent passcode starts at the current time, with
        // 0 as its end.
        if (isPermanent) {
            startDate = DateTimeUtils.currentTimeMillis();
            endDate = 0;
        } else {
            if (startDateEdit.getText().toString().isEmpty()) {
                Toast.makeText(App.getAppContext(), "Start date cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            } else if (endDateEdit.getText().toString().isEmpty()) {
                Toast.makeText(App.getAppContext(), "End date cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }
            if (startCalendar.before(endCalendar)) {
                startDate = startCalendar.getTimeInMillis();
                endDate = endCalendar.getTimeInMillis();
            } else {
                Toast.makeText(App.getAppContext(), "There is a mismatch in timing", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (nameEdit.getText().toString().isEmpty() && contactNumberEdit.getText().toString().isEmpty()) {
            Toast.makeText(App.getAppContext(), "Name & Contact both cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        // Hides done while the lock call runs; onFail shows it again.
        doneButton.setVisibility(View.GONE);

        String passcode = customPasscodeEdit.getText().toString();
        // Logs only the passcode's length, not its digits.
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "generated passcode of length " + passcode.length());
        showProgress("Adding passcode\nPlease wait...");

        // The progress dialog opened just before stays up until this callback replaces it with the
        // result dialog or the error dialog.
        TTLockClient.getDefault().createCustomPasscode(passcode, startDate, endDate, thing.getSecurity().getLockData(), thing.getMacId().replace("thing/ttlock-", ""), new CreateCustomPasscodeCallback() {
            @Override
            public void onCreateCustomPasscodeSuccess(String addedPasscode) {
                // Stores the passcode the lock reports back in the AccessDetail, then publishes
                // the thing before showing the result.
                AccessDetail detail = new AccessDetail("passcode", nameEdit.getText().toString(), selectedPhoneNumber, addedPasscode, startDate, endDate);
                ArrayList<AccessDetail> accessDetails = thing.getSecurity().getAccessDetails();
                accessDetails.add(detail);
                thing.getSecurity().setAccessDetails(accessDetails);
                MqttThingHandler.publishThingData(thing, false);

                // Right button is OK and left button is Share; the share listener captures
                // addedPasscode for later use.
                View.OnClickListener onClickListenerR = this::onOkClick;
                View.OnClickListener onClickListenerL = view -> onShareClick(addedPasscode, view);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Dismisses the progress dialog first, then shows the passcode typed on the form.
                dialog = DialogHelper.createDoubleButtonDialog(AddingFingerPrintActivity.this,
                        "Successful", "The passcode is \n " + "\"" + passcode + "\"",
                        onClickListenerL, onClickListenerR,
                        "Share", "OK");
                dialog.show();

            }

            // Closing the result dialog also ends the activity, which stops the Bluetooth service
            // through finish.
            private void onOkClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }

            // Sends the passcode from the lock as plain text through the system chooser, then
            // finishes this activity.
            private void onShareClick(String sharedPasscode, View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharedPasscode);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
                finish();
            }

            @Override
            public void onFail(com.ttlock.bl.sdk.entity.LockError bleError) {
                // Shows the raw error text in a toast and a generic error dialog, which replaces
                // the progress dialog; done comes back so the user can retry.
                Toast.makeText(AddingFingerPrintActivity.this, bleError.toString(), Toast.LENGTH_LONG).show();
                showMessageDialog("Error", "Failed to add Passcode, try again");
                doneButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Uses the same checks as the fingerprint path, with a permanent card also sent as 0 to 0.
     */
    private void addIcCard(long startTimestamp, long endTimestamp) {
        long startDate;
        long endDate;

        if (isPermanent) {
            startDate = 0;
            endDate = 0;
        } else {
            if (startDateEdit.getText().toString().isEmpty()) {
                Toast.makeText(App.getAppContext(), "Start date cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            } else if (endDateEdit.getText().toString().isEmpty()) {
                Toast.makeText(App.getAppContext(), "End date cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }
            if (startCalendar.before(endCalendar)) {
                startDate = startCalendar.getTimeInMillis();
                endDate = endCalendar.getTimeInMillis();
            } else {
                Toast.makeText(App.getAppContext(), "There is a mismatch in timing", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (nameEdit.getText().toString().isEmpty() && contactNumberEdit.getText().toString().isEmpty()) {
            Toast.makeText(App.getAppContext(), "Name & Contact both cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        }

        doneButton.setVisibility(View.GONE);

        TTLockClient.getDefault().addICCard(startDate, endDate, thing.getSecurity().getLockData(), thing.getMacId().replace("thing/ttlock-", ""), new AddICCardCallback() {
            @Override
            public void onEnterAddMode() {
                // Called once the lock is ready for a card; this prompt stays up until success or
                // failure replaces or dismisses it.
                showProgress("Please place your card on lock");
            }

            @Override
            public void onAddICCardSuccess(long cardNumber) {
                // Records the card number the lock returned as the credential id, under the
                // "icCards" type label.
                AccessDetail detail = new AccessDetail("icCards", nameEdit.getText().toString(), selectedPhoneNumber, Long.toString(cardNumber), startDate, endDate);
                ArrayList<AccessDetail> accessDetails = thing.getSecurity().getAccessDetails();
                accessDetails.add(detail);
                thing.getSecurity().setAccessDetails(accessDetails);
                MqttThingHandler.publishThingData(thing, false);
                // Dismisses the card prompt before leaving, so no dialog is left showing when the
                // activity finishes.
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            }

            @Override
            public void onFail(com.ttlock.bl.sdk.entity.LockError bleError) {
                // The error dialog replaces the card prompt, and done comes back so the user can
                // place the card again.
                Toast.makeText(AddingFingerPrintActivity.this, bleError.toString(), Toast.LENGTH_LONG).show();
                showMessageDialog("Error", "Failed to add IC Card, try again");
                doneButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every exit path, including success callbacks, OK and Share, goes through here, so the
     * Bluetooth service prepared in onCreate is always stopped.
     */
    @Override
    public void finish() {
        super.finish();
        TTLockClient.getDefault().stopBTService();
    }

    /**
     * Replaces any current dialog with a one-button dialog whose OK only dismisses it; the
     * activity stays open.
     */
    public void showMessageDialog(String title, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        View.OnClickListener onClickListener = this::dismissDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogHelper.createSingleButtonDialog(this, title, message, onClickListener, "OK");
        dialog.show();
    }

    private void dismissDialog(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Replaces any current dialog with a progress dialog that a touch outside won't cancel. Any
     * exception while building or showing it is logged at debug level and not rethrown, so the add
     * flow carries on.
     */
    private void showProgress(String message) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogHelper.createProgressDialog(this, message);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug(TAG, "Non-Fatal Exception on showing progress: " + e.getMessage());
        }
    }

    /**
     * Called from the done button; if no mode flag is set, nothing happens.
     */
    private void startAddingCredential() {
        if (isAddFingerPrint) {
            addFingerPrint(startTimeStamp, endTimeStamp);
        } else if (isAddPassCode) {
            addPasscode(startTimeStamp, endTimeStamp);
        } else if (isAddIcCard) {
            addIcCard(startTimeStamp, endTimeStamp);
        }
    }

    /**
     * The request and result codes are not checked: any non-null result data replaces
     * selectedPhoneNumber, and the field shows the contact's display name, not the raw number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.getInstance(App.getAppContext()).logError(TAG, "requestCode " + requestCode);
        if (data != null) {
            selectedPhoneNumber = data.getStringExtra(getString(R.string.intentSelectedContacts));
            String displayName = ContactsVM.getDisplayName(selectedPhoneNumber);
            contactNumberEdit.setText(displayName);

        }
    }
}
