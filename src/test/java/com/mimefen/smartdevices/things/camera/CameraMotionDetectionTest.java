/*
 * Opens the motion-detection schedule screen for the fixture camera and checks one full save and
 * one save blocked by validation. Each test starts the camera itself because the two need
 * different reachability: with a local address the screen loads the camera's schedule, without one
 * nothing is prefilled. open builds the activity from the MAC extra, and pickTime answers the
 * newest TimePickerDialog.
 */
package com.mimefen.smartdevices.things.camera;

import static com.mimefen.smartdevices.things.camera.CameraFixture.setting;
import static com.mimefen.smartdevices.things.camera.CameraFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.CameraMotionDetection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The motion-detection schedule screen the card's week-days button opens. */
@RunWith(RobolectricTestRunner.class)
public class CameraMotionDetectionTest {

    @After
    public void tearDown() {
        CameraFixture.stopCamera();
    }

    private static CameraMotionDetection open() {
        Intent intent = new Intent(App.getInstance(), CameraMotionDetection.class)
                .putExtra(App.getInstance().getString(R.string.macId), CameraFixture.MAC);
        return Robolectric.buildActivity(CameraMotionDetection.class, intent).setup().get();
    }

    /**
     * The dialog must already be showing; pressing its positive button delivers the chosen time to
     * the screen.
     */
    private static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void scheduleWithStartEndAndRepeatIsSaved() throws Exception {
        // A local address in ThingCache lets the screen read the camera's schedule over HTTP.
        CameraFixture.startCamera(true);
        CameraFixture.cameraThing("motionDetection");
        CameraMotionDetection screen = open();
        TextView start = screen.findViewById(R.id.tvStartTime);
        // Once loaded, the camera's schedule reads 08:00:00 as its start and Weekdays as its
        // repeat.
        waitFor("camera schedule shown", () -> start.getText().toString().equals("08:00:00"));
        assertEquals("Weekdays", ((TextView) screen.findViewById(R.id.tvRepeat)).getText().toString());

        screen.findViewById(R.id.cvStartTime).performClick();
        // 07:05 is expected to be saved as starttime 070500.
        pickTime(7, 5);
        screen.findViewById(R.id.cvEndTime).performClick();
        // 19:30 is expected to be saved as endtime 193000.
        pickTime(19, 30);
        screen.findViewById(R.id.cvRepeatDays).performClick();
        // Weekends is picked in the repeat chooser; the expected saved cycle is 3.
        screen.findViewById(R.id.tvWeekEnds).performClick();
        screen.findViewById(R.id.ivSave).performClick();

        // The whole timesection object is matched, so key order and time format both matter.
        waitFor("schedule saved", () -> setting("motiondetectparam").contains(
                "\"timesection\":{\"enabled\":1,\"cycle\":3,\"starttime\":\"070500\",\"endtime\":\"193000\"}"));
        // A successful save closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savingWithNoRepeatChosenShowsTheMessage() throws Exception {
        // the camera is not reachable, so no schedule (and no repeat) comes back from it
        CameraFixture.startCamera(false);
        CameraFixture.cameraThing("motionDetection");
        CameraMotionDetection screen = open();
        screen.findViewById(R.id.ivSave).performClick();
        assertEquals("Select repeat days", ShadowToast.getTextOfLatestToast());
        // After the rejection the screen stays open.
        assertFalse(screen.isFinishing());
    }
}
