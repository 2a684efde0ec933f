/*
 * Exercises the camera card, CCThingVideoView, against the simulated camera reached over local
 * HTTP at 127.0.0.1. setUp stores a camera thing with six controls, builds a plain activity,
 * constructs the card with the control map and shows it. It also registers a Forwarder on the
 * default EventBus that passes each camera reply to the card's handleResponse. Each test presses a
 * control and polls the simulator's stored setting through waitFor until the expected JSON
 * appears. tearDown unregisters the forwarder before stopping the stream and the camera.
 */
package com.mimefen.smartdevices.things.camera;

import static com.mimefen.smartdevices.things.camera.CameraFixture.setting;
import static com.mimefen.smartdevices.things.camera.CameraFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.event.JsonPayload;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.utils.CCThingVideoView;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera card DeviceInfo shows for a camera thing, talking to the camera over local HTTP. */
@RunWith(RobolectricTestRunner.class)
public class CameraCardTest {

    /** Hands camera replies to the card, as DeviceInfo does. */
    public static class Forwarder {
        /**
         * Must be set before the forwarder is registered, since onEvent calls it directly.
         */
        CCThingVideoView view;

        /**
         * With ThreadMode.MAIN, replies posted from another thread are queued to the main looper
         * and run only when waitFor idles it.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(JsonPayload payload) {
            // Keeps only replies whose key holds the fixture MAC, e.g. MAC + "/pushmsg"; replies
            // for any other key are dropped.
            if (payload.getKey().contains(CameraFixture.MAC)) {
                view.handleResponse(payload.getJson());
            }
        }
    }

    private final Forwarder forwarder = new Forwarder();
    private Activity activity;
    private CCThingVideoView card;

    @Before
    public void setUp() throws Exception {
        CameraFixture.startCamera(true);
        Thing thing = CameraFixture.cameraThing("homePoint", "ptz", "motionDetection", "motionTracking", "ircut", "thermalControl");
        // A plain Activity is enough to host the card as its content view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        card = new CCThingVideoView(activity, thing, CameraFixture.controls(thing));
        forwarder.view = card;
        // Registered before the card is shown so the replies to its first requests are forwarded.
        EventBus.getDefault().register(forwarder);
        activity.setContentView(card);
        // The card has read the camera's motion settings (sensitivity 5) and the stream plays.
        waitFor("settings read", () -> ((SeekBar) card.findViewById(R.id.sbSensitivity)).getProgress() == 5
                && card.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(forwarder);
        // The stream is stopped while the camera is still up.
        card.stopStreaming();
        CameraFixture.stopCamera();
    }

    /**
     * Asserts a dialog exists so a missing dialog fails here rather than as a null pointer in the
     * caller.
     */
    private static View dialogView(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog.findViewById(id);
    }

    @Test
    public void cardPlaysStreamAndReadsSettings() {
        // all-day is off on the camera, so the week-days schedule button is offered
        assertEquals(View.VISIBLE, card.findViewById(R.id.btnWeekDays).getVisibility());
        // The thing is stored with is_online true, so the offline label stays hidden.
        assertEquals(View.GONE, card.findViewById(R.id.tvOffline).getVisibility());
    }

    @Test
    public void lowQualityIsSetOnTheCamera() throws Exception {
        // The quality buttons are reached by opening the more container first.
        card.findViewById(R.id.rlCameraMoreContainer).performClick();
        card.findViewById(R.id.btnLow).performClick();
        // The simulator keeps the last rtmpinfo set; low quality is expected to arrive as chn 13.
        waitFor("quality 13", () -> setting("rtmpinfo").contains("\"chn\":13"));
    }

    @Test
    public void snapshotIsSavedAndShared() {
        // the media store keeps the saved picture here (the first image inserted gets id 1)
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Robolectric hands this stream to whoever writes the URI, so the picture the card saves
        // lands in the buffer checked at the end.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), stored);
        card.findViewById(R.id.ivSnapShot).performClick();
        // The response panel is checked right after the click, with no waitFor.
        assertEquals(View.VISIBLE, card.findViewById(R.id.rlSnapResponse).getVisibility());
        card.findViewById(R.id.rlShare).performClick();
        // Sharing goes through a chooser; the share intent itself sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri saved = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(saved);
        assertEquals("image/*", share.getType());
        // The shared URI must be the same media-store entry the picture was written to.
        assertEquals("content://media/external/images/media/1", saved.toString());
        // the frame was stored as a JPEG
        assertTrue(stored.size() > 0);
    }

