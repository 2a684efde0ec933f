// Stand-in for the app's backend REST server (not available here): users, profile pictures, places, contacts and things kept in memory, served on 127.0.0.1.
package com.mimefen.smartdevices.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's backend. One HTTP server on 127.0.0.1 answers the
 * paths the app's ApiService declares under three roots:
 * <ul>
 * <li>{@code /api/} - R.string.api_server_address_prod (App.apiService)</li>
 * <li>{@code /things-api/} - R.string.api_server_address_things_prod (App.restClient, thing images)</li>
 * <li>{@code /profile_pic/<profile>} - R.string.profile_pic_address_prod + country code + phone
 * (key and token headers, as CCGlide sends them)</li>
 * </ul>
 * Every API call must carry the {@link #API_KEY} in the {@code key} header; calls of a signed-in
 * user also carry the login token in the {@code token} header. Errors are JSON bodies
 * {@code {"error": "..."}}; a missing/wrong key or token is answered with 403. At login the server
 * sets up the user's persistent MQTT session (subscriptions to {@code thing/#} and
 * {@code <profile>/in}) on the broker, as the production backend does.
 */
public final class BackendServer {

    /** Port of the HTTP server in runs and tests. */
    public static final int DEFAULT_PORT = 8180;
    /** Value of R.string.key: the API key the app sends in the "key" header. */
    public static final String API_KEY = "smartdevices-local-key";
    /** Value of R.string.provider: sent by the app in the login body. */
    public static final String PROVIDER = "smartdevices-android";
    /** The package name the "identifier" header (package|signature hash) starts with. */
    public static final String APP_PACKAGE = "com.mimefen.smartdevices";
    /** The broker on which the user's MQTT session is set up at login. */
    public static String mqttBroker = "tcp://127.0.0.1:1883";

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static int port;

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, JsonObject> things = new LinkedHashMap<>();
    /** What devices reported on the broker before their thing was registered: status blocks by thing. */
    private static final Map<String, JsonObject> reports = new HashMap<>();

    private BackendServer() {
    }

    /** One account, keyed by its profile (country code and number, digits only). */
    private static final class User {
        String profile;
        String userName = "";
        String email = "";
        String password;
        long dateOfBirth;
        long profilePicVersion;
        byte[] profilePicture;
        String fcmToken;
        final Map<String, JsonObject> places = new LinkedHashMap<>();
        final List<String> contacts = new ArrayList<>();
    }

