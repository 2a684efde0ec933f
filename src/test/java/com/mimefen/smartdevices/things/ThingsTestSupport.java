/*
 * Gives each things test a fresh app, a backend user with four registered devices and a watcher
 * MQTT client that records what crosses the broker, then tears all of it down. seedUser runs
 * first: it clears static state, starts the backend, picks a random profile, registers the devices
 * from JSON built by registration and its helpers, and subscribes the watcher. Tests then call
 * signIn, connectMqtt, syncThings and startDevices as they need them, poll with waitFor and read
 * the seen map. stopDevices closes the app, the devices, the app's MQTT client, the backend and
 * the watcher, in that order.
 */
package com.mimefen.smartdevices.things;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.mimefen.smartdevices.StartFlow;
import com.google.gson.JsonParser;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.standin.DeviceSimulator;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * What the things tests share: a user whose things the backend stand-in holds (a switch with two
 * relays, a fan, curtains and a sensor), the device stand-in on the real broker, sign-in, the
 * things sync and a test client that watches the broker. Each test gets its own profile, so the
 * broker's persistent sessions and retained messages of other tests do not reach it.
 */
public abstract class ThingsTestSupport {

    /**
     * Each device's base topic is also its macId in registrations and in the simulated devices;
     * accessory topics hang below it, e.g. SWITCH + "/relay1/powerStatus".
     */
    static final String SWITCH = "thing/esp-SW0001";
    static final String FAN = "thing/esp-FAN001";
    static final String CURTAINS = "thing/esp-CUR001";
    static final String SENSOR = "thing/esp-SEN001";
    static final String PASSWORD = "secret12";
    static final String BROKER = "tcp://127.0.0.1:1883";

