package com.mimefen.smartdevices.things.camera;

import static com.mimefen.smartdevices.things.camera.CameraFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.CameraPlaybackActivity;
import com.mimefen.smartdevices.things.ui.CameraPlaybackVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The recordings calendar and the playback of one recorded hour (camera transport stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CameraPlaybackTest {

    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        CameraFixture.startCamera(true);
        CameraFixture.cameraThing("ptz");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CameraFixture.stopCamera();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void calendarShowsRecordedHoursAndOpensAnHour() throws Exception {
        Intent intent = new Intent(App.getInstance(), CameraPlaybackActivity.class)
                .putExtra(App.getInstance().getString(R.string.macId), CameraFixture.MAC);
        ActivityController<CameraPlaybackActivity> calendar = Robolectric.buildActivity(CameraPlaybackActivity.class, intent).setup();
        controller = calendar;
        LinearLayout hours = calendar.get().findViewById(R.id.hour_layout);
        // the camera has recorded since yesterday, so today's first hour holds a recording
        waitFor("hour 0 marked", () -> background(hours.getChildAt(0)) == R.drawable.alert_normal_hour
                || background(hours.getChildAt(0)) == R.drawable.alert_event_hour);

        hours.getChildAt(0).performClick();
        Intent started = shadowOf(calendar.get()).getNextStartedActivity();
        assertEquals(CameraPlaybackVideo.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(App.getInstance().getString(R.string.intentTextHour), -1));
    }

    @Test
    public void recordedHourPlaysWithItsTime() throws Exception {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Intent intent = new Intent(App.getInstance(), CameraPlaybackVideo.class)
                .putExtra(App.getInstance().getString(R.string.intentTextHour), 0)
                .putExtra(App.getInstance().getString(R.string.intentTextDate), now.get(java.util.Calendar.DAY_OF_MONTH))
                .putExtra(App.getInstance().getString(R.string.intentTextMonth), now.get(java.util.Calendar.MONTH))
                .putExtra(App.getInstance().getString(R.string.intentTextYear), now.get(java.util.Calendar.YEAR));
        // the calendar starts the replay before it opens the player
        com.mimefen.smartdevices.things.utils.camera.CameraSDKUtil sdk = com.mimefen.smartdevices.things.utils.camera.CameraSDKUtil.getmInstance();
        if (sdk.getCb().getIndex() < 0) {
            sdk.getCameraConnectIndex("INEW-123456-ABCDE", CameraFixture.PASSWORD);
        }
        com.velraria.command.CameraRecordSdk.playReplay(sdk.getCb().getIndex(), now.get(java.util.Calendar.YEAR),
                now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0);
        ActivityController<CameraPlaybackVideo> player = Robolectric.buildActivity(CameraPlaybackVideo.class, intent).setup();
        controller = player;
        TextView time = player.get().findViewById(R.id.tvRecordTime);
        waitFor("recording time shown", () -> time.getText().toString().matches("00:\\d\\d:\\d\\d"));
    }
}
