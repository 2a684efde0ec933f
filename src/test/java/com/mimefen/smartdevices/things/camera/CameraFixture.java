package com.mimefen.smartdevices.things.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.standin.DeviceSimulator;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/** A camera thing as DeviceInfo hands it on, with the camera stand-in reachable on 127.0.0.1. */
final class CameraFixture {

    /**
     * Used as the device id, the topic prefix and the ThingCache key.
     */
    static final String MAC = "thing/camera-ACME-123456-ABCDE";
    static final String PASSWORD = "campass1";
    /** The member (besides the owner) who has access to the camera. */
    static final String ADMIN = "15550199";
    /** The camera's local HTTP port the command layer uses. */
    static final int HTTP_PORT = 8564;

    private CameraFixture() {
    }

    /** Starts the camera (MQTT and local HTTP); local=true means ThingCache holds its address. */
    static void startCamera(boolean local) throws Exception {
        // The HTTP side runs even for a remote camera; only the ThingCache entry decides whether
        // the app uses it.
        DeviceSimulator.startCamera(MAC, PASSWORD);
        DeviceSimulator.startCameraHttp(HTTP_PORT);
        // Cleared first, so an address left by an earlier test cannot make a remote test local.
        ThingCache.getInstance().clear();
        if (local) {
            ThingCache.getInstance().put(MAC, "127.0.0.1");
        }
    }

    static void stopCamera() {
        ThingCache.getInstance().clear();
        DeviceSimulator.stop();
    }

    /** The camera thing with the given control identifiers, stored for the signed-in profile. */
    static Thing cameraThing(String... controls) {
        // One control per identifier, all under the accessory "camera".
        JsonArray list = new JsonArray();
        for (String control : controls) {
            JsonObject c = new JsonObject();
            c.addProperty("mac_id", MAC);
            c.addProperty("identifier", control);
            c.addProperty("accessory_identifier", "camera");
            c.addProperty("type", "video");
            list.add(c);
        }
        JsonObject accessory = new JsonObject();
        accessory.addProperty("accessory_mac_id", MAC);
        accessory.addProperty("identifier", "camera");
        accessory.addProperty("accessory_type", "video");
        accessory.add("controls_list", list);
        JsonArray accessories = new JsonArray();
        accessories.add(accessory);
        JsonObject json = new JsonObject();
        // Stored under the signed-in profile's name, so it counts as that profile's thing.
        json.addProperty("id", ProfileDetailsVM.getProfileFullName());
        json.addProperty("mac_id", MAC);
        json.addProperty("server_id", "camera-1");
        json.addProperty("type", "camera");
        json.addProperty("is_online", true);
        json.addProperty("password", PASSWORD);
        json.add("thing_accessories", accessories);
        JsonArray admins = new JsonArray();
        admins.add(ADMIN);
        json.add("admins", admins);
        json.add("user_access", new JsonArray());
        Thing thing = new Gson().fromJson(json, Thing.class);
        App.getInstance().getDatabase().getThingDao().insertThing(thing);
        return thing;
    }

    /** The control map DeviceInfo builds: "accessoryIdentifier/identifier" -> control. */
    static HashMap<String, AccessoryControl> controls(Thing thing) {
        HashMap<String, AccessoryControl> map = new HashMap<>();
        for (AccessoryControl control : thing.getThingAccessories().get(0).getControlsList()) {
            // For example "camera/ptz".
            map.put(control.getAccessoryIdentifier() + "/" + control.getIdentifier(), control);
        }
        return map;
    }

    /** Runs the main looper (its clock moving 20 ms a step) until the condition holds (at most 5 s). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, because the looper clock only moves when idleFor advances it.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Moves the looper clock 20 ms and runs whatever falls due, so posted delays elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real time for the MQTT and HTTP threads to answer.
            Thread.sleep(20);
        }
        // One last run of the looper and check after the deadline, so the assertion reports the
        // final state.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** A camera setting as the stand-in holds it, as text ("" when none). */
    static String setting(String name) {
        JsonObject setting = DeviceSimulator.getCameraSetting(MAC, name);
        // Callers test isEmpty() to tell that a setting was never written.
        return setting == null ? "" : setting.toString();
    }
}
