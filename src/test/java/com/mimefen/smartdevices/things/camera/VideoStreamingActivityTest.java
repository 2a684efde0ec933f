package com.mimefen.smartdevices.things.camera;

import static com.mimefen.smartdevices.things.camera.CameraFixture.setting;
import static com.mimefen.smartdevices.things.camera.CameraFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.event.JsonPayload;
import com.mimefen.smartdevices.things.ui.ThingCameraFullScreenTutorialActivity;
import com.mimefen.smartdevices.things.ui.VideoStreamingActivity;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The full-screen camera view, opened as the card's expand button opens it. */
@RunWith(RobolectricTestRunner.class)
public class VideoStreamingActivityTest {

    /**
     * Null until open runs, which tearDown checks before destroying.
     */
    private ActivityController<VideoStreamingActivity> controller;
    private VideoStreamingActivity activity;

    @Before
    public void setUp() throws Exception {
        CameraFixture.startCamera(true);
        CameraFixture.cameraThing("intercom", "ptz");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        CameraFixture.stopCamera();
    }

    private void open() throws Exception {
        Intent intent = new Intent(App.getInstance(), VideoStreamingActivity.class)
                .putExtra(App.getInstance().getString(R.string.macId), CameraFixture.MAC);
        controller = Robolectric.buildActivity(VideoStreamingActivity.class, intent).setup();
        activity = controller.get();
        // the camera answers the screen's LAN search with its address
        ThingCache.getInstance().put(CameraFixture.MAC, "127.0.0.1");
        // The progress bar being gone is taken as the stream playing; waitFor fails after 5 s.
        waitFor("stream playing", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void firstFullScreenUseOpensTheTutorial() throws Exception {
        // false makes this the first full-screen use.
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isCameraFullScreenTutorialShown), false);
        open();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThingCameraFullScreenTutorialActivity.class.getName(), started.getComponent().getClassName());
        // Along with the tutorial, the swipe hint overlay is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlSwipeIndicationScreen).getVisibility());
    }

    @Test
    public void tutorialIsNotShownAgain() throws Exception {
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isCameraFullScreenTutorialShown), true);
        open();
        // Null means no activity at all was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void muteAndRecord() throws Exception {
        open();
        activity.findViewById(R.id.ivMuteStream).performClick();
        // The toast is checked right after the click, with no waitFor.
        assertEquals("Audio has been muted", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ivRecordVideo).performClick();
        waitFor("recording shown", () -> activity.findViewById(R.id.rlRecording).getVisibility() == View.VISIBLE);
        // The camera must hold exactly recordcmd 1 after the record press.
        assertEquals("{\"recordcmd\":1}", setting("manualrecord"));
    }

    @Test
    public void talkOpensTheCameraSpeaker() throws Exception {
        // Granted before open; the test then expects the mike button to be visible.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        ImageView mike = activity.findViewById(R.id.ivCameraMike);
        assertEquals(View.VISIBLE, mike.getVisibility());
        mike.performClick();
        assertEquals(R.drawable.ic_camera_mike_enable, shadowOf(mike.getDrawable()).getCreatedFromResId());
        mike.performClick();
        // Each click toggles the icon: the first shows the enabled drawable, the second the
        // disabled one.
        assertEquals(R.drawable.ic_camera_mike_disable, shadowOf(mike.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void qualityReportedOnTheMqttThreadRepaintsTheButtons() throws Exception {
        open();
        // A getrtmpinfo response with chn 12, which the test expects to select medium.
        JSONObject reply = new JSONObject("{\"cmd\":\"getrtmpinfo\",\"method\":\"response\",\"data\":{\"chn\":12,\"streamurl\":\"live/x\"}}");
        // MQTT replies are posted on the client's own thread.
        Thread mqtt = new Thread(() -> EventBus.getDefault().post(new JsonPayload(CameraFixture.MAC + "/pushmsg", reply)));
        mqtt.start();
        mqtt.join();
        Button medium = activity.findViewById(R.id.btnMedium);
        // White text marks medium as selected; waitFor steps the main looper so work the post
        // queued there can run.
        waitFor("medium selected", () -> medium.getCurrentTextColor() == Color.WHITE);
    }
}
