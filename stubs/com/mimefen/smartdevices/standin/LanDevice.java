// Stand-in for a new smart device (switch or IP camera) on the LAN and on its own setup network (not available here): answers on loopback what the app's discovery and provisioning code sends.
package com.mimefen.smartdevices.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One new device, all on 127.0.0.1:
 * <ul>
 * <li>UDP on {@code devicePort} (the app's UDP messages): {"type":"scan"} is answered with the
 * device's announcement {"friendlyName","isRegistered","manufacturerDetails":{...,"macID",
 * "version","buildNumber"}}; a camera answers {"cmd":"devsearch",...} with
 * {"cmd","method":"response","msgid","data":{"ip","uuid","model"}}; {"s":ssid,"p":password} sets
 * the Wi-Fi the device joins. Replies go to the app's UDP port {@code appPort}, as real devices
 * answer on the app's listening port and not to the source port.</li>
 * <li>SSDP on {@code ssdpPort}: an M-SEARCH is answered, to its sender, with
 * {@code LOCATION: http://127.0.0.1:<http>/description.xml}.</li>
 * <li>HTTP on an own port: {@code /} is the setup page with {@code <meta name="devicetype">};
 * {@code /wifisave?s=&p=[&mp=]&t=} stores the home Wi-Fi; {@code /mimefen.json} is the
 * announcement; a camera's {@code POST /HttpApi} {cmd:setwifiinfo,data{ssid,password}} stores the
 * Wi-Fi and answers {"status":200}.</li>
 * </ul>
 * A device that is not yet on the home network ({@code onLan} false) answers only its setup page;
 * once it got Wi-Fi credentials it joins and answers the LAN scans too, and (see
 * {@link #reportsOnBroker}) goes on the MQTT broker.
 */
public final class LanDevice {

    public final String friendlyName;
    public final String deviceType;
    public final String modelName;
    public final String modelNumber;
    public final String serialNumber;
    public final String manufacturer;
    public final String manufacturerUrl;
    /** Raw MAC id the device announces; the app names the thing "thing/esp-" + macId. */
    public final String macId;
    public final String version;
    public final int buildNumber;
    /** Set for a camera: it answers the camera search with this uuid and model. */
    private String cameraUuid;
    /** Set for a device that goes on the broker once on the home network: its statuses by topic. */
    private Map<String, String> brokerStatuses;
    private boolean onBroker;

    private final int devicePort;
    private final int appPort;
    private final int ssdpPort;
    private volatile boolean onLan;
    private volatile boolean registered;
    private volatile String wifiSsid;
    private volatile String wifiPassword;
    private volatile String devicePassword;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private DatagramSocket udpSocket;
    private DatagramSocket ssdpSocket;
    private HttpServer http;

    public LanDevice(String friendlyName, String deviceType, String modelName, String modelNumber,
                     String serialNumber, String manufacturer, String manufacturerUrl, String macId,
                     String version, int buildNumber, int devicePort, int appPort, int ssdpPort,
                     boolean onLan) {
        this.friendlyName = friendlyName;
        this.deviceType = deviceType;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        this.serialNumber = serialNumber;
        this.manufacturer = manufacturer;
        this.manufacturerUrl = manufacturerUrl;
        this.macId = macId;
        this.version = version;
        this.buildNumber = buildNumber;
        this.devicePort = devicePort;
        this.appPort = appPort;
        this.ssdpPort = ssdpPort;
        this.onLan = onLan;
    }

    /** Makes this device an IP camera that answers the camera search. */
    public LanDevice asCamera(String uuid) {
        this.cameraUuid = uuid;
        return this;
    }

    /**
     * Once on the home network the device goes on the MQTT broker as a {@link DeviceSimulator}
     * device ("thing/esp-" + macId, answering each "...Control" of these statuses) and reports these
     * statuses, e.g. "relay1/powerStatus" -> {"power":"off"}, as a real device does when it joins.
     */
    public LanDevice reportsOnBroker(Map<String, String> statuses) {
        this.brokerStatuses = statuses;
        return this;
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        udpSocket = new DatagramSocket(new InetSocketAddress(loopback, devicePort));
        ssdpSocket = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handleHttp);
        http.start();
        thread("LanDevice-udp", this::udpLoop);
        thread("LanDevice-ssdp", this::ssdpLoop);
        if (onLan) {
            goOnBroker();
        }
    }

    public void stop() {
        if (onBroker) {
            DeviceSimulator.stop();
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
        if (ssdpSocket != null) {
            ssdpSocket.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** The setup page's address (the app's device setup address setting). */
    public String getSetupAddress() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** host:port of the camera HTTP API (the app's camera address setting). */
    public String getCameraAddress() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    /** The device password the app set with "mp" (IR blaster), or null. */
    public String getDevicePassword() {
        return devicePassword;
    }

    public boolean isOnLan() {
        return onLan;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    /** Every UDP message and HTTP request line the device received, in order. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    private JsonObject announcement() {
        JsonObject details = new JsonObject();
        details.addProperty("modelName", modelName);
        details.addProperty("modelNumber", modelNumber);
        details.addProperty("serialNumber", serialNumber);
        details.addProperty("manufacturer", manufacturer);
        details.addProperty("manufacturerURL", manufacturerUrl);
        details.addProperty("macID", macId);
        details.addProperty("version", version);
        details.addProperty("buildNumber", buildNumber);
        JsonObject json = new JsonObject();
        json.addProperty("friendlyName", friendlyName);
        json.addProperty("isRegistered", registered);
        json.add("manufacturerDetails", details);
        return json;
    }

    private void joinWifi(String ssid, String password) {
        wifiSsid = ssid;
        wifiPassword = password;
        onLan = true;
        goOnBroker();
    }

    private synchronized void goOnBroker() {
        if (brokerStatuses == null || onBroker) {
            return;
        }
        String thing = "thing/esp-" + macId;
        List<String> controls = new ArrayList<>();
        for (String status : brokerStatuses.keySet()) {
            controls.add(status.substring(0, status.length() - "Status".length()) + "Control");
        }
        try {
            DeviceSimulator.start(Collections.singletonList(new DeviceSimulator.Device(thing, buildNumber, version, wifiSsid, controls)));
            for (Map.Entry<String, String> status : brokerStatuses.entrySet()) {
                DeviceSimulator.report(thing, status.getKey(), status.getValue());
            }
            onBroker = true;
        } catch (MqttException e) {
            System.err.println("LanDevice: not on the broker: " + e);
        }
    }

    // ------------------------------------------------------------------ UDP

    private void udpLoop() {
        byte[] buffer = new byte[4096];
        while (!udpSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udpSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            received.add(message);
            try {
                handleUdp(JsonParser.parseString(message).getAsJsonObject());
            } catch (RuntimeException e) {
                // not JSON: a real device ignores it
            }
        }
    }

    private void handleUdp(JsonObject json) throws RuntimeException {
        if (json.has("s") && json.has("p")) {
            joinWifi(json.get("s").getAsString(), json.get("p").getAsString());
            return;
        }
        if (!onLan) {
            return;
        }
        if (json.has("type") && "scan".equals(json.get("type").getAsString()) && cameraUuid == null) {
            sendToApp(announcement().toString());
        } else if (json.has("cmd") && "devsearch".equals(json.get("cmd").getAsString()) && cameraUuid != null) {
            JsonObject data = new JsonObject();
            data.addProperty("ip", "127.0.0.1");
            data.addProperty("uuid", cameraUuid);
            data.addProperty("model", modelName);
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", "devsearch");
            reply.addProperty("method", "response");
            reply.addProperty("msgid", json.has("msgid") ? json.get("msgid").getAsString() : "");
            reply.add("data", data);
            sendToApp(reply.toString());
        }
    }

    private void sendToApp(String message) {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try {
            udpSocket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), appPort));
        } catch (IOException e) {
            System.err.println("LanDevice: reply not sent: " + e);
        }
    }

    // ------------------------------------------------------------------ SSDP

    private void ssdpLoop() {
        byte[] buffer = new byte[1500];
        while (!ssdpSocket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdpSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            if (!onLan || cameraUuid != null || !message.startsWith("M-SEARCH")) {
                continue;
            }
            String reply = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=100\r\n"
                    + "LOCATION: http://127.0.0.1:" + http.getAddress().getPort() + "/description.xml\r\n"
                    + "ST: upnp:rootdevice\r\n"
                    + "USN: uuid:" + macId + "::upnp:rootdevice\r\n\r\n";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            try {
                ssdpSocket.send(new DatagramPacket(bytes, bytes.length, packet.getAddress(), packet.getPort()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                System.err.println("LanDevice: SSDP reply not sent: " + e);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = BackendServer.parameters(exchange.getRequestURI().getRawQuery());
        received.add(exchange.getRequestMethod() + " " + path);
        int status = 200;
        String type = "application/json";
        String body;
        if (path.equals("/") && "GET".equals(exchange.getRequestMethod())) {
            type = "text/html";
            body = "<html><head><meta name=\"devicetype\" content=\"" + deviceType + "\"><title>"
                    + friendlyName + " setup</title></head><body><form action=\"/wifisave\">"
                    + "<input name=\"s\"><input name=\"p\" type=\"password\"></form></body></html>";
        } else if (path.equals("/wifisave")) {
            if (!query.containsKey("s") || !query.containsKey("p")) {
                status = 400;
                body = "{\"error\":\"s and p are required\"}";
            } else {
                if (query.containsKey("mp")) {
                    devicePassword = query.get("mp");
                }
                joinWifi(query.get("s"), query.get("p"));
                type = "text/html";
                body = "<html><body>Credentials saved</body></html>";
            }
        } else if (path.equals("/mimefen.json") && onLan) {
            body = announcement().toString();
        } else if (path.equals("/HttpApi") && cameraUuid != null && "POST".equals(exchange.getRequestMethod())) {
            JsonObject request = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", request.has("cmd") ? request.get("cmd").getAsString() : "");
            reply.addProperty("method", "response");
            if (request.has("cmd") && "setwifiinfo".equals(request.get("cmd").getAsString()) && request.has("data")) {
                JsonObject data = request.getAsJsonObject("data");
                joinWifi(data.get("ssid").getAsString(), data.has("password") ? data.get("password").getAsString() : "");
                reply.addProperty("status", 200);
            } else {
                status = 400;
                reply.addProperty("status", 400);
            }
            body = reply.toString();
        } else {
            status = 404;
            body = "{\"error\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
