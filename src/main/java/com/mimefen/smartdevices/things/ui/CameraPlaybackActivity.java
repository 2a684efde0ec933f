/*
 * Shows a month calendar and a 24-hour strip of one camera's recorded footage, colours each day
 * and hour by its recording state, and starts replay of a chosen hour. onCreate builds the grids
 * for today's date. onResume connects through the shared camera bean if needed and asks the record
 * SDK for the replay list of the selected date, off the UI thread. Replies come back as messages
 * to messageHandler: code 856 carries JSON with a per-day "month" string and a per-hour "day"
 * string, which drive markDay and markHour. Day clicks, month paging and refresh send the same
 * request, and an hour click calls playReplay and opens CameraPlaybackVideo.
 */
package com.mimefen.smartdevices.things.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velraria.command.CameraRecordSdk;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.utils.camera.CameraBean;
import com.mimefen.smartdevices.things.utils.camera.CameraSDKUtil;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.Calendar;

import org.json.JSONObject;

public class CameraPlaybackActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout dateLayout, hourLayout;
    private ImageView backButton, preButton, nextButton, refreshButton;
    private TextView dateText;

    private int year;
    private int month;
    /**
     * Placeholder until initViews sets it to today's date. Afterwards it is the selected day of
     * the month, one-based, kept when paging months and capped by updateCalendar.
     */
    private int day = 1;

    /**
     * Both arrays have 42 slots, one per grid cell. inMonthDays holds the day labels of the shown
     * month and outMonthDays the spill-over days of the neighbouring months; every other slot is
     * null.
     */
    private String[] inMonthDays;
    private String[] outMonthDays;

    private Calendar calendar;
    private DayClickListener dayClickListener;

    private TextView[] dayViews;
    private TextView[] hourViews;
    private ProgressBar progressBar;

    private String logTag = "CameraPlaybackActivity";
    /**
     * Static and assigned from CameraSDKUtil in onCreate, so every instance of this screen works
     * with the same bean that the SDK helper returns.
     */
    public static CameraBean cameraBean;
    private boolean fromStreaming = false;
    /**
     * Last received state strings, with one char per day of the month and one per hour of the
     * selected day. They are kept so DayClickListener can repaint without waiting for a reply and
     * HourClickListener can tell whether an hour has footage.
     */
    char[] monthStates, dayStates;
    String monthData, dayData;

    /**
     * Resolved from the application context at construction, so it is usable in field initialisers
     * and in the handler before onCreate runs.
     */
    private Resources resources = App.getContext().getResources();

    private Thing thingDevice;
    private String macId;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Logs the disconnect and closes this screen.
                    case 3: {
                        AppLogger.getInstance(App.getContext()).logTagged(logTag, "NET_DISCONNECT");
                        progressBar.setVisibility(View.GONE);
                        CameraPlaybackActivity.this.finish();
                        break;
                    }


                    case 61440: {
                        AppLogger.getInstance(App.getContext()).logTagged(logTag, "DISCONNECT_CMD");
                        progressBar.setVisibility(View.GONE);
                        break;
                    }
                    case 68: {

                        // Only a status of -1 produces feedback; any other status for this code is
                        // ignored.
                        if (cameraBean.getStatus() == -1) {
                            AppLogger.getInstance(App.getContext()).logTagged(logTag, "LOGIN_STATUS_OFFLINE");
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(App.getContext(), resources.getString(R.string.layoutTextTryAgain), Toast.LENGTH_LONG).show();
                        }

                        break;
                    }
                    case 856: {
                        progressBar.setVisibility(View.GONE);
                        // msg.obj is expected to hold the JSON reply text. A null obj or bad JSON
                        // throws and lands in the catch below, which hides the progress bar and
                        // shows the retry toast.
                        String resp = msg.obj.toString();

                        AppLogger.getInstance(App.getContext()).logTagged(logTag, "resp" + resp);

                        JSONObject jsonObject = new JSONObject(resp);

                        // Without a "month" key the reply is ignored apart from hiding the
                        // progress bar. With one, "day" is also read, and jsonObject.get throws if
                        // it is missing.
                        if (jsonObject.has("month")) {

                            String str = "";
                            str = "" + jsonObject.get("month");
                            AppLogger.getInstance(App.getContext()).logTagged(logTag, "month:" + str);
                            char[] resultCharArr = str.toCharArray();
                            monthData = str;
                            monthStates = resultCharArr;
                            // Only a 31-character string is applied; a string of any other length
                            // is still stored but paints nothing. Character i describes day i+1,
                            // so "0120..." marks day 1 empty, day 2 as normal recording and day 3
                            // as event recording. Characters other than 0, 1 and 2 are skipped.
                            for (int i = 0; i < str.length(); i++) {
                                if (str.length() == 31) {

                                    if ('1' == resultCharArr[i]) {
                                        markDay(i, 1);
                                    } else if ('2' == resultCharArr[i]) {
                                        markDay(i, 2);
                                    } else if ('0' == resultCharArr[i]) {
                                        markDay(i, 0);
                                    }
                                }
                            }

                            String str2 = "";
                            str2 = "" + jsonObject.get("day");
                            AppLogger.getInstance(App.getContext()).logTagged(logTag, "day:" + str2);
                            char[] resultCharArr2 = str2.toCharArray();
                            dayData = str2;
                            dayStates = resultCharArr2;
                            for (int i = 0; i < str2.length(); i++) {

                                // The hour string must be exactly 24 characters, with character i
                                // describing hour i of the selected day, which matches the indices
                                // of hourViews.
                                if (str2.length() == 24) {
                                    if ('1' == resultCharArr2[i]) {
                                        markHour(i, 1);
                                    } else if ('2' == resultCharArr2[i]) {
                                        markHour(i, 2);
                                    } else if ('0' == resultCharArr2[i]) {
                                        markHour(i, 0);
                                    }
                                }
                            }

                        }

                        break;
                    }

                }
            } catch (Exception e) {
                // Any failure while handling a message, including a JSON parsing error, ends here.
                progressBar.setVisibility(View.GONE);
                AppLogger.getInstance(App.getContext()).logTagged(logTag, " " + e.getMessage());
                Toast.makeText(App.getContext(), resources.getString(R.string.layoutTextTryAgain), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_playback);
        // Opening from the streaming screen forces landscape; otherwise portrait is forced.
        fromStreaming = getIntent().getBooleanExtra(resources.getString(R.string.intentTextisFromStreamingActivity), false);
        if (fromStreaming) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        macId = getIntent().getStringExtra(resources.getString(R.string.macId));
        // thingDevice must be found here, because onResume and refresh read its mac id and
        // password without a null check.
        thingDevice = ThingsVM.getThing(macId);
        initViews();
        // Assigned after initViews, so nothing in view setup may touch cameraBean.
        cameraBean = CameraSDKUtil.getmInstance().getCb();
    }

    /**
     * ui init
     */
    private void initViews() {
        dateText = (TextView) findViewById(R.id.date_text);
        preButton = (ImageView) findViewById(R.id.pre_btn);
        nextButton = (ImageView) findViewById(R.id.next_btn);
        backButton = (ImageView) findViewById(R.id.ivBack);
        refreshButton = (ImageView) findViewById(R.id.ivRefresh);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // Stays visible until the handler, back or destroy hides it.
        progressBar.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        dayClickListener = new DayClickListener();

        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        hourLayout = (LinearLayout) findViewById(R.id.hour_layout);

        // 42 cells are six weeks of seven days, which holds any month whatever weekday it starts
        // on.
        dayViews = new TextView[42];
        inMonthDays = new String[42];
        outMonthDays = new String[42];
        hourViews = new TextView[24];

        // The header must be added before the day grid so it becomes the first row of dateLayout.
        // The grid also has to exist before updateCalendar writes into dayViews.
        buildWeekHeader();// 构建顶部
        buildDayGrid();// 构建日
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

        // Calendar months are zero-based, so month + 1 gives the displayed number; month 0 is
        // shown as "1".
        dateText.setText((month + 1) + "-" + year);

        updateCalendar(year, month);
        buildHourGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String macId = thingDevice.getMacId();
        // The device id for the camera SDK is the mac id with the prefix swapped, for example
        // "thing/camera-ACME-X" becomes "INEW-X".
        macId = macId.replace("thing/camera-ACME-", "INEW-");
        final String did = macId;
        // The network work runs on a new thread, and its reply reaches the UI only through
        // messageHandler.
        new Thread(() -> queryCalendar(did)).start();
        cameraBean.setHandler(messageHandler);
    }

    /**
     * Connects first when the bean's index is negative, then reads the index again for the
     * request. The month is sent one-based and every date part as a decimal string, so month 2 is
     * sent as "3".
     */
    private void queryCalendar(String did) {
        if (cameraBean.getIndex() < 0) {
            CameraSDKUtil.getmInstance().getCameraConnectIndex(did, thingDevice.getPassword());
        }
        CameraRecordSdk.requestReplayList(cameraBean.getIndex(), Integer.toString(year), Integer.toString(month + 1), Integer.toString(day), null);
    }

    /**
     * 构建日历的头部：显示星期几
     */
    private void buildWeekHeader() {
        // Adds one header cell per entry in the day_name array. Each cell has weight 1, as do the
        // day cells, so header columns line up with day columns.
        String[] dayOfWeek = getResources().getStringArray(R.array.day_name);

        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < dayOfWeek.length; i++) {
            TextView txtDay = new TextView(this);
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            txtDay.setLayoutParams(params);

            txtDay.setTextColor(resources.getColor(R.color.cameraCalendarDrawNameColor));
            txtDay.setText(dayOfWeek[i]);
            txtDay.setGravity(Gravity.CENTER);

            rowLayout.addView(txtDay);
        }
        dateLayout.addView(rowLayout);
    }

    /**
     * 构建日历的42个日期块
     */
    private void buildDayGrid() {
        int index = 0;
        // Cells are stored row-major, so the cell for week w and weekday i is index w*7+i; markDay
        // and updateCalendar rely on this layout.
        for (int w = 0; w < 6; w++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < 7; i++, index++) {
                TextView dayView = new TextView(this);
                android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                dayView.setLayoutParams(params);
                dayView.setBackgroundResource(R.drawable.in_day);
                dayView.setGravity(Gravity.CENTER);
                rowLayout.addView(dayView);
                dayViews[index] = dayView;

            }

            dateLayout.addView(rowLayout);
        }

    }

    /**
     * 更新日历
     */

    private void updateCalendar(int inYear, int inMonth) {
        // inMonthStart is the zero-based weekday of the 1st, with Sunday as 0, which is also the
        // grid index of day 1 in the first row.
        Calendar inMonthCal = Calendar.getInstance();
        inMonthCal.set(inYear, inMonth, 1);
        int inMonthStart = (inMonthCal.get(Calendar.DAY_OF_WEEK)) - 1;
        int inMonthDay = inMonthCal.getActualMaximum(Calendar.DATE);
        // Keeps the selected day valid when moving to a shorter month; for example, 31 becomes 30
        // in a 30-day month.
        day = Math.min(day, inMonthDay);

        Calendar outMonthCal = Calendar.getInstance();
        // For the first month inMonth - 1 is -1; Calendar is lenient by default and rolls this to
        // the last month of the previous year.
        outMonthCal.set(inYear, inMonth - 1, 1);
        int outMonthDay = outMonthCal.getActualMaximum(Calendar.DATE);

        for (int i = 0; i < inMonthDays.length; i++) {
            inMonthDays[i] = null;
            outMonthDays[i] = null;
        }

        // Example: a 30-day month starting on Wednesday has inMonthStart 3, so cells 3 to 32 get
        // "1" to "30".
        for (int i = inMonthStart, j = 1; i < (inMonthStart + inMonthDay); i++, j++) {
            inMonthDays[i] = String.valueOf(j);
        }

        // Fills the leading cells with the last days of the previous month. With inMonthStart 3
        // and a 31-day previous month, cells 0 to 2 get "29", "30" and "31".
        for (int i = 0, j = outMonthDay - inMonthStart + 1; j <= outMonthDay; i++, j++) {
            outMonthDays[i] = String.valueOf(j);
        }

        // Cells after the month's last day get 1, 2, 3 and so on; in the example above, cells 33
        // to 41 get "1" to "9".
        for (int i = (inMonthStart + inMonthDay), j = 1; i < outMonthDays.length; i++, j++) {
            outMonthDays[i] = String.valueOf(j);
        }

        // The first pass sets every cell. In-month cells get text, style and the click listener,
        // while all others are cleared and lose their listener, so neighbouring-month days are
        // never clickable.
        for (int i = 0; i < dayViews.length; i++) {
            String day = inMonthDays[i];
            if (day != null) {
                if (day.length() == 1) {
                    day = "0" + day;
                }
                dayViews[i].setText(day);
                dayViews[i].setBackgroundResource(R.drawable.in_day);
                dayViews[i].setTextColor(resources.getColor(R.color.cameraCalendarINDayNumberColor));
                dayViews[i].setOnClickListener(dayClickListener);
            } else {
                dayViews[i].setText("");
                dayViews[i].setOnClickListener(null);
            }
        }

        // The second pass only overwrites the neighbouring-month cells, giving them their labels
        // and the out-of-month style.
        for (int i = 0; i < dayViews.length; i++) {
            String day = outMonthDays[i];
            if (day != null) {
                if (day.length() == 1) {
                    day = "0" + day;
                }
                dayViews[i].setText(day);
                dayViews[i].setBackgroundResource(R.drawable.out_day);
                dayViews[i].setTextColor(resources.getColor(R.color.cameraCalendarOUTDayNumberColor));
            }
        }

    }

    /**
     * 构建24个时间块
     */
    private void buildHourGrid() {
        // hourViews[i] holds hour i, the index that markHour and HourClickListener use.
        for (int i = 0; i < 24; i++) {
            TextView txtHour = new TextView(this);
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 10, 0);
            txtHour.setLayoutParams(params);
            txtHour.setBackgroundResource(R.drawable.hour);
            txtHour.setTextColor(resources.getColor(R.color.cameraCalendarINDayNumberColor));
            txtHour.setGravity(Gravity.CENTER);
            txtHour.setOnClickListener(new HourClickListener(i));
            if (i < 10) {
                txtHour.setText("0" + i + ":00");
            } else {
                txtHour.setText(i + ":00");
            }
            hourLayout.addView(txtHour);
            hourViews[i] = txtHour;

        }
    }

    // 时间监听
    class HourClickListener implements View.OnClickListener {

        /**
         * Hour of the cell this listener belongs to, fixed at construction.
         */
        int hour = -1;

        public HourClickListener(int i) {
            hour = i;
        }

        @Override
        public void onClick(View view) {

            // The bean is cleared on every click, before the hour is checked.
            cameraBean.clear();
            // An hour is playable only when the last received day string covers it and its char is
            // not '0'. Both '1' and '2' qualify, and with no reply yet nothing plays.
            if (hour >= 0 && dayStates != null && dayStates.length > hour && dayStates[hour] != '0') {

                // playReplay gets the one-based month, while the intent below carries the
                // zero-based month field.
                if (CameraRecordSdk.playReplay(cameraBean.getIndex(), year, (month + 1), day, hour, 0, 0)) {

                    Intent it = new Intent(CameraPlaybackActivity.this, CameraPlaybackVideo.class);
                    it.putExtra(resources.getString(R.string.intentTextHour), hour);
                    it.putExtra(resources.getString(R.string.intentTextDate), day);
                    it.putExtra(resources.getString(R.string.intentTextMonth), month);
                    it.putExtra(resources.getString(R.string.intentTextYear), year);
                    startActivity(it);

                } else {
                    AppLogger.getInstance(App.getContext()).logTagged(logTag, "HourClickListener video not there");
                }
            } else {
                AppLogger.getInstance(App.getContext()).logTagged(logTag, "HourClickListener null");
            }

        }
    }

    class DayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppLogger.getInstance(App.getContext()).logTagged(logTag, "DayClickListener into");
            // The tapped cell is highlighted at once; the repaint below may replace this with the
            // state-based selected drawable through markDay.
            v.setBackgroundResource(R.drawable.alert_day_select);

            TextView dayView = (TextView) v;
            // The cell text is the zero-padded label, so "05" parses to 5.
            day = Integer.parseInt((String) dayView.getText());

            // Repaints from the cached strings of the previous reply, so the newly chosen day is
            // highlighted. The hour strip still shows the old day's hours until the reply to
            // queryDay arrives. Without cached data, every day and hour is painted as empty.
            if (monthStates != null && dayStates != null) {

                for (int i = 0; i < monthStates.length; i++) {
                    if ('1' == monthStates[i]) {
                        markDay(i, 1); // has video.
                    } else if ('2' == monthStates[i]) {
                        markDay(i, 2); // has event.
                    } else if ('0' == monthStates[i]) {
                        markDay(i, 0);
                    }
                }
                for (int i = 0; i < dayStates.length; i++) {
                    if ('1' == dayStates[i]) {
                        markHour(i, 1); // has video.
                    } else if ('2' == dayStates[i]) {
                        markHour(i, 2); // has event.
                    } else if ('0' == dayStates[i]) {
                        markHour(i, 0);
                    }
                }
            } else {
                // 31 matches the length of a month string, and markDay skips indices that fall off
                // the grid.
                for (int i = 0; i < 31; i++) {
                    markDay(i, 0);
                }
                for (int i = 0; i < 24; i++) {
                    markHour(i, 0);
                }
            }
            // Sends the request on the click thread, unlike onResume and refresh, which use a
            // background thread.
            queryDay(day);

        }

    }


    @Override
    public void onClick(View v) {

        // Any exception thrown by these actions is caught and dropped without logging.
        try {
            switch (v.getId()) {
                case R.id.ivBack: {
                    onBackPressed();
                    break;
                }
                case R.id.next_btn:
                    // Month is zero-based, so 11 wraps to 0 of the next year, and 0 below wraps to
                    // 11 of the previous year. The day field is kept across months, capped at the
                    // last day of the new month.
                    if (month == 11) {
                        year += 1;
                        month = 0;
                    } else {
                        month++;
                    }
                    dateText.setText((month + 1) + "-" + year + "");
                    updateCalendar(year, month);
                    // The request uses the kept day, already capped by updateCalendar for the new
                    // month.
                    queryDay(day);
                    break;
                case R.id.pre_btn:
                    if (month == 0) {
                        year -= 1;
                        month = 11;
                    } else {
                        month -= 1;
                    }
                    dateText.setText((month + 1) + "-" + year + "");
                    updateCalendar(year, month);
                    queryDay(day);
                    break;
                case R.id.ivRefresh:
                    // Same prefix swap as in onResume, to form the SDK device id.
                    String macId = thingDevice.getMacId();
                    macId = macId.replace("thing/camera-ACME-", "INEW-");
                    final String did = macId;
                    // This repeats the connect-and-query step from onResume, off the UI thread.
                    new Thread(() -> {
                        if (cameraBean.getIndex() < 0) {
                            CameraSDKUtil.getmInstance().getCameraConnectIndex(did, thingDevice.getPassword());
                        }
                        CameraRecordSdk.requestReplayList(cameraBean.getIndex(), Integer.toString(year), Integer.toString(month + 1), Integer.toString(day), null);
                    }).start();

                    // Rotates from 360 to 0 degrees around the button centre, one turn per 900 ms,
                    // repeating until stopRefreshAnimation runs 3000 ms later whether or not a
                    // reply has arrived.
                    RotateAnimation ra = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                    ra.setDuration(900);
                    ra.setRepeatCount(Animation.INFINITE);
                    refreshButton.startAnimation(ra);
                    new Handler().postDelayed(() -> stopRefreshAnimation(), 3000);
                    break;
            }
        } catch (Exception e) {
        }
    }

    private void stopRefreshAnimation() {
        refreshButton.clearAnimation();
    }

    /**
     * @param state：标记状态
     *                   0：表示无录像
     *                   1：表示普通录像
     *                   2：表示有事件录像
     */
    private void markDay(int i, int state) {
        // addIndex is the grid index of the 1st of the shown month, so the zero-based day number i
        // sits at cell i+addIndex; with the 1st on a Wednesday, i=0 maps to cell 3.
        Calendar c = Calendar.getInstance();
        c.set(this.year, this.month, 1);
        int addIndex = (c.get(Calendar.DAY_OF_WEEK)) - 1;
        int index = i + addIndex;
        // Indices past the end of the grid are skipped.
        if (index < dayViews.length) {
            if (state == 1) {
                dayViews[index].setBackgroundResource(R.drawable.alert_normal_day);
            } else if (state == 2) {
                dayViews[index].setBackgroundResource(R.drawable.alert_event_day);
            } else if (state == 0) {
                dayViews[index].setBackgroundResource(R.drawable.alert_null_day);
            }

            // True only when i equals day - 1, the selected day, whose cell gets the selected
            // variant of its state drawable; with day 5 and addIndex 3 that is cell 7.
            if (index == (day + addIndex - 1)) {
                switch (state) {
                    case 0:
                        dayViews[day + addIndex - 1].setBackgroundResource(R.drawable.alert_null_day_select);
                        break;
                    case 1:
                        dayViews[day + addIndex - 1].setBackgroundResource(R.drawable.alert_normal_day_select);
                        break;
                    case 2:
                        dayViews[day + addIndex - 1].setBackgroundResource(R.drawable.alert_event_day_select);
                        break;
                }

            }
        }
    }

    /**
     * i must be between 0 and 23, since hourViews has 24 entries and no bound check is made here.
     */
    private void markHour(int i, int state) {
        if (state == 1) {
            hourViews[i].setBackgroundResource(R.drawable.alert_normal_hour);
        } else if (state == 2) {
            hourViews[i].setBackgroundResource(R.drawable.alert_event_hour);
        } else if (state == 0) {
            hourViews[i].setBackgroundResource(R.drawable.alert_null_hour);
        }

    }

    /**
     * Requests data for the given day of the currently shown year and month, sending the month
     * one-based.
     */
    private void queryDay(int day) {
        CameraRecordSdk.requestReplayList(cameraBean.getIndex(), Integer.toString(year), Integer.toString(month + 1), Integer.toString(day), null);
    }

    @Override
    public void onBackPressed() {
        progressBar.setVisibility(View.GONE);
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        progressBar.setVisibility(View.GONE);
        AppLogger.getInstance(App.getContext()).logTagged(logTag, "OnDestroy");
        super.onDestroy();
    }


}