    /**
     * local is a random seven-digit number from 5000000 to 8999999, and profile prefixes it with
     * "1": local 5123456 gives profile 15123456. The profile names the backend user, the watcher's
     * client id and its profile/out subscription.
     */
    String local;
    String profile;
    private MqttClient watcher;
    /**
     * Holds the last payload per topic, since a later message overwrites an earlier one. It is
     * concurrent because Paho calls the listeners on its own thread while the test thread reads
     * the map.
     */
    final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void seedUser() throws Exception {
        // Statics are cleared before the backend starts, so no cache or MQTT client from an
        // earlier test sees this test's user.
        StartFlow.resetApp();
        resetStatics();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        local = String.valueOf(5000000 + (int) (Math.random() * 4000000));
        profile = "1" + local;
        BackendServer.addUser(profile, "Ann", PASSWORD, "ann@example.com");
        // The two relay accessories are joined with a comma between their @@-wrapped pieces, which
        // registration splits apart again. The last argument is raw status JSON placed after
        // Connectivity.
        BackendServer.addThing(profile, registration(SWITCH, "Home", 12.9716, 77.5946, "Living",
                accessory("relay1", "Lamp", "light", true, power()) + "," + accessory("relay2", "Heater", "light", true, power()),
                "\"relay1/power\":{\"power\":\"off\"},\"relay2/power\":{\"power\":\"off\"}"));
        BackendServer.addThing(profile, registration(FAN, "Home", 12.9716, 77.5946, "Bedroom",
                accessory("fan1", "Ceiling Fan", "fan", false, power()), "\"fan1/power\":{\"power\":\"on\"}"));
        BackendServer.addThing(profile, registration(CURTAINS, "Office", 13.0827, 80.2707, "",
                accessory("curtain1", "Window", "curtain", false, curtain()), "\"curtain1/curtain\":{\"curtain\":\"CLOSE\"}"));
        BackendServer.addThing(profile, registration(SENSOR, "Office", 13.0827, 80.2707, "",
                sensorAccessory(), "\"sensor1/temperature\":{\"temperature\":\"21\"}"));
        // Memory persistence and a per-profile client id keep this watcher's session apart from
        // other tests' sessions.
        watcher = new MqttClient(BROKER, "watcher-" + profile, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        // A clean session starts with no subscriptions or queued messages from an earlier
        // connection under the same id.
        options.setCleanSession(true);
        watcher.connect(options);
        // Both filters use QoS 1 and the same recording listener, so seen gets the app's outgoing
        // messages and every device topic.
        watcher.subscribe(new String[]{profile + "/out", "thing/#"}, new int[]{1, 1},
                new org.eclipse.paho.client.mqttv3.IMqttMessageListener[]{
                        (topic, message) -> seen.put(topic, new String(message.getPayload(), StandardCharsets.UTF_8)),
                        (topic, message) -> seen.put(topic, new String(message.getPayload(), StandardCharsets.UTF_8))});
        // Statuses other tests left retained on the broker would reach this test's new session.
        for (String topic : new String[]{SWITCH + "/relay1/powerStatus", SWITCH + "/relay2/powerStatus",
                FAN + "/fan1/powerStatus", CURTAINS + "/curtain1/curtainStatus", SENSOR + "/sensor1/temperatureStatus"}) {
            // Under MQTT an empty retained payload makes the broker delete the retained message
            // for that topic.
            watcher.publish(topic, new byte[0], 1, true);
        }
        // Drops what has arrived so far, including the watcher's own empty deletions echoed back
        // through thing/#.
        seen.clear();
    }

    @After
    public void stopDevices() throws Exception {
        // The app closes first and the backend stops last, after the simulated devices and the
        // app's MQTT client are gone.
        StartFlow.closeAll();
        DeviceSimulator.stop();
        resetMqtt();
        BackendServer.stop();
        // watcher is null if seedUser failed before creating it.
        if (watcher != null && watcher.isConnected()) {
            watcher.disconnect();
            watcher.close();
        }
    }

    // ------------------------------------------------------------------ the user's session

    /** Signs in at the backend (which sets up the app's MQTT session) and stores the profile. */
    void signIn() throws Exception {
        // login throws if the backend answers with an error status, so a failed sign-in fails the
        // test here.
        String token = login(profile, PASSWORD);
        // Only the local number, password and token vary per test; the other fields are fixed.
        ProfileDetailsVM.setProfileDetails(new UserDetails("Ann", local, PASSWORD, "ann@example.com",
                "", token, true, "1", 0, "", 0));
    }

    /** Pull to refresh's sync: the backend's things land in the local things. */
    void syncThings(String... macIds) throws Exception {
        // Starts the app's sync; completion is judged only through the wait below.
        ServerOperations.syncAllThings(1);
        // The sync is done once every given macId is in the local things and the sync flag is
        // cleared. With no macIds, only the flag is checked.
        waitFor(() -> {
            for (String macId : macIds) {
                if (ThingsVM.getThing(macId) == null) {
                    return false;
                }
            }
            return !ServerOperations.isSyncing;
        }, 8000);
    }

    void connectMqtt() throws Exception {
        MqttConnectionManager.getInstance().connect();
        // The manager's static status is polled for up to 8 seconds.
        waitFor(() -> MqttConnectionManager.connectionStatus == MqttConnectionManager.ConnectionStatus.MQTT_CONNECTED, 8000);
    }

    /** The device stand-in plays the user's four devices. */
    void startDevices() throws Exception {
        List<DeviceSimulator.Device> devices = new ArrayList<>();
        // Each device gets the control topics it answers. The sensor gets none, which matches its
        // empty controls in the registration.
        devices.add(new DeviceSimulator.Device(SWITCH, 6, "1.0", "HomeNet", Arrays.asList("relay1/powerControl", "relay2/powerControl")));
        devices.add(new DeviceSimulator.Device(FAN, 6, "1.0", "HomeNet", Arrays.asList("fan1/powerControl")));
        devices.add(new DeviceSimulator.Device(CURTAINS, 6, "1.0", "OfficeNet", Arrays.asList("curtain1/curtainControl")));
        devices.add(new DeviceSimulator.Device(SENSOR, 6, "1.0", "OfficeNet", new ArrayList<>()));
        DeviceSimulator.start(devices);
    }

    /** Publishes as a device would (QoS 1, not retained). */
    void publishAsDevice(String topic, String payload) throws Exception {
        MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
        message.setQos(1);
        // Goes through the watcher's connection, which is subscribed to thing/#, so the message
        // can also show up in seen.
        watcher.publish(topic, message);
    }

    public static String login(String phone, String password) throws Exception {
        // Posts JSON credentials to the local backend's login endpoint with the backend's API key
        // header.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + BackendServer.DEFAULT_PORT + "/api/users/login").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("key", BackendServer.API_KEY);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"phoneNumber\":\"" + phone + "\",\"password\":\"" + password + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here on a 4xx or 5xx status.
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the token field of the response is used; if it is missing, get returns null and
        // this throws.
        return JsonParser.parseString(body).getAsJsonObject().get("token").getAsString();
    }

    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // Polls every 20 ms and idles Robolectric's main looper each round, so work posted to the
        // main thread runs while the test waits.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks the condition once more, so a timeout fails the test and a late success still
        // passes.
        assertTrue(condition.getAsBoolean());
    }

