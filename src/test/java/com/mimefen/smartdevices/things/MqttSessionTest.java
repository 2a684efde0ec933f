/*
 * Checks the MQTT session and the device messages against the real broker, with DeviceSimulator
 * acting as the devices. ThingsTestSupport supplies sign-in, syncing of things, connecting, and
 * publishing as a device. Most tests sign in, sync the SWITCH, FAN, CURTAINS and SENSOR things,
 * and connect, in that order, through signedInWithThings. They then publish device topics and wait
 * until ThingsVM, the notification manager, the contacts or DeviceSimulator's received messages
 * show the effect. One test registers the test instance on the EventBus, so ThingEvents collect
 * into events, and unregisters it in a finally block.
 */
package com.mimefen.smartdevices.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.Contact;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.standin.DeviceSimulator;
import com.mimefen.smartdevices.things.event.ThingEvent;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatus;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.utils.ServiceHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MQTT session and the device messages, on the real broker with the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttSessionTest extends ThingsTestSupport {

    /**
     * Events may be added from the thread that posts them while the test thread walks the list in
     * hasStatusEvent, so a copy-on-write list is used.
     */
    private final List<ThingEvent> events = new CopyOnWriteArrayList<>();

    /**
     * With the default thread mode, each event is delivered on the thread that posts it.
     */
    @Subscribe
    public void onEvent(ThingEvent event) {
        events.add(event);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void afterSignInTheAppConnectsAndPostsItsNewSession() throws Exception {
        signIn();
        // Resetting the services after sign-in starts the session. The wait then watches the
        // profile's out topic, and the payload seen there must be exactly the newSession message.
        ServiceHelper.resetServices();
        waitFor(() -> seen.containsKey(profile + "/out"), 8000);
        assertEquals("{\"type\":\"newSession\"}", seen.get(profile + "/out"));
    }

    @Test
    public void onlineAndStatusChangeReachTheLocalThingAndEventBus() throws Exception {
        signedInWithThings();
        // The subscription is removed in finally, so a failed wait does not leave this instance
        // receiving events.
        EventBus.getDefault().register(this);
        try {
            // Publishing Offline first gives a known offline state, so the later online wait
            // proves that startDevices brought the device back.
            publishAsDevice(SWITCH + "/Connectivity", "{\"Connectivity\":\"Offline\",\"timeStamp\":" + System.currentTimeMillis() + "}");
            waitFor(() -> !ThingsVM.getThing(SWITCH).isOnline(), 5000);
            startDevices();
            waitFor(() -> ThingsVM.getThing(SWITCH).isOnline(), 5000);

            // Only relay2 is switched on; relay1 must stay off, which shows the status lands on
            // the named accessory alone.
            publishAsDevice(SWITCH + "/relay2/powerStatus", "{\"power\":\"on\",\"timeStamp\":" + System.currentTimeMillis() + "}");
            waitFor(() -> "on".equals(power(SWITCH, "relay2")), 5000);
            assertEquals("off", power(SWITCH, "relay1"));
            waitFor(() -> hasStatusEvent("relay2", "on"), 2000);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void powerControlGetsTheDevicesStatusBackAndNoKickOut() throws Exception {
        signedInWithThings();
        startDevices();
        // The control is published as the app sends it; the running device answers with its
        // status.
        MqttThingHandler.publishThingMessage(SWITCH + "/relay1/powerControl", "{\"power\":\"on\"}");

        waitFor(() -> "on".equals(power(SWITCH, "relay1")), 5000);
        // As in the silent-device test, the tracker's check falls about 4 s of wall-clock time
        // after the send, and the looper then runs it. The device has answered, so no kickOut may
        // follow.
        Thread.sleep(4100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The short sleep lets any publish made by the check reach the simulator before the
        // assertion.
        Thread.sleep(300);
        assertFalse(kickOutSent());
    }

    @Test
    public void silentDeviceIsKickedOutAfterThreeSeconds() throws Exception {
        signedInWithThings();
        startDevices();
        // With the device silent, the control gets no status back.
        DeviceSimulator.setSilent(SWITCH, true);
        MqttThingHandler.publishThingMessage(SWITCH + "/relay1/powerControl", "{\"power\":\"on\"}");
        // The control must first reach the device, and no kickOut may exist before the timeout
        // check runs.
        waitFor(() -> DeviceSimulator.getReceived(SWITCH).stream().anyMatch(m -> m.contains("powerControl")), 3000);
        assertFalse(kickOutSent());

        // The tracker counts wall-clock seconds; its check runs on the main looper 4 s after the send.
        Thread.sleep(4100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(MqttSessionTest::kickOutSent, 8000);
        // Received messages are recorded as the topic, a space, then the payload.
        assertTrue(DeviceSimulator.getReceived(SWITCH).stream().anyMatch(m -> m.equals(SWITCH + "/kickOut {\"isKickOut\":true}")));
        // The silent device never reported on, so the local relay keeps its off state.
        assertEquals("off", power(SWITCH, "relay1"));
    }

    @Test
    public void hardwareUpdateProgressIsStored() throws Exception {
        signedInWithThings();
        startDevices();
        // The update progress, 40 percent while updating, is stored where getThingSchedule reads
        // it.
        DeviceSimulator.sendHardwareUpdate(SWITCH, "updating", 40, "Downloading");

        waitFor(() -> ThingsVM.getThingSchedule(SWITCH) != null, 5000);
        FirmwareUpdateStatus status = ThingsVM.getThingSchedule(SWITCH);
        assertEquals(40, status.getPercentage());
        assertEquals("updating", status.getStatus());
    }

    @Test
    public void sensorValuePastItsThresholdRaisesTheDeviceNotification() throws Exception {
        signedInWithThings();
        startDevices();
        // A temperature of 45 is past the sensor's threshold. The notification text begins with
        // the message and then the value.
        publishAsDevice(SENSOR + "/sensor1/temperatureStatus", "{\"temperature\":\"45\",\"timeStamp\":" + System.currentTimeMillis() + "}");

        waitFor(() -> notifications().size() == 1, 5000);
        assertTrue(shadowOf(notifications().get(0).getNotification()).getContentText().toString()
                .startsWith("Temperature is high 45"));
    }

    @Test
    public void contactSyncOnTheProfilesInTopicMarksTheContactAsAppUser() throws Exception {
        signedInWithThings();
        Contact contact = new Contact();
        contact.setPhoneNumber("15550999");
        contact.setDisplayName("Bob");
        ContactsVM.updateContact(contact);
        // The timestamp is in seconds, and the stored eventSyncTimeStamp must equal it exactly.
        long now = System.currentTimeMillis() / 1000;
        // The message field carries the inner contactSync JSON as an escaped string.
        publishAsDevice(profile + "/in", "{\"message\":\"{\\\"type\\\":\\\"contactSync\\\",\\\"newUser\\\":\\\"15550999\\\","
                + "\\\"removedUser\\\":\\\"\\\",\\\"timeStamp\\\":" + now + "}\"}");

        waitFor(() -> "yes".equals(ContactsVM.getContactByNumber("15550999").getAppUserStatus()), 5000);
        assertEquals(now, PreferenceHelper.getLong(App.getInstance().getString(R.string.eventSyncTimeStamp), 0));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void sensorValueAtItsMinimumRaisesNoNotification() throws Exception {
        signedInWithThings();
        startDevices();
        // A reading of 0 sits at the minimum. The wait ensures the reading was applied before
        // checking that no notification exists.
        publishAsDevice(SENSOR + "/sensor1/temperatureStatus", "{\"temperature\":\"0\",\"timeStamp\":" + System.currentTimeMillis() + "}");
        waitFor(() -> "0".equals(ThingsUtils.getFirstStatusValue(ThingsVM.getThing(SENSOR).getThingAccessories().get(0).getStatusList().get(0))), 5000);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void sensorWithoutAUnitComparesItsWholeValueWithTheMinimum() throws Exception {
        String sensor = "thing/esp-SEN002";
        // A hygrometer with no unit, states max 99 and min 1, and trigger ">". A reading of "12"
        // is compared as a whole value against the minimum 1 and raises the notification.
        BackendServer.addThing(profile, registration(sensor, "Office", 13.0827, 80.2707, "",
                accessory("sensor1", "Hygrometer", "sensor", false,
                        "\"status\":{\"humidity\":" + statusDef("Humidity", "humidityStatus") + "},\"controls\":{},"
                                + "\"notification\":{\"states\":{\"max\":99,\"min\":1},\"trigger\":\">\","
                                + "\"notificationMessage\":\"Humidity is high\"}"),
                "\"sensor1/humidity\":{\"humidity\":\"1\"}"));
        signIn();
        syncThings(sensor);
        connectMqtt();
        publishAsDevice(sensor + "/sensor1/humidityStatus", "{\"humidity\":\"12\",\"timeStamp\":" + System.currentTimeMillis() + "}");

        waitFor(() -> notifications().size() == 1, 5000);
        assertTrue(shadowOf(notifications().get(0).getNotification()).getContentText().toString()
                .startsWith("Humidity is high 12"));
    }

    @Test
    public void statusOfAnUnknownDeviceIsKeptAsAliasAndNotApplied() throws Exception {
        signedInWithThings();
        // The switch's status is published after the unknown device's, so waiting on it gives a
        // point where the first message has also been handled.
        publishAsDevice("thing/esp-UNKNOWN1/relay1/powerStatus", "{\"power\":\"on\",\"timeStamp\":" + System.currentTimeMillis() + "}");
        publishAsDevice(SWITCH + "/relay1/powerStatus", "{\"power\":\"on\",\"timeStamp\":" + System.currentTimeMillis() + "}");
        waitFor(() -> "on".equals(power(SWITCH, "relay1")), 5000);
        assertNull(ThingsVM.getThing("thing/esp-UNKNOWN1"));
    }

    @Test
    public void thingOnTheInTopicIsAddedWhileSignedIn() throws Exception {
        signedInWithThings();
        String registration = registration("thing/esp-NEW001", "Home", 12.9716, 77.5946, "",
                accessory("relay1", "Lamp", "light", true, power()), "\"relay1/power\":{\"power\":\"off\"}").toString();
        // The registration's opening is rewritten to add action insert, a serverId, a timeStamp
        // and the profile as admin, making it an insert message.
        String inner = registration.replace("{\"type\":\"thing\",", "{\"type\":\"thing\",\"action\":\"insert\",\"serverId\":\"s1\",\"timeStamp\":1,\"admin\":[\"" + profile + "\"],");
        // JsonPrimitive's toString quotes and escapes the inner JSON, so it travels as a string in
        // the message field.
        publishAsDevice(profile + "/in", "{\"message\":" + new com.google.gson.JsonPrimitive(inner) + "}");
        waitFor(() -> ThingsVM.getThing("thing/esp-NEW001") != null, 5000);
    }

    // ------------------------------------------------------------------ helpers

    private void signedInWithThings() throws Exception {
        signIn();
        syncThings(SWITCH, FAN, CURTAINS, SENSOR);
        connectMqtt();
    }

    private static String power(String macId, String accessory) {
        Thing thing = ThingsVM.getThing(macId);
        // Returns the first status value of the accessory with the given identifier, or null when
        // the thing has no such accessory.
        for (com.mimefen.smartdevices.things.model.ThingAccessory item : thing.getThingAccessories()) {
            if (item.getIdentifier().equals(accessory)) {
                return ThingsUtils.getFirstStatusValue(item.getStatusList().get(0));
            }
        }
        return null;
    }

    private boolean hasStatusEvent(String accessory, String value) {
        for (ThingEvent event : events) {
            // An event matches only when both its accessory identifier and its status_value are
            // equal to the arguments.
            if (accessory.equals(event.getAccessoryIdentifier()) && value.equals(event.getData().get("status_value"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean kickOutSent() {
        // Any message received by the switch whose text contains /kickOut counts as a kick-out.
        return DeviceSimulator.getReceived(SWITCH).stream().anyMatch(m -> m.contains("/kickOut"));
    }

    private static List<android.service.notification.StatusBarNotification> notifications() {
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // getActiveNotifications lists the notifications posted and not yet cancelled.
        return java.util.Arrays.asList(manager.getActiveNotifications());
    }
}
