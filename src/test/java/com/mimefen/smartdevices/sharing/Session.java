package com.mimefen.smartdevices.sharing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.db.contacts.Contact;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.things.ThingsTestSupport;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.function.BooleanSupplier;

/**
 * What the contacts and sharing tests share: a signed-in user on the backend stand-in, a switch
 * thing the user owns, contacts in the app's book, and bounded waits that keep the main looper
 * running.
 */
final class Session {

    /** The signed-in user: country code 91, number 9800000001, profile "919800000001". */
    static final String PROFILE = "919800000001";
    /** The user's switch; a test class may give each test its own. */
    static String SWITCH = "thing/esp-5A1B2C";

    private Session() {
    }

    static void signIn() throws Exception {
        // The password must be the same in all three places below: backend user, login and the
        // app's stored details.
        BackendServer.addUser(PROFILE, "Asha", "secret12", "asha@example.com");
        String token = ThingsTestSupport.login(PROFILE, "secret12");
        ProfileDetailsVM.clearProfileDetails();
        // Country code "91" plus number "9800000001" gives PROFILE; the token comes from the
        // backend login above.
        ProfileDetailsVM.setProfileDetails(new UserDetails("Asha", "9800000001", "secret12", "asha@example.com",
                "", token, true, "91", 0, "", 0));
    }

    /** A two-channel switch at the user's Home, owned by the user, brought in by the app's things sync. */
    static void ownSwitch() throws Exception {
        // "[]" means no guest groups.
        ownSwitch(null, "[]");
    }

    /**
     * The switch with a second admin (or none) and the given guest groups ("userAccess" as the
     * backend keeps it: name, userList, controls, status).
     */
    static void ownSwitch(String secondAdmin, String userAccess) throws Exception {
        JsonObject stored = BackendServer.addThing(PROFILE, JsonParser.parseString("{\"type\":\"thing\",\"action\":\"insert\","
                + "\"macId\":\"" + SWITCH + "\",\"thing\":{\"model\":\"SW-2CH\",\"version\":\"1.0\",\"buildNumber\":8,"
                + "\"canChangeThingType\":false,\"isLinkableThing\":false,"
                + "\"manufacturerDetails\":{\"modelName\":\"SW-2CH\",\"manufacturer\":\"Mimefen\"},"
                + "\"location\":{\"placeId\":\"home-1\",\"placeType\":\"Home\",\"placeName\":\"Home\","
                + "\"latitude\":12.97,\"longitude\":77.59,\"canEditLocation\":true},"
                + "\"userAccess\":" + userAccess + ","
                + "\"status\":{\"relay1/power\":{\"power\":\"off\"},\"relay2/power\":{\"power\":\"off\"}},"
                + "\"accessoriesDetails\":{\"relay1\":" + details("Lamp") + ",\"relay2\":" + details("Fan") + "},"
                + "\"accessories\":{\"relay1\":" + relay("Lamp") + ",\"relay2\":" + relay("Fan") + "}}}")
                .getAsJsonObject());
        // Appended before the sync below, so the app's first copy of the thing already has both
        // admins.
        if (secondAdmin != null) {
            stored.getAsJsonArray("admin").add(secondAdmin);
        }
        ServerOperations.syncAllThings(1);
        // Screens opened by the tests read the app's copy, so they wait until the sync has stored
        // it.
        waitFor(() -> ThingsVM.getThing(SWITCH) != null, 5000);
    }

    /** The names the user gave the channels (a set-up thing). */
    private static String details(String name) {
        return "{\"name\":\"" + name + "\",\"accessoryType\":\"light\","
                + "\"linkingDetails\":{\"linkingMacId\":\"\",\"removeLinkingMacId\":\"\"}}";
    }

    private static String relay(String name) {
        String power = "{\"displayName\":\"" + name + "\",\"topicName\":\"powerStatus\",\"iconType\":\"power\","
                + "\"linkIconType\":\"\",\"linkDisplayName\":\"\",\"hasStatusImage\":true}";
        String control = "{\"type\":\"toggle\",\"displayName\":\"" + name + "\",\"topicName\":\"powerControl\","
                + "\"iconType\":\"power\",\"linkIconType\":\"\",\"linkDisplayName\":\"\",\"hasControlImage\":true,"
                + "\"isConfirmationRequired\":false,\"states\":[{\"power\":[\"on\",\"off\"]}]}";
        // The tests expect "relay1/powerControl" and "relay1/powerStatus", matching these topic
        // names under each relay key.
        return "{\"status\":{\"power\":" + power + "},\"controls\":{\"power\":" + control + "},"
                + "\"canChangeType\":true,\"isLinkingAvailable\":false}";
    }

    /** A phone-book contact the app has already synced; appUser is "yes", "no" or null. */
    static void knownContact(String number, String name, String appUser) {
        Contact contact = new Contact();
        contact.setPhoneNumber(number);
        contact.setDisplayName(name);
        contact.setPhoneNumberType("MOBILE");
        // Numbers are in the full profile form, with country code, so they match the profiles in
        // "userList" and "admin".
        contact.setAppUserStatus(appUser);
        ContactsVM.updateContact(contact);
    }

    static void idle() {
        // Runs only main-looper tasks that are already due; it does not advance time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Each round runs due main-looper work, then sleeps 20 ms so the MQTT and backend threads
        // can deliver.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the deadline, so a result that arrived during
        // the last sleep still passes.
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