    // ------------------------------------------------------------------ registrations

    static JsonObject registration(String macId, String place, double lat, double lon, String room,
                                   String accessories, String liveStatus) {
        StringBuilder names = new StringBuilder();
        StringBuilder definitions = new StringBuilder();
        // Splitting "@@relay1|...@@,@@relay2|...@@" on "@@" gives "", "relay1|...", "," and
        // "relay2|..."; the empty and comma pieces are skipped.
        for (String part : accessories.split("@@")) {
            if (part.isEmpty() || part.equals(",")) {
                continue;
            }
            // A limit of 4 keeps the definition JSON whole as the last field even if it contains a
            // pipe.
            String[] fields = part.split("\\|", 4);
            // Strips a leading comma left when pieces are joined without the @@ on both sides.
            String trimmed = fields[0].replaceAll("^,", "");
            // Commas go only between entries, so the first accessory gets none.
            if (definitions.length() > 0) {
                definitions.append(',');
                names.append(',');
            }
            // definitions maps each accessory id to its status and control JSON, while names maps
            // it to its display name and type.
            definitions.append('"').append(trimmed).append("\":").append(fields[3]);
            names.append('"').append(trimmed).append("\":{\"name\":\"").append(fields[1])
                    .append("\",\"accessoryType\":\"").append(fields[2])
                    .append("\",\"linkingDetails\":{\"linkingMacId\":\"\",\"removeLinkingMacId\":\"\"}}");
        }
        // macId.substring(11) drops the first eleven characters, so thing/esp-SW0001 gives the
        // model M-W0001 and the serial W0001. The Connectivity timestamp is the registration time.
        String json = "{\"type\":\"thing\",\"macId\":\"" + macId + "\",\"thing\":{"
                + "\"canChangeThingType\":false,\"isLinkableThing\":false,\"buildNumber\":6,\"model\":\"M-" + macId.substring(11) + "\","
                + "\"version\":\"1.0\",\"roomName\":\"" + room + "\","
                + "\"manufacturerDetails\":{\"modelNumber\":\"MN1\",\"modelName\":\"M-1\",\"serialNumber\":\"" + macId.substring(11) + "\","
                + "\"manufacturer\":\"Acme\",\"manufacturerURL\":\"https://www.acme.example/\"},"
                + "\"location\":{\"placeId\":\"p-" + place + "\",\"placeType\":\"" + place + "\",\"placeName\":\"" + place + "\","
                + "\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"canEditLocation\":true},"
                + "\"status\":{\"Connectivity\":{\"Connectivity\":\"Online\",\"timeStamp\":" + System.currentTimeMillis() + "}," + liveStatus + "},"
                + "\"accessories\":{" + definitions + "},\"accessoriesDetails\":{" + names + "}}}";
        // Parsing checks the hand-built string, and Gson throws if it is malformed.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** One accessory: identifier|name|type|definition, joined by the registration. */
    static String accessory(String id, String name, String type, boolean canChangeType, String statusAndControls) {
        // The @@ markers on both sides let registration find each accessory in the joined string.
        return "@@" + id + "|" + name + "|" + type + "|{" + statusAndControls + ",\"canChangeType\":" + canChangeType
                + ",\"isLinkingAvailable\":false}@@";
    }

    /**
     * Power reports on powerStatus and is switched on powerControl with a toggle between on and
     * off.
     */
    static String power() {
        return "\"status\":{\"power\":" + statusDef("Power", "powerStatus") + "},"
                + "\"controls\":{\"power\":" + controlDef("toggle", "Power", "powerControl", "{\"power\":[\"on\",\"off\"]}") + "}";
    }

    static String curtain() {
        return "\"status\":{\"curtain\":" + statusDef("Curtain", "curtainStatus") + "},"
                + "\"controls\":{\"curtain\":" + controlDef("curtain", "Curtain", "curtainControl",
                "{\"curtain\":[\"OPEN\",\"CLOSE\"]}") + "}";
    }

    /**
     * The sensor has only a temperature status, no controls, and a notification with states from 0
     * to 50 C and trigger ">".
     */
    static String sensorAccessory() {
        return accessory("sensor1", "Thermometer", "sensor", false,
                "\"status\":{\"temperature\":" + statusDef("Temperature", "temperatureStatus") + "},\"controls\":{},"
                        + "\"notification\":{\"states\":{\"max\":50,\"min\":0,\"unit\":\"C\"},\"trigger\":\">\","
                        + "\"notificationMessage\":\"Temperature is high\"}");
    }

    static String statusDef(String display, String topic) {
        return "{\"displayName\":\"" + display + "\",\"topicName\":\"" + topic + "\",\"iconType\":\"power\","
                + "\"linkIconType\":\"\",\"linkDisplayName\":\"\",\"hasStatusImage\":true}";
    }

    static String controlDef(String type, String display, String topic, String states) {
        return "{\"type\":\"" + type + "\",\"displayName\":\"" + display + "\",\"topicName\":\"" + topic + "\","
                + "\"iconType\":\"power\",\"linkIconType\":\"\",\"linkDisplayName\":\"\",\"hasControlImage\":true,"
                + "\"isConfirmationRequired\":false,\"states\":[" + states + "]}";
    }

    // ------------------------------------------------------------------ test hygiene

    /**
     * Robolectric keeps static fields between tests while each test gets a new App and database:
     * the app's process-wide caches and MQTT singleton are cleared so every test starts as a fresh
     * process would.
     */
    static void resetStatics() throws Exception {
        // Nulling the caches makes the app rebuild them from the new test's database.
        setStatic(ThingsVM.class, "thingsCache", null);
        setStatic(com.mimefen.smartdevices.viewmodel.MyPlacesVM.class, "placeCache", null);
        setStatic(ProfileDetailsVM.class, "profileDetails", null);
        ServerOperations.isSyncing = false;
        resetMqtt();
    }

    static void resetMqtt() throws Exception {
        // The client is read by reflection because the manager keeps it in a private static field.
        Field clientField = MqttConnectionManager.class.getDeclaredField("mqttClient");
        clientField.setAccessible(true);
        MqttAsyncClient client = (MqttAsyncClient) clientField.get(null);
        if (client != null) {
            // The client is closed for good, which also ends its automatic reconnects. It can't be
            // closed while a connect (or a reconnect) is in flight: that one finishes first, or it
            // would connect later and take over the next test's session under the same id.
            long end = System.currentTimeMillis() + 5000;
            while (true) {
                try {
                    if (client.isConnected()) {
                        // A zero quiesce timeout and a 500 ms disconnect timeout make the
                        // disconnect drop in-flight work instead of waiting for it.
                        client.disconnectForcibly(0, 500);
                    }
                    client.close(true);
                    break;
                } catch (MqttException e) {
                    // A client that is already closed needs nothing more. Any other failure, such
                    // as a connect still in progress, is retried every 50 ms for up to 5 seconds.
                    if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_CLOSED
                            || System.currentTimeMillis() > end) {
                        break;
                    }
                    Thread.sleep(50);
                }
            }
        }
        // Clearing the field, instance and receiver makes the next getInstance build a new manager
        // and client.
        clientField.set(null, null);
        setStatic(MqttConnectionManager.class, "instance", null);
        setStatic(MqttConnectionManager.class, "networkReceiver", null);
        MqttConnectionManager.connectionStatus = MqttConnectionManager.ConnectionStatus.NONE;
    }

    /**
     * Works on private static fields too; a renamed field makes getDeclaredField throw
     * NoSuchFieldException, failing the setup.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
