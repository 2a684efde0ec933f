/*
 * Walks from the recordings calendar to the player of one recorded hour, against the simulated
 * camera at a local address. setUp registers a decoder with ShadowMediaCodec so the player can
 * feed it frames, then starts the camera and stores a thing. The test waits for hour 0 to be
 * marked, clicks it, builds the player from the intent the calendar started, gives it a surface,
 * waits for the recording time and drags the seek bar. tearDown destroys only the calendar; the
 * test destroys the player itself.
 */
package com.mimefen.smartdevices.things.camera;

import static com.mimefen.smartdevices.things.camera.CameraFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowMediaCodec;

/** The recordings calendar and the playback of one recorded hour (camera transport stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CameraPlaybackTest {

    /**
     * Wildcard type so the field can hold the calendar controller; null if the test failed before
     * building it.
     */
    private ActivityController<?> controller;

    @Before
    public void setUp() throws Exception {
        // The host's H.264 decoder: takes whole frames (as a device's does), renders nothing.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4 << 20, 64, (in, out) -> in.position(in.limit())));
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
        // The drawable resource the background was created from, read through Robolectric's
        // shadow.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void calendarShowsRecordedHoursAndPlaysAnHour() throws Exception {
        Intent intent = new Intent(App.getInstance(), CameraPlaybackActivity.class)
                .putExtra(App.getInstance().getString(R.string.macId), CameraFixture.MAC);
        ActivityController<CameraPlaybackActivity> calendar = Robolectric.buildActivity(CameraPlaybackActivity.class, intent).setup();
        // Stored at once so tearDown destroys the calendar even if a later assertion fails.
        controller = calendar;
        // Child 0 is the cell for hour 0, as the intent extra checked below confirms.
        LinearLayout hours = calendar.get().findViewById(R.id.hour_layout);
        // the camera has recorded since yesterday, so today's first hour holds a recording
        waitFor("hour 0 marked", () -> background(hours.getChildAt(0)) == R.drawable.alert_normal_hour
                || background(hours.getChildAt(0)) == R.drawable.alert_event_hour);

        hours.getChildAt(0).performClick();
        Intent started = shadowOf(calendar.get()).getNextStartedActivity();
        assertEquals(CameraPlaybackVideo.class.getName(), started.getComponent().getClassName());
        // The default -1 makes a missing hour extra fail the check.
        assertEquals(0, started.getIntExtra(App.getInstance().getString(R.string.intentTextHour), -1));

        // the player decodes the hour's frames and shows the recording's own time
        ActivityController<CameraPlaybackVideo> player = Robolectric.buildActivity(CameraPlaybackVideo.class, started).setup();
        TextureView screen = player.get().findViewById(R.id.playerView);
        // The surface callback is fired by hand with a 1280x720 surface so the player has
        // somewhere to decode to.
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        TextView time = player.get().findViewById(R.id.tvRecordTime);
        // The time must read hour 00 with any minutes and seconds.
        waitFor("recording time shown", () -> time.getText().toString().matches("00:\\d\\d:\\d\\d"));

        // the bar spans the hour: a drag to three quarters of it seeks to minute 45
        SeekBar bar = player.get().findViewById(R.id.play_record_seek);
        // Three quarters of the track between the paddings: e.g. width 1000 with 20 px padding
        // each side gives 20 + 960 * 0.75 = 740.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long now = SystemClock.uptimeMillis();
        // Down at the track's left edge, then move and up at x 50 ms apart, make one drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 5, 0));
        // Progress counts seconds, so 2700 / 60 gives minute 45.
        assertEquals(45, bar.getProgress() / 60);
        // Destroyed here because controller holds only the calendar.
        player.pause().stop().destroy();
    }
}
