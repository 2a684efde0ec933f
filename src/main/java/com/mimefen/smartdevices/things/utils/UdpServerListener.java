/*
 * Listens on the LanSettings UDP port in a background task and turns incoming JSON datagrams into
 * a shared map of SmartDevice entries keyed by sender IP. A message whose topic has HardwareUpdate
 * as its third path segment goes to MqttThingHandler and refreshes the updating flag of a known
 * device. A message carrying the three keys named by the camera string resources can add a camera
 * after a registration check, and any other JSON is parsed as a device description by parseDevice,
 * which UpnpScanner also uses. Every map access locks on the map, and callers get copies through
 * EventBus or getDevices(), with posts throttled against lastPostTime.
 */
package com.mimefen.smartdevices.things.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.DeviceDescription;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatus;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UdpServerListener {

    private static UdpServerListener instance;
    private boolean running = true;
    private AsyncTask<Void, Void, Void> listenTask;
    /**
     * Unix seconds of the last removeStaleDevices() call, and nothing else sets it. Throttled
     * posts wait until 5 seconds after it, and the starting value of 0 lets posting happen before
     * any reset.
     */
    private long lastPostTime = 0;
    /**
     * Keyed by sender IP and touched from the listen thread, the main thread and the public
     * methods, so every access takes a lock on this map.
     */
    private HashMap<String, SmartDevice> devices = new HashMap<>();

    private UdpServerListener() {
    }

    /**
     * Created lazily without locking; all callers share the one instance and its device map.
     */
    public static UdpServerListener getInstance() {
        if (instance == null) {
            instance = new UdpServerListener();
        }
        return instance;
    }

    @SuppressLint({"NewApi", "StaticFieldLeak"})
    public void startListening() {
        // Set before the task starts so that a listener restarted after stopListening() loops
        // again.
        running = true;
        listenTask = new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                listenLoop(params);
                return null;
            }

            protected Void listenLoop(Void... params) {
                AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "Listening UDP-server");
                // One 4096-byte buffer and one packet serve every datagram, and each message is
                // copied into a String before the next receive.
                byte[] buffer = new byte[4096];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

                // try-with-resources closes the socket when the loop ends or when binding or
                // receiving throws.
                try (DatagramSocket socket = new DatagramSocket(LanSettings.getUdpListenPort())) {
                    while (running) {
                        socket.receive(packet);
                        // Each datagram is handled on its own, so one bad message does not end the
                        // listening.
                        try {

                        // Only the received length is decoded, using the platform default charset.
                        String message = new String(buffer, 0, packet.getLength());
                        String ipAddress = packet.getAddress().getHostAddress();
                        AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "Message Received: " + new String(buffer, 0, packet.getLength()) + " ipAddress: " + ipAddress);
                        if (CommonUtils.isValidJson(message)) {
                            JSONObject json = new JSONObject(message);
                            // A message with both topic and payload is handled only by this branch
                            // and never reaches the camera or device branches, even when its topic
                            // does not match.
                            if (json.has("topic") && json.has("payload")) {
                                String topic = json.getString("topic");
                                // For a topic such as a/b/HardwareUpdate the split gives three
                                // parts and sp[2] is HardwareUpdate; a topic with fewer than three
                                // parts is ignored.
                                String[] sp = topic.split("/");
                                if (sp.length > 2) {
                                    AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "Message Received Hardware Update: " + topic + " message: " + json + " sp value: " + sp);
                                    if (sp[2].equalsIgnoreCase("HardwareUpdate")) {
                                        AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "Message Received Hardware Update: " + topic + " message: " + json.get("payload"));
                                        // The raw topic and payload are handed to the MQTT handler
                                        // before the local entry is touched.
                                        MqttThingHandler.dispatchMessage(json.get("topic").toString(), json.get("payload").toString());
                                        SmartDevice smartDevi;
                                        synchronized (devices) {
                                            // Only a device already learned from this sender IP is
                                            // refreshed; a message from an unknown sender adds
                                            // nothing to the map.
                                            smartDevi = devices.get(ipAddress);
                                        }
                                        if (smartDevi != null) {
                                            // When the stored state value is not -1 and the
                                            // device's build has reached it, the thing's firmware
                                            // schedule is deleted. For example, with a stored 12,
                                            // a build of 12 or 13 deletes the schedule and a build
                                            // of 11 keeps it.
                                            int stateBuildNumber = ThingsVM.getThingStateValue(smartDevi.getModelPrefix());
                                            if (stateBuildNumber <= smartDevi.getBuildNumber()) {
                                                if (stateBuildNumber != -1) {
                                                    ThingsVM.deleteThingSchedule(smartDevi.getThingId());
                                                }
                                            }
                                            FirmwareUpdateStatus firmwareStatus = ThingsVM.getThingSchedule(smartDevi.getThingId());
                                            Gson gson = new Gson();
                                            AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "FirmwareStatus:  " + gson.toJson(firmwareStatus));
                                            // The flag is cleared first so that a missing schedule
                                            // leaves the device not updating.
                                            smartDevi.setUpdating(false);

                                            if (firmwareStatus != null) {
                                                // A blank status or Completed in any case means not
                                                // updating; any other text means an update is still
                                                // running.
                                                boolean value = !firmwareStatus.getStatus().trim().isEmpty() && !firmwareStatus.getStatus().equalsIgnoreCase("Completed");
                                                smartDevi.setUpdating(value);
                                            }
                                            AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "FirmwareStatus:  " + smartDevi.isUpdating());
                                            synchronized (devices) {
                                                // Storing the entry again puts it back under the
                                                // same key even if a stale-device sweep removed it
                                                // in the meantime.
                                                devices.put(ipAddress, smartDevi);
                                            }

                                            // postDevices runs two seconds later on the main
                                            // thread, and the 5-second throttle is checked at that
                                            // time rather than now.
                                            Handler handler = new Handler(App.getInstance().getMainLooper());
                                            AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UDPServer", "Event Bus posting here: " + (DateTimeUtils.logAndGetUnixSeconds() - lastPostTime));
                                            handler.postDelayed(()->postDevices(), 2000);
                                        }
                                    }
                                }
                            } else if (json.has(App.getInstance().getResources().getString(R.string.thingCameraCmd))
                                    && json.has(App.getInstance().getResources().getString(R.string.thingCameraMethod))
                                    && json.has(App.getInstance().getResources().getString(R.string.thingCameraMsgId))) {
                                AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "CameraResponse1");
                                String msgId = json.getString(App.getInstance().getResources().getString(R.string.thingCameraMsgId));
                                String method = json.getString(App.getInstance().getResources().getString(R.string.thingCameraMethod));
                                String cmd = json.getString(App.getInstance().getResources().getString(R.string.thingCameraCmd));

                                AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "CameraResponse2 " + msgId + " " + method + " " + cmd);

                                // A camera is added only when the data object has ip, uuid and
                                // model; other camera replies are logged and dropped.
                                if (json.has("data")) {
                                    JSONObject dataJson = json.getJSONObject("data");
                                    if (dataJson.has("ip") && dataJson.has("uuid") && dataJson.has("model")) {
                                        String ip = dataJson.getString("ip");
                                        String uuid = dataJson.getString("uuid");
                                        String model = dataJson.getString("model");
                                        AppLogger.getInstance(App.getInstance()).logTagged("CheckForUDPScan", "Got UDP Response " + uuid + " - " + ip + " " + model);
                                        AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "Got IP " + ip + " uuid " + uuid + " mode " + model);
                                        // The registration check needs the user token, so with no
                                        // profile loaded the camera is cached below but never
                                        // added to the device map.
                                        if (ProfileDetailsVM.getProfileDetails() != null) {
                                            Callback<JsonObject> callbackRequests = new Callback<JsonObject>() {
                                                @Override
                                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                                    AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "isRegistered successful: " + response.isSuccessful() + " status code: " + response.code());
                                                    // Only status 200 adds the camera; any other code,
                                                    // including other 2xx codes, is only logged.
                                                    if (response.code() == 200) {
                                                        AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "Got IP " + ip + " uuid" + uuid + " Inserted");
                                                        // The entry is keyed by the IP inside the data
                                                        // object, not the datagram sender. In parseDevice's
                                                        // argument order the uuid fills the thing ID slot, 7
                                                        // the build number, false the updating flag, and 0
                                                        // the last argument, which parseDevice sets to the
                                                        // current Unix seconds.
                                                        SmartDevice cameraDevice = new SmartDevice(
                                                                DateTimeUtils.currentTimeMillis(),
                                                                ip,
                                                                "Acme Camera",
                                                                "",
                                                                model,
                                                                "CAMERA-12345",
                                                                "Acme Devices Company",
                                                                "https://www.acme.example/",
                                                                uuid,
                                                                "",
                                                                7,
                                                                "",
                                                                false,
                                                                0
                                                        );
                                                        // This post runs in the Retrofit callback and skips
                                                        // the lastPostTime throttle.
                                                        ArrayList<SmartDevice> snapshot;
                                                        synchronized (devices) {
                                                            devices.put(ip, cameraDevice);
                                                            snapshot = new ArrayList<>(devices.values());
                                                        }
                                                        EventBus.getDefault().post(snapshot);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                                    AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "isRegistered failed: " + t.getMessage());
                                                }
                                            };
                                            AppLogger.getInstance(App.getInstance()).logTagged("UDPCommunicate-UDPServer", "token <redacted> macID");
                                            // The request asks whether thing/camera-<uuid> is
                                            // registered, and its answer arrives later in
                                            // callbackRequests after the loop has moved on.
                                            App.getInstance().apiService.isThingRegistered(ProfileDetailsVM.getProfileDetails().getUserToken(), App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), "thing/camera-" + uuid).enqueue(callbackRequests);
                                        }
                                        // Every complete camera reply is cached here, whatever the
                                        // registration check later returns.
                                        ThingCache.getInstance().put("thing/camera-" + uuid, ip);
                                    }
                                }
                            } else {
                                // Any other valid JSON is treated as a device description from the
                                // sender.
                                handleDevice(json, ipAddress);
                            }
                        } else {
                            AppLogger.getInstance(App.getInstance()).logDebug("UDPCommunicate-UDPServer", "invalid Json: " + message);
                        }
                        } catch (Exception e) {
                            // The failure is logged at debug level, and the outer loop goes back
                            // to receive.
                            AppLogger.getInstance(App.getInstance()).logDebug("UDPCommunicate-UDPServer", "Non-Fatal Exception at message: " + e);
                        }
                    }
                } catch (Exception e) {
                    // A bind or receive failure ends the task, and startListening must be called
                    // again to resume listening.
                    e.printStackTrace();
                }
                return null;
            }

            private void postDevices() {
                long nowTs = DateTimeUtils.logAndGetUnixSeconds();
                // With lastPostTime at 100, a call at 104 posts nothing and a call at 105 posts a
                // copy of the map.
                if (nowTs - lastPostTime >= 5) {
                    AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UDPServer", "Event Bus posting here");
                    ArrayList<SmartDevice> snapshot;
                    synchronized (devices) {
                        snapshot = new ArrayList<>(devices.values());
                    }
                    EventBus.getDefault().post(snapshot);
                }
            }

        };
        listenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads and removes without its own lock, so it relies on its one caller, handleDevice,
     * holding the devices lock. An entry marked as updating is kept so that parseDevice still sees
     * it as the existing device.
     */
    private void removeIfOffline(String ipAddress) {
        if (devices.get(ipAddress) != null) {
            if (!devices.get(ipAddress).isUpdating()) {
                devices.remove(ipAddress);
            }
        }
    }

    /**
     * Builds a SmartDevice from a device-description JSON, or returns null when the JSON marks the
     * device as registered (IR Blaster excepted) or when a required field is missing or malformed.
     * friendlyName, isRegistered and manufacturerDetails are required, while macID, version and
     * buildNumber fall back to an empty thing ID, an empty version and 0. existingDevice supplies
     * the first-seen time and the build number seen before, and the firmware schedule may be
     * deleted as a side effect.
     */
    public SmartDevice parseDevice(JSONObject json, final String ipAddress, SmartDevice existingDevice) {
        try {
            String friendlyName = json.getString("friendlyName");

            boolean isRegistered = json.getBoolean("isRegistered");
            if (isRegistered && !friendlyName.equals("IR Blaster")) {
                return null;
            }

            Gson gson = new Gson();
            String details = json.getJSONObject("manufacturerDetails").toString();
            DeviceDescription deviceDescription = gson.fromJson(details, DeviceDescription.class);
            String espthingId = "";
            if (json.getJSONObject("manufacturerDetails").has("macID")) {
                espthingId = "thing/esp-" + json.getJSONObject("manufacturerDetails").getString("macID");
            }
            String version = "";
            if (json.getJSONObject("manufacturerDetails").has("version")) {
                version = json.getJSONObject("manufacturerDetails").getString("version");
            }
            int buildNumber = 0, savedBuildNumber = 0;
            if (json.getJSONObject("manufacturerDetails").has("buildNumber")) {
                buildNumber = json.getJSONObject("manufacturerDetails").getInt("buildNumber");
            }
            String thingModel = "";
            AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UDPServer", "modelName: " + deviceDescription.getModelName());
            // For a model name such as ABC-200 the prefix is ABC, and a name without a dash is
            // used whole. A name made only of dashes splits to an empty array and leaves
            // thingModel empty.
            String sp[] = deviceDescription.getModelName().split("-");
            if(sp.length > 0){
                thingModel = sp[0];
                AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UDPServer", "sp[0]: " + sp[0]);
            }
            int stateBuildNumber = ThingsVM.getThingStateValue(thingModel);
            if (existingDevice != null) {
                savedBuildNumber = existingDevice.getBuildNumber();
            } else {
                savedBuildNumber = buildNumber;
            }
            // The schedule is deleted when the stored value is not -1 and either the reported
            // build has reached it or the build differs from the one seen before. With a stored
            // 10: a report of 10 deletes, 8 after 8 keeps it, and 9 after 8 deletes. A first
            // sighting sets the saved build to the reported one, so only the first rule can apply.
            if (stateBuildNumber <= buildNumber) {
                if (stateBuildNumber != -1) {
                    ThingsVM.deleteThingSchedule(espthingId);
                }
            } else if ((savedBuildNumber != buildNumber) && (stateBuildNumber != -1)) {
                ThingsVM.deleteThingSchedule(espthingId);
            }
            FirmwareUpdateStatus firmwareStatus = ThingsVM.getThingSchedule(espthingId);
            // The device is updating only when a schedule exists and its status is neither null,
            // blank, nor Completed in any case.
            boolean hwStatus = false;
            if (firmwareStatus != null) {
                if (firmwareStatus.getStatus() != null) {
                    hwStatus = (!firmwareStatus.getStatus().trim().isEmpty() && !firmwareStatus.getStatus().equalsIgnoreCase("Completed"));
                }
            }
            // Keeping the earlier createdAt makes removeStaleDevices time an update from the first
            // sighting, not from the latest message.
            long createdAt = DateTimeUtils.currentTimeMillis();
            if (existingDevice != null) {
                createdAt = existingDevice.getCreatedAt();
            }

            return new SmartDevice(
                    createdAt,
                    ipAddress,
                    friendlyName,
                    deviceDescription.getSerialNumber(),
                    deviceDescription.getModelName(),
                    deviceDescription.getModelNumber(),
                    deviceDescription.getManufacturer(),
                    deviceDescription.getManufacturerUrl(),
                    espthingId,
                    version,
                    buildNumber,
                    thingModel,
                    hwStatus,
                    DateTimeUtils.logAndGetUnixSeconds()
            );

        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("UDPCommunicate-UDPServer", "Non-Fatal Exception at getUPNPDataByJson: " + e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the sender's entry with a freshly parsed device, or removes the sender from both
     * this map and the UPnP scanner's map when parsing returns null. The copy is taken inside the
     * lock but posted outside it, under the same 5-second throttle as postDevices.
     */
    private void handleDevice(JSONObject json, String ipAddress) {
        ArrayList<SmartDevice> snapshot;
        synchronized (devices) {
            // Drop the cached entry unless a firmware update is in progress
            removeIfOffline(ipAddress);
            SmartDevice device = parseDevice(json, ipAddress, devices.get(ipAddress));
            if (device != null) {
                devices.put(ipAddress, device);
            } else {
                // Forget the address in the UPnP scan as well
                UpnpScanner.getInstance().removeDevice(ipAddress);
                devices.remove(ipAddress);
            }
            snapshot = new ArrayList<>(devices.values());
        }

        long nowTs = DateTimeUtils.logAndGetUnixSeconds();
        if (nowTs - lastPostTime >= 5) {
            EventBus.getDefault().post(snapshot);
        }
    }

    /**
     * This takes effect only after one more datagram arrives, because the loop is blocked in
     * receive until then.
     */
    public void stopListening() {
        running = false;
    }

    /**
     * Returns a copy, so callers can iterate it while the listener keeps changing the map.
     */
    public ArrayList<SmartDevice> getDevices() {
        synchronized (devices) {
            return new ArrayList<>(devices.values());
        }
    }

    /**
     * Also restarts the 5-second quiet period for throttled posts. Entries that are not updating
     * are removed. An updating entry stays until 180000 ms after its createdAt and is then removed
     * along with its firmware schedule; for example, it is kept 2 minutes after creation and
     * removed at 3 minutes.
     */
    public void removeStaleDevices() {
        AppLogger.getInstance(App.getInstance()).logError("UDPCommunicate-UDPServer", "Remove All");
        lastPostTime = DateTimeUtils.logAndGetUnixSeconds();
        synchronized (devices) {
            for (Iterator<String> iterator = devices.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                if (devices.get(key) != null) {
                    if (!devices.get(key).isUpdating() || (DateTimeUtils.currentTimeMillis() - devices.get(key).getCreatedAt() >= (3 * 60 * 1000))) {
                        if (devices.get(key).isUpdating()) {
                            ThingsVM.deleteThingSchedule(devices.get(key).getThingId());
                        }
                        // Removing through the iterator keeps the key-set iteration valid while
                        // entries are dropped.
                        iterator.remove();
                    }
                }
            }
        }
    }
}
