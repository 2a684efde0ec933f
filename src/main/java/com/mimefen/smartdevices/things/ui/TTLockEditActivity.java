/*
 * Edits one access entry of a lock Thing, either a fingerprint, an IC card or a passcode, and can
 * remove it. The entry arrives as JSON in the intent, and the Thing is fetched from ThingsVM by
 * its id. Name and contact changes are written straight into the Thing's access list. Period and
 * passcode changes go to the lock through TTLockClient first and are saved from its success
 * callback. Saving or removing replaces the matching entry in the Thing's list, hands the Thing to
 * MqttThingHandler.publishThingData and closes the screen. The single dialog field holds whichever
 * progress, edit, confirm or alert dialog is open, and each new one dismisses the last.
 */
package com.mimefen.smartdevices.things.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.gson.Gson;
import com.ttlock.bl.sdk.callback.ModifyFingerprintPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.entity.LockError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TTLockEditActivity extends AppCompatActivity {

    private String TAG = TTLockEditActivity.class.getSimpleName();
    private RadioGroup radioGroup;
    private EditText startDateEdit, endDateEdit;
    /**
     * Epoch milliseconds of the current period, passed in by the caller; they seed the two
     * calendars only when the end value is non-zero.
     */
    private long startTimeStamp, endTimeStamp;
    private Calendar startCalendar, endCalendar;
    private boolean isAddFingerPrint, isAddIcCard, isAddPassCode;
    private SimpleDateFormat dateFormat;
    private ImageView deleteButton, backButton;
    private TextView nameText, validityPeriodText, titleText, idText, idLabelText, phoneNumberText;
    /**
     * The entry being edited, parsed from the "lockAccessDetail" JSON extra; its type string, not
     * the intent flags, selects which lock call is made.
     */
    private AccessDetail lockDetail;
    /**
     * Id used to look up the lock Thing in ThingsVM.
     */
    private String macId = "";
    private String selectedPhoneNumber;
    private boolean isDirty = false, isPermanent = false;
    private AlertDialog dialog;
    private Thing thingLock;
    /**
     * New passcode confirmed in the dialog; empty means no new code, and while it is non-empty
     * saveLockEntry writes it over the saved entry's data.
     */
    private String passcode = "";
    private LinearLayout persistentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tt_lock_edit);

        // The pattern gives day, short month name and year, then a 12-hour time with an AM/PM
        // marker, in the device's default locale.
        dateFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm aa");
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        // These flags choose the title and label in populateViews and whether the passcode click
        // handler is set, and they are forwarded to the contact picker.
        isAddFingerPrint = getIntent().getBooleanExtra(App.getInstance().getResources().getString(R.string.isAddFingerPrint), false);
        isAddIcCard = getIntent().getBooleanExtra(App.getInstance().getResources().getString(R.string.isAddIcCards), false);
        isAddPassCode = getIntent().getBooleanExtra(App.getInstance().getResources().getString(R.string.isAddPassCode), false);
        startTimeStamp = getIntent().getLongExtra("startTimeStamp", 0L);
        endTimeStamp = getIntent().getLongExtra("endTimeStamp", 0L);
        selectedPhoneNumber = getIntent().getStringExtra("selectedPhoneNumber");

        macId = getIntent().getStringExtra("macId");
        lockDetail = new Gson().fromJson(getIntent().getStringExtra("lockAccessDetail"), AccessDetail.class);

        // With no end stamp both calendars stay at the current time, so the pickers open on now.
        if (endTimeStamp != 0) {
            startCalendar.setTimeInMillis(startTimeStamp);
            endCalendar.setTimeInMillis(endTimeStamp);
        }

        // Order matters: the listeners need the views and thingLock from initViews, and
        // populateViews then sets isPermanent from the entry.
        initViews();
        setListeners();
        populateViews();
    }


    private void initViews() {

        deleteButton = findViewById(R.id.ivDelete);
        backButton = findViewById(R.id.ivBack);
        idLabelText = findViewById(R.id.tvIdText);
        idText = findViewById(R.id.tvId);
        nameText = findViewById(R.id.tvName);
        validityPeriodText = findViewById(R.id.tvValidityPeriod);
        titleText = findViewById(R.id.tvTitle);
        phoneNumberText = findViewById(R.id.tvPhoneNumber);
        persistentLayout = findViewById(R.id.llPersistant);


        radioGroup = findViewById(R.id.radioGroup);
        startDateEdit = findViewById(R.id.etStartDate);
        endDateEdit = findViewById(R.id.etEndDate);

        // The Thing whose security block holds the access list and the lock data used by every
        // lock call and every save.
        thingLock = ThingsVM.getThing(macId);
    }

    private void setListeners() {
        deleteButton.setOnClickListener(view -> onDeleteClick(view));
        backButton.setOnClickListener(view -> onBackClick(view));
        nameText.setOnClickListener(view -> onNameClick(view));
        validityPeriodText.setOnClickListener(view -> onNoOpClick(view));
        radioGroup.setOnCheckedChangeListener((radioGroup, i) -> onRadioChanged(radioGroup, i));
        startDateEdit.setOnClickListener(view -> onStartDateClick(view));
        endDateEdit.setOnClickListener(view -> onEndDateClick(view));

        // Only passcode entries can have their code edited.
        if (isAddPassCode)
            idText.setOnClickListener(view -> onPasscodeClick(view));

        // A contact can be attached only when the entry has no phone number yet; the pick comes
        // back through onActivityResult.
        if (lockDetail.getPhoneNumber().isEmpty())
            phoneNumberText.setOnClickListener(view -> onPhoneNumberClick(view));

    }

    private void onDeleteClick(View view) {
        showRemoveDialog();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onNameClick(View view) {
        showNameDialog();
    }

    private static void onNoOpClick(View view) {
    }

    /**
     * Choosing permanent sends the change at once with an end of 0. Choosing temporary only shows
     * the date fields, and the lock is updated after both bounds have been picked.
     */
    private void onRadioChanged(RadioGroup radioGroup, int selectedId) {
        switch (selectedId) {
            case R.id.rbPermanent:
                isPermanent = true;
                updateValidityVisibility();
                modifyLock();
                break;
            case R.id.rbTemporary:
                isPermanent = false;
                updateValidityVisibility();
                break;
        }
    }

    private void onStartDateClick(View view) {
        showDatePicker(startCalendar, true);
    }

    private void onEndDateClick(View view) {
        showDatePicker(endCalendar, false);

    }

    private void onPasscodeClick(View view) {
        showPasscodeDialog();
    }

    private void onPhoneNumberClick(View view) {
        Intent intent = new Intent(TTLockEditActivity.this, SelectContacts.class);
        intent.putExtra(App.getInstance().getResources().getString(R.string.isAddFingerPrint), isAddFingerPrint);
        intent.putExtra(App.getInstance().getResources().getString(R.string.isAddIcCards), isAddIcCard);
        intent.putExtra(App.getInstance().getResources().getString(R.string.isAddPassCode), isAddPassCode);
        intent.putExtra(App.getInstance().getResources().getString(R.string.isEditLock), true);
        intent.putExtra(App.getInstance().getResources().getString(R.string.intentSelectedContacts), new ArrayList<>());
        intent.putExtra("macId", thingLock.getMacId());
        intent.putExtra("isAddFriend", false);
        intent.putExtra("isNewGroup", false);
        intent.putExtra("isAddingAttendees", false);
        intent.putExtra("isAddingAdmin", false);
        // The extras open the picker in edit-lock mode with an empty preselection; the chosen
        // number is read in onActivityResult.
        startActivityForResult(intent, 1234);
    }

    private void updateValidityVisibility() {
        // Hidden fields keep their text; modifyLock ignores both calendars while isPermanent is
        // true.
        startDateEdit.setVisibility(isPermanent ? View.GONE : View.VISIBLE);
        endDateEdit.setVisibility(isPermanent ? View.GONE : View.VISIBLE);
    }

    //region Date Picker Tasks
    private void showTimePicker(Calendar currentCalendar, boolean isStartPicker) {

        TimePickerDialog.OnTimeSetListener onTimeListener = (timePicker, hour, min) -> onTimeSet(currentCalendar, isStartPicker, timePicker, hour, min);
        // The false argument asks for a 12-hour picker, which matches the hh:mm aa display.
        TimePickerDialog dialog = new TimePickerDialog(TTLockEditActivity.this, onTimeListener, currentCalendar.get(Calendar.HOUR_OF_DAY), currentCalendar.get(Calendar.MINUTE), false);
        dialog.show();
    }

    /**
     * This is the second step of picking a bound. onDateSet has already written the date into the
     * same calendar, so this fills in hour and minute and shows the full value in the matching
     * field.
     */
    private void onTimeSet(Calendar currentCalendar, boolean isStartPicker, TimePicker timePicker, int hour, int minute) {
        currentCalendar.set(Calendar.HOUR_OF_DAY, hour);
        currentCalendar.set(Calendar.MINUTE, minute);

        if (isStartPicker) {
            /*start date*/
            startDateEdit.setText("" + dateFormat.format(new Date(currentCalendar.getTimeInMillis())));

        } else {
            /*End Date*/
            endDateEdit.setText("" + dateFormat.format(new Date(currentCalendar.getTimeInMillis())));
        }

        // A changed period is sent to the lock once both of its bounds have been picked.
        if (!startDateEdit.getText().toString().isEmpty() && !endDateEdit.getText().toString().isEmpty()) {
            modifyLock();
        }
    }

    /**
     * This is the first step of picking a bound. The picker opens on the calendar's current date,
     * and onDateSet chains into the time picker.
     */
    private void showDatePicker(Calendar currentCalendar, boolean isStartPicker) {

        DatePickerDialog.OnDateSetListener onSetListener = (datePicker, year, month, day) -> onDateSet(currentCalendar, isStartPicker, datePicker, year, month, day);
        DatePickerDialog dialog = new DatePickerDialog(TTLockEditActivity.this, onSetListener, currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    /**
     * DatePicker reports the month zero-based, the same base Calendar.MONTH uses, so it is stored
     * unchanged.
     */
    private void onDateSet(Calendar currentCalendar, boolean isStartPicker, DatePicker datePicker, int year, int month, int day) {
        currentCalendar.set(Calendar.YEAR, year);
        currentCalendar.set(Calendar.MONTH, month);
        currentCalendar.set(Calendar.DAY_OF_MONTH, day);

        // The calendar is passed on, so the time step writes into the same start or end calendar.
        showTimePicker(currentCalendar, isStartPicker);
    }

    //endregion


    //region Dialog handlers

    private void showPasscodeDialog(){
        // The one-element array below lets the watcher and the confirm lambda share the typed
        // text. It starts as the entry's current code, so confirming without typing resubmits that
        // code.
        if (dialog != null)
            dialog.dismiss();
        String[] passcodeArray = {lockDetail.getData()};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passcodeArray[0] = charSequence + "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        dialog = DialogHelper.createEditTextDialog(TTLockEditActivity.this, "Enter a passcode", idText.getText().toString(), view -> onPasscodeConfirm(passcodeArray, view), view -> onPasscodeCancel(view), "OK", "CANCEL", textWatcher, true);
        dialog.show();
    }

    /**
     * Each rejection shows a toast and leaves the dialog open. Empty text is caught first, then
     * the element count from split("") must lie between 4 and 8. An accepted code is shown, kept
     * in passcode and sent to the lock with the current period through modifyLock.
     */
    private void onPasscodeConfirm(String[] passcodeArray, View view) {
        if (passcodeArray[0].isEmpty()) {
            Toast.makeText(App.getInstance(), "Passcode cannot be empty", Toast.LENGTH_SHORT).show();
            return;
        } else if (passcodeArray[0].split("").length > 8) {
            Toast.makeText(App.getInstance(), "Passcode cannot exceed 8 characters", Toast.LENGTH_SHORT).show();
            return;
        } else if (passcodeArray[0].split("").length < 4) {
            Toast.makeText(App.getInstance(), "Passcode should be minimum of 4 characters", Toast.LENGTH_SHORT).show();
            return;
        }else{
            idText.setText(passcodeArray[0]);
            passcode = passcodeArray[0];
            modifyLock();
            dialog.dismiss();
        }
    }

    private void onPasscodeCancel(View view) {
        dialog.dismiss();
    }


    private void showNameDialog(){
        if (dialog != null)
            dialog.dismiss();
        // The array is seeded with the stored name rather than the displayed text. Confirming
        // without typing therefore keeps the stored name, even when the field showed a contact
        // name.
        String[] nameArray = {lockDetail.getName()};
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                nameArray[0] = charSequence + "";
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        dialog = DialogHelper.createEditTextDialog(TTLockEditActivity.this, "Enter a name", nameText.getText().toString(), view -> onNameConfirm(nameArray, view), view -> onNameCancel(view), "OK", "CANCEL", textWatcher, false);
        dialog.show();
    }

    /**
     * A name change needs no lock call: the entry is renamed in place and saved to the Thing's
     * list, which also closes the screen.
     */
    private void onNameConfirm(String[] nameArray, View view) {
        if (nameArray[0].isEmpty())
            Toast.makeText(App.getInstance(), "Name cannot be empty", Toast.LENGTH_SHORT).show();
        else {
            nameText.setText(nameArray[0]);
            lockDetail.setName(nameArray[0]);
            saveLockEntry(lockDetail);
            dialog.dismiss();
        }
    }

    private void onNameCancel(View view) {
        dialog.dismiss();
    }
    //endregion

    private void populateViews() {

        // The flags are checked in this order, so if several are set the fingerprint labels win.
        if (isAddFingerPrint) {
            titleText.setText("Finger Print Info");
            idLabelText.setText("Finger print Number");
        } else if (isAddPassCode) {
            titleText.setText("Pass Code Info");
            idLabelText.setText("Pass code Number");
        } else if (isAddIcCard) {
            titleText.setText("IC Card Info");
            idLabelText.setText("IC Card Number");
        }

        idText.setText(lockDetail.getData());
        phoneNumberText.setText(ContactsVM.getContactName(lockDetail.getPhoneNumber()));

        // A name made only of digits is taken as a phone number and shown as that contact's name;
        // the stored name is left unchanged.
        String lockName = org.jsoup.internal.StringUtil.isNumeric(lockDetail.getName()) ? ContactsVM.getContactName(lockDetail.getName()) : lockDetail.getName();
        nameText.setText(lockName);
        // An end of 0 marks a permanent entry; any other value is shown as temporary.
        validityPeriodText.setText(lockDetail.getEndsAt() == 0 ? "Permanent" : "Temporary");

        // modifyLock reads this value until the radio group changes it.
        isPermanent = lockDetail.getEndsAt() == 0;
    }

    private void showRemoveDialog() {
        if (dialog != null)
            dialog.dismiss();

        // The possessive is "your" when the entry's name equals the profile's full name, ignoring
        // case; otherwise the displayed name is used.
        String message = "Are you sure want to remove " + (lockDetail.getName().equalsIgnoreCase(ProfileDetailsVM.getProfileFullName()) ? "your" : nameText.getText().toString()) + "'s " + lockDetail.getType();
        dialog =  DialogHelper.createDoubleButtonDialog(TTLockEditActivity.this, "" ,message, v -> onRemoveCancel(v), v -> onRemoveConfirm(v), "Cancel" , "Remove");

        dialog.show();
    }

    private void onRemoveCancel(View view){
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * The progress dialog stays up until a callback dismisses it. Only a success removes the local
     * entry, and a failure shows the lock's error description in an alert.
     */
    private void onRemoveConfirm(View view){
        if (dialog != null)
            dialog.dismiss();

        showProgress("Removing...");
        try {

            // Types other than "fingerprint", "icCards" and "passcode" make no lock call.
            switch (lockDetail.getType()) {
                case "fingerprint":
                    // Each lock call gets the entry's data, the lock data from the Thing's
                    // security block, and the Thing id with its "thing/ttlock-" prefix removed.
                    TTLockClient.getDefault().deleteFingerprint(lockDetail.getData(), thingLock.getSecurity().getLockData(), thingLock.getMacId().replace("thing/ttlock-", ""), new DeleteFingerprintCallback() {
                        @Override
                        public void onDeleteFingerprintSuccess() {
                            if (dialog != null)
                                dialog.dismiss();
                            removeLockEntry(lockDetail);

                        }

                        @Override
                        public void onFail(LockError bleError) {
                            if (dialog != null)
                                dialog.dismiss();
                            showAlert("Alert", "Failed to remove Fingerprint" + "\n" + bleError.getDescription());
                        }
                    });
                    break;
                case "icCards":
                    TTLockClient.getDefault().deleteICCard(lockDetail.getData(), thingLock.getSecurity().getLockData(), thingLock.getMacId().replace("thing/ttlock-", ""), new DeleteICCardCallback() {
                        @Override
                        public void onDeleteICCardSuccess() {
                            if (dialog != null)
                                dialog.dismiss();
                            removeLockEntry(lockDetail);

                        }

                        @Override
                        public void onFail(LockError bleError) {
                            if (dialog != null)
                                dialog.dismiss();
                            showAlert("Alert", "Failed to remove IC Card" + "\n" + bleError.getDescription());
                        }
                    });
                    break;
                case "passcode":
                    TTLockClient.getDefault().deletePasscode(lockDetail.getData(), thingLock.getSecurity().getLockData(), thingLock.getMacId().replace("thing/ttlock-", ""), new DeletePasscodeCallback() {
                        @Override
                        public void onDeletePasscodeSuccess() {
                            if (dialog != null)
                                dialog.dismiss();
                            removeLockEntry(lockDetail);

                        }

                        @Override
                        public void onFail(LockError bleError) {
                            if (dialog != null)
                                dialog.dismiss();
                            showAlert("Alert", "Failed to remove passcode" + "\n" + bleError.getDescription());
                        }
                    });
                    break;
            }

        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logError(TAG, "Non-Fatal Exception at " + e.getMessage());
        }
    }

    /**
     * Sends the period chosen on this screen and the entry's data to the lock. Passcodes also carry
     * the new code from the dialog. The local entry is saved only after the lock reports success.
     */
    private void modifyLock() {
        showProgress("Modifying...");
        // For a permanent entry the stored start is kept and the end is 0; otherwise both bounds
        // come from the calendars. Example: switching a temporary entry to permanent sends its old
        // startsAt with endsAt 0.
        long startsAt = isPermanent ? lockDetail.getStartsAt() : startCalendar.getTimeInMillis();
        long endsAt = isPermanent ? 0 : endCalendar.getTimeInMillis();
        // The copy keeps the old data, so saveLockEntry can find and replace the existing entry by
        // data and type; a new passcode is written into it only at save time.
        AccessDetail editedDetail = new AccessDetail(lockDetail.getType(), lockDetail.getName(), lockDetail.getPhoneNumber(), lockDetail.getData(), startsAt, endsAt);
        try {

            switch (lockDetail.getType()) {
                case "fingerprint":
                    TTLockClient.getDefault().modifyFingerprintValidityPeriod(startsAt
                            , endsAt,
                            lockDetail.getData(),
                            thingLock.getSecurity().getLockData(), thingLock.getMacId().replace("thing/ttlock-", ""), new ModifyFingerprintPeriodCallback() {
                                @Override
                                public void onModifyPeriodSuccess() {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    saveLockEntry(editedDetail);
                                }

                                @Override
                                public void onFail(LockError bleError) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    showAlert("Alert", "Failed to modify Fingerprint" + "\n" + bleError.getDescription());
                                }
                            });
                    break;
                case "icCards":
                    TTLockClient.getDefault().modifyICCardValidityPeriod(startsAt
                            , endsAt,
                            lockDetail.getData(),
                            thingLock.getSecurity().getLockData(), thingLock.getMacId().replace("thing/ttlock-", ""), new ModifyICCardPeriodCallback() {
                                @Override
                                public void onModifyPeriodSuccess() {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    saveLockEntry(editedDetail);
                                }

                                @Override
                                public void onFail(LockError bleError) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    showAlert("Alert", "Failed to modify IC Card" + "\n" + bleError.getDescription());
                                }
                            });
                    break;
                case "passcode":
                    // The stored code identifies the entry on the lock, and the passcode field
                    // carries the code to set.
                    TTLockClient.getDefault().modifyPasscode(lockDetail.getData(),
                            passcode,
                            startsAt,
                            endsAt,
                            thingLock.getSecurity().getLockData(),
                            thingLock.getMacId().replace("thing/ttlock-", ""),
                            new ModifyPasscodeCallback() {
                                @Override
                                public void onModifyPasscodeSuccess() {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    AppLogger.getInstance(App.getInstance()).logError(TAG, "Success");

                                    saveLockEntry(editedDetail);
                                }

                                @Override
                                public void onFail(LockError bleError) {
                                    if (dialog != null)
                                        dialog.dismiss();
                                    // Clearing the rejected code keeps a later name or contact
                                    // save from writing it into the entry's data.
                                    passcode = "";
                                    showAlert("Alert", "Failed to modify passcode" + "\n" + bleError.getDescription());
                                }
                            });
                    break;
            }

        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logError(TAG, "Non-Fatal Exception at " + e.getMessage());
        }

    }

    /**
     * Any open dialog, including the progress dialog, is replaced by a one-button alert whose OK
     * only dismisses it.
     */
    public void showAlert(String title, String message) {
        if (dialog != null)
            dialog.dismiss();
        View.OnClickListener okClick = v -> onAlertOk(v);
        if (dialog != null)
            dialog.dismiss();
        dialog = DialogHelper.createSingleButtonDialog(TTLockEditActivity.this, title, message, okClick , "OK");
        dialog.show();
    }

    private void onAlertOk(View view){
        if (dialog != null)
            dialog.dismiss();

    }


    private void showProgress(String content) {
        try {
            if (dialog != null)
                dialog.dismiss();

            dialog = DialogHelper.createProgressDialog(this, content);
            // Tapping outside closes the progress dialog, but the lock call keeps going and its
            // callback still saves or alerts.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug(TAG, "Non-Fatal Exception on showing progress: " + e.getMessage());
        }
    }

    /**
     * Removes the first entry with the same data and type, hands the Thing to
     * MqttThingHandler.publishThingData and finishes. If nothing matches, nothing is published and
     * the screen stays open.
     */
    private void removeLockEntry(AccessDetail entryToRemove) {

        for(int i=0 ; i< thingLock.getSecurity().getAccessDetails().size(); i++)  {
            if(thingLock.getSecurity().getAccessDetails().get(i).getData().equals(entryToRemove.getData()) && thingLock.getSecurity().getAccessDetails().get(i).getType().equals(entryToRemove.getType())){
                thingLock.getSecurity().getAccessDetails().remove(i);
                MqttThingHandler.publishThingData(thingLock, false);
                finish();
                break;
            }
        }

    }

    /**
     * Replaces by data and type. The first match is dropped and the given entry is appended at the
     * end, so the list order changes; with no match the entry is simply added. Example: a passcode
     * entry with data "1234" edited to "5678" is found under "1234", removed, then appended with
     * data "5678". The Thing is then published and the screen closes.
     */
    private void saveLockEntry(AccessDetail entryToSave) {

        for(int i=0 ; i< thingLock.getSecurity().getAccessDetails().size(); i++)  {
            if(thingLock.getSecurity().getAccessDetails().get(i).getData().equals(entryToSave.getData()) && thingLock.getSecurity().getAccessDetails().get(i).getType().equals(entryToSave.getType())){
                thingLock.getSecurity().getAccessDetails().remove(i);
                break;
            }
        }
        // This applies to every save while a confirmed code is pending, including a name or
        // contact save made afterwards.
        if (!passcode.isEmpty()){
            entryToSave.setData(passcode);
        }
        thingLock.getSecurity().getAccessDetails().add(entryToSave);
        MqttThingHandler.publishThingData(thingLock, false);
        finish();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent is taken as a contact pick. The chosen number is stored and the
        // entry saved at once, which closes this screen.
        if (data != null) {
            lockDetail.setPhoneNumber(data.getStringExtra(App.getInstance().getResources().getString(R.string.intentSelectedContacts)));
            phoneNumberText.setText(ContactsVM.getContactName(lockDetail.getPhoneNumber()));
            saveLockEntry(lockDetail);
        }
    }
}
