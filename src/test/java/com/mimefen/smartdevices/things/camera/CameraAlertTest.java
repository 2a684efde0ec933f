/*
 * Opens the full-screen camera view for a camera with no LAN address in ThingCache, then checks
 * that its stream request reaches the camera and that a confirmed alert reaches the camera's
 * admin. setUp seeds a user row, starts the simulated camera without a local address, stores a
 * camera thing and marks the tutorial as shown. It then connects a separate Paho client that
 * records the out topic, and waits until the app's own MqttConnectionManager reports
 * MQTT_CONNECTED before any test runs. tearDown closes the activity first, then both MQTT clients,
 * then the camera.
 */
package com.mimefen.smartdevices.things.camera;

import static com.mimefen.smartdevices.things.camera.CameraFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.standin.DeviceSimulator;
import com.mimefen.smartdevices.things.ui.VideoStreamingActivity;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The full-screen view of a camera that is not on the LAN: commands and the alert go over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlertTest {

    /**
     * Topic prefix the listening client subscribes under, so only messages on PROFILE/out are
     * collected.
     */
    private static final String PROFILE = "15550177";

    /**
     * Filled from the Paho callback thread and read by waitFor on the test thread; a copy-on-write
     * list lets the stream reads run while messages are added.
     */
    private final List<JSONObject> out = new CopyOnWriteArrayList<>();
    /**
     * A second MQTT client that only listens, so the assertions see what the app published.
     */
    private MqttClient members;
    /**
     * Null until the test builds the activity, which is why tearDown checks it.
     */
    private ActivityController<VideoStreamingActivity> controller;

    @Before
    public void setUp() throws Exception {
        App.getInstance().getUserDatabase().getDetailsDao().insertDetails(new UserDetails("Jo", "5550177", "secret",
                "jo@example.com", "", "token", true, "1", 0, "", 0));
        // false leaves ThingCache without the camera's address, so the view has no LAN route.
        CameraFixture.startCamera(false);
        // The thing is stored with ADMIN in its admins list, the recipient expected later.
        CameraFixture.cameraThing("ptz");
        // Without this flag the view would start the tutorial activity on opening.
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isCameraFullScreenTutorialShown), true);

        // A client id made unique with System.nanoTime keeps it from taking over another session
        // on the same broker.
        members = new MqttClient("tcp://127.0.0.1:1883", "camera-alert-test-" + System.nanoTime(), new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        members.connect(options);
        // Subscribed before the app connects, so no app message can be published before the
        // listener exists.
        members.subscribe(PROFILE + "/out", (topic, message) -> out.add(new JSONObject(new String(message.getPayload()))));
        MqttConnectionManager.getInstance().connect();
        waitFor("app connected", () -> MqttConnectionManager.connectionStatus == MqttConnectionManager.ConnectionStatus.MQTT_CONNECTED);
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The activity runs its pause, stop and destroy callbacks before the connection and
            // camera it uses are shut down.
            controller.pause().stop().destroy();
        }
        members.disconnect();
        // Paho's close requires a disconnected client, hence disconnect first.
        members.close();
        MqttConnectionManager.getInstance().release();
        CameraFixture.stopCamera();
    }

    @Test
    public void commandsReachTheCameraAndTheAlertReachesTheMembers() throws Exception {
        Intent intent = new Intent(App.getInstance(), VideoStreamingActivity.class)
                .putExtra(App.getInstance().getString(R.string.macId), CameraFixture.MAC);
        controller = Robolectric.buildActivity(VideoStreamingActivity.class, intent).setup();
        // The simulator logs each message as topic, a space, then the payload; getrtmpinfo on the
        // pullmsg topic shows the request went over MQTT.
        waitFor("rtmp info asked over MQTT", () -> DeviceSimulator.getReceived(CameraFixture.MAC).stream()
                .anyMatch(m -> m.startsWith(CameraFixture.MAC + "/pullmsg ") && m.contains("\"cmd\":\"getrtmpinfo\"")));

        controller.get().findViewById(R.id.ivAlertMessage).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.btnPositive).performClick();
        // Messages without to_username are ignored; the alert is the first that carries it.
        waitFor("alert published", () -> out.stream().anyMatch(m -> m.has("to_username")));
        JSONObject alert = out.stream().filter(m -> m.has("to_username")).findFirst().get();
        assertEquals(CameraFixture.ADMIN, alert.getJSONArray("to_username").getString(0));
        // The message field holds JSON as text, so it is parsed a second time.
        JSONObject message = new JSONObject(alert.getString("message"));
        assertEquals("cameraAlertMessage", message.getString("type"));
        assertEquals(CameraFixture.MAC, message.getString("macId"));
        assertTrue(message.getString("message").startsWith("Camera Alert"));
    }
}