    @Test
    public void homePointIsSetAndSwipeMovesTheCamera() throws Exception {
        card.findViewById(R.id.ivSetHomePoint).performClick();
        dialogView(R.id.btnPositive).performClick();
        // Any stored ptzhomepoint setting passes; its content is not checked.
        waitFor("home point", () -> !setting("ptzhomepoint").isEmpty());

        // Called with the host activity before the player view is touched.
        card.setVideoViewInIt(activity);
        View player = card.findViewById(R.id.videoPlayerView);
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Down at (100,100) and up 50 ms later at (300,110) is 200 px right and 10 px down, so the
        // horizontal move dominates and the expected direction is right.
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 110, 0));
        waitFor("ptz move right", () -> setting("ptzmove").contains("\"direction\":\"right\"")
                && setting("ptzmove").contains("\"movecmd\":\"move\""));
    }

    @Test
    public void volumeStartsAtTheCameraValueAndPlusRaisesIt() throws Exception {
        card.findViewById(R.id.ivCameraVolume).performClick();
        // The dialog starts at the camera's volume of 16; one press of plus should store 17.
        assertEquals("16", ((TextView) dialogView(R.id.tvProgressValue)).getText().toString());
        dialogView(R.id.ivPlus).performClick();
        waitFor("volume 17", () -> setting("audiooutvol").contains("\"vol\":17"));
    }

    @Test
    public void allDayMotionDetectionCoversEveryDay() throws Exception {
        card.findViewById(R.id.btnAllDay).performClick();
        waitFor("all day", () -> setting("motiondetectparam").contains("\"alldayenabled\":1")
                && setting("motiondetectparam").contains("\"cycle\":127"));
        // After the all-day press the week-days button is hidden, the reverse of the state checked
        // in cardPlaysStreamAndReadsSettings.
        assertEquals(View.GONE, card.findViewById(R.id.btnWeekDays).getVisibility());
    }

    @Test
    public void sensitivityZeroTurnsMotionDetectionOff() throws Exception {
        SeekBar slider = card.findViewById(R.id.sbSensitivity);
        slider.setProgress(0);
        // setProgress does not call onStopTrackingTouch, so it is invoked by hand as the end of a
        // drag would invoke it.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Both fields must appear together in this order: enabled 0 followed by sensitive 0.
        waitFor("detection off", () -> setting("motiondetectparam").contains("\"enabled\":0,\"sensitive\":0"));
    }

    @Test
    public void irCutModeIsSetFromTheDialog() throws Exception {
        card.findViewById(R.id.ivSetIRCut).performClick();
        RadioGroup modes = (RadioGroup) dialogView(R.id.radioGroup);
        ((RadioButton) modes.getChildAt(0)).setChecked(true);
        dialogView(R.id.btnPositive).performClick();
        // equals, not contains: the stored setting must be exactly the mode object.
        waitFor("ir-cut colorful", () -> setting("ircutparam").equals("{\"mode\":1}"));
    }

    @Test
    public void thermalAlarmIsSentToTheLocalCamera() throws Exception {
        card.findViewById(R.id.ivSetTemp).performClick();
        ((EditText) dialogView(R.id.etMessage)).setText("38.5");
        ((RadioButton) dialogView(R.id.radioCelius)).setChecked(true);
        ((Switch) dialogView(R.id.sSwitch)).setChecked(true);
        dialogView(R.id.btnPositive).performClick();
        waitFor("thermal alarm 38.5", () -> setting("iradinfo").contains("\"alarmtemp\":38.5"));
        // The switch turned on must also show as an enabled alarm.
        assertTrue(setting("iradinfo").contains("\"alarmparam\":{\"enable\":1"));
    }

    @Test
    public void thermalDialogRejectsATextTemperature() {
        card.findViewById(R.id.ivSetTemp).performClick();
        ((EditText) dialogView(R.id.etMessage)).setText("warm");
        dialogView(R.id.btnPositive).performClick();
        assertEquals("Enter valid temperature value", ShadowToast.getTextOfLatestToast());
        // A text temperature is refused with a toast, and the dialog stays open for correction.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