    /** Thrown by a handler to answer with an error status and {"error": message}. */
    private static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ---------------------------------------------------------------- lifecycle and seeding

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", BackendServer::handle);
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        server = s;
        BackendServer.port = s.getAddress().getPort();
        startUpdatesListener();
    }

    /** Stops the server and forgets every user, place, contact, thing and model. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        stopUpdatesListener();
        synchronized (users) {
            users.clear();
            tokens.clear();
            things.clear();
            reports.clear();
        }
        synchronized (models) {
            models.clear();
        }
    }

    public static int getPort() {
        return port;
    }

    /** Adds a signed-up user, as the sign-up call does. */
    public static void addUser(String phoneNumber, String userName, String password, String email) {
        synchronized (users) {
            User user = new User();
            user.profile = profileOf(phoneNumber);
            user.userName = userName;
            user.password = password;
            user.email = email;
            users.put(user.profile, user);
        }
    }

    /**
     * Registers a thing for a user, as things/add does: the registration JSON (type, action,
     * macId, thing{...}) is kept and returned by the things sync.
     */
    public static JsonObject addThing(String phoneNumber, JsonObject registration) throws IllegalArgumentException {
        synchronized (users) {
            try {
                return storeThing(profileOf(phoneNumber), registration);
            } catch (ApiError e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

    /** The registration the server holds for a thing id, or null. */
    public static JsonObject getThing(String macId) {
        synchronized (users) {
            JsonObject thing = things.get(macId);
            return thing == null ? null : thing.deepCopy();
        }
    }

    /** The FCM token the user last sent, or null. */
    public static String getFcmToken(String phoneNumber) {
        synchronized (users) {
            User user = users.get(profileOf(phoneNumber));
            return user == null ? null : user.fcmToken;
        }
    }

    /** The places the user has saved, as the app sent them. */
    public static List<JsonObject> getPlaces(String phoneNumber) {
        synchronized (users) {
            User user = users.get(profileOf(phoneNumber));
            return user == null ? new ArrayList<>() : new ArrayList<>(user.places.values());
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/profile_pic/")) {
                synchronized (users) {
                    checkKey(exchange);
                    signedIn(exchange);
                }
                byte[] picture = profilePicture(decode(path.substring("/profile_pic/".length())));
                status = 200;
                body = picture;
                contentType = "image/jpeg";
            } else {
                String route;
                if (path.startsWith("/api/")) {
                    route = path.substring("/api/".length());
                } else if (path.startsWith("/things-api/")) {
                    route = path.substring("/things-api/".length());
                } else {
                    throw new ApiError(404, "Not found");
                }
                JsonElement reply;
                synchronized (users) {
                    checkKey(exchange);
                    reply = route(exchange, exchange.getRequestMethod(), route);
                }
                status = 200;
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", "Bad request: " + e.getMessage());
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonElement route(HttpExchange exchange, String method, String route) throws ApiError, IOException {
        switch (method + " " + route) {
            case "GET users/verification":
                return verification(query(exchange).get("phoneNumber"));
            case "POST users/v2/sign-up":
                return signUp(jsonBody(exchange));
            case "POST users/login":
                return login(jsonBody(exchange));
            case "POST users/v2/forget-password":
                return forgetPassword(jsonBody(exchange));
            case "GET users/validateToken":
                signedIn(exchange);
                return message("Token is valid");
            case "POST users/updateProfile":
                return updateProfile(signedIn(exchange), jsonBody(exchange));
            case "POST users/profile_pic":
                return uploadProfilePic(signedIn(exchange), exchange);
            case "DELETE users/remove_profile_pic":
                return removeProfilePic(signedIn(exchange));
            case "DELETE users/remove_user":
                return removeUser(signedIn(exchange));
            case "POST users/fcmToken":
                return fcmToken(signedIn(exchange), form(exchange).get("fcmToken"));
            case "POST places/save":
                return savePlace(signedIn(exchange), jsonBody(exchange));
            case "GET places":
                return places(signedIn(exchange));
            case "POST contactlist/save":
                return saveContacts(signedIn(exchange), jsonBody(exchange));
            case "GET synchronization/thingsDataSync":
                return thingsDataSync(signedIn(exchange), query(exchange));
            case "POST things/add": {
                User owner = signedIn(exchange);
                JsonObject stored = storeThing(owner.profile, jsonBody(exchange));
                handOver(owner.profile, stored);
                return stored;
            }
            case "GET things/isRegistered":
                return isRegistered(signedIn(exchange), query(exchange).get("macId"));
            default:
                if (method.equals("DELETE") && route.startsWith("places/")) {
                    return deletePlace(signedIn(exchange), decode(route.substring("places/".length())));
                }
                throw new ApiError(404, "Not found");
        }
    }

    private static void checkKey(HttpExchange exchange) throws ApiError {
        if (!API_KEY.equals(exchange.getRequestHeaders().getFirst("key"))) {
            throw new ApiError(403, "Invalid API key");
        }
        String identifier = exchange.getRequestHeaders().getFirst("identifier");
        if (identifier != null && !identifier.startsWith(APP_PACKAGE + "|")) {
            throw new ApiError(403, "Unknown application");
        }
    }

    private static User signedIn(HttpExchange exchange) throws ApiError {
        String token = exchange.getRequestHeaders().getFirst("token");
        String profile = token == null ? null : tokens.get(token);
        User user = profile == null ? null : users.get(profile);
        if (user == null) {
            throw new ApiError(403, "Session expired, please login again");
        }
        return user;
    }

    // ---------------------------------------------------------------- users

    private static JsonElement verification(String phoneNumber) throws ApiError {
        if (phoneNumber == null || profileOf(phoneNumber).isEmpty()) {
            throw new ApiError(400, "Enter a valid mobile number");
        }
        boolean known = users.containsKey(profileOf(phoneNumber));
        JsonObject reply = new JsonObject();
        reply.addProperty("isUser", known);
        reply.addProperty("isVerified", known);
        return reply;
    }

    private static JsonElement signUp(JsonObject body) throws ApiError {
        String profile = profileOf(string(body, "phoneNumber"));
        String password = string(body, "password");
        if (profile.isEmpty()) {
            throw new ApiError(400, "Enter a valid mobile number");
        }
        if (password.length() < 6) {
            throw new ApiError(400, "Password must have at least 6 characters");
        }
        if (users.containsKey(profile)) {
            throw new ApiError(409, "This mobile number is already registered");
        }
        User user = new User();
        user.profile = profile;
        user.userName = string(body, "userName");
        user.email = string(body, "email");
        user.password = password;
        users.put(profile, user);
        return message("User registered successfully");
    }

    private static JsonElement login(JsonObject body) throws ApiError {
        String profile = profileOf(string(body, "phoneNumber"));
        User user = users.get(profile);
        if (user == null) {
            throw new ApiError(404, "This mobile number is not registered");
        }
        if (!user.password.equals(string(body, "password"))) {
            throw new ApiError(401, "Invalid password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, profile);
        setUpMqttSession(profile, user.password);
        return profileReply(user, token);
    }

    private static JsonObject profileReply(User user, String token) {
        JsonObject reply = new JsonObject();
        if (token != null) {
            reply.addProperty("token", token);
        }
        reply.addProperty("userName", user.userName);
        reply.addProperty("email", user.email);
        reply.addProperty("profilePicVersion", user.profilePicVersion);
        reply.addProperty("dateOfBirth", user.dateOfBirth);
        return reply;
    }

    private static JsonElement forgetPassword(JsonObject body) throws ApiError {
        User user = users.get(profileOf(string(body, "phoneNumber")));
        if (user == null) {
            throw new ApiError(404, "This mobile number is not registered");
        }
        String password = string(body, "password");
        if (password.length() < 6) {
            throw new ApiError(400, "Password must have at least 6 characters");
        }
        user.password = password;
        tokens.values().removeIf(user.profile::equals);
        return message("Password changed successfully");
    }

    private static JsonElement updateProfile(User user, JsonObject body) throws ApiError {
        String email = string(body, "email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "Enter a valid email id");
        }
        if (body.has("userName") && !body.get("userName").isJsonNull()) {
            user.userName = body.get("userName").getAsString();
        }
        if (body.has("email") && !body.get("email").isJsonNull()) {
            user.email = body.get("email").getAsString();
        }
        if (body.has("dateOfBirth") && !body.get("dateOfBirth").isJsonNull()) {
            user.dateOfBirth = body.get("dateOfBirth").getAsLong();
        }
        return profileReply(user, null);
    }

    private static JsonElement uploadProfilePic(User user, HttpExchange exchange) throws ApiError, IOException {
        byte[] picture = multipartFile(exchange, "upload");
        if (picture == null || picture.length == 0) {
            throw new ApiError(400, "No picture uploaded");
        }
        user.profilePicture = picture;
        user.profilePicVersion = System.currentTimeMillis();
        JsonObject reply = message("Profile picture updated");
        reply.addProperty("profilePicVersion", user.profilePicVersion);
        return reply;
    }

    private static JsonElement removeProfilePic(User user) throws ApiError {
        if (user.profilePicture == null) {
            throw new ApiError(404, "No profile picture set");
        }
        user.profilePicture = null;
        user.profilePicVersion = 0;
        return message("Profile picture removed");
    }

    private static byte[] profilePicture(String profile) throws ApiError {
        synchronized (users) {
            User user = users.get(profileOf(profile));
            if (user == null || user.profilePicture == null) {
                throw new ApiError(404, "No profile picture");
            }
            return user.profilePicture;
        }
    }

    private static JsonElement removeUser(User user) {
        users.remove(user.profile);
        tokens.values().removeIf(user.profile::equals);
        for (JsonObject thing : things.values()) {
            thing.getAsJsonArray("admin").remove(new JsonPrimitive(user.profile));
        }
        things.values().removeIf(thing -> thing.getAsJsonArray("admin").size() == 0);
        return message("Account removed");
    }

    private static JsonElement fcmToken(User user, String fcmToken) throws ApiError {
        if (fcmToken == null || fcmToken.isEmpty()) {
            throw new ApiError(400, "Missing FCM token");
        }
        user.fcmToken = fcmToken;
        return message("FCM token updated");
    }

    // ---------------------------------------------------------------- places and contacts

    private static JsonElement savePlace(User user, JsonObject place) throws ApiError {
        String placeName = string(place, "placeName");
        if (placeName.isEmpty()) {
            throw new ApiError(400, "Place name is required");
        }
        String id = string(place, "_id");
        if (id.isEmpty()) {
            JsonObject existing = user.places.get(placeName);
            id = existing != null ? string(existing, "_id") : UUID.randomUUID().toString().replace("-", "");
            place.addProperty("_id", id);
        }
        // One place per name: saving a name again replaces that place.
        user.places.values().removeIf(p -> string(p, "_id").equals(string(place, "_id")));
        user.places.put(placeName, place);
        return place;
    }

    private static JsonElement places(User user) {
        JsonArray reply = new JsonArray();
        for (JsonObject place : user.places.values()) {
            reply.add(place);
        }
        return reply;
    }

    private static JsonElement deletePlace(User user, String placeName) throws ApiError {
        if (user.places.remove(placeName) == null) {
            throw new ApiError(404, "Place not found");
        }
        return message("Place deleted");
    }

    /**
     * Keeps the user's contact numbers and answers the sent numbers that belong to app users,
     * written as the app sent them.
     */
    private static JsonElement saveContacts(User user, JsonObject body) {
        if (body.has("isNewSync") && body.get("isNewSync").getAsBoolean()) {
            user.contacts.clear();
        }
        if (body.has("deletedContactsList") && !body.get("deletedContactsList").isJsonNull()) {
            JsonElement deleted = JsonParser.parseString(body.get("deletedContactsList").getAsString());
            for (JsonElement number : deleted.getAsJsonArray()) {
                user.contacts.remove(profileOf(number.getAsString()));
            }
        }
        JsonArray appUsers = new JsonArray();
        JsonObject contactList = body.has("contactList") ? body.getAsJsonObject("contactList") : new JsonObject();
        for (String number : contactList.keySet()) {
            String profile = profileOf(number);
            if (!user.contacts.contains(profile)) {
                user.contacts.add(profile);
            }
            if (users.containsKey(profile)) {
                appUsers.add(number);
            }
        }
        return appUsers;
    }

    // ---------------------------------------------------------------- things

    private static JsonObject storeThing(String profile, JsonObject registration) throws ApiError {
        if (!registration.has("macId") || !registration.has("thing")) {
            throw new ApiError(400, "macId and thing are required");
        }
        String macId = registration.get("macId").getAsString();
        JsonObject existing = things.get(macId);
        JsonArray admin = existing != null ? existing.getAsJsonArray("admin") : new JsonArray();
        if (existing != null && !admin.contains(new JsonPrimitive(profile))) {
            throw new ApiError(409, "This device is already registered to another user");
        }
        JsonObject stored = registration.deepCopy();
        JsonObject reported = reports.remove(macId);
        if (reported != null) {
            for (String key : reported.keySet()) {
                statusOf(stored).add(key, reported.get(key));
            }
        }
        addModelDefinition(stored.getAsJsonObject("thing"));
        stored.remove("password");
        if (registration.has("password")) {
            stored.getAsJsonObject("thing").addProperty("password", registration.get("password").getAsString());
        }
        if (admin.size() == 0) {
            admin.add(profile);
        }
        stored.add("admin", admin);
        stored.addProperty("action", "insert");
        stored.addProperty("serverId", existing != null ? string(existing, "serverId") : UUID.randomUUID().toString());
        stored.addProperty("timeStamp", System.currentTimeMillis());
        things.put(macId, stored);
        return stored;
    }

    private static JsonElement thingsDataSync(User user, Map<String, String> query) {
        int pageNo = Math.max(1, Integer.parseInt(query.getOrDefault("pageNo", "1")));
        int size = Math.max(1, Integer.parseInt(query.getOrDefault("size", "50")));
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject thing : things.values()) {
            if (thing.getAsJsonArray("admin").contains(new JsonPrimitive(user.profile))) {
                own.add(thing);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(own.size(), pageNo * size); i++) {
            data.add(own.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        reply.addProperty("pageNo", pageNo);
        // Pages count from 1; an empty list is one empty page, so the app's paging stops.
        reply.addProperty("totalPages", Math.max(1, (own.size() + size - 1) / size));
        return reply;
    }

    private static JsonElement isRegistered(User user, String macId) throws ApiError {
        if (macId == null || macId.isEmpty()) {
            throw new ApiError(400, "macId is required");
        }
        JsonObject thing = things.get(macId);
        JsonObject reply = new JsonObject();
        reply.addProperty("macId", macId);
        reply.addProperty("isRegistered", thing != null);
        reply.addProperty("isOwner", thing != null
                && thing.getAsJsonArray("admin").contains(new JsonPrimitive(user.profile)));
        return reply;
    }

    // ---------------------------------------------------------------- thing models

    private static final Map<String, JsonObject> models = new HashMap<>();

    /**
     * Adds a thing model to the server's catalog: what a thing of that model name consists of
     * (the "accessories" definitions with their status and control entries). A registration that
     * names a known model and carries no accessories of its own gets them, as the production
     * backend fills them from its catalog; the accessories' names stay for the user to give.
     */
    public static void addModel(String modelName, JsonObject accessories) {
        synchronized (models) {
            models.put(modelName, accessories.deepCopy());
        }
    }

    private static void addModelDefinition(JsonObject thing) {
        if (thing == null || thing.has("accessories") || !thing.has("model")) {
            return;
        }
        JsonObject accessories;
        synchronized (models) {
            accessories = models.get(thing.get("model").getAsString());
        }
        if (accessories != null) {
            thing.add("accessories", accessories.deepCopy());
        }
    }

    /**
     * Hands a newly added thing to its owner's app the way MqttThingHandler reads it: on
     * "<profile>/in" as {"message": "<registration JSON with type thing>"} (QoS 2, kept in the
     * app's persistent session). Sent shortly after the reply, from its own thread.
     */
    private static void handOver(String profile, JsonObject stored) {
        JsonObject inner = stored.deepCopy();
        inner.addProperty("type", "thing");
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", inner.toString());
        Thread sender = new Thread(() -> {
            MqttClient client = null;
            try {
                Thread.sleep(200);
                client = new MqttClient(mqttBroker, "backend-" + UUID.randomUUID(), new MemoryPersistence());
                MqttConnectOptions options = new MqttConnectOptions();
                options.setConnectionTimeout(5);
                client.connect(options);
                client.publish(profile + "/in", envelope.toString().getBytes(StandardCharsets.UTF_8), 2, false);
                client.disconnect();
            } catch (Exception e) {
                System.err.println("BackendServer: thing not handed to " + profile + ": " + e);
            } finally {
                if (client != null) {
                    try {
                        client.close();
                    } catch (MqttException ignored) {
                    }
                }
            }
        }, "BackendServer-handOver");
        sender.setDaemon(true);
        sender.start();
    }

    // ---------------------------------------------------------------- MQTT session

    /**
     * Sets up the persistent session the app relies on: the app connects with client id
     * "<profile>|SmartDevices", user "<profile>", the login password and clean session off, and
     * never subscribes. Connecting once the same way and subscribing to thing/# and
     * <profile>/in leaves those subscriptions in the broker's session for the app.
     */
    private static void setUpMqttSession(String profile, String password) {
        MqttClient client = null;
        try {
            client = new MqttClient(mqttBroker, profile + "|SmartDevices", new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(false);
            options.setUserName(profile);
            options.setPassword(password.toCharArray());
            options.setConnectionTimeout(5);
            client.connect(options);
            client.subscribe(new String[]{"thing/#", profile + "/in"}, new int[]{2, 2});
            client.disconnect();
        } catch (MqttException e) {
            System.err.println("BackendServer: MQTT session for " + profile + " not set up: " + e);
        } finally {
            if (client != null) {
                try {
                    client.close();
                } catch (MqttException ignored) {
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The profile of a phone number: its digits (country code and number, no "+"). */
    static String profileOf(String phoneNumber) {
        return phoneNumber == null ? "" : phoneNumber.replaceAll("[^0-9]", "");
    }

    private static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static JsonObject jsonBody(HttpExchange exchange) throws IOException, ApiError {
        String text = new String(readBody(exchange), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "Expected a JSON object");
        }
    }

    static Map<String, String> parameters(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return parameters(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parameters(new String(readBody(exchange), StandardCharsets.UTF_8));
    }

    /** The content of the multipart/form-data part with the given name, or null. */
    private static byte[] multipartFile(HttpExchange exchange, String partName) throws IOException, ApiError {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            throw new ApiError(400, "Expected multipart/form-data");
        }
        String boundary = contentType.substring(b + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        byte[] body = readBody(exchange);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + partName + "\"")) {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                return content.toByteArray();
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- thing updates from the apps

    private static MqttClient updatesClient;

    /**
     * Takes what the apps publish on "<profile>/out" as the production backend does: a thing
     * message ({"type":"thing","action":"update"|"delete","macId",...}) from one of the thing's
     * admins replaces the thing's details (place, room, accessory names and types, admins, guest
     * groups) and keeps the model's definitions, the password and the live status; a delete removes
     * the thing. The changed thing is handed to every admin and guest (a delete to one taken off
     * them), and the things sync hands it out too. Retained copies (sent again to a new subscriber)
     * are old news and are skipped.
     */
    private static void startUpdatesListener() {
        try {
            MqttClient client = new MqttClient(mqttBroker, "backend-updates-" + UUID.randomUUID(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setConnectionTimeout(5);
            client.connect(options);
            IMqttMessageListener listener = (topic, message) -> {
                if (!message.isRetained()) {
                    applyUpdate(topic.substring(0, topic.length() - "/out".length()),
                            new String(message.getPayload(), StandardCharsets.UTF_8));
                }
            };
            IMqttMessageListener reportListener = (topic, message) -> {
                if (!message.isRetained()) {
                    applyReport(topic, new String(message.getPayload(), StandardCharsets.UTF_8));
                }
            };
            client.subscribe(new String[]{"+/out", "thing/#"}, new int[]{2, 1},
                    new IMqttMessageListener[]{listener, reportListener});
            updatesClient = client;
        } catch (MqttException e) {
            System.err.println("BackendServer: no thing updates (broker " + mqttBroker + "): " + e.getMessage());
        }
    }

    private static void stopUpdatesListener() {
        if (updatesClient != null) {
            try {
                updatesClient.disconnect();
                updatesClient.close();
            } catch (MqttException ignored) {
                // already gone
            }
            updatesClient = null;
        }
    }

    static void applyUpdate(String profile, String payload) {
        JsonObject message;
        try {
            message = JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!"thing".equals(string(message, "type")) || !message.has("macId")) {
            return;
        }
        String macId = message.get("macId").getAsString();
        synchronized (users) {
            JsonObject stored = things.get(macId);
            if (stored == null || !stored.getAsJsonArray("admin").contains(new JsonPrimitive(profile))) {
                return;
            }
            if (string(message, "action").contains("delete")) {
                things.remove(macId);
                // Every admin's app removes it too, as it reads a delete on its "<profile>/in".
                stored.addProperty("action", "delete");
                stored.addProperty("timeStamp", System.currentTimeMillis());
                for (JsonElement admin : stored.getAsJsonArray("admin")) {
                    handOver(admin.getAsString(), stored);
                }
                return;
            }
            List<String> before = usersOf(stored);
            JsonObject storedThing = stored.getAsJsonObject("thing");
            JsonObject sentThing = message.getAsJsonObject("thing");
            if (sentThing != null) {
                for (String key : sentThing.keySet()) {
                    if (!key.equals("accessories") && !key.equals("status") && !key.equals("password")
                            && !key.equals("manufacturerDetails")) {
                        storedThing.add(key, sentThing.get(key).deepCopy());
                    }
                }
            }
            if (message.has("admin") && message.get("admin").isJsonArray() && message.getAsJsonArray("admin").size() > 0) {
                stored.add("admin", message.getAsJsonArray("admin").deepCopy());
            }
            stored.addProperty("action", "update");
            stored.addProperty("timeStamp", System.currentTimeMillis());
            // Each admin's and guest's app merges the stored thing; one taken off them removes it.
            List<String> after = usersOf(stored);
            for (String user : after) {
                handOver(user, stored);
            }
            JsonObject removed = stored.deepCopy();
            removed.addProperty("action", "delete");
            for (String user : before) {
                if (!after.contains(user)) {
                    handOver(user, removed);
                }
            }
        }
    }

    /**
     * Keeps a device's live report ("thing/<id>/Connectivity", "thing/<id>/<acc>/<name>Status") in
     * its thing's status block, under "Connectivity" and "<acc>/<name>" (the value keys without the
     * report's timeStamp), where the app reads the live values of a thing it is handed; a thing not
     * registered yet gets the block at registration.
     */
    static void applyReport(String topic, String payload) {
        String[] parts = topic.split("/");
        String key;
        if (parts.length == 3 && parts[2].equals("Connectivity")) {
            key = "Connectivity";
        } else if (parts.length == 4 && parts[3].endsWith("Status")) {
            key = parts[2] + "/" + parts[3].substring(0, parts[3].length() - "Status".length());
        } else {
            return;
        }
        JsonObject value;
        try {
            value = JsonParser.parseString(payload).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!key.equals("Connectivity")) {
            value.remove("timeStamp");
        }
        String macId = parts[0] + "/" + parts[1];
        synchronized (users) {
            JsonObject stored = things.get(macId);
            JsonObject status = stored != null ? statusOf(stored) : reports.computeIfAbsent(macId, k -> new JsonObject());
            status.add(key, value);
        }
    }

    private static JsonObject statusOf(JsonObject stored) {
        JsonObject thing = stored.getAsJsonObject("thing");
        if (!thing.has("status") || !thing.get("status").isJsonObject()) {
            thing.add("status", new JsonObject());
        }
        return thing.getAsJsonObject("status");
    }

    /** The thing's admins and the users of its guest groups ("userAccess"), each once. */
    private static List<String> usersOf(JsonObject stored) {
        JsonArray all = stored.getAsJsonArray("admin").deepCopy();
        JsonElement groups = stored.getAsJsonObject("thing").get("userAccess");
        if (groups != null && groups.isJsonArray()) {
            for (JsonElement group : groups.getAsJsonArray()) {
                JsonElement list = group.getAsJsonObject().get("userList");
                if (list != null && list.isJsonArray()) {
                    all.addAll(list.getAsJsonArray());
                }
            }
        }
        List<String> users = new ArrayList<>();
        for (JsonElement user : all) {
            if (!users.contains(user.getAsString())) {
                users.add(user.getAsString());
            }
        }
        return users;
    }
}
