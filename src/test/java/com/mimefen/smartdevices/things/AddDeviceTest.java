package com.mimefen.smartdevices.things;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.StartFlow;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.mqtt.MqttConnectionManager;
import com.mimefen.smartdevices.standin.BackendServer;
import com.mimefen.smartdevices.standin.LanDevice;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatus;
import com.mimefen.smartdevices.things.ui.AddingNewDevice;
import com.mimefen.smartdevices.things.ui.ChangeWifiSSID;
import com.mimefen.smartdevices.things.ui.DeviceDetail;
import com.mimefen.smartdevices.things.ui.NetworkConnection;
import com.mimefen.smartdevices.things.ui.UPNPDiscovery;
import com.mimefen.smartdevices.things.utils.LanSettings;
import com.mimefen.smartdevices.things.utils.SmartDevice;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.things.utils.UdpServerListener;
import com.mimefen.smartdevices.things.utils.UpnpScanner;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Adding a device: Wi-Fi credentials, provisioning through the device's setup page, discovery on
 * the LAN, registration, camera search and changing a device's Wi-Fi - on loopback stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * The UDP port the LanDevice listens on; sendUdp targets it too.
     */
    private static final int DEVICE_PORT = 14211;
    /**
     * The port the LanDevice answers SSDP searches on, matching the smartdevices.ssdpPort
     * property.
     */
    private static final int SSDP_PORT = 11900;
    /**
     * The signed-in user's profile.
     */
    private static final String PHONE = "15550100";
    /**
     * The thing id the app is expected to give the switch from startSwitch, whose mac id is
     * A1B2C3.
     */
    private static final String SWITCH_THING = "thing/esp-A1B2C3";

    static {
        // Every fixed LAN address the code names points at this machine (LanSettings); the build
        // sets the same values for all tests (surefire systemPropertyVariables).
        System.setProperty("smartdevices.udpBroadcastAddress", "127.0.0.1");
        // Set in a static block, so the values hold before the test class first runs.
        System.setProperty("smartdevices.udpDevicePort", String.valueOf(DEVICE_PORT));
        System.setProperty("smartdevices.ssdpAddress", "127.0.0.1");
        System.setProperty("smartdevices.ssdpPort", String.valueOf(SSDP_PORT));
        // newSwitchIsProvisionedThroughItsSetupPage sets this property again to the device's own
        // setup address.
        System.setProperty("smartdevices.deviceSetupAddress", "http://127.0.0.1:9/");
        System.setProperty("smartdevices.cameraAddress", "127.0.0.1:9");
    }

    /**
     * Null unless a test starts a device; tearDown stops it when set.
     */
    private LanDevice device;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // Reset before the backend starts, so each test begins without state from the previous
        // one.
        StartFlow.resetApp();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        // Devices heard by earlier tests are forgotten (the scanners are app-wide singletons).
        UdpServerListener.getInstance().removeStaleDevices();
        UpnpScanner.getInstance().removeDevice("127.0.0.1");
        BackendServer.addUser(PHONE, "Ann", "secret12", "ann@example.com");
        // The login token goes into the UserDetails stored just below.
        String token = ThingsTestSupport.login(PHONE, "secret12");
        ProfileDetailsVM.clearProfileDetails();
        ProfileDetailsVM.setProfileDetails(new UserDetails("Ann", "5550100", "secret12", "ann@example.com",
                "", token, true, "1", 0, "", 0));
    }

    @After
    public void tearDown() throws Exception {
        // Each started activity is paused, stopped and destroyed in turn.
        for (ActivityController<?> controller : controllers) {
            try {
                // Throws for an activity that has already finished; the exception is swallowed so
                // the others still go down.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        if (device != null) {
            // Stopped before MQTT and the backend go down.
            device.stop();
        }
        ThingsTestSupport.resetMqtt();
        BackendServer.stop();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void wifiNameAndPasswordAreSavedAndAddingStarts() {
        // Sets the SSID and a completed supplicant state; connectivity is announced separately.
        joinWifi("HomeNet");
        NetworkConnection screen = start(NetworkConnection.class);
        // The screen learns of the connection through the broadcast.
        sendNetworkState(true);

        View next = screen.findViewById(R.id.ivNext);
        // The screen quotes the SSID.
        assertEquals("Wifi name:\"HomeNet\"", ((TextView) screen.findViewById(R.id.tvWifiName)).getText().toString());
        // No password yet: the screen keeps Next hidden.
        assertEquals(View.GONE, next.getVisibility());

        ((EditText) screen.findViewById(R.id.etPassword)).setText("home-secret");
        // Typing a password alone makes Next appear.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        // Next saves both values under "wifi_ssid" and "wifi_password" before starting the adding
        // screen.
        assertEquals("HomeNet", PreferenceHelper.getString("wifi_ssid", ""));
        assertEquals("home-secret", PreferenceHelper.getString("wifi_password", ""));
        assertEquals(AddingNewDevice.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newSwitchIsProvisionedThroughItsSetupPage() throws Exception {
        // Not on the LAN yet; the device still has to be given the home Wi-Fi.
        device = startSwitch(false);
        // Points the app's setup page at this device instead of the static default.
        System.setProperty("smartdevices.deviceSetupAddress", device.getSetupAddress());
        PreferenceHelper.putString("wifi_ssid", "HomeNet");
        PreferenceHelper.putString("wifi_password", "home-secret");
        // The phone is joined to the device's own network, as during provisioning.
        joinWifi("MIMEFEN-DEVICE");

        AddingNewDevice screen = start(AddingNewDevice.class);
        sendNetworkState(true);
        screen.findViewById(R.id.btnConfirmIndicator).performClick();

        // Passes once the device's setup page has received the home password.
        waitFor(() -> "home-secret".equals(device.getWifiPassword()), 10000);
        assertEquals("HomeNet", device.getWifiSsid());
        // The setup page was also fetched with a plain GET of its root.
        assertTrue(device.getReceived().contains("GET /"));
        // Once the progress has run, the discovery screen lists the device on the home network.
        Intent next = waitForStarted(screen, 10000);
        assertEquals(UPNPDiscovery.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void discoveredSwitchIsListedOnceRegisteredNamedAndListed() throws Exception {
        // Gives the backend's catalog the model's accessories for the registration.
        BackendServer.addModel("SW-2CH", switchAccessories());
        device = startSwitch(true);
        wifiConnected();
        // The app's MQTT session carries the registered thing back from the backend.
        MqttConnectionManager.getInstance().connect();
        waitFor(() -> MqttConnectionManager.connectionStatus == MqttConnectionManager.ConnectionStatus.MQTT_CONNECTED, 8000);

        // As "Switch board" opens it.
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isFromCamera), false);
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isFromLock), false);
        UPNPDiscovery screen = start(UPNPDiscovery.class);
        // Its UDP reply and its SSDP reply are one device: one row.
        waitFor(() -> scannedThing(SWITCH_THING) != null && !UpnpScanner.getInstance().getDevices().isEmpty(), 10000);
        waitForRow(screen, "Living Room Switch");
        // Exactly one row, so both replies were merged into one device.
        assertEquals(1, rows(screen, "Living Room Switch"));

        findRow(screen, "Living Room Switch").performClick();
        // The backend hands the registered thing to the app, whose discovery then opens it.
        Intent detailIntent = waitForStarted(App.getInstance(), 10000);
        assertEquals(DeviceDetail.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals(SWITCH_THING, detailIntent.getStringExtra("macId"));
        DeviceDetail detail = start(DeviceDetail.class, detailIntent);
        RecyclerView pages = detail.findViewById(R.id.rvDeviceTypes);
        ((EditText) pages.getChildAt(0).findViewById(R.id.etSwitchName)).setText("Desk Lamp");
        // Save appears once a name has changed.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivSave).getVisibility());
        detail.findViewById(R.id.ivSave).performClick();
        // Advances simulated time by 3 s, so delayed posts from the save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The new name reached the backend's copy.
        waitFor(() -> BackendServer.getThing(SWITCH_THING).toString().contains("Desk Lamp"), 8000);
        // The app's copy is marked registered and carries the new name.
        waitFor(() -> ThingsVM.getThing(SWITCH_THING).isRegistered(), 8000);
        assertEquals("Desk Lamp", ThingsVM.getThing(SWITCH_THING).getThingAccessories().get(0).getThingName());
        // "Switch board" again: discovery stays open, nothing to finish setting up.
        start(UPNPDiscovery.class);
        // Five simulated seconds run the screen's delayed work, 1.5 real seconds let background
        // threads answer, and a last idle delivers their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // No activity was started, so discovery stayed on screen.
        assertNull(shadowOf(App.getInstance()).getNextStartedActivity());
    }

    @Test
    public void rescanFindsADeviceThatJoinedLater() throws Exception {
        // Starts off the LAN, so the first scan cannot find it.
        device = startSwitch(false);
        wifiConnected();
        UPNPDiscovery screen = start(UPNPDiscovery.class);
        // findRow returns null rather than throwing, so absence can be asserted.
        assertNull(findRow(screen, "Living Room Switch"));

        // The device gets the home Wi-Fi (as after provisioning) and is found by a rescan.
        sendUdp("{\"s\":\"HomeNet\",\"p\":\"home-secret\"}");
        waitFor(device::isOnLan, 3000);
        // Only the rescan can list the device now.
        screen.findViewById(R.id.ivRescanDevices).performClick();
        waitForRow(screen, "Living Room Switch");
    }

    @Test
    public void cameraIsFoundByItsSearchReply() throws Exception {
        // A LanDevice set up as a camera with uuid "cam-uuid-1".
        device = new LanDevice("Camera", "Camera", "CAM-720", "CAMERA-1", "CAMSN1", "Acme",
                "https://www.acme.example/", "CAM1", "1.0", 7, DEVICE_PORT, LanSettings.getUdpListenPort(), SSDP_PORT, true)
                .asCamera("cam-uuid-1");
        device.start();
        // Discovery runs in camera mode.
        PreferenceHelper.putBoolean(App.getInstance().getString(R.string.isFromCamera), true);
        wifiConnected();

        UPNPDiscovery screen = start(UPNPDiscovery.class);
        waitFor(() -> findRow(screen, "Acme Camera") != null, 10000);
        // ThingCache maps the camera's thing id, built from its uuid, to the loopback address it
        // answered from.
        assertEquals("127.0.0.1", ThingCache.getInstance().get("thing/camera-cam-uuid-1"));
    }

    @Test
    public void newWifiIsSentToTheDevice() throws Exception {
        device = startSwitch(true);
        joinWifi("HomeNet");
        ChangeWifiSSID screen = start(ChangeWifiSSID.class);
        // Broadcasts the connected state so the screen updates.
        sendNetworkState(true);
        // Send shows once the phone is connected.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSend).getVisibility());

        ((EditText) screen.findViewById(R.id.etWifiName)).setText("NewNet");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("new \"secret\"");
        screen.findViewById(R.id.btnSend).performClick();
        // Send opens a confirmation dialog; its positive button sends.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.btnPositive).performClick();

        waitFor(() -> "NewNet".equals(device.getWifiSsid()), 5000);
        // The password arrives with its quotes unchanged.
        assertEquals("new \"secret\"", device.getWifiPassword());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void emptyPasswordIsRefusedWithTheScreensMessage() throws Exception {
        device = startSwitch(true);
        joinWifi("HomeNet");
        ChangeWifiSSID screen = start(ChangeWifiSSID.class);
        ((EditText) screen.findViewById(R.id.etWifiName)).setText("NewNet");
        ((EditText) screen.findViewById(R.id.etPassword)).setText("   ");
        screen.findViewById(R.id.btnSend).performClick();

        // Refused with a toast.
        assertEquals("Invalid Credentials", ShadowToast.getTextOfLatestToast());
        // Waits 300 ms of real time, so a datagram sent anyway would have reached the device
        // before the check.
        Thread.sleep(300);
        // The device never received an SSID.
        assertNull(device.getWifiSsid());
    }

    @Test
    public void wifiOnButNotConnectedIsNotShownAsConnected() {
        joinWifi("HomeNet");
        NetworkConnection screen = start(NetworkConnection.class);
        // Wi-Fi is on with an SSID, but the broadcast says it is disconnected.
        sendNetworkState(false);

        // Both labels keep their not-connected text.
        assertEquals("Wifi Enabled", ((TextView) screen.findViewById(R.id.tvEnableWifi)).getText().toString());
        assertEquals("Wifi Status", ((TextView) screen.findViewById(R.id.tvWifiStatus)).getText().toString());
        ((EditText) screen.findViewById(R.id.etPassword)).setText("home-secret");
        // A password does not show Next while disconnected, unlike the connected case.
        assertEquals(View.GONE, screen.findViewById(R.id.ivNext).getVisibility());
    }

    @Test
    public void listenerKeepsListeningAfterABadDatagramAndKeepsUpdateProgress() throws Exception {
        // A firmware update is in progress for the device and no version is stored for its model.
        String hallSwitch = "thing/esp-D4E5F6";
        // Stored before any datagram, so the listener finds an update at 40 percent for this
        // device.
        ThingsVM.saveThingSchedule(new FirmwareUpdateStatus(hallSwitch, 1, "1.0", "updating", 40, "",
                System.currentTimeMillis()));
        // A devsearch response whose data is a plain string instead of an object.
        sendToApp("{\"cmd\":\"devsearch\",\"method\":\"response\",\"msgid\":\"1\",\"data\":\"broken\"}");
        // A well-formed reply from the same device, sent after the bad one.
        sendToApp("{\"friendlyName\":\"Hall Switch\",\"isRegistered\":false,\"manufacturerDetails\":"
                + "{\"modelName\":\"SW-2CH\",\"modelNumber\":\"SW2\",\"serialNumber\":\"D4E5F6\",\"manufacturer\":\"Acme\","
                + "\"manufacturerURL\":\"https://www.acme.example/\",\"macID\":\"D4E5F6\",\"version\":\"1.0\",\"buildNumber\":6}}");

        // The listener still handles datagrams after the bad one.
        waitFor(() -> scannedThing(hallSwitch) != null, 5000);
        // The stored update status survives, and the scanned device shows as updating.
        assertNotNull(ThingsVM.getThingSchedule(hallSwitch));
        assertTrue(scannedThing(hallSwitch).isUpdating());
    }

    @Test
    public void registrationRefusedByTheServerShowsTheMessage() throws Exception {
        // Another user already holds SWITCH_THING at the backend, so the signed-in user's
        // registration is refused.
        BackendServer.addUser("15550199", "Bob", "secret34", "bob@example.com");
        BackendServer.addThing("15550199", registrationOf(SWITCH_THING));
        device = startSwitch(true);
        wifiConnected();

        UPNPDiscovery screen = start(UPNPDiscovery.class);
        waitForRow(screen, "Living Room Switch");
        findRow(screen, "Living Room Switch").performClick();

        // Polls until the toast carries the refusal message.
        waitFor(() -> "Registration Failed. Please try again".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    // ------------------------------------------------------------------ helpers

    private <T extends Activity> T start(Class<T> type) {
        // A null intent leaves Robolectric to build a default intent for the activity.
        return start(type, null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Recorded only after setup succeeds, so an activity whose setup threw is not taken down
        // in tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private LanDevice startSwitch(boolean onLan) throws Exception {
        // Reports relay1's power as off on the broker.
        LanDevice lanDevice = new LanDevice("Living Room Switch", "Switch", "SW-2CH", "SW2", "A1B2C3", "Acme",
                "https://www.acme.example/", "A1B2C3", "1.0", 6, DEVICE_PORT, LanSettings.getUdpListenPort(), SSDP_PORT, onLan)
                .reportsOnBroker(Map.of("relay1/powerStatus", "{\"power\":\"off\"}"));
        lanDevice.start();
        return lanDevice;
    }

    private static JsonObject registrationOf(String macId) {
        // A minimal insert message the backend accepts as a registration of the given mac id.
        return JsonParser.parseString("{\"type\":\"thing\",\"action\":\"insert\",\"macId\":\"" + macId + "\","
                + "\"thing\":{\"model\":\"SW-2CH\",\"version\":\"1.0\",\"canChangeThingType\":false,"
                + "\"isLinkableThing\":false,\"manufacturerDetails\":{\"modelName\":\"SW-2CH\"}}}").getAsJsonObject();
    }

    /** The switch model's accessories as the backend's catalog holds them: one relay with power. */
    private static JsonObject switchAccessories() {
        // One relay with one power status and one toggle control with states on and off.
        String power = "{\"displayName\":\"Power\",\"topicName\":\"powerStatus\",\"iconType\":\"power\","
                + "\"linkIconType\":\"\",\"linkDisplayName\":\"\",\"hasStatusImage\":true}";
        String control = "{\"type\":\"toggle\",\"displayName\":\"Power\",\"topicName\":\"powerControl\","
                + "\"iconType\":\"power\",\"linkIconType\":\"\",\"linkDisplayName\":\"\",\"hasControlImage\":true,"
                + "\"isConfirmationRequired\":false,\"states\":[{\"power\":[\"on\",\"off\"]}]}";
        return JsonParser.parseString("{\"relay1\":{\"status\":{\"power\":" + power + "},\"controls\":{\"power\":"
                + control + "},\"canChangeType\":true,\"isLinkingAvailable\":false}}").getAsJsonObject();
    }

    /**
     * Searches the UDP listener's devices by thing id; returns null when none matches.
     */
    private static SmartDevice scannedThing(String thingId) {
        for (SmartDevice smartDevice : UdpServerListener.getInstance().getDevices()) {
            if (thingId.equals(smartDevice.getThingId())) {
                return smartDevice;
            }
        }
        return null;
    }

    /**
     * Counts laid-out rows with that device name; rows without a tvDeviceName are skipped.
     */
    private static int rows(Activity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.rvUPNPList);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvDeviceName);
            count += name != null && text.contentEquals(name.getText()) ? 1 : 0;
        }
        return count;
    }

    private static View findRow(Activity screen, String text) {
        // Idles first, so pending list updates reach the views.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.rvUPNPList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tvDeviceName);
            if (name != null && text.contentEquals(name.getText())) {
                return row;
            }
        }
        return null;
    }

    /** Waits for the row, letting the screen's delayed list refreshes run (simulated time). */
    private static void waitForRow(Activity screen, String text) throws InterruptedException {
        // Each poll advances simulated time by 1 s, so the screen's delayed refreshes run, for up
        // to 12 s of wall-clock time.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return findRow(screen, text) != null;
        }, 12000);
    }

    private static void joinWifi(String ssid) {
        WifiManager wifiManager = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A completed supplicant state makes the shadowed Wi-Fi look associated.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        wifiManager.setWifiEnabled(true);
        // Only the Wi-Fi manager is set; wifiConnected also sets the connectivity manager.
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    private static void wifiConnected() {
        joinWifi("HomeNet");
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow now reports Wi-Fi as connected too.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetworkInfo(true));
    }

    private static NetworkInfo wifiNetworkInfo(boolean connected) {
        // Connected maps to CONNECTED for both the detailed and the plain state, and anything else
        // to DISCONNECTED.
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static void sendNetworkState(boolean connected) {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiNetworkInfo(connected));
        // Sent through the application, then idled so receivers run before the test goes on.
        App.getInstance().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sendUdp(String message) throws Exception {
        // Addresses the LanDevice.
        send(message, DEVICE_PORT);
    }

    private static void sendToApp(String message) throws Exception {
        // Addresses the app's own UDP listener, as a device reply would.
        send(message, LanSettings.getUdpListenPort());
    }

    private static void send(String message, int port) throws Exception {
        // Encoded as UTF-8 and sent from a new socket, which try-with-resources closes after the
        // one datagram.
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
        }
    }

    private static Intent waitForStarted(Context context, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // An activity's starts are read from its own shadow; any other context falls back to
            // the application's shadow.
            Intent intent = context instanceof Activity
                    ? shadowOf((Activity) context).getNextStartedActivity()
                    : shadowOf(App.getInstance()).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        // Fails once the deadline passes without a started activity.
        throw new AssertionError("no activity started");
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Unlike Session.waitFor, this does not idle once more after the loop before the final
        // check.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
