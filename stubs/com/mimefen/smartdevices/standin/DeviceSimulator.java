// Stand-in for the user's smart devices (not available here): each listed device talks to the app over the real MQTT broker as the app's code expects.
package com.mimefen.smartdevices.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Plays the devices a user owns on the broker, one Paho client per device, with the topics and
 * JSON that mqtt/MqttThingHandler reads and writes:
 * <ul>
 * <li>{@code <macId>/Connectivity} {"Connectivity":"Online","timeStamp":ms} when announced
 * (retained; the last will, and stop(), say "Offline").</li>
 * <li>{@code <macId>/info} {"buildNumber":n,"version":v,"ssid":s} when announced.</li>
 * <li>each {@code <macId>/<acc>/<name>Control} the app sends is answered on
 * {@code <macId>/<acc>/<name>Status} with the value it carried: build 6 and up
 * {"key":"value","timeStamp":ms}, older builds {"name":{"key":["value"]}} as sent.</li>
 * <li>{@code <macId>/masterControl} {"power":"ON"} is answered on every {@code <acc>/powerStatus}
 * of the device.</li>
 * <li>{@code <macId>/HardwareUpdate} {"status","percentage","message"} on request.</li>
 * <li>a silent device keeps receiving (e.g. the app's {@code <macId>/kickOut}) but answers
 * nothing.</li>
 * <li>a camera (started with {@link #startCamera}) takes the app's JSON commands on
 * {@code <macId>/pullmsg} (or over HTTP at {@code /HttpApi}, see {@link #startCameraHttp}) and
 * answers {"cmd","method":"response","msgid","status","data"} on {@code <macId>/pushmsg} (or in
 * the HTTP reply). It checks user "admin" and its password (status 401 otherwise), keeps what each
 * "set&lt;name&gt;" command carries and reports it to "get&lt;name&gt;".</li>
 * </ul>
 * The input is a plain list of {@link Device}s (mac id, build, version, SSID, control topics), so
 * it can be fed from the things the backend stand-in holds.
 */
public final class DeviceSimulator {

    /** The broker the devices connect to. */
    public static String broker = "tcp://127.0.0.1:1883";

    private static final Map<String, SimulatedDevice> devices = new LinkedHashMap<>();
    private static ExecutorService replies;
    private static HttpServer cameraHttp;

    private DeviceSimulator() {
    }

    /** One device as the caller describes it. */
    public static final class Device {
        /** The thing id the app uses as topic root, e.g. "thing/esp-A1B2C3". */
        public final String macId;
        public final int buildNumber;
        public final String version;
        public final String ssid;
        /** The control topics under the device, e.g. "relay1/powerControl". */
        public final List<String> controls;

        public Device(String macId, int buildNumber, String version, String ssid, List<String> controls) {
            this.macId = macId;
            this.buildNumber = buildNumber;
            this.version = version;
            this.ssid = ssid;
            this.controls = controls;
        }
    }

    private static final class SimulatedDevice implements MqttCallback {
        final Device device;
        final MqttClient client;
        volatile boolean silent;
        final Map<String, String> statuses = new LinkedHashMap<>();
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        /** Set for a camera: the password its "admin" user has. */
        String cameraPassword;
        /** A camera's settings by name ("rtmpinfo", "audiooutvol", ...), as the last set gave them. */
        final Map<String, JsonObject> cameraSettings = new LinkedHashMap<>();

        SimulatedDevice(Device device) throws MqttException {
            this.device = device;
            this.client = new MqttClient(broker, "device|" + device.macId.replace('/', '_'), new MemoryPersistence());
        }

        void connect() throws MqttException {
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setWill(device.macId + "/Connectivity", connectivity("Offline").getBytes(StandardCharsets.UTF_8), 1, true);
            client.setCallback(this);
            client.connect(options);
            client.subscribe(device.macId + "/#", 1);
        }

        String connectivity(String state) {
            JsonObject json = new JsonObject();
            json.addProperty("Connectivity", state);
            json.addProperty("timeStamp", System.currentTimeMillis());
            return json.toString();
        }

        void announce() throws MqttException {
            publish(device.macId + "/Connectivity", connectivity("Online"), true);
            JsonObject info = new JsonObject();
            info.addProperty("buildNumber", device.buildNumber);
            info.addProperty("version", device.version);
            info.addProperty("ssid", device.ssid);
            publish(device.macId + "/info", info.toString(), false);
        }

        void publish(String topic, String payload, boolean retained) throws MqttException {
            MqttMessage message = new MqttMessage(payload.getBytes(StandardCharsets.UTF_8));
            message.setQos(1);
            message.setRetained(retained);
            client.publish(topic, message);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
            String sub = topic.substring(device.macId.length() + 1);
            if (cameraPassword != null && sub.equals("pullmsg")) {
                received.add(topic + " " + payload);
                if (!silent) {
                    replies.execute(() -> {
                        try {
                            publish(device.macId + "/pushmsg", answerCamera(payload).toString(), false);
                        } catch (Exception e) {
                            System.err.println("DeviceSimulator: cannot answer camera " + device.macId + ": " + e);
                        }
                    });
                }
                return;
            }
            if (!sub.endsWith("Control")) {
                // Its own announcements and answers come back too; only what others sent counts.
                if (!sub.endsWith("Status") && !sub.equals("Connectivity") && !sub.equals("info")
                        && !sub.equals("HardwareUpdate") && !sub.equals("pushmsg")) {
                    received.add(topic + " " + payload);
                }
                return;
            }
            received.add(topic + " " + payload);
            if (!silent && sub.equals("masterControl")) {
                // A master ON/OFF switches every power control of the device and reports each.
                for (String control : device.controls) {
                    if (control.endsWith("/powerControl")) {
                        String powerStatus = device.macId + "/" + control.substring(0, control.length() - "Control".length()) + "Status";
                        replies.execute(() -> answer(powerStatus, payload));
                    }
                }
                return;
            }
            if (silent || !device.controls.contains(sub)) {
                return;
            }
            String statusTopic = device.macId + "/" + sub.substring(0, sub.length() - "Control".length()) + "Status";
            replies.execute(() -> answer(statusTopic, payload));
        }

        private void answer(String statusTopic, String controlPayload) {
            try {
                JsonObject control = JsonParser.parseString(controlPayload).getAsJsonObject();
                String answer;
                Map.Entry<String, JsonElement> first = control.entrySet().iterator().next();
                if (first.getValue().isJsonObject()) {
                    // Before build 6: {"name":{"key":["value"]}} is reported back as it came.
                    answer = control.toString();
                } else {
                    // The value key comes first: the app reads the first key as the status key.
                    JsonObject status = new JsonObject();
                    status.add(first.getKey(), first.getValue());
                    status.addProperty("timeStamp", System.currentTimeMillis());
                    answer = status.toString();
                }
                report(statusTopic, answer);
            } catch (Exception e) {
                System.err.println("DeviceSimulator: cannot answer " + statusTopic + ": " + e);
            }
        }

        /** Keeps and publishes (retained) the device's status on a topic. */
        void report(String statusTopic, String payload) throws MqttException {
            synchronized (statuses) {
                statuses.put(statusTopic, payload);
            }
            publish(statusTopic, payload, true);
        }

        /** A camera's answer to one command. */
        JsonObject answerCamera(String payload) {
            JsonObject request = JsonParser.parseString(payload).getAsJsonObject();
            String cmd = request.get("cmd").getAsString();
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", cmd);
            reply.addProperty("method", "response");
            reply.add("msgid", request.get("msgid"));
            boolean user = request.has("username") && request.get("username").getAsString().equals("admin");
            boolean password = request.has("password") && request.get("password").getAsString().equals(cameraPassword);
            if (!user || !password) {
                reply.addProperty("status", 401);
                return reply;
            }
            reply.addProperty("status", 200);
            synchronized (cameraSettings) {
                if (cmd.startsWith("set")) {
                    JsonObject data = request.has("data") ? request.getAsJsonObject("data").deepCopy() : new JsonObject();
                    cameraSettings.put(cmd.substring(3), data);
                    reply.add("data", data.deepCopy());
                } else if (cmd.startsWith("get") && cameraSettings.containsKey(cmd.substring(3))) {
                    reply.add("data", cameraSettings.get(cmd.substring(3)).deepCopy());
                } else if (cmd.startsWith("get")) {
                    reply.addProperty("status", 404);
                }
            }
            return reply;
        }

        /** What a camera reports before anything was set. */
        void seedCamera() {
            String id = device.macId.replace("thing/camera-", "");
            cameraSettings.put("rtmpinfo", JsonParser.parseString("{\"enable\":1,\"chn\":11,\"port\":1935,"
                    + "\"streamurl\":\"live/" + id + "\"}").getAsJsonObject());
            cameraSettings.put("audiooutvol", JsonParser.parseString("{\"vol\":16}").getAsJsonObject());
            cameraSettings.put("motiondetectparam", JsonParser.parseString("{\"enabled\":1,\"sensitive\":5,"
                    + "\"time\":{\"alldayenabled\":0,\"timesection\":{\"enabled\":1,\"cycle\":124,"
                    + "\"starttime\":\"080000\",\"endtime\":\"180000\"}}}").getAsJsonObject());
            cameraSettings.put("alarmparam", JsonParser.parseString("{\"emailenabled\":0,\"pushalarmenabled\":0,"
                    + "\"autotrackingenabled\":1,\"alarmrecordenabled\":0,\"alarmaudiooutenabled\":1}").getAsJsonObject());
            cameraSettings.put("ircutparam", JsonParser.parseString("{\"mode\":3}").getAsJsonObject());
            cameraSettings.put("iradinfo", JsonParser.parseString("{\"osdenable\":1,"
                    + "\"alarmparam\":{\"enable\":1,\"alarmtemp\":37.5},\"ctrlparam\":{\"tempdrift\":0,"
                    + "\"tempcontrol\":9,\"tempdisplay\":0},\"maskdetectparam\":{\"enable\":0}}").getAsJsonObject());
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    /** Connects every listed device to the broker and announces it (online, info). */
    public static synchronized void start(List<Device> list) throws MqttException {
        if (replies == null) {
            replies = Executors.newSingleThreadExecutor();
        }
        for (Device device : list) {
            SimulatedDevice simulated = new SimulatedDevice(device);
            simulated.connect();
            devices.put(device.macId, simulated);
            simulated.announce();
        }
    }

    /**
     * Connects a camera (thing id like "thing/camera-ACME-123456-ABCDE") whose "admin" user has the
     * given password, and announces it.
     */
    public static synchronized void startCamera(String macId, String password) throws MqttException {
        if (replies == null) {
            replies = Executors.newSingleThreadExecutor();
        }
        SimulatedDevice simulated = new SimulatedDevice(new Device(macId, 6, "1.0", "", new ArrayList<>()));
        simulated.cameraPassword = password;
        simulated.seedCamera();
        simulated.connect();
        devices.put(macId, simulated);
        simulated.announce();
    }

    /**
     * Serves the cameras' local HTTP API on 127.0.0.1:port, path /HttpApi: the command JSON is
     * posted, the camera named by its "topic" ("<macId>/pushmsg") answers in the reply.
     */
    public static synchronized void startCameraHttp(int port) throws IOException {
        cameraHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        cameraHttp.createContext("/HttpApi", DeviceSimulator::serveCamera);
        cameraHttp.start();
    }

    private static void serveCamera(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int code = 404;
        String answer = "{}";
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String topic = request.has("topic") ? request.get("topic").getAsString() : "";
            String macId = topic.endsWith("/pushmsg") ? topic.substring(0, topic.length() - "/pushmsg".length()) : topic;
            SimulatedDevice simulated;
            synchronized (DeviceSimulator.class) {
                simulated = devices.get(macId);
            }
            if (simulated != null && simulated.cameraPassword != null) {
                simulated.received.add(macId + "/HttpApi " + body);
                answer = simulated.answerCamera(body).toString();
                code = 200;
            }
        } catch (RuntimeException e) {
            code = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A camera's current setting, e.g. ("thing/camera-ACME-...", "ircutparam") -> {"mode":1}. */
    public static JsonObject getCameraSetting(String macId, String name) {
        SimulatedDevice simulated = devices.get(macId);
        synchronized (simulated.cameraSettings) {
            JsonObject setting = simulated.cameraSettings.get(name);
            return setting == null ? null : setting.deepCopy();
        }
    }

    /** Reports every device offline, disconnects it and forgets it. */
    public static synchronized void stop() {
        if (cameraHttp != null) {
            cameraHttp.stop(0);
            cameraHttp = null;
        }
        for (SimulatedDevice simulated : devices.values()) {
            try {
                simulated.publish(simulated.device.macId + "/Connectivity", simulated.connectivity("Offline"), true);
                // The Offline publish above is acknowledged already (QoS 1 waits), so little quiesce time is needed.
                simulated.client.disconnectForcibly(100);
                simulated.client.close();
            } catch (MqttException ignored) {
            }
        }
        devices.clear();
        if (replies != null) {
            replies.shutdown();
            try {
                replies.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            replies = null;
        }
    }

    /** Publishes the device's connectivity and info again, e.g. once the app's session exists. */
    public static synchronized void announce(String macId) throws MqttException {
        devices.get(macId).announce();
    }

    /** The device reports a status of its own (retained), e.g. ("thing/esp-X", "relay1/powerStatus", {"power":"off"}). */
    public static synchronized void report(String macId, String statusTopic, String payload) throws MqttException {
        devices.get(macId).report(macId + "/" + statusTopic, payload);
    }

    /** A silent device stops answering controls, so the app's kick-out path runs. */
    public static synchronized void setSilent(String macId, boolean silent) {
        devices.get(macId).silent = silent;
    }

    /** Reports firmware update progress, e.g. ("updating", 40, "") or ("completed", 100, "Done"). */
    public static synchronized void sendHardwareUpdate(String macId, String status, int percentage, String message)
            throws MqttException {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("percentage", percentage);
        json.addProperty("message", message);
        devices.get(macId).publish(macId + "/HardwareUpdate", json.toString(), false);
    }

    /** The last status payload the device reported on a topic like "thing/esp-X/relay1/powerStatus". */
    public static String getStatus(String statusTopic) {
        for (SimulatedDevice simulated : devices.values()) {
            synchronized (simulated.statuses) {
                if (simulated.statuses.containsKey(statusTopic)) {
                    return simulated.statuses.get(statusTopic);
                }
            }
        }
        return null;
    }

    /** What the app sent to the device so far, one "topic payload" string per message. */
    public static List<String> getReceived(String macId) {
        synchronized (devices.get(macId).received) {
            return new ArrayList<>(devices.get(macId).received);
        }
    }
}
