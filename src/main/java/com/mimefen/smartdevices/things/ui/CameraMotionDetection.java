/*
 * Shows and edits a camera's motion-detection schedule. On create it finds the device by the MAC
 * extra and asks it for its current settings. The reply comes over EventBus, which is registered
 * in onResume and unregistered in onDestroy; it fills the shared fields and refreshes the views.
 * The user picks start and end times in 24-hour pickers and a repeat pattern from a dropdown. Save
 * sends those fields back and closes the screen, so the reply handler and the click handlers write
 * the same state.
 */
package com.mimefen.smartdevices.things.ui;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TimePicker;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.event.JsonPayload;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.things.utils.ThingCameraCommands;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CameraMotionDetection extends AppCompatActivity {

    private static final String logTag = CameraMotionDetection.class.getName();
    private Thing thingDevice;
    /**
     * Holds "HH:mm:ss" text, written by the start picker or the device reply; save strips the
     * colons before sending.
     */
    String startTime = "";
    String endTime = "";
    private String macId;
    private CardView startTimeCard, endTimeCard;
    private CardView repeatDaysCard;
    private TextView startTimeText, endTimeText;
    private TextView weekDaysText, weekEndsText, everydayText;
    private TextView repeatText;
    /**
     * Mirrors whether the repeat menu is shown. Every picker or repeat choice resets it to false,
     * so the next tap on the repeat card opens the menu again.
     */
    private boolean menuVisible = false;
    private LinearLayout menuLayout;
    /**
     * A seven-character pattern; empty means nothing is chosen yet and save refuses to send.
     */
    private String timeCycle = "";
    private ImageView saveButton;

    private DateFormat timeFormat;
    private Calendar calendar;

    /**
     * This and sensitivity are written only by the device reply, so save sends back what was read,
     * or false and 0 if no reply came.
     */
    private boolean allDayEnabled = false;
    private int sensitivity = 0;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_motion_detection);

        startTimeCard = (CardView) findViewById(R.id.cvStartTime);
        endTimeCard = (CardView) findViewById(R.id.cvEndTime);
        repeatDaysCard = (CardView) findViewById(R.id.cvRepeatDays);

        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);


        weekDaysText = (TextView) findViewById(R.id.tvWeekDays);
        weekEndsText = (TextView) findViewById(R.id.tvWeekEnds);
        everydayText = (TextView) findViewById(R.id.tvEveryday);

        repeatText = (TextView) findViewById(R.id.tvRepeat);
        menuLayout = (LinearLayout) findViewById(R.id.llMenu);
        saveButton = (ImageView) findViewById(R.id.ivSave);
        backButton = (ImageView) findViewById(R.id.ivBack);
        // HH gives 24-hour hours, so a pick of 19:05 formats as "19:05:00".
        timeFormat = new SimpleDateFormat("HH:mm:ss");

        // The extra's key is itself read from a string resource, so caller and screen must use the
        // same resource.
        macId = getIntent().getStringExtra(App.getContext().getString(R.string.macId));

        thingDevice = ThingsVM.getThing(macId);

        // The second argument is true only when ThingCache holds an entry for this MAC; save
        // passes the same test.
        ThingCameraCommands.getInstance().getMotionDetection(thingDevice, ThingCache.getInstance().get(thingDevice.getMacId()) != null ? true : false);

        startTimeCard.setOnClickListener(view -> onStartTimeClick(view));
        endTimeCard.setOnClickListener(view -> onEndTimeClick(view));

        repeatDaysCard.setOnClickListener(view -> toggleMenu(view));

        weekEndsText.setOnClickListener(view -> onWeekendsClick(view));

        weekDaysText.setOnClickListener(view -> onWeekdaysClick(view));

        everydayText.setOnClickListener(view -> onEverydayClick(view));

        saveButton.setOnClickListener(view -> onSaveClick(view));

        backButton.setOnClickListener(view -> onBackClick(view));

    }

    private void onStartTimeClick(View view) {
        menuVisible = false;
        menuLayout.setVisibility(View.GONE);
        Calendar currentTime = Calendar.getInstance();
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        // The dialog opens at the current clock time, not at the start time already shown.
        TimePickerDialog timePickerDialog = new TimePickerDialog(CameraMotionDetection.this, (picker, hour1, minute1) -> onStartTimeSet(picker, hour1, minute1), hour, minute, true);//Yes 24 hour time
        timePickerDialog.show();
    }

    private void onStartTimeSet(TimePicker picker, int hour1, int minute1) {
        // Uses today's date with the picked hour and minute and seconds zeroed; only the time part
        // is formatted, e.g. 7 and 5 give "07:05:00".
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour1);
        calendar.set(Calendar.MINUTE, minute1);
        calendar.set(Calendar.SECOND, 0);
        startTime = timeFormat.format(calendar.getTime());
        startTimeText.setText(timeFormat.format(calendar.getTime()));
    }

    private void onEndTimeClick(View view) {
        menuVisible = false;
        menuLayout.setVisibility(View.GONE);
        Calendar currentTime = Calendar.getInstance();
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(CameraMotionDetection.this, (picker, hour12, minute12) -> onEndTimeSet(picker, hour12, minute12), hour, minute, true);//Yes 24 hour time
        timePickerDialog.show();
    }

    private void onEndTimeSet(TimePicker picker, int hour12, int minute12) {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour12);
        calendar.set(Calendar.MINUTE, minute12);
        calendar.set(Calendar.SECOND, 0);
        endTime = timeFormat.format(calendar.getTime());
        endTimeText.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * Each tap flips the flag and shows or hides the menu to match.
     */
    private void toggleMenu(View view) {
        menuVisible = !menuVisible;
        menuLayout.setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }

    private void onWeekendsClick(View view) {
        menuVisible = false;
        menuLayout.setVisibility(View.GONE);
        repeatText.setText("Weekends");
        menuLayout.setVisibility(View.GONE);
        // The updateUI check reads this pattern back as Weekends.
        timeCycle = "0000011";
    }

    private void onWeekdaysClick(View view) {
        menuVisible = false;
        menuLayout.setVisibility(View.GONE);
        repeatText.setText("Weekdays");
        timeCycle = "1111100";
    }

    private void onEverydayClick(View view) {
        menuVisible = false;
        menuLayout.setVisibility(View.GONE);
        repeatText.setText("Everyday");
        timeCycle = "1111111";
    }

    private void onSaveClick(View view) {
        // Without a repeat choice or a device reply there is no cycle to send.
        if (timeCycle.isEmpty()) {
            Toast.makeText(App.getContext(), "Select repeat days", Toast.LENGTH_LONG).show();
            return;
        }

        // "07:05:00" becomes "070500", the six-digit form that formatTime expects in replies.
        String sTime = startTime.replace(":", "");
        String eTime = endTime.replace(":", "");
        // The first flag is derived from sensitivity, so a sensitivity of 0 is sent as disabled.
        // The last argument repeats the ThingCache test from onCreate.
        ThingCameraCommands.getInstance().setMotionDetection(thingDevice,
                sensitivity != 0 ? true : false,
                sensitivity,
                allDayEnabled,
                true,
                timeCycle,
                sTime,
                eTime, ThingCache.getInstance().get(thingDevice.getMacId()) != null ? true : false);
        AppLogger.getInstance(App.getContext()).logTagged(logTag, "sensitivity " + sensitivity + " timeCycle " + timeCycle + " endtime " + eTime +" " +startTime + " " + sTime + "isAllDayEnable " + allDayEnabled);
        // Closes right after sending, without waiting for the device to confirm.
        finish();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventBus();
    }

    public void registerEventBus() {
        // The guard matters because onResume runs again after each pause, and EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN delivery lets handleResponse update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JsonPayload jsonPayload) {
        AppLogger.getInstance(App.getContext()).logTagged(logTag, "Topic : " + jsonPayload.getKey() + " - Message : " + jsonPayload.getJson().toString());
        // Keeps only topics whose key contains this device's MAC, since other devices' messages
        // arrive on the same bus.
        if (jsonPayload.getKey().contains(thingDevice.getMacId())) {
            handleResponse(jsonPayload.getJson());
        }
    }

    public void handleResponse(JSONObject jsonObject) {
        try {
            // Only messages whose method field equals "response", ignoring case, are handled. The
            // cmd field then picks the branch, and commands with no case fall through untouched.
            if (jsonObject.has(App.getContext().getResources().getString(R.string.thingCameraMethod)) && jsonObject
                    .getString(App.getContext().getResources().getString(R.string.thingCameraMethod))
                    .equalsIgnoreCase("response")) {
                String data = jsonObject.getString(App.getContext().getResources().getString(R.string.thingCameraCmd));
                switch (data) {

                    case "getmotiondetectparam":
                        AppLogger.getInstance(App.getContext()).logTagged(logTag, "getMotionDetectionRequest :" + jsonObject);
                        // A value of 1 means true; any other integer means false.
                        allDayEnabled = jsonObject.getJSONObject("data").getJSONObject("time").getInt("alldayenabled") == 1 ? true : false;
                        sensitivity =
                                jsonObject
                                        .getJSONObject("data")
                                        .getInt("sensitive");
                        String sTime =
                                jsonObject
                                        .getJSONObject("data")
                                        .getJSONObject("time")
                                        .getJSONObject("timesection")
                                        .getString("starttime");
                        String eTime =
                                jsonObject
                                        .getJSONObject("data")
                                        .getJSONObject("time")
                                        .getJSONObject("timesection")
                                        .getString("endtime");
                        // updateUI also matches "11", which is 0000011 with its leading zeros
                        // dropped.
                        timeCycle =
                                CommonUtils.toBinaryString(jsonObject
                                        .getJSONObject("data")
                                        .getJSONObject("time")
                                        .getJSONObject("timesection")
                                        .getInt("cycle"));

                        // Each time string must have at least six characters; a shorter one throws
                        // inside formatTime and lands in the catch below.
                        startTime = formatTime(sTime);
                        endTime = formatTime(eTime);
                        updateUI();
                        AppLogger
                                .getInstance(App.getContext())
                                .logTagged(logTag, "getmotiondetectparam " + sensitivity + " " + timeCycle);

                        break;
                }
            }
        } catch (Exception ex) {
            AppLogger.getInstance(App.getContext()).logDebug(logTag, "Exception : " + ex.getMessage());
        }
    }

    private void updateUI() {
        AppLogger.getInstance(App.getContext()).logTagged(logTag, "updateUI " + startTime + " " + endTime);
        startTimeText.setText(startTime);
        endTimeText.setText(endTime);

        // A pattern other than the three shown leaves the repeat label as it was, although
        // timeCycle still holds it and save will send it.
        if (timeCycle.equals("1111100")) {
            repeatText.setText("Weekdays");
        } else if (timeCycle.equalsIgnoreCase("0000011") || timeCycle.equalsIgnoreCase("11")) {
            repeatText.setText("Weekends");
        } else if (timeCycle.equalsIgnoreCase("1111111")) {
            repeatText.setText("Everyday");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering happens only here, so the screen still gets replies while it is paused.
        unregisterEventBus();
    }


    // Turns "HHmmss" into "HH:mm:ss"
    private String formatTime(String time) {
        AppLogger.getInstance(App.getContext()).logTagged(logTag, "time " + time);
        // Reads only the first six characters; "070500" gives "07:05:00" and any extra characters
        // are dropped.
        char[] temp = time.toCharArray();
        AppLogger.getInstance(App.getContext()).logTagged(logTag, "getHHMMSSFormat " + temp[0] + "" + temp[1] + ":" + temp[2] + "" + temp[3] + ":" + temp[4] + "" + temp[5]);
        return "" + temp[0] + "" + temp[1] + ":" + temp[2] + "" + temp[3] + ":" + temp[4] + "" + temp[5];
    }
}
