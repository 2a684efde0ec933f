/*
 * Routes incoming MQTT messages for devices and contact sync into the local view-model stores and
 * the EventBus, and builds the JSON this client publishes back. dispatchMessage splits the topic
 * on "/" and sends firmware progress, device info, version tables, camera replies and
 * contact-channel registrations to their own branches; other thing topics reach handleThingStatus,
 * which patches one status value of a stored Thing and may raise an alert through
 * checkStatusAlert. Registration payloads are parsed by handleNewThingData or handleOldThingData
 * depending on build number. Both keep only the accessories the current profile may see, as admin
 * or through its groups, before saving a Thing and its notification settings. Outgoing
 * registration updates, camera alerts and raw messages go through MqttConnectionManager, and
 * publishSequentially paces a batch on a Timer.
 */
package com.mimefen.smartdevices.mqtt;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Handler;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.things.model.ThingVersion;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.DeviceSummary;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatus;
import com.mimefen.smartdevices.things.model.LockInfo;
import com.mimefen.smartdevices.things.model.TriggerSetting;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.DeviceDescription;
import com.mimefen.smartdevices.things.model.ThingNotification;
import com.mimefen.smartdevices.things.model.ThresholdRule;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.ThingState;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.StatesPayload;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.things.utils.ThingCameraCommands;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.NotificationHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingNotificationVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.mimefen.smartdevices.mqtt.ack.MqttAckTracker;
import com.mimefen.smartdevices.things.event.ThingEvent;
import com.mimefen.smartdevices.things.event.JsonPayload;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttThingHandler {

    /**
     * Main-looper handler created lazily by the publishSequentially timer task the first time a
     * dialog must be dismissed, then reused by every later batch. The Timer runs on its own
     * background thread, so the dismissal has to be posted through this handler rather than run in
     * place.
     */
    private static Handler mainHandler;

    /**
     * Entry point for one received MQTT message. The payload must be a JSON object or the
     * constructor throws before any branch runs, and the method declares Exception, so parse
     * errors and missing required keys in the branches reach the caller. Topics whose first
     * segment contains "thing" are device traffic; every other topic is read as the contacts
     * channel.
     */
    public static void dispatchMessage(String topic, String message) throws Exception {

        // Segments drive all routing: for "thing/esp-abc/hardwareupdate" topics[0] is "thing",
        // topics[1] is "esp-abc" and topics[2] is "hardwareupdate", and topics[0] + "/" +
        // topics[1] gives "thing/esp-abc", the key used as macId for stored things, schedules and
        // notifications.
        String[] topics = topic.split("/");
        JSONObject jsonObject = new JSONObject(message);

        // Check for Things Json
        if(topics[0].contains("thing")){
            // The firmware-progress and info branches need a third segment; with fewer segments
            // the message skips them and goes on to the version, camera and status checks.
            if (topics.length > 2) {
                // Firmware progress report. The stored schedule is rebuilt from this message's
                // status, message and percentage, while build number and version are carried over
                // from the existing schedule, or left 0 and empty when none is stored.
                if(topics[2].equalsIgnoreCase("hardwareupdate")){
                    //Track Progress
                    String macId = topics[0] + "/" + topics[1];
                    FirmwareUpdateStatus schedule = ThingsVM.getThingSchedule(macId);
                    // An empty JSON object carries no progress, so the method returns without
                    // touching the stored schedule.
                    if(jsonObject.keys().hasNext()){
                        int buildNumber = 0;
                        String version = "";
                        String status = "";
                        String message1 = "";
                        int percentage = 0;

                        if(schedule != null){
                            buildNumber = schedule.getBuildNumber();
                            version = schedule.getVersion();
                        }

                        if(jsonObject.has("status")){
                            status = jsonObject.getString("status");
                        }

                        if(jsonObject.has("message")){
                            message1 = jsonObject.getString("message");
                        }

                        if(jsonObject.has("percentage")){
                            percentage = jsonObject.getInt("percentage");
                        }

                        // The current time is stamped on the record, so the saved schedule shows
                        // when the last progress report arrived.
                        FirmwareUpdateStatus data = new FirmwareUpdateStatus(macId, buildNumber, version, status, percentage, message1, DateTimeUtils.currentTimeMillis());
                        ThingsVM.saveThingSchedule(data);
                        // The finished schedule stays visible for 3000 ms before clearThing
                        // removes it. new Handler() binds to the looper of the calling thread, so
                        // the delete runs on whichever thread delivered this message.
                        if(status.equalsIgnoreCase("completed")){
                            // Now delete after 3 seconds
                            new Handler().postDelayed(() -> clearThing(macId), 3000);
                        }
                    } else {
                        return;
                    }
                    return;
                }
                // Device info report. The build number key is required, so a payload without it
                // throws out of dispatchMessage; version and ssid are optional, and ssid defaults
                // to the value already stored on the thing.
                if(topics[2].equalsIgnoreCase("info")){
                    // Info Message with Build Number
                    String macId = topics[0] + "/" + topics[1];
                    int buildNumber = jsonObject.getInt(App.getInstance().getResources().getString(R.string.thingBuildNumber));
                    String version = "";
                    if(jsonObject.has("version")){
                        version = jsonObject.getString("version");
                    }

                    // Only a thing already known to ThingsVM is updated; info for an unknown macId
                    // is dropped after parsing.
                    Thing thing = ThingsVM.getThing(macId);
                    String ssid = thing != null ? thing.getHardwareConnectedSsid() : null;

                    if(jsonObject.has("ssid")){
                        ssid= jsonObject.getString("ssid");
                    }

                    // Check for the firmware upgrade
                    if(thing != null){
                        // An update counts as finished when the value ThingsVM holds for the
                        // thing's groupBy equals the reported build and the stored build still
                        // differs. Example: stored build 5, group value 6, reported 6: a completed
                        // 100 percent schedule is saved and notifyThingUpdated runs 3000 ms later;
                        // a second report of 6 then finds stored 6 and does nothing.
                        int currentUpdateStatus = ThingsVM.getThingStateValue(thing.getGroupBy());
                        if(currentUpdateStatus == buildNumber) {
                            if (thing.getBuildNumber() != buildNumber) {
                                // Timestamp 0 marks this schedule as made from an info report
                                // rather than from a hardwareupdate message.
                                FirmwareUpdateStatus data = new FirmwareUpdateStatus(macId, buildNumber, version, "completed", 100, "Successfully Updated", 0);
                                ThingsVM.saveThingSchedule(data);
                                // Now delete after 3 seconds
                                new Handler().postDelayed(() -> notifyThingUpdated(macId, thing), 3000);
                            }
                        }

                        // Update the build version
                        thing.setBuildNumber(buildNumber);
                        // Build number and ssid are written on every info report, whether or not
                        // an update was detected, and saved with all three saveThing flags false.
                        thing.setHardwareConnectedSsid(ssid);
                        ThingsVM.saveThing(thing, false, false, false);
                    }
                    return;
                }
            }

            // Version table message, matched on the second segment. The app's minimum version is
            // stored first, so it survives even if the optional things map fails to parse later.
            if(topics[1].equals("MimefenVersion")){
                try{
                    AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "version json object: " + jsonObject.toString());

                    // Requires smartDevices.android.minVersion; if any level is missing, the
                    // exception is caught below and only logged.
                    int minimumSmartDeviceVersion = jsonObject.getJSONObject("smartDevices").getJSONObject("android").getInt("minVersion");
                    PreferenceHelper.putInt("minVersion", minimumSmartDeviceVersion);

                    if(jsonObject.has("things")){
                        JSONObject things = jsonObject.getJSONObject("things");
                        Iterator<String> thingKeys = things.keys();

                        // Each entry under things maps a thing name to its minimum build and
                        // version string, saved through saveThingState.
                        while (thingKeys.hasNext()){
                            String thingName = thingKeys.next();
                            JSONObject version = things.getJSONObject(thingName);

                            // Each entry needs the build-number key and version; a missing one
                            // ends the loop through the catch below, leaving later entries unsaved
                            // while earlier ones stay saved.
                            int minTh = version.getInt(App.getInstance().getResources().getString(R.string.thingBuildNumber));
                            String thingVersion = version.getString("version");

                            ThingsVM.saveThingState(new ThingVersion(thingName, minTh, thingVersion));
                            // One second later the stored things matching this name are posted to
                            // EventBus, after the version record is in place. The Handler is bound
                            // to the calling thread's looper.
                            new Handler().postDelayed(() -> postThingsList(thingName), 1000);
                        }
                    }
                } catch (Exception e){
                    AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal exception: " + Arrays.toString(e.getStackTrace()));
                }
                return;
            }

            // Everything below applies to thing topics that were not handled as firmware progress,
            // info or version messages.
            AppLogger.getInstance(App.getInstance()).logTagged("CheckForUpdate", "Sent Event Bus for " + topic + " - message - " + message);

            // Camera traffic: topics[2] is read without a length check, so a camera topic with
            // only two segments throws out of dispatchMessage.
            if(topics[1].contains("camera")){
                switch (topics[2]){
                    // Push messages from the camera. Only a pushalarm command is turned into a
                    // notification; any other command continues to the irad checks and the
                    // response check below.
                    case "pushmsg":
                        String cameraCmd = jsonObject.getString(App.getInstance().getResources().getString(R.string.thingCameraCmd));
                        if(cameraCmd.equalsIgnoreCase("pushalarm")){
                            // A pushalarm without data is ignored, but still returns below without
                            // being forwarded.
                            if (jsonObject.has("data")){
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                // deviceid, temperature, nomask and hightemperature are all
                                // required; a value of 1 in nomask or hightemperature marks that
                                // condition as detected.
                                String cameraId = jsonData.getString("deviceid");
                                int temperature = jsonData.getInt("temperature");
                                int mask = jsonData.getInt("nomask");
                                int highTemp = jsonData.getInt("hightemperature");

                                // Check for notifications
                                ThingNotification notification = ThingNotificationVM.getThingNotification("thing/camera-" + cameraId);
                                // Stored camera settings, looked up under "thing/camera-" plus the
                                // reported deviceid, gate each alert type. Example: mask 1,
                                // highTemp 1, mask alert enabled but temperature alert disabled
                                // gives only the no-mask notification. If either setting is absent
                                // from the map, the resulting exception is caught and the flags
                                // alone decide, the same as when no settings are stored.
                                try{
                                    if(notification != null){
                                        TriggerSetting maskAlert = notification.getAccessoryMap().get(App.getInstance().getResources().getString(R.string.maskDetection));
                                        TriggerSetting temperatureAlerts = notification.getAccessoryMap().get(App.getInstance().getResources().getString(R.string.temperatureDetection));
                                        // The combined case is tested first, so a reading with
                                        // both conditions raises one notification tagged
                                        // NoMaskHighTemperature instead of two separate ones.
                                        if(maskAlert.isEnable() && mask == 1 && temperatureAlerts.isEnable() && highTemp == 1){
                                            NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextNoMaskDetected) + " & " + App.getInstance().getResources().getString(R.string.layoutTextTemperatureDetected) + " - " + temperature, cameraId, "NoMaskHighTemperature");
                                        } else if(maskAlert.isEnable() && mask == 1){
                                            NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextNoMaskDetected), cameraId, "NoMask");
                                        } else if(temperatureAlerts.isEnable() && highTemp == 1){
                                            NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextTemperatureDetected) + " - " + temperature, cameraId, "HighTemperature");
                                        }
                                    } else {
                                        if(mask == 1 && highTemp == 1){
                                            NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextNoMaskDetected) + " & " + App.getInstance().getResources().getString(R.string.layoutTextTemperatureDetected) + " - " + temperature, cameraId, "NoMaskHighTemperature");
                                        } else if(mask == 1){
                                            NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextNoMaskDetected), cameraId, "NoMask");
                                        } else if(highTemp == 1){
                                            NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextTemperatureDetected) + " - " + temperature, cameraId, "HighTemperature");
                                        }
                                    }
                                } catch (Exception e){
                                    if(mask == 1 && highTemp == 1){
                                        NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextNoMaskDetected) + " & " + App.getInstance().getResources().getString(R.string.layoutTextTemperatureDetected) + " - " + temperature, cameraId, "NoMaskHighTemperature");
                                    } else if(mask == 1){
                                        NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextNoMaskDetected), cameraId, "NoMask");
                                    } else if(highTemp == 1){
                                        NotificationHelper.getInstance().showSensorNotification(App.getInstance().getResources().getString(R.string.notificationTextAlert), App.getInstance().getResources().getString(R.string.layoutTextTemperatureDetected) + " - " + temperature, cameraId, "HighTemperature");
                                    }
                                }
                            }
                            // A pushalarm message is fully handled here; it is never forwarded as
                            // a status or response event.
                            return;
                        }

                        // Reply with the camera's current detection settings. Each TriggerSetting
                        // is enabled when its enable flag is 1, and the temperature entry keeps
                        // the alarm threshold as a string, so 37.5 becomes "37.5".
                        if(cameraCmd.equalsIgnoreCase("getiradinfo")){
                            if(jsonObject.has("data")){
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                double alertTemp =  jsonData.getJSONObject("alarmparam").getDouble("alarmtemp");
                                int temperatureDetection = jsonData.getJSONObject("alarmparam").getInt("enable");
                                int maskDetection = jsonData.getJSONObject("maskdetectparam").getInt("enable");

                                TriggerSetting temperatureSetting = new TriggerSetting("High Temperature Detected", temperatureDetection == 1, "" + alertTemp);
                                TriggerSetting maskSetting = new TriggerSetting("No Mask Detected", maskDetection == 1, "1");

                                // Map keys come from the same string resources the pushalarm
                                // branch uses for its lookup, so these settings gate later alarms
                                // for a camera whose topics[1] is "camera-" followed by its
                                // deviceid.
                                HashMap<String, TriggerSetting> accessoryTriggers = new HashMap<>();
                                accessoryTriggers.put(App.getInstance().getResources().getString(R.string.temperatureDetection), temperatureSetting);
                                accessoryTriggers.put(App.getInstance().getResources().getString(R.string.maskDetection), maskSetting);

                                AppLogger.getInstance(App.getInstance()).logError("CheckForIsSaving", "isAlarmEnable " + temperatureDetection + " - isMaskDetection " + maskDetection);

                                // Saved under topics[0]/topics[1]; the setting messages are
                                // literals, while the map keys come from string resources.
                                ThingNotification notification = new ThingNotification(topics[0] + "/" + topics[1], accessoryTriggers);
                                AppLogger.getInstance(App.getInstance()).logError("CheckForIsSaving", new Gson().toJson(notification));
                                ThingNotificationVM.saveThingNotification(notification);
                            }
                        } else if(cameraCmd.equalsIgnoreCase("setiradinfo")){
                            // Acknowledgement of a settings write. On status 200 the settings are
                            // requested again through getIradInfo; a getiradinfo reply is stored
                            // by the branch above.
                            if(jsonObject.has("status")){
                                if(jsonObject.getInt("status") == 200){
                                    Thing thing = ThingsVM.getThing(topics[0] + "/" + topics[1]);
                                    if(thing != null){
                                        ThingCameraCommands.getInstance().getIradInfo(thing, false);
                                    }
                                }
                            }
                        }

                        // Every pushmsg other than pushalarm must carry the method key, or
                        // getString throws out of dispatchMessage. Replies whose method is
                        // "response" are posted whole, with their topic, as a JsonPayload.
                        String cameraMethod = jsonObject.getString(App.getInstance().getResources().getString(R.string.thingCameraMethod));
                        if(cameraMethod.equalsIgnoreCase("response")){
                            EventBus.getDefault().post(new JsonPayload(topic, jsonObject));
                        }
                        // After break, the camera message also reaches forwardThingStatus, the
                        // same as any non-camera thing topic.
                        break;
                    // pullmsg messages are dropped; other camera subtopics fall out of the switch
                    // and are forwarded as status.
                    case "pullmsg":
                        return;
                }
            }
            // Send the things info to the listener
            forwardThingStatus(topic, jsonObject);
        } else { // Check for the Contacts JSON
            // Contacts channel: topics[1] is read without a check, so a single-segment topic
            // throws. Only "in" is handled; its message field is itself a JSON string that is
            // parsed a second time to reach the type.
            switch (topics[1]){
                case "in": // Contacts
                    AppLogger.getInstance(App.getInstance()).logTagged("received_message", jsonObject.toString());
                    String message1 = jsonObject.getString("message");
                    AppLogger.getInstance(App.getInstance()).logTagged("json_parsing", message1);
                    JSONObject jsonObject1 = new JSONObject(message1);
                    AppLogger.getInstance(App.getInstance()).logTagged("json_parsing", jsonObject1.toString());
                    // The inner type picks the handler; unknown types are ignored.
                    String messageType = jsonObject1.getString("type");

                    JsonParser parser = new JsonParser();

                    switch (messageType){
                        // Contact sync: newUser and removedUser are both required. A non-empty
                        // newUser wins, so a message naming both only marks the added contact;
                        // when both are empty no status changes but the sync time is still
                        // recorded.
                        case "contactSync":
                            // Contact added to or removed from the contact list
                            String last = jsonObject1.getString("newUser");
                            String removed = jsonObject1.getString("removedUser");

                            if (!last.isEmpty()) {
                                // newly added user
                                ContactsVM.setContactStatus(last, "yes");
                            } else if(!removed.isEmpty()){
                                // deleted user
                                ContactsVM.setContactStatus(removed, "no");
                            }
                            // timeStamp is required and saved through setLastSyncTime into
                            // preferences.
                            long timestamp1 = jsonObject1.getLong("timeStamp");
                            MqttThingHandler.setLastSyncTime(timestamp1);
                            break;
                        // Thing registration pushed to this user. After the login check, the inner
                        // JSON is parsed again with Gson because handleNewThingData and
                        // handleOldThingData read Gson JsonObjects.
                        case "thing":

                            // Thing registrations on this path are processed only for a
                            // signed-in user.
                            if(!App.getInstance().isLoggedIn()){
                                return;
                            }

                            JsonObject object = (JsonObject) parser.parse(jsonObject1.toString());
                            JsonObject thingObject = object.getAsJsonObject(App.getInstance().getResources().getString(R.string.thing));

                            // Build number chooses the parser: a missing or unparsable value falls
                            // back to 0, and a value accepted by ThingsUtils.isAtLeastSix sends
                            // the payload to handleNewThingData, otherwise to handleOldThingData.
                            // Both run with fromUdp, isSync and isSilentUpdate false, so a first
                            // registration arriving here can raise the shared-device notification.
                            int buildNumber = 0;
                            try{
                                if(thingObject.has(App.getInstance().getResources().getString(R.string.thingBuildNumber)) && thingObject.get(App.getInstance().getResources().getString(R.string.thingBuildNumber)) != null){
                                    buildNumber = thingObject.get(App.getInstance().getResources().getString(R.string.thingBuildNumber)).getAsInt();
                                }
                            } catch (Exception ignored){
                                buildNumber = 0;
                            }

                            if(ThingsUtils.isAtLeastSix(buildNumber)) {
                                handleNewThingData(object, false, false, false);
                            } else {
                                handleOldThingData(object, false, false, false);
                            }

                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Delayed cleanup for a completed firmware schedule reported by hardwareupdate.
     */
    private static void clearThing(String macId) {
        ThingsVM.deleteThingSchedule(macId);
    }

    /**
     * Runs 3000 ms after an info report shows the new build is running: removes the schedule, then
     * posts a one-element ArrayList<Thing> so EventBus subscribers to thing lists receive that
     * thing.
     */
    private static void notifyThingUpdated(String macId, Thing thing){
        ThingsVM.deleteThingSchedule(macId);

        // Send the things list observers
        ArrayList<Thing> things = new ArrayList<>();
        things.add(thing);
        if(things.size() != 0) {
            EventBus.getDefault().post(things);
        }
    }

    /**
     * Posts the things ThingsVM matches for one name from the version table; nothing is posted
     * when the filter returns an empty list.
     */
    private static void postThingsList(String thingName){
        ArrayList<Thing> things = ThingsVM.getFilteredThings(thingName);
        if(things.size() != 0) {
            EventBus.getDefault().post(things);
        }
    }

    /**
     * Publishes a command on a device topic with the retained flag false. Topics for esp things
     * that contain powerControl are also registered with MqttAckTracker before sending;
     * handleThingStatus removes the tracker entry for the macId when a Status message arrives.
     */
    public static void publishThingMessage(String topic, String message){
        AppLogger.getInstance(App.getInstance()).logTagged("MIMEFEN_DEBUG_THINGS_PUBLISH", "Topic " + topic + ", message " + message);

        // Save the esp topic for ack
        if(topic.contains("thing/esp-") && topic.contains("powerControl")){
            MqttAckTracker.getInstance().saveTopic(topic, message);
        }

        MqttConnectionManager.getInstance().publishRetained(topic, message, false);
    }

    /**
     * Sends a batch of topic-message pairs one at a time, in sorted key order, 400 ms apart on a
     * java.util.Timer, then dismisses the optional dialog. Example with three keys: sends at 100,
     * 500 and 900 ms, the tick at 1300 ms finds the list empty and cancels the timer, and the
     * dialog is dismissed about 1000 ms after that.
     */
    public static void publishSequentially(HashMap<String, String> data, AlertDialog alertDialog){
        Timer timer = new Timer();
        ArrayList<String> keys = new ArrayList<>(data.keySet());
        // Plain String ordering, so "a/10" sorts before "a/2"; the send order depends only on the
        // keys.
        Collections.sort(keys, String::compareTo);
        // keys is changed only from the single timer thread, so taking and removing the head on
        // each tick sends every entry exactly once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(keys.size() != 0){
                    publishThingMessage(keys.get(0), data.get(keys.get(0)));
                    keys.remove(0);
                } else {
                    // Timer.cancel from inside its own task stops further runs; the current run
                    // finishes normally.
                    timer.cancel();
                    if(alertDialog != null){
                        // Delay the dismiss
                        if(mainHandler == null){
                            // Created on the main looper because an AlertDialog must be dismissed
                            // on the UI thread, while this code runs on the Timer thread.
                            mainHandler = new Handler(App.getInstance().getMainLooper());
                        }

                        mainHandler.postDelayed(alertDialog::dismiss, 1000);
                    }
                }
            }
        }, 100, 400);
    }

    /**
     * Uses MqttConnectionManager.publish; registration updates and raw JSON go out through here.
     */
    private static void sendMessage(final String topic, final String message) {
        MqttConnectionManager.getInstance().publish(topic, message);
    }

    /**
     * Publishes through publishRetained with the caller's retained flag; sendCameraAlert passes
     * false.
     */
    private static void sendMessageWithFlag(final String topic, final String message, boolean retainedFlag) {
        MqttConnectionManager.getInstance().publishRetained(topic, message, retainedFlag);
    }

    /**
     * Stores the event timestamp in preferences through PreferenceHelper; called after contact
     * syncs and after each saved registration.
     */
    public static void setLastSyncTime(long time) {
        PreferenceHelper.saveEventSyncTimestamp(time);
    }

    /**
     * Builds one AccessoryControl from a control definition. topicName is the control key, and
     * thingImage is the accessory identifier that prefixes the command topic, so accessory
     * "light1" with topic field "power" gives "light1/power". Any missing required field throws
     * inside the try, and the method then returns null, which both callers skip.
     */
    private static AccessoryControl getThingsControl(String topicName, JsonObject object, String thingImage, String macId) {
        AccessoryControl thingControl1 = null;
        try{
            String displayName = object.get(App.getInstance().getResources().getString(R.string.taskType)).getAsString();
            String thingDisplayName = object.get(App.getInstance().getResources().getString(R.string.thingDisplayName)).getAsString();
            String thingControlIconType = object.get(App.getInstance().getResources().getString(R.string.thingIconType)).getAsString();
            String thingIconType =  object.get(App.getInstance().getResources().getString(R.string.thingLinkIconType)).getAsString();
            String thingName = object.get(App.getInstance().getResources().getString(R.string.thingLinkDisplayName)).getAsString();
            String topic = thingImage + "/" + object.get(App.getInstance().getResources().getString(R.string.thingTopicName)).getAsString();
            // Link icon and link display name fall back to the control's own icon type and display
            // name when the link fields are empty.
            if(thingIconType == null || thingIconType.isEmpty()){
                thingIconType = thingControlIconType;
            }

            if(thingName == null || thingName.isEmpty()){
                thingName = thingDisplayName;
            }

            boolean hasImage = object.get(App.getInstance().getResources().getString(R.string.thingHasControlImage)).getAsBoolean();
            boolean isConformationNeeded = object.get(App.getInstance().getResources().getString(R.string.thingIsConfirmationRequired)).getAsBoolean();
            // states is an array of objects; every key of every object becomes its own
            // StatesPayload holding one key-to-values entry. Example: [{"on":["1"],"off":["0"]}]
            // yields two payloads, on with ["1"] and off with ["0"].
            JsonArray stateJsonArray = object.get(App.getInstance().getResources().getString(R.string.thingStates)).getAsJsonArray();

            ArrayList<StatesPayload> payloads = new ArrayList<>();

            for(int i = 0; i < stateJsonArray.size(); i++){
                JsonObject object1 = stateJsonArray.get(i).getAsJsonObject();
                for(String key: object1.keySet()){
                    JsonArray data = object1.get(key).getAsJsonArray();
                    ArrayList<String> v = parseStringArray(data);
                    HashMap<String, ArrayList<String>> dataMap = new HashMap<>();
                    dataMap.put(key, v);
                    StatesPayload statesPayload = new StatesPayload(dataMap);
                    payloads.add(statesPayload);
                }
            }

            thingControl1 = new AccessoryControl(macId, topicName, displayName, topic, payloads, thingImage, thingDisplayName, thingControlIconType, hasImage, isConformationNeeded, thingIconType, thingName);
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception at getThingsControl " + e.toString());
        }
        return thingControl1;
    }

    /**
     * Builds a ThingStatus for one status definition in the new format. value is the live status
     * object for that accessory and status, or null; each of its keys becomes a single-entry map,
     * so {"temp":"24","hum":"40"} gives two entries. When value is null the status is still
     * created with an empty value list. Returns null if a required field is missing.
     */
    private static ThingStatus getThingStatus(String statusTopic, JsonObject object, JsonObject value, String topic, String macId) {
        ThingStatus thingStatus = null;
        try{
            String thingImage = topic;
            String thingDisplayName = object.get(App.getInstance().getResources().getString(R.string.thingDisplayName)).getAsString();
            String thingName = thingDisplayName;
            // The status topic is the accessory identifier plus "/" plus the definition's topic
            // name, and the display name serves as title and as fallback link name.
            String topicName = thingImage + "/" + object.get(App.getInstance().getResources().getString(R.string.thingTopicName)).getAsString();
            String thingImageType = object.get(App.getInstance().getResources().getString(R.string.thingIconType)).getAsString();
            String thingStatusImageType = object.get(App.getInstance().getResources().getString(R.string.thingLinkIconType)).getAsString();
            String thingStatusName = object.get(App.getInstance().getResources().getString(R.string.thingLinkDisplayName)).getAsString();

            if(thingStatusImageType == null || thingStatusImageType.isEmpty()){
                thingStatusImageType = thingImageType;
            }

            if(thingStatusName == null || thingStatusName.isEmpty()){
                thingStatusName = thingName;
            }

            ArrayList<HashMap<String, String>> statusValues = new ArrayList<>();
            boolean hasImage = object.get(App.getInstance().getResources().getString(R.string.thingHasStatusImage)).getAsBoolean();
            if(value != null){
                for(String statusName : value.keySet()){
                    // getAsString needs each value to be a primitive; a nested object throws and
                    // the whole status becomes null.
                    String statusJsonValue = value.get(statusName).getAsString();
                    HashMap<String, String> status1 = new HashMap<>();
                    status1.put(statusName, statusJsonValue);
                    statusValues.add(status1);
                }
            }
            thingStatus = new ThingStatus(statusTopic, thingName, statusValues, topicName, thingImage, macId, hasImage, thingImageType, thingStatusImageType, thingStatusName);
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception at getThingStatus " + e.toString());
        }
        return thingStatus;
    }

    /**
     * Old-format counterpart of getThingStatus. Starting values come from the definition's
     * currentState array, taking the first element of each key's array, and are then overridden by
     * the live value when it has the same nesting. Example: currentState [{"power":["off"]}] and
     * value {"switch":{"power":["on"]}} for statusTopic "switch" give power = on; with value {} it
     * stays off. An empty currentState array for a key makes the whole status null.
     */
    private static ThingStatus getThingCurrentStatus(String statusTopic, JsonObject object, String topic, String macId, JsonObject value) {
        ThingStatus thingStatus = null;
        try{
            String thingImage = topic;
            String thingDisplayName = object.get(App.getInstance().getResources().getString(R.string.thingDisplayName)).getAsString();
            String title = thingDisplayName;
            String topicName = thingImage + "/" + object.get(App.getInstance().getResources().getString(R.string.thingTopicName)).getAsString();
            String thingImageType = object.get(App.getInstance().getResources().getString(R.string.thingIconType)).getAsString();
            String thingStatusImageType = object.get(App.getInstance().getResources().getString(R.string.thingLinkIconType)).getAsString();
            String thingStatusName = object.get(App.getInstance().getResources().getString(R.string.thingLinkDisplayName)).getAsString();

            if(thingStatusImageType == null || thingStatusImageType.isEmpty()){
                thingStatusImageType = thingImageType;
            }

            if(thingStatusName == null || thingStatusName.isEmpty()){
                thingStatusName = title;
            }

            ArrayList<HashMap<String, String>> statusValues = new ArrayList<>();
            JsonArray statusJsonArray = object.get(App.getInstance().getResources().getString(R.string.thingCurrentState)).getAsJsonArray();
            boolean hasImage = object.get(App.getInstance().getResources().getString(R.string.thingHasStatusImage)).getAsBoolean();
            if(statusJsonArray != null){
                for(int i = 0; i < statusJsonArray.size(); i++){
                    JsonObject statusJsonValue = statusJsonArray.get(i).getAsJsonObject();
                    for(String statusName : statusJsonValue.keySet()){
                        JsonArray array = statusJsonValue.get(statusName).getAsJsonArray();
                        String statusJsonString = array.get(0).getAsString();
                        HashMap<String, String> status = new HashMap<>();

                        // value must be non-null here; handleOldThingData always passes at least
                        // an empty JsonObject. Malformed live data is logged and the currentState
                        // default is kept.
                        if(value.has(statusTopic)){
                            try{
                                JsonObject thingActionJsonObject = value.getAsJsonObject(statusTopic);
                                if(thingActionJsonObject.has(statusName)){
                                    JsonArray thingActionJsonArray = thingActionJsonObject.getAsJsonArray(statusName);
                                    if(thingActionJsonArray.size() > 0){
                                        statusJsonString = thingActionJsonArray.get(0).getAsString(); // Will update the old string
                                    }
                                }
                            } catch (Exception e){
                                AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception at getThingStatus Invalid status json: " + e.getMessage());
                            }
                        }

                        status.put(statusName, statusJsonString);
                        statusValues.add(status);
                    }
                }
            }
            thingStatus = new ThingStatus(statusTopic, title, statusValues, topicName, thingImage, macId, hasImage, thingImageType, thingStatusImageType, thingStatusName);
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception at getThingStatus " + e.getMessage() + " stackTrace: " + Arrays.toString(e.getStackTrace()));
        }
        return thingStatus;
    }

    /**
     * Converts a Gson array to strings; null gives an empty list, and an element that getAsString
     * cannot convert throws to the caller.
     */
    public static ArrayList<String> parseStringArray(JsonArray jsonArray){
        ArrayList<String> statusValues = new ArrayList<>();
        if(jsonArray != null){
            for(int i = 0; i < jsonArray.size(); i++){
                statusValues.add(jsonArray.get(i).getAsString());
            }
        }

        return statusValues;
    }

    /**
     * Parses a registration payload in the newer format into a Thing and saves it together with
     * its notification settings. fromUdp and isSilentUpdate suppress the new-device notification;
     * isSync is only passed on to ThingsVM.saveThing. Any exception aborts the rest of the update
     * with only a log entry, so an exception before saveThing leaves the stored thing unchanged.
     */
    public static void handleNewThingData(JsonObject parentObject, boolean fromUdp, boolean isSync, boolean isSilentUpdate){
        AppLogger.getInstance(App.getInstance()).logTagged("CheckForParsingThing", "Got " + parentObject.toString());
        try{
            Resources resources = App.getInstance().getResources();
            Gson gson = new Gson();

            // Required fields: the thing object with canChangeType and isLinkable, plus the event
            // timestamp, macId and action; a missing one throws and is logged by the catch at the
            // end.
            JsonObject thingJsonObject = parentObject.getAsJsonObject(resources.getString(R.string.thing));
            boolean canChangeTpe = thingJsonObject.get(resources.getString(R.string.thingCanChangeType)).getAsBoolean();
            boolean isLinkable = thingJsonObject.get(resources.getString(R.string.thingIsLinkable)).getAsBoolean();

            long timeStamp = parentObject.get(resources.getString(R.string.eventTimeStamp)).getAsLong();
            String macId = parentObject.get(resources.getString(R.string.macId)).getAsString();
            String action = parentObject.get(resources.getString(R.string.eventAction)).getAsString();

            // A delete action removes the thing, its firmware schedule, its notification settings
            // and any alert shown for the macId; nothing else in the payload is read.
            if(action.equals("delete")){
                // Cancel the alert
                NotificationHelper.getInstance().cancelNotification(macId);

                ThingsVM.deleteThing(macId);
                ThingsVM.deleteThingSchedule(macId);
                ThingNotificationVM.deleteThingNotification(macId);
                return;
            }

            // The password falls back to a built-in default when the payload has none.
            String pass = "admin";
            if(thingJsonObject.has("password")){
                pass = thingJsonObject.get("password").getAsString();
            }

            // A missing or unparsable build number counts as 0, and it is then raised to the
            // stored build when that is larger, so a registration never lowers it. Example: stored
            // 12, payload 10 gives 12; payload 14 gives 14.
            int buildNumber = 0;
            try{
                if(thingJsonObject.has(App.getInstance().getResources().getString(R.string.thingBuildNumber))){
                    buildNumber = thingJsonObject.get(App.getInstance().getResources().getString(R.string.thingBuildNumber)).getAsInt();
                }
            } catch (Exception ignored){
                buildNumber = 0;
            }

            String roomName = "";
            if(thingJsonObject.has("roomName")){
                roomName = thingJsonObject.get("roomName").getAsString();
            }

            // Values from the stored thing are the defaults: online state and its timestamp, the
            // newly-added flag, and each accessory keyed by identifier, which later supplies names
            // and types missing from the payload.
            Thing existingThing = ThingsVM.getThing(macId);
            HashMap<String, ThingAccessory> existingAccessories = new HashMap<>();

            boolean isNewThing = existingThing == null;

            boolean isOnline = false;
            long onlineTimeStamp = 0;

            // A thing not yet stored starts as newly added; a stored thing keeps its own flag.
            boolean isNewlyAdded = true;
            if(existingThing != null) {
                isOnline = existingThing.isOnline();
                onlineTimeStamp = existingThing.getConnectivityTimestamp();
                isNewlyAdded = existingThing.isNewlyAdded();

                if(existingThing.getBuildNumber() > buildNumber){
                    buildNumber = existingThing.getBuildNumber();
                }

                for (ThingAccessory accessory1 : existingThing.getThingAccessories()) {
                    existingAccessories.put(accessory1.getIdentifier(), accessory1);
                }
            }

            // Live status block, empty when absent. Its connectivity entry, when present,
            // overrides the stored online flag and timestamp: online when the text equals Online
            // in any case.
            JsonObject thingObject = new JsonObject();
            if(thingJsonObject.has("status")){
                thingObject = thingJsonObject.getAsJsonObject("status");
                if(thingObject.has(App.getInstance().getResources().getString(R.string.thingConnectivity))){
                    JsonObject connectivityObject = thingObject.getAsJsonObject(App.getInstance().getResources().getString(R.string.thingConnectivity));
                    isOnline = connectivityObject.get(App.getInstance().getResources().getString(R.string.thingConnectivity)).getAsString().equalsIgnoreCase("Online");
                    onlineTimeStamp = connectivityObject.get("timeStamp").getAsLong();
                }
            }
            LockInfo lockInfo = null;
            if(thingJsonObject.has(resources.getString(R.string.thingLockDetails))){
                lockInfo = gson.fromJson(thingJsonObject.getAsJsonObject(resources.getString(R.string.thingLockDetails)), LockInfo.class);
                AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "handleThingDataForNewJSON lockDetails " + lockInfo.getLockData() + " " + lockInfo.getLocId() + " macId " + macId);
                // Lock details always mark the thing online, overriding the connectivity entry.
                isOnline = true;
            }
            // Server id, model and version are required here; thing type and location are
            // optional.
            DeviceDescription manufacturerDetails = gson.fromJson(thingJsonObject.getAsJsonObject(resources.getString(R.string.thingManufacturerDetails)), DeviceDescription.class);
            String serverId = parentObject.get(resources.getString(R.string.serverId)).getAsString();

            String thingType = "";
            if(thingJsonObject.has(resources.getString(R.string.thingType))){
                thingType = thingJsonObject.get(resources.getString(R.string.thingType)).getAsString();
            }

            // The current profile's full name is the identity checked against the admin list and
            // against each group's user list.
            String profileName = ProfileDetailsVM.getProfileFullName();
            String model = thingJsonObject.get(resources.getString(R.string.thingModel)).getAsString();
            String version = thingJsonObject.get(resources.getString(R.string.thingVersion)).getAsString();

            JsonArray adminsArray = parentObject.getAsJsonArray(resources.getString(R.string.admin));
            JsonObject placeObject = null;
            if(thingJsonObject.has(resources.getString(R.string.thingLocation))){
                placeObject = thingJsonObject.getAsJsonObject(resources.getString(R.string.thingLocation));
            }
            JsonObject accessoriesObject = thingJsonObject.getAsJsonObject(resources.getString(R.string.thingAccessories));
            String groupBy = "";
            if(thingJsonObject.has("groupBy")){
                groupBy= thingJsonObject.get("groupBy").getAsString();
            }
            JsonObject subLocationResponse = thingJsonObject.getAsJsonObject(resources.getString(R.string.thingAccessoriesDetails));
            // An absent accessories-details object is replaced with an empty one, so the has()
            // checks below simply fail instead of throwing.
            if (subLocationResponse == null) subLocationResponse = new JsonObject();

            String initialModelValue = "";
            String initialVersionValue = "";

            if(subLocationResponse.has(resources.getString(R.string.thingInitialModel))){
                initialModelValue = subLocationResponse.get(resources.getString(R.string.thingInitialModel)).getAsString();
            }

            if(subLocationResponse.has(resources.getString(R.string.thingInitialVersion))){
                initialVersionValue = subLocationResponse.get(resources.getString(R.string.thingInitialVersion)).getAsString();
            }

            // Initial model and version fall back to the current model and version when the
            // details object lacks them.
            if(initialModelValue.isEmpty()){
                initialModelValue = model;
            }

            if(initialVersionValue.isEmpty()){
                initialVersionValue = version;
            }

            // A thing without a location gets an empty PlaceInfo with zero coordinates and the
            // last flag true.
            PlaceInfo place = new PlaceInfo("", "", "", 0.0, 0.0, true);
            if(placeObject != null){
                place = gson.fromJson(placeObject, PlaceInfo.class);
            }

            // status and control map an accessory identifier to the status or control names
            // granted to the current profile across all groups.
            ArrayList<UserGroup> users = new ArrayList<>();
            ArrayList<String> admins = parseStringArray(adminsArray);
            ArrayList<ThingAccessory> accessories = new ArrayList<>();
            HashMap<String, HashSet<String>> status = new HashMap<>();
            HashMap<String, HashSet<String>> control = new HashMap<>();
            ArrayList<String> adminList = new ArrayList<>();
            ArrayList<String> controlList = new ArrayList<>();
            String lastUpdatedName = "";

            if(thingJsonObject.has("updatedBy")){
                lastUpdatedName = thingJsonObject.get("updatedBy").getAsString();
            }

            // We need to create the controls status list
            try{
                // Each userAccess group lists users plus "identifier/name" grants, for example
                // controls ["light1/powerControl"]. Grants count only for groups whose user list
                // contains the current profile, and every group read is kept as a UserGroup. A
                // grant without "/" throws, and the catch below stops reading the remaining groups
                // but keeps what was built so far.
                if(thingJsonObject.has("userAccess")){
                    JsonArray array = thingJsonObject.get("userAccess").getAsJsonArray();
                    for(int i = 0; i < array.size(); i++){

                        JsonObject object1 = array.get(i).getAsJsonObject();
                        String name = object1.get("name").getAsString();
                        JsonArray controls = object1.getAsJsonArray("controls");
                        JsonArray statusJson = object1.getAsJsonArray("status");

                        ArrayList<String> users1 = parseStringArray(object1.getAsJsonArray("userList"));
                        ArrayList<String> controls1 = parseStringArray(controls);
                        ArrayList<String> status1 = parseStringArray(statusJson);

                        // Grant strings are split at "/": the part before is the accessory
                        // identifier and the part after is the granted name; text after a second
                        // slash is dropped.
                        for(String controlKey : controls1){
                            // Split and get the identifier
                            String identifier = controlKey.split("/")[0];
                            ArrayList<String> controlPayload = new ArrayList<>();
                            controlPayload.add(controlKey.split("/")[1]);

                            // Grants for the same identifier from several groups merge into one
                            // set. Example: group A grants light1/powerControl and group B grants
                            // light1/dimControl, both listing the profile, so control becomes
                            // {light1: [powerControl, dimControl]}.
                            if(users1.contains(profileName)){
                                if(control.containsKey(identifier)){
                                    controlPayload.addAll(control.get(identifier));
                                }
                                control.put(identifier, new HashSet<>(controlPayload));
                            }
                        }

                        for(String statusKey : status1){
                            // Split and get the identifier
                            String identifier = statusKey.split("/")[0];
                            ArrayList<String> statusPayload = new ArrayList<>();
                            statusPayload.add(statusKey.split("/")[1]);

                            if(users1.contains(profileName)){
                                if(status.containsKey(identifier)){
                                    statusPayload.addAll(status.get(identifier));
                                }
                                status.put(identifier, new HashSet<>(statusPayload));
                            }
                        }

                        UserGroup userGroup = new UserGroup(name, users1, status1, controls1);
                        users.add(userGroup);
                    }
                }
            } catch (Exception e){
                AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Exception " + e.getMessage());
            }

            // Access check: a profile that is neither admin nor granted any status or control has
            // no access. A stored copy is removed with its schedule, notification settings and
            // alert; an unknown thing is simply ignored.
            if(!admins.contains(profileName) && status.size() == 0 && control.size() == 0){
                // This is not a valid user, not admin
                if(existingThing != null){
                    // Cancel Notifications
                    NotificationHelper.getInstance().cancelNotification(macId);

                    // Reset contents
                    ThingsVM.deleteThing(macId);
                    ThingsVM.deleteThingSchedule(macId);
                    ThingNotificationVM.deleteThingNotification(macId);
                } else {
                    return;
                }
                return;
            }

            // Check for existing notifications
            ThingNotification existingNotification = ThingNotificationVM.getThingNotification(macId);
            // Stored trigger settings are reused, so existing enabled flags and thresholds are
            // kept; only accessories without an entry get a default below.
            HashMap<String, TriggerSetting> triggerSettings = new HashMap<>();

            if(existingNotification != null){
                triggerSettings = existingNotification.getAccessoryMap();
            }

            // Each key of the accessories object is an accessory identifier holding its status
            // definitions, control definitions and an optional notification rule.
            for(String key: accessoriesObject.keySet()){
                JsonObject controlObject = accessoriesObject.getAsJsonObject(key);

                JsonObject statusObject = controlObject.getAsJsonObject(resources.getString(R.string.thingStatus));
                JsonObject controlObject1 = controlObject.getAsJsonObject(resources.getString(R.string.thingControls));
                boolean accessoryCanChangeTpe = controlObject.get(resources.getString(R.string.canChangeType)).getAsBoolean();

                // Default rule with zeros and empty strings, kept when the accessory has no
                // notification block.
                ThingState state = new ThingState(new ThresholdRule(0, 0, "", 0, ""), "", "");

                if(controlObject.has(App.getInstance().getResources().getString(R.string.thingNotification))){
                    JsonObject notificationObject = controlObject.getAsJsonObject(App.getInstance().getResources().getString(R.string.thingNotification));
                    JsonObject statesObject = notificationObject.getAsJsonObject(App.getInstance().getResources().getString(R.string.thingStates));
                    ThresholdRule states = new ThresholdRule(0, 0, "", 0, "");
                    String statesValue = "";
                    // A notification rule is either a fixed trigger value, compared as text later,
                    // or a numeric range with min and max plus optional steps and unit.
                    // statesValue keeps the trigger value and stays empty for ranges.
                    if(statesObject.has(App.getInstance().getResources().getString(R.string.thingTriggerValue))){
                        String triggerValue = statesObject.get(App.getInstance().getResources().getString(R.string.thingTriggerValue)).getAsString();
                        states.setTriggerValue(triggerValue);
                        statesValue = statesObject.get(App.getInstance().getResources().getString(R.string.thingTriggerValue)).getAsString();
                    } else {
                        int max = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesMax)).getAsInt();
                        states.setMaxValue(max);

                        int minimumValue = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesMin)).getAsInt();
                        states.setMinValue(minimumValue);

                        if(statesObject.has(App.getInstance().getResources().getString(R.string.thingStatesSteps))){
                            int step = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesSteps)).getAsInt();
                            states.setSteps(step);
                        }

                        if(statesObject.has(App.getInstance().getResources().getString(R.string.thingStatesUnit))){
                            String unit = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesUnit)).getAsString();
                            states.setUnit(unit);
                        }
                    }

                    String trigger = notificationObject.get(App.getInstance().getResources().getString(R.string.thingTrigger)).getAsString();
                    String message = notificationObject.get(App.getInstance().getResources().getString(R.string.thingNotificationMessage)).getAsString();

                    // Update notification data
                    state.setMessage(message);
                    state.setTrigger(trigger);
                    state.setStates(states);

                    // Check if value exists

                    if(!triggerSettings.containsKey(key)){
                        // New accessories get an enabled setting with the rule's message and
                        // trigger value; an existing entry is left as it is.
                        TriggerSetting triggerSetting = new TriggerSetting(message, true, statesValue);
                        triggerSettings.put(key, triggerSetting);
                    }
                }

                // An accessory without status definitions still gets an empty object so the loops
                // below can run.
                if(statusObject == null){
                    statusObject = new JsonObject();
                }

                ArrayList<ThingStatus> thingStatusList1 = new ArrayList<>();
                ArrayList<AccessoryControl> thingsControlList = new ArrayList<>();

                String accessoryName = "";
                String accessoryType = "";
                String linkingId = "";
                String linkingRemoveId = "";

                boolean isLinkingAvailable = controlObject.get(resources.getString(R.string.thingIsLinkingAvailable)).getAsBoolean();

                // The room name in the details object is read on every pass, so it applies to the
                // whole thing and replaces the payload's roomName field whenever present.
                if(subLocationResponse.has(resources.getString(R.string.thingRoomName))){
                    roomName = subLocationResponse.get(resources.getString(R.string.thingRoomName)).getAsString();
                }

                // Accessory name, type and linking ids come from the details entry for this
                // identifier; without one, name and type are copied from the stored accessory with
                // the same identifier and the linking ids stay empty.
                if(subLocationResponse.has(key)){
                    JsonObject locationObject = subLocationResponse.getAsJsonObject(key);
                    accessoryName = locationObject.get(resources.getString(R.string.thingName)).getAsString();
                    accessoryType = locationObject.get(resources.getString(R.string.thingAccessoryType)).getAsString();
                    JsonObject linkDetailsObject = locationObject.get(resources.getString(R.string.thingLinkingDetails)).getAsJsonObject();
                    linkingId = linkDetailsObject.get(resources.getString(R.string.thingLinkingMacId)).getAsString();
                    linkingRemoveId = linkDetailsObject.get(resources.getString(R.string.thingRemoveLinkingMacId)).getAsString();
                } else {
                    // We can set the Accessory Type from the database
                    if(existingAccessories.get(key) != null){
                        AppLogger.getInstance(App.getInstance()).logError("MqttControl", "accessoryDetails from DB: " + new Gson().toJson(existingAccessories.get(key)));
                        accessoryName = existingAccessories.get(key).getThingName();
                        accessoryType = existingAccessories.get(key).getAccessoryType();
                    }
                }

                // Admins get every status and control of the accessory; one that the builders
                // cannot parse comes back null and is skipped rather than aborting the accessory.
                if(admins.contains(profileName)){
                    Iterator<String> statusValue = statusObject.keySet().iterator();
                    Iterator<String> controlsValue = controlObject1.keySet().iterator();

                    while (statusValue.hasNext()) {
                        String thingStatusJson = statusValue.next();
                        JsonObject thingStatusJsonObject = statusObject.get(thingStatusJson).getAsJsonObject();
                        JsonObject thingActionJsonObject = null;
                        // Live values are looked up under "identifier/statusName" in the status
                        // block, for example "light1/power"; when absent, the status is built with
                        // no values.
                        if(thingObject != null){
                            if(thingObject.has(key + "/" + thingStatusJson)){
                                thingActionJsonObject = thingObject.getAsJsonObject(key + "/" + thingStatusJson);
                            }
                        }

                        AppLogger.getInstance(App.getInstance()).logTagged("CheckForParsingThing", "thingActionJson " + thingActionJsonObject + "statusKey: " + key + "/" + thingStatusJson);
                        ThingStatus thingStatus = getThingStatus(thingStatusJson, thingStatusJsonObject, thingActionJsonObject, key, macId);
                        if(thingStatus != null){
                            thingStatusList1.add(thingStatus);
                        }
                    }


                    while (controlsValue.hasNext()) {
                        String thingStatusJson = controlsValue.next();
                        JsonObject thingStatusJsonObject = controlObject1.get(thingStatusJson).getAsJsonObject();
                        AccessoryControl thingControl1 = getThingsControl(thingStatusJson, thingStatusJsonObject, key, macId);
                        if(thingControl1 != null){
                            thingsControlList.add(thingControl1);
                        }
                    }
                    // Admins always get the accessory, even with no statuses or controls.
                    accessories.add(new ThingAccessory(macId, key, accessoryName, thingStatusList1, thingsControlList, accessoryType, isLinkingAvailable, linkingId, linkingRemoveId, isLinkable, accessoryCanChangeTpe, state));
                } else {
                    // Non-admins get only granted controls. The grant name cut before "Control" is
                    // the control key, so "powerControl" selects controls.power; a grant naming a
                    // control the accessory lacks throws and aborts the whole update.
                    if(control.containsKey(key)){
                        for (String controlKey: control.get(key)){
                            AppLogger.getInstance(App.getInstance()).logTagged("CheckForIdentifier", "controlAccessIdentifier : " + controlKey);

                            String controlKey1 = controlKey.split("Control")[0];
                            JsonObject thingStatusJsonObject = controlObject1.get(controlKey1).getAsJsonObject();
                            AccessoryControl thingControl1 = getThingsControl(controlKey1, thingStatusJsonObject, key, macId);
                            if(thingControl1 != null){
                                thingsControlList.add(thingControl1);
                            }
                        }
                    }

                    if(status.containsKey(key)){
                        for(String statusKey: status.get(key)){
                            // Status grants work the same way with "Status": "tempStatus" selects
                            // status.temp and its live value under "identifier/temp".
                            JsonObject thingStatusJsonObject = statusObject.get(statusKey.split("Status")[0]).getAsJsonObject();

                            JsonObject thingActionJsonObject = null;
                            if(thingObject != null){
                                if(thingObject.has(key + "/" + statusKey.split("Status")[0])){
                                    thingActionJsonObject = thingObject.getAsJsonObject(key + "/" + statusKey.split("Status")[0]);
                                }
                            }

                            ThingStatus thingStatus = getThingStatus(statusKey.split("Status")[0], thingStatusJsonObject, thingActionJsonObject, key, macId);
                            thingStatusList1.add(thingStatus);
                        }
                    }

                    // A non-admin accessory with nothing granted is left out entirely.
                    if(thingStatusList1.size() == 0 && thingsControlList.size() == 0){
                        continue;
                    }

                    accessories.add(new ThingAccessory(macId, key, accessoryName, thingStatusList1, thingsControlList, accessoryType, isLinkingAvailable, linkingId, linkingRemoveId, isLinkable, accessoryCanChangeTpe, state));
                }
            }

            boolean isUserNotFound = false;

            // Settings for the whole thing, including defaults added above, are saved before the
            // Thing itself.
            ThingNotification thingNotification1 = new ThingNotification(macId, triggerSettings);
            ThingNotificationVM.saveThingNotification(thingNotification1);

            // Set when at least one accessory has a name
            for(ThingAccessory accessory : accessories){
                if(accessory.getThingName().isEmpty()){
                    continue;
                }
                isUserNotFound = true;
                break;
            }

            // UDP discovery and silent updates never count as newly added, which keeps
            // notifyNewDeviceShared quiet for them.
            if(fromUdp){
                isNewlyAdded = false;
            }
            if(isSilentUpdate){
                isNewlyAdded = false;
            }

            // Add with the custom ssid
            String customSsid = "";
            // SSID and SDK version keep their stored values unless the status block carries an
            // info object with ssid or SDK.
            if(existingThing != null){
                customSsid = existingThing.getHardwareConnectedSsid();
            }

            int sdk = 0;
            if(existingThing != null){
                sdk = existingThing.getSdkVersion();
            }

            if(thingObject != null){
                if(thingObject.has("info")){
                    JsonObject infoObject = thingObject.get("info").getAsJsonObject();
                    if(infoObject.has("ssid")){
                        customSsid = infoObject.get("ssid").getAsString();
                    }

                    if(infoObject.has("SDK")){
                        sdk = infoObject.get("SDK").getAsInt();
                    }
                }
            }

            // Save floating point
            float floatValue = 0;
            // Sub-version is not in the payload, so the stored value is carried over, or 0 for a
            // new thing.
            if(existingThing != null){
                floatValue = existingThing.getSubVersion();
            }

            // Custom fields are copied as strings; a value getAsString cannot convert throws and
            // aborts the update.
            HashMap<String, String> customFields = new HashMap<>();
            if(thingJsonObject.has(App.getInstance().getString(R.string.thingCustomField))){
                JsonObject customFieldObject = thingJsonObject.getAsJsonObject(App.getInstance().getString(R.string.thingCustomField));
                for(String customKey : customFieldObject.keySet()){
                    customFields.put(customKey, customFieldObject.get(customKey).getAsString());
                }
            }

            Thing thing = new Thing(profileName, macId, serverId, action, thingType, timeStamp, place, accessories, admins, users, isOnline, manufacturerDetails, isUserNotFound, isNewlyAdded, canChangeTpe, isLinkable, model, version, initialModelValue, initialVersionValue, buildNumber, groupBy, roomName, customSsid, floatValue, onlineTimeStamp, sdk, pass, lockInfo, customFields);
            AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "ThingJson: " + new Gson().toJson(thing));
            // Saved with the caller's fromUdp and isSync flags and the last flag false; the sync
            // timestamp is stored only after the save.
            ThingsVM.saveThing(thing, fromUdp, isSync, false);

            // Save
            setLastSyncTime(timeStamp);

            // isNewThing was taken before the save, so only a macId unknown before this payload
            // can trigger the shared-device notification.
            notifyNewDeviceShared(isNewlyAdded, isNewThing, lastUpdatedName, thing);
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal ExceptionNewThingData at handleThingNewData(): Data: " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()) + " thingJson: " + parentObject.toString());
            AppLogger.getInstance(App.getInstance()).logTagged("CheckForParsingThing", "Exception "+ e.getMessage());
        }
    }

    /**
     * Shows a New Device notification when a thing that was not stored before arrives newly added
     * and its updatedBy names someone other than the current profile, shown through
     * ContactsVM.getContactName. The place comes from a saved place at the thing's coordinates
     * when its type is set and not "other", otherwise from the thing's own place type under the
     * same rule, otherwise it is left out. Example: saved type Office gives "<name> has shared new
     * device in Office with you."
     */
    private static void notifyNewDeviceShared(boolean isNewlyAdded, boolean isNewThing, String lastUpdatedName, Thing thing) {
        if(isNewlyAdded && !lastUpdatedName.isEmpty() && isNewThing){
            if(!ProfileDetailsVM.getProfileFullName().equals(lastUpdatedName)){
                String name = ContactsVM.getContactName(lastUpdatedName);

                String message = name + " has shared new device ";
                PlaceRecord placeRecord = MyPlacesVM.getPlaceAt(new LatLng(thing.getState().getLatitude(), thing.getState().getLongitude()));
                String place = "";
                if(placeRecord != null){
                    if(!placeRecord.placeType.isEmpty() && !placeRecord.placeType.equalsIgnoreCase("other") ){
                        place = placeRecord.placeType;
                    } else {
                        if(!thing.getState().getPlaceType().isEmpty() && !thing.getState().getPlaceType().equalsIgnoreCase("other")){
                            place= thing.getState().getPlaceType();
                        }
                    }
                } else {
                    if(!thing.getState().getPlaceType().isEmpty() && !thing.getState().getPlaceType().equalsIgnoreCase("other")){
                        place= thing.getState().getPlaceType();
                    }
                }

                if(!place.isEmpty()){
                    message += "in " + place;
                }

                message += " with you.";
                NotificationHelper.getInstance().showNotification("New Device", message, thing.getMacId());
            }
        }
    }

    /**
     * Older-format counterpart of handleNewThingData, chosen when the build number is not accepted
     * by ThingsUtils.isAtLeastSix. It follows the same steps, but lock details do not set the
     * thing online, room name comes from each accessory's sub-location, stored accessories are not
     * a name fallback, statuses are built by getThingCurrentStatus, and custom fields are always
     * empty.
     */
    public static void handleOldThingData(JsonObject parentObject, boolean fromUdp, boolean isSync, boolean isSilentUpdate) {
        AppLogger.getInstance(App.getInstance()).logTagged("CheckForOLDThing", "Got OLD Thing");
        try {
            Resources resources = App.getInstance().getResources();
            Gson gson = new Gson();

            JsonObject thingJsonObject = parentObject.getAsJsonObject(resources.getString(R.string.thing));
            boolean canChangeTpe = thingJsonObject.get(resources.getString(R.string.thingCanChangeType)).getAsBoolean();
            boolean isLinkable = thingJsonObject.get(resources.getString(R.string.thingIsLinkable)).getAsBoolean();

            long timeStamp = parentObject.get(resources.getString(R.string.eventTimeStamp)).getAsLong();
            String macId = parentObject.get(resources.getString(R.string.macId)).getAsString();
            String action = parentObject.get(resources.getString(R.string.eventAction)).getAsString();

            if (action.equals("delete")) {
                // Cancel the alert
                NotificationHelper.getInstance().cancelNotification(macId);

                ThingsVM.deleteThing(macId);
                ThingsVM.deleteThingSchedule(macId);
                ThingNotificationVM.deleteThingNotification(macId);
                return;
            }

            String pass = "admin";
            if (thingJsonObject.has("password")) {
                pass = thingJsonObject.get("password").getAsString();
            }

            int buildNumber = 0;
            try {
                if (thingJsonObject.has(App.getInstance().getResources().getString(R.string.thingBuildNumber))) {
                    buildNumber = thingJsonObject.get(App.getInstance().getResources().getString(R.string.thingBuildNumber)).getAsInt();
                }
            } catch (Exception ignored) {
                buildNumber = 0;
            }

            Thing existingThing = ThingsVM.getThing(macId);

            boolean isNewThing = existingThing == null;

            boolean isOnline = false;
            long onlineTimeStamp = 0;

            boolean isNewlyAdded = true;
            if (existingThing != null) {
                isOnline = existingThing.isOnline();
                onlineTimeStamp = existingThing.getConnectivityTimestamp();
                isNewlyAdded = existingThing.isNewlyAdded();

                // Same rule as the newer parser: the stored build number wins when it is larger.
                if (existingThing.getBuildNumber() > buildNumber) {
                    buildNumber = existingThing.getBuildNumber();
                }
            }
            LockInfo lockInfo = null;
            if (thingJsonObject.has(resources.getString(R.string.thingLockDetails))) {
                lockInfo = gson.fromJson(thingJsonObject.getAsJsonObject(resources.getString(R.string.thingLockDetails)), LockInfo.class);
                AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", " handleThingData lockDetails " + lockInfo + " macId " + macId);

            }
            DeviceDescription manufacturerDetails = gson.fromJson(thingJsonObject.getAsJsonObject(resources.getString(R.string.thingManufacturerDetails)), DeviceDescription.class);
            String serverId = parentObject.get(resources.getString(R.string.serverId)).getAsString();
            // Unlike the newer parser, thing type is required here.
            String thingType = thingJsonObject.get(resources.getString(R.string.thingType)).getAsString();

            String profileName = ProfileDetailsVM.getProfileFullName();
            String model = thingJsonObject.get(resources.getString(R.string.thingModel)).getAsString();
            String version = thingJsonObject.get(resources.getString(R.string.thingVersion)).getAsString();

            JsonArray userAccessObject = thingJsonObject.getAsJsonArray(resources.getString(R.string.thingUserAccess));

            JsonArray adminsArray = parentObject.getAsJsonArray(resources.getString(R.string.admin));
            JsonObject placeObject = thingJsonObject.getAsJsonObject(resources.getString(R.string.thingLocation));
            JsonObject accessoriesObject = thingJsonObject.getAsJsonObject(resources.getString(R.string.thingAccessories));
            String groupBy = "";
            if (thingJsonObject.has("groupBy")) {
                groupBy = thingJsonObject.get("groupBy").getAsString();
            }
            // The accessories-details object must be present; the has() calls below throw on a
            // missing one and the update is abandoned.
            JsonObject subLocationResponse = thingJsonObject.getAsJsonObject(resources.getString(R.string.thingAccessoriesDetails));

            String lastUpdatedName = "";
            // Live status block read from the status resource key; its Connectivity entry sets
            // online state and timestamp only for the keys it contains.
            JsonObject thingObject = new JsonObject();

            if (thingJsonObject.has(resources.getString(R.string.status))) {
                thingObject = thingJsonObject.getAsJsonObject(resources.getString(R.string.status));
            }

            if (thingObject.has("Connectivity")) {
                JsonObject connectivityObject = thingObject.getAsJsonObject("Connectivity");
                if (connectivityObject.has("Connectivity")) {
                    isOnline = connectivityObject.get("Connectivity").getAsString().equalsIgnoreCase("online");
                }

                if (connectivityObject.has("timeStamp")) {
                    onlineTimeStamp = connectivityObject.get("timeStamp").getAsLong();
                }

            }

            String initialModelValue = "";
            String initialVersionValue = "";

            if (subLocationResponse.has(resources.getString(R.string.thingInitialModel))) {
                initialModelValue = subLocationResponse.get(resources.getString(R.string.thingInitialModel)).getAsString();
            }

            if (subLocationResponse.has(resources.getString(R.string.thingInitialVersion))) {
                initialVersionValue = subLocationResponse.get(resources.getString(R.string.thingInitialVersion)).getAsString();
            }

            if (initialModelValue.isEmpty()) {
                initialModelValue = model;
            }

            if (initialVersionValue.isEmpty()) {
                initialVersionValue = version;
            }

            PlaceInfo place = gson.fromJson(placeObject, PlaceInfo.class);
            ArrayList<UserGroup> users = new ArrayList<>();
            ArrayList<String> admins = parseStringArray(adminsArray);
            ArrayList<ThingAccessory> accessories = new ArrayList<>();
            HashMap<String, HashSet<String>> status = new HashMap<>();
            HashMap<String, HashSet<String>> control = new HashMap<>();
            ArrayList<String> adminList = new ArrayList<>();
            ArrayList<String> controlList = new ArrayList<>();

            if (thingJsonObject.has("updatedBy")) {
                lastUpdatedName = thingJsonObject.get("updatedBy").getAsString();
            }

            // We need to create the controls status list
            try {
                if (thingJsonObject.has("userAccess")) {
                    JsonArray array = thingJsonObject.get("userAccess").getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {

                        JsonObject object = array.get(i).getAsJsonObject();
                        String name = object.get("name").getAsString();
                        JsonArray controls = object.getAsJsonArray("controls");
                        JsonArray statusJson = object.getAsJsonArray("status");

                        ArrayList<String> users1 = parseStringArray(object.getAsJsonArray("userList"));
                        ArrayList<String> control1 = parseStringArray(controls);
                        ArrayList<String> status1 = parseStringArray(statusJson);

                        for (String controlKey : control1) {
                            // Split and get the identifier
                            String identifier = controlKey.split("/")[0];
                            ArrayList<String> controlPayload = new ArrayList<>();
                            controlPayload.add(controlKey.split("/")[1]);

                            if (users1.contains(profileName)) {
                                if (control.containsKey(identifier)) {
                                    controlPayload.addAll(control.get(identifier));
                                }
                                control.put(identifier, new HashSet<>(controlPayload));
                            }
                        }

                        for (String statusKey : status1) {
                            // Split and get the identifier
                            String identifier = statusKey.split("/")[0];
                            ArrayList<String> statusPayload = new ArrayList<>();
                            statusPayload.add(statusKey.split("/")[1]);

                            if (users1.contains(profileName)) {
                                if (status.containsKey(identifier)) {
                                    statusPayload.addAll(status.get(identifier));
                                }
                                status.put(identifier, new HashSet<>(statusPayload));
                            }
                        }

                        UserGroup userGroup = new UserGroup(name, users1, status1, control1);
                        users.add(userGroup);
                    }
                }
            } catch (Exception e) {
                AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Exception " + e.getMessage());
            }

            // Logs the merged control and status grants for the current profile before the access
            // check.
            Gson logGson = new Gson();
            AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "UserAccess parsing: controls: " + logGson.toJson(control) + " status: " + logGson.toJson(status));

            // Same access rule as the newer parser: no admin entry and no grants removes any
            // stored copy and stops.
            if (!admins.contains(profileName) && status.size() == 0 && control.size() == 0) {
                // This is not a valid user, not admin
                if (existingThing != null) {
                    // Cancel Notifications
                    NotificationHelper.getInstance().cancelNotification(macId);

                    // Reset contents
                    ThingsVM.deleteThing(macId);
                    ThingsVM.deleteThingSchedule(macId);
                    ThingNotificationVM.deleteThingNotification(macId);
                }
                return;
            }

            // Status block read again under the literal status key; it supplies the info object
            // for ssid and SDK below.
            JsonObject thingStatusObject = new JsonObject();
            if (thingJsonObject.has("status")) {
                thingStatusObject = thingJsonObject.getAsJsonObject("status");
            }

            // Check for existing notifications
            ThingNotification existingNotification = ThingNotificationVM.getThingNotification(macId);
            HashMap<String, TriggerSetting> triggerSettings = new HashMap<>();

            if (existingNotification != null) {
                triggerSettings = existingNotification.getAccessoryMap();
            }

            Iterator<String> accessoriesNames = accessoriesObject.keySet().iterator();
            // Room name starts empty and is overwritten by each accessory that has details, so the
            // last such accessory in iteration order decides it.
            String roomName = "";

            while (accessoriesNames.hasNext()) {
                String key = accessoriesNames.next();
                JsonObject controlObject = accessoriesObject.getAsJsonObject(key);

                JsonObject statusObject = controlObject.getAsJsonObject(resources.getString(R.string.thingStatus));
                JsonObject controlObject1 = controlObject.getAsJsonObject(resources.getString(R.string.thingControls));
                boolean accessoryCanChangeTpe = controlObject.get(resources.getString(R.string.canChangeType)).getAsBoolean();

                ThingState state = new ThingState(new ThresholdRule(0, 0, "", 0, ""), "", "");

                if (controlObject.has(App.getInstance().getResources().getString(R.string.thingNotification))) {
                    JsonObject notificationObject = controlObject.getAsJsonObject(App.getInstance().getResources().getString(R.string.thingNotification));
                    JsonObject statesObject = notificationObject.getAsJsonObject(App.getInstance().getResources().getString(R.string.thingStates));
                    ThresholdRule states = new ThresholdRule(0, 0, "", 0, "");
                    String statesValue = "";
                    if (statesObject.has(App.getInstance().getResources().getString(R.string.thingTriggerValue))) {
                        String triggerValue = statesObject.get(App.getInstance().getResources().getString(R.string.thingTriggerValue)).getAsString();
                        states.setTriggerValue(triggerValue);
                        statesValue = statesObject.get(App.getInstance().getResources().getString(R.string.thingTriggerValue)).getAsString();
                    } else {
                        int max = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesMax)).getAsInt();
                        states.setMaxValue(max);

                        int minimumValue = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesMin)).getAsInt();
                        states.setMinValue(minimumValue);

                        if (statesObject.has(App.getInstance().getResources().getString(R.string.thingStatesSteps))) {
                            int step = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesSteps)).getAsInt();
                            states.setSteps(step);
                        }

                        if (statesObject.has(App.getInstance().getResources().getString(R.string.thingStatesUnit))) {
                            String unit = statesObject.get(App.getInstance().getResources().getString(R.string.thingStatesUnit)).getAsString();
                            states.setUnit(unit);
                        }
                    }

                    String trigger = notificationObject.get(App.getInstance().getResources().getString(R.string.thingTrigger)).getAsString();
                    String message = notificationObject.get(App.getInstance().getResources().getString(R.string.thingNotificationMessage)).getAsString();

                    // Update notification data
                    state.setMessage(message);
                    state.setTrigger(trigger);
                    state.setStates(states);

                    // Check if value exists

                    if (!triggerSettings.containsKey(key)) {
                        TriggerSetting triggerSetting = new TriggerSetting(message, true, statesValue);
                        triggerSettings.put(key, triggerSetting);
                    }
                }

                if (statusObject == null) {
                    statusObject = new JsonObject();
                }

                ArrayList<ThingStatus> thingStatusList1 = new ArrayList<>();
                ArrayList<AccessoryControl> thingsControlList = new ArrayList<>();

                String accessoryName = "";
                String accessoryType = "";
                String linkingId = "";
                String linkingRemoveId = "";

                boolean isLinkingAvailable = controlObject.get(resources.getString(R.string.thingIsLinkingAvailable)).getAsBoolean();

                // Details entries here must have subLocation, name, accessory type and linking
                // details; any missing one aborts the update.
                if (subLocationResponse.has(key)) {
                    JsonObject locationObject = subLocationResponse.getAsJsonObject(key);
                    JsonObject thingSubLocationObject = locationObject.get(resources.getString(R.string.thingSubLocation)).getAsJsonObject();
                    accessoryName = locationObject.get(resources.getString(R.string.thingName)).getAsString();
                    roomName = thingSubLocationObject.get(resources.getString(R.string.thingRoomName)).getAsString();
                    accessoryType = locationObject.get(resources.getString(R.string.thingAccessoryType)).getAsString();
                    JsonObject linkDetailsObject = locationObject.get(resources.getString(R.string.thingLinkingDetails)).getAsJsonObject();
                    linkingId = linkDetailsObject.get(resources.getString(R.string.thingLinkingMacId)).getAsString();
                    linkingRemoveId = linkDetailsObject.get(resources.getString(R.string.thingRemoveLinkingMacId)).getAsString();
                }

                if (admins.contains(profileName)) {
                    Iterator<String> statusValue = statusObject.keySet().iterator();
                    Iterator<String> controlsValue = controlObject1.keySet().iterator();

                    while (statusValue.hasNext()) {
                        String thingStatusJson = statusValue.next();
                        // An empty object is passed when no live status exists, so
                        // getThingCurrentStatus keeps the currentState defaults.
                        JsonObject thingActionJsonObject = new JsonObject();
                        if (thingObject.has(key + "/" + thingStatusJson)) {
                            thingActionJsonObject = thingObject.getAsJsonObject(key + "/" + thingStatusJson);
                        }

                        ThingStatus thingStatus = getThingCurrentStatus(thingStatusJson, statusObject.get(thingStatusJson).getAsJsonObject(), key, macId, thingActionJsonObject);
                        if (thingStatus != null) {
                            thingStatusList1.add(thingStatus);
                        }
                    }

                    while (controlsValue.hasNext()) {
                        String thingStatusJson = controlsValue.next();
                        JsonObject thingStatusJsonObject = controlObject1.get(thingStatusJson).getAsJsonObject();
                        AccessoryControl thingControl1 = getThingsControl(thingStatusJson, thingStatusJsonObject, key, macId);
                        if (thingControl1 != null) {
                            thingsControlList.add(thingControl1);
                        }
                    }
                    accessories.add(new ThingAccessory(macId, key, accessoryName, thingStatusList1, thingsControlList, accessoryType, isLinkingAvailable, linkingId, linkingRemoveId, isLinkable, accessoryCanChangeTpe, state));
                } else {
                    // Granted control names are copied into a list before iterating; the "Control"
                    // cut works as in the newer parser.
                    if (control.containsKey(key)) {
                        ArrayList<String> controlJsonList = new ArrayList<>(control.get(key));
                        Iterator<String> controlKeys = controlJsonList.iterator();

                        while (controlKeys.hasNext()) {
                            String thingControlJson = controlKeys.next();
                            AppLogger.getInstance(App.getInstance()).logTagged("CheckForIdentifier", "controlAccessIdentifier : " + thingControlJson);

                            String controlKey = thingControlJson.split("Control")[0];
                            JsonObject thingStatusJsonObject = controlObject1.get(controlKey).getAsJsonObject();
                            AccessoryControl thingControl1 = getThingsControl(controlKey, thingStatusJsonObject, key, macId);
                            if (thingControl1 != null) {
                                thingsControlList.add(thingControl1);
                            }
                        }
                    }

                    if (status.containsKey(key)) {
                        ArrayList<String> statusJsonList = new ArrayList<>(status.get(key));
                        Iterator<String> statusKeys = statusJsonList.iterator();

                        while (statusKeys.hasNext()) {
                            String statusKey = statusKeys.next();
                            JsonObject thingStatusJsonObject = statusObject.get(statusKey.split("Status")[0]).getAsJsonObject();

                            JsonObject thingActionJsonObject = new JsonObject();
                            if (thingObject.has(key + "/" + statusKey.split("Status")[0])) {
                                thingActionJsonObject = thingObject.getAsJsonObject(key + "/" + statusKey.split("Status")[0]);
                            }

                            ThingStatus thingStatus = getThingCurrentStatus(statusKey.split("Status")[0], thingStatusJsonObject, key, macId, thingActionJsonObject);
                            thingStatusList1.add(thingStatus);
                        }
                    }

                    if (thingStatusList1.size() == 0 && thingsControlList.size() == 0) {
                        continue;
                    }

                    accessories.add(new ThingAccessory(macId, key, accessoryName, thingStatusList1, thingsControlList, accessoryType, isLinkingAvailable, linkingId, linkingRemoveId, isLinkable, accessoryCanChangeTpe, state));
                }
            }

            boolean isUserNotFound = false;

            ThingNotification thingNotification = new ThingNotification(macId, triggerSettings);
            ThingNotificationVM.saveThingNotification(thingNotification);

            // Set when at least one accessory has a name
            for (ThingAccessory accessory : accessories) {
                if (accessory.getThingName().isEmpty()) {
                    continue;
                }
                isUserNotFound = true;
                break;
            }

            if (fromUdp) {
                isNewlyAdded = false;
            }
            if (isSilentUpdate) {
                isNewlyAdded = false;
            }

            // Add with the custom ssid
            String customSsid = "";
            if (existingThing != null) {
                customSsid = existingThing.getHardwareConnectedSsid();
            }

            int sdk = 0;
            if (existingThing != null) {
                sdk = existingThing.getSdkVersion();
            }

            if (thingStatusObject != null) {
                if (thingStatusObject.has("info")) {
                    JsonObject infoObject = thingStatusObject.get("info").getAsJsonObject();
                    if (infoObject.has("ssid")) {
                        customSsid = infoObject.get("ssid").getAsString();
                    }

                    if (infoObject.has("SDK")) {
                        sdk = infoObject.get("SDK").getAsInt();
                    }
                }
            }

            // Save floating point
            float floatValue = 0;
            if (existingThing != null) {
                floatValue = existingThing.getSubVersion();
            }

            // Custom fields are not part of the old format, so an empty map is stored.
            Thing thing = new Thing(profileName, macId, serverId, action, thingType, timeStamp, place, accessories, admins, users, isOnline, manufacturerDetails, isUserNotFound, isNewlyAdded, canChangeTpe, isLinkable, model, version, initialModelValue, initialVersionValue, buildNumber, groupBy, roomName, customSsid, floatValue, onlineTimeStamp, sdk, pass, lockInfo, new HashMap<>());
            AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "ThingJson: " + new Gson().toJson(thing));
            ThingsVM.saveThing(thing, fromUdp, isSync, false);

            // Save
            setLastSyncTime(timeStamp);

           notifyNewDeviceShared(isNewlyAdded, isNewThing, lastUpdatedName, thing);
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception at handleThingData(): Data: " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()) + " thingJson: " + parentObject.toString());
        }
    }

    /**
     * Hands any thing topic not consumed by dispatchMessage to handleThingStatus.
     */
    private static void forwardThingStatus(String topic, JSONObject message){
        MqttThingHandler.handleThingStatus(topic, message);
    }

    /**
     * Applies one live status or connectivity message to the stored Thing and posts a ThingEvent
     * for it. For an unknown thing the message is parked as a DeviceSummary alias; for a known
     * thing the alias is removed. Connectivity updates online state; topics whose last segment
     * contains Status update a status value, in the single-value format or the nested-array format
     * chosen by the stored build number.
     */
    public static void handleThingStatus(String topic, JSONObject jsonValue) {
        AppLogger.getInstance(App.getInstance()).logTagged("CheckForThingOnline", "top " +topic + ", " + jsonValue.toString());
        String[] topics = topic.split("/");

        // Laptop topics carry one more segment: "thing/laptop/abc/screen" gives macId
        // "thing/laptop/abc" and identifier "screen", while "thing/esp-1/light1/powerStatus" gives
        // "thing/esp-1" and "light1".
        String macId = topics[0]+"/"+topics[1];
        String identifier;
        if(topics[1].equals("laptop")){
            macId = macId+"/"+topics[2];
            identifier = topics[3];
        } else {
            identifier = topics[2];
        }

        Thing thing = ThingsVM.getThing(macId);

        AppLogger.getInstance(App.getInstance()).logTagged("MIMEFEN_DEBUG_THINGS_STATUS", "MacId: " + topic + " ThingData Available: " + thing + " jsonValue: " + jsonValue.toString());

        if(thing == null){
            // Save the topic alias and do nothing
            ThingsVM.saveThingAlias(new DeviceSummary(macId, jsonValue.toString(), topic));
            return;
        }

        // Once the thing exists, the parked alias for this exact topic is removed and the message
        // is applied.
        ThingsVM.deleteThingAlias(topic);

        try{
            // Connectivity is accepted as the third segment or, for longer topics, the fourth;
            // Connectivity and timeStamp are required.
            if(topics[2].equalsIgnoreCase("connectivity") || (topics.length > 3 && topics[3].equalsIgnoreCase("connectivity"))){
                String connectionValue = jsonValue.getString("Connectivity");
                long timeStamp = jsonValue.getLong("timeStamp");

                thing.setOnline(connectionValue.equalsIgnoreCase("online"));
                thing.setConnectivityTimestamp(timeStamp);
                // Saved with the last flag true, the same flag used for every live save in this
                // method.
                ThingsVM.saveThing(thing, false, false, true);

                HashMap<String, String> statusValue = new HashMap<>();
                statusValue.put("isOnline", connectionValue);
                statusValue.put("mac_id", macId);
                statusValue.put("timeStamp", "" + timeStamp);

                ThingEvent thingEvent = new ThingEvent(macId, statusValue, identifier, App.getInstance().getResources().getString(R.string.thingOnlineEventBusTypeConnectivity));
                EventBus.getDefault().post(thingEvent);

            } else if(topics[topics.length-1].contains("Status")){

                // Notify Ack Tracker
                MqttAckTracker.getInstance().removeTopic(macId);

                // Status message. Any status for the macId clears its MqttAckTracker entry before
                // the value is parsed.
                String statusKey1 ="";
                HashMap<String, String> statusValues = new HashMap<>();

                if(ThingsUtils.isAtLeastSix(thing.getBuildNumber())){
                    // The first key the payload's iterator yields is taken as the status value
                    // key, and its value is read as a string.
                    statusKey1 = (String) jsonValue.keys().next();
                    statusValues.put("status_key", statusKey1);
                    statusValues.put("status_value", jsonValue.getString(statusKey1));
                    statusValues.put("mac_id", macId);

                    // Without a timestamp the reading counts as current; with one, the alert check
                    // below runs only for readings at most 60000 ms old.
                    long timeStamp = 0;
                    if(jsonValue.has(App.getInstance().getResources().getString(R.string.thingStatusTimeStamp))){
                        timeStamp = jsonValue.getLong(App.getInstance().getResources().getString(R.string.thingStatusTimeStamp));
                    }

                    // The status name is the last topic segment cut before "Status": "powerStatus"
                    // gives "power", matched against ThingStatus names.
                    String statusKey = topics[topics.length-1].split("Status")[0];

                    // The event is posted before the stored thing is searched, so listeners
                    // receive it even when no matching status exists.
                    ThingEvent thingEvent = new ThingEvent(statusKey, statusValues, identifier, App.getInstance().getResources().getString(R.string.thingOnlineEventBusTypeStatus));
                    EventBus.getDefault().post(thingEvent);

                    // Only the first matching accessory and status are updated
                    ArrayList<ThingAccessory> thingAccessories = thing.getThingAccessories();
                    // Matching stops at the first accessory with this identifier and the first
                    // status with this name; every path inside returns.
                    for(ThingAccessory accessory : thingAccessories){
                        if(accessory.getIdentifier().equals(identifier)){
                            ArrayList<ThingStatus> statusList = accessory.getStatusList();
                            for(ThingStatus statusItem : statusList){
                                if(statusItem.getName().equals(statusKey)){
                                    // Curtain statuses replace their whole value list with the
                                    // single reported pair and skip the alert check.
                                    if(statusKey.contains("curtain")){
                                        AppLogger.getInstance(App.getInstance()).logTagged("CheckForCurtainStatus", "Got Online Status " + jsonValue.getString(statusKey1));
                                        ArrayList<HashMap<String, String>> statusValues1 = new ArrayList<>();
                                        HashMap<String, String> statusValue = new HashMap<>();
                                        statusValue.put(statusKey1, jsonValue.getString(statusKey1));
                                        statusValues1.add(statusValue);
                                        statusItem.setStatusValues(statusValues1);
                                        ThingsVM.saveThing(thing, false, false, true);
                                        return;
                                    }

                                    // Alerts are evaluated only while the thing is marked online.
                                    // Example: now 1,000,000 ms and timeStamp 950,000 gives 50,000
                                    // ms, so the check runs; 930,000 gives 70,000 and it is
                                    // skipped.
                                    if(thing.isOnline()){
                                        if(timeStamp != 0){
                                            // Notify if this is a timely online data
                                            if((DateTimeUtils.currentTimeMillis() - timeStamp) <= 60000){
                                                checkStatusAlert(jsonValue, macId, identifier, thing, statusKey1, accessory);
                                            }
                                        } else {
                                            checkStatusAlert(jsonValue, macId, identifier, thing, statusKey1, accessory);
                                        }
                                    }

                                    // Only an existing key is updated; a value key not already in
                                    // the list is not added and nothing is saved.
                                    ArrayList<HashMap<String, String>> statusValues1 = statusItem.getStatusValues();
                                    for(int i = 0; i < statusValues1.size(); i++){
                                        if(statusValues1.get(i).containsKey(statusKey1)){
                                            statusValues1.get(i).put(statusKey1, jsonValue.getString(statusKey1));
                                            ThingsVM.saveThing(thing, false, false, true);
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                } else {
                    // Old format nests one more level: {"power":{"state":["on"]}} gives statusKey1
                    // "power", statusKey2 "state" and "on" as the event value. An empty array
                    // posts the event without status_value, and the update below then throws if a
                    // matching entry exists, which is only logged.
                    statusKey1 = (String) jsonValue.keys().next();
                    JSONObject finalValue = jsonValue.getJSONObject(statusKey1);

                    String statusKey2 = (String) finalValue.keys().next();
                    statusValues.put("status_key", statusKey2);
                    JSONArray array = finalValue.getJSONArray(statusKey2);
                    if(array != null){
                        if(array.length() != 0){
                            statusValues.put("status_value", array.getString(0));
                            statusValues.put("mac_id", macId);
                        }
                    }

                    ThingEvent thingEvent = new ThingEvent(statusKey1, statusValues, identifier, App.getInstance().getResources().getString(R.string.thingOnlineEventBusTypeStatus));
                    EventBus.getDefault().post(thingEvent);

                    ArrayList<String> statusValueList = new ArrayList<>();
                    for(int i = 0; i < array.length(); i++){
                        statusValueList.add(array.getString(i));
                    }

                    // Only the first matching accessory and status are updated
                    ArrayList<ThingAccessory> thingAccessories = thing.getThingAccessories();
                    for(ThingAccessory accessory : thingAccessories){
                        if(accessory.getIdentifier().equals(identifier)){
                            ArrayList<ThingStatus> statusList = accessory.getStatusList();
                            for(ThingStatus statusItem : statusList){
                                if(statusItem.getName().equals(statusKey1)){
                                    // Only an existing key in the first matching status is
                                    // updated, and no alert check runs in this format.
                                    ArrayList<HashMap<String, String>> statusL = statusItem.getStatusValues();
                                    for(int i = 0; i < statusL.size(); i++){
                                        if(statusL.get(i).containsKey(statusKey2)){
                                            statusL.get(i).put(statusKey2, statusValueList.get(0));
                                            ThingsVM.saveThing(thing, false, false, true);
                                            return;
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception at handleThingsStatus(): " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Raises or cancels the alert for one accessory from a single-value status reading. Settings
     * are found under the accessory's mac id and must hold the accessory identifier with a
     * non-empty message and the enabled flag; a missing identifier cancels any earlier alert.
     * Every alert uses macId + "/" + identifier as its id, so show and cancel calls address the
     * same notification.
     */
    private static void checkStatusAlert(JSONObject jsonValue, String macId, String identifier, Thing thing, String statusKey1, ThingAccessory accessory) throws JSONException {
        // Check for alert
        ThingNotification thingNotification = ThingNotificationVM.getThingNotification(accessory.getAccessoryMacId());
        // No stored settings for the accessory's mac id means neither an alert nor a cancel.
        if(thingNotification != null){
            if(thingNotification.getAccessoryMap().containsKey(accessory.getIdentifier())){
                if(!thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getMessage().isEmpty() && thingNotification.getAccessoryMap().get(accessory.getIdentifier()).isEnable()){
                    String currentValue = "";
                    String compareValue = "";
                    float currentNumberValue = 0;
                    float compareNumberValue = 0;
                    // With no unit the whole value is the number; splitting on "" would keep one digit.
                    String unit = accessory.getNotification().getStates().getUnit();

                    // This contains number otherwise String
                    if(accessory.getNotification().getStates().getTriggerValue().isEmpty() && thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getTriggerValue().isEmpty()){
                        // Check for non-equal
                        currentNumberValue = Float.parseFloat(unit.isEmpty() ? jsonValue.getString(statusKey1) : jsonValue.getString(statusKey1).split(unit)[0]);

                        // Numeric rule with no trigger value anywhere: any value different from
                        // the rule's min raises the alert and a value equal to it cancels. The
                        // unit is cut off first, so "23%" with unit "%" parses as 23. Example: min
                        // 0, reading 5 shows the alert; reading 0 cancels it.
                        if(currentNumberValue != accessory.getNotification().getStates().getMinValue()){
                            NotificationHelper.getInstance().showDeviceNotification("Alert!", thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getMessage() + " " + jsonValue.getString(statusKey1), thing.getMacId() + "/" + identifier, macId);
                        } else {
                            NotificationHelper.getInstance().cancelNotification(thing.getMacId() + "/" + identifier);
                        }
                        return;
                    }

                    // Text rule: a reading of true, in any case, becomes Detected and anything
                    // else Not Detected, which is then compared with the stored trigger value
                    // ignoring case.
                    if(!accessory.getNotification().getStates().getTriggerValue().isEmpty()){
                        currentValue = jsonValue.getString(statusKey1);
                        compareValue = thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getTriggerValue();

                        currentValue = currentValue.equalsIgnoreCase("true") ? "Detected" : "Not Detected";
                    } else {
                        // Numeric rule with a stored threshold: reading and threshold both have
                        // the unit cut off and are parsed as floats; an unparsable value throws,
                        // and handleThingStatus only logs it.
                        currentNumberValue = Float.parseFloat(unit.isEmpty() ? jsonValue.getString(statusKey1) : jsonValue.getString(statusKey1).split(unit)[0]);
                        compareNumberValue = Float.parseFloat(unit.isEmpty() ? thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getTriggerValue() : thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getTriggerValue().split(unit)[0]);
                    }

                    AppLogger.getInstance(App.getInstance()).logTagged("CheckForSmoke", "Current Value " + currentValue + " - Compare Value " + compareValue + " - " + accessory.getNotification().getTrigger());

                    // The rule's trigger text selects the comparison; "equals" is treated as "=",
                    // and any other operator leaves the current alert untouched.
                    String operation = accessory.getNotification().getTrigger();
                    if(operation.equalsIgnoreCase("equals")){
                        operation = "=";
                    }

                    switch (operation){
                        // Example: threshold "30C", unit "C", reading "32C" gives 32 >= 30 and
                        // shows the alert with the raw reading appended; reading "28C" cancels.
                        // For text rules >= acts as an equality test.
                        case ">=":
                            // Compare the values for notification
                            if(accessory.getNotification().getStates().getTriggerValue().isEmpty()){
                                if(currentNumberValue >= compareNumberValue){
                                    NotificationHelper.getInstance().showDeviceNotification("Alert!", thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getMessage() + " " + jsonValue.getString(statusKey1), thing.getMacId() + "/" + identifier, macId);
                                } else {
                                    NotificationHelper.getInstance().cancelNotification(thing.getMacId() + "/" + identifier);
                                }
                            } else {
                                if(currentValue.equalsIgnoreCase(compareValue)){
                                    NotificationHelper.getInstance().showDeviceNotification("Alert!", thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getMessage() + " " + jsonValue.getString(statusKey1), thing.getMacId() + "/" + identifier, macId);
                                } else {
                                    NotificationHelper.getInstance().cancelNotification(thing.getMacId() + "/" + identifier);
                                }
                            }
                            break;
                        // Exact float equality for numeric rules; for text rules the alert shows
                        // only the stored message, without the reading.
                        case "=":
                            if(accessory.getNotification().getStates().getTriggerValue().isEmpty()){
                                if(currentNumberValue == compareNumberValue){
                                    NotificationHelper.getInstance().showDeviceNotification("Alert!", thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getMessage() + " " + jsonValue.getString(statusKey1), thing.getMacId() + "/" + identifier, macId);
                                } else {
                                    NotificationHelper.getInstance().cancelNotification(thing.getMacId() + "/" + identifier);
                                }
                            } else {
                                if(currentValue.equalsIgnoreCase(compareValue)){
                                    NotificationHelper.getInstance().showDeviceNotification("Alert!", thingNotification.getAccessoryMap().get(accessory.getIdentifier()).getMessage(), thing.getMacId() + "/" + identifier, macId);
                                } else {
                                    NotificationHelper.getInstance().cancelNotification(thing.getMacId() + "/" + identifier);
                                }
                            }
                            break;
                    }
                }
            } else {
                NotificationHelper.getInstance().cancelNotification(thing.getMacId() + "/" + identifier);
            }
        }
    }

    /**
     * Builds the registration update for a thing and sends it to "<profile>/out" without the
     * retained flag. Field names come from string resources, and the nesting follows what the
     * parsers read: an outer event object with server id, time, type, action, macId and admins,
     * holding a thing object with type flags, model, version, groupBy, build number, updater, user
     * access, location, accessory details, optional lock details and room name. Failures are only
     * logged.
     */
    public static void publishThingData(Thing thing, boolean modelChanged){
        try{
            Resources resources = App.getInstance().getResources();

            JSONObject jsonObject = new JSONObject();
            JSONObject connectivity = new JSONObject();
            JSONObject accessoriesDetailsJson = new JSONObject();
            JSONObject location = new JSONObject();
            JSONArray adminsArray = new JSONArray(thing.getAdmins());
            JSONArray userAccessArray = new JSONArray();
            JSONObject lockDetailsObj = new JSONObject();

            jsonObject.put(resources.getString(R.string.serverId), thing.getServerId());
            jsonObject.put(resources.getString(R.string.thingIsUpdateLinkModel), modelChanged);
            jsonObject.put(resources.getString(R.string.taskTimeStamp), DateTimeUtils.currentTimeMillis());
            jsonObject.put(resources.getString(R.string.eventType), resources.getString(R.string.thing));
            jsonObject.put(resources.getString(R.string.eventAction), thing.getAction());

            // Any action not containing delete is sent as update, replacing the first put; a
            // delete action is sent unchanged.
            if(!thing.getAction().contains("delete")){
                jsonObject.put(resources.getString(R.string.eventAction), "update");
            }

            jsonObject.put(resources.getString(R.string.macId), thing.getMacId());
            jsonObject.put(resources.getString(R.string.admin), adminsArray);

            connectivity.put(resources.getString(R.string.thingType), thing.getType());
            connectivity.put(resources.getString(R.string.thingCanChangeType), thing.canChangeThingType());
            connectivity.put(resources.getString(R.string.thingIsLinkable), thing.isLinkable());
            connectivity.put(resources.getString(R.string.thingModel), thing.getModel());
            connectivity.put(resources.getString(R.string.thingVersion), thing.getVersion());
            connectivity.put(resources.getString(R.string.thingGroupBy), thing.getGroupBy());
            connectivity.put(resources.getString(R.string.thingBuildNumber), thing.getBuildNumber());
            // updatedBy is set to the current profile on every send, not copied from the thing.
            connectivity.put(resources.getString(R.string.thingUpdatedBy), ProfileDetailsVM.getProfileFullName());

            // Each UserGroup becomes an object with name, controls, status and users;
            // getSecondaryUsers fills the status array and getTertiaryUsers the controls array.
            for(UserGroup userGroup : thing.getUserAccess()){
                JSONObject userGroupJson = new JSONObject();
                JSONArray controlsArray = new JSONArray();
                JSONArray statusArray = new JSONArray();
                JSONArray usersArray = new JSONArray();

                ArrayList<String> users = userGroup.getUserList();
                for(String user : users){
                    usersArray.put(user);
                }

                ArrayList<String> status = userGroup.getSecondaryUsers();
                for(String role : status){
                    statusArray.put(role);
                }

                ArrayList<String> controls = userGroup.getTertiaryUsers();
                for(String control : controls){
                    controlsArray.put(control);
                }

                userGroupJson.put("name", userGroup.getName());
                userGroupJson.put(resources.getString(R.string.thingControls), controlsArray);
                userGroupJson.put(resources.getString(R.string.thingStatus), statusArray);
                userGroupJson.put(resources.getString(R.string.thingUsersList), usersArray);

                userAccessArray.put(userGroupJson);
            }

            location.put(resources.getString(R.string.thingsPlaceName), thing.getState().getPlaceName());
            location.put(resources.getString(R.string.thingPlaceId), thing.getState().getPlaceId());
            location.put(resources.getString(R.string.thingsLongitude), thing.getState().getLongitude());
            location.put(resources.getString(R.string.thingsLatitude), thing.getState().getLatitude());
            location.put(resources.getString(R.string.thingsPlaceType), thing.getState().getPlaceType());
            location.put(resources.getString(R.string.thingCanEditLocation), thing.getState().isCanEditLocation());

            // Accessory details are keyed by identifier with name, type and both linking ids;
            // initial model and version are added to the same object afterwards, where the parsers
            // read them from.
            for(ThingAccessory thingAccessory : thing.getThingAccessories()){
                JSONObject object = new JSONObject();

                JSONObject linkingObject = new JSONObject();
                linkingObject.put(resources.getString(R.string.thingLinkingMacId), thingAccessory.getLinkingMacId());
                linkingObject.put(resources.getString(R.string.thingRemoveLinkingMacId), thingAccessory.getRemoveLinkingMacId());

                object.put(resources.getString(R.string.thingName), thingAccessory.getThingName());
                object.put(resources.getString(R.string.thingAccessoryType), thingAccessory.getAccessoryType());

                object.put(resources.getString(R.string.thingLinkingDetails), linkingObject);

                accessoriesDetailsJson.put(thingAccessory.getIdentifier(), object);
            }

            // Lock details are included only when the thing has security data; each access entry
            // carries type, name, phone number, data, start and end.
            if (thing.getSecurity() != null) {
                lockDetailsObj.put("locId", thing.getSecurity().getLocId());
                lockDetailsObj.put("lockData", thing.getSecurity().getLockData());

                JSONArray accessDetails = new JSONArray();

                for (AccessDetail ad : thing.getSecurity().getAccessDetails()) {
                    JSONObject obj = new JSONObject();
                    obj.put("type", ad.getType());
                    obj.put("name", ad.getName());
                    obj.put("phoneNumber", ad.getPhoneNumber());
                    obj.put("data", ad.getData());
                    obj.put("startsAt", ad.getStartsAt());
                    obj.put("endsAt", ad.getEndsAt());
                    accessDetails.put(obj);
                }

                lockDetailsObj.put("accessDetails", accessDetails);
                // Update the lock in connectivity obj
                connectivity.put("lockDetails", lockDetailsObj);
            }

            accessoriesDetailsJson.put(resources.getString(R.string.thingInitialModel), thing.getInitialModel());
            accessoriesDetailsJson.put(resources.getString(R.string.thingInitialVersion), thing.getInitialVersion());

            connectivity.put(resources.getString(R.string.thingLocation), location);
            connectivity.put(resources.getString(R.string.thingUserAccess), userAccessArray);
            connectivity.put(resources.getString(R.string.thingAccessoriesDetails), accessoriesDetailsJson);
            jsonObject.put(resources.getString(R.string.thing), connectivity);
            // The room name is put after the thing object is attached; org.json keeps the object
            // reference, so it still appears in the sent JSON.
            connectivity.put(resources.getString(R.string.thingRoomName), thing.getRoomName());

            AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "thing registration update json: " + jsonObject.toString());
            sendMessage(ProfileDetailsVM.getProfileFullName()  + "/out", jsonObject.toString());
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception-publishThingsData: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Same message as publishThingData plus a custom field object, which is always sent and is
     * empty when the thing has no custom fields.
     */
    public static void publishThingDataWithCustomFields(Thing thing, boolean modelChanged){
        try{
            Resources resources = App.getInstance().getResources();

            JSONObject jsonObject = new JSONObject();
            JSONObject connectivity = new JSONObject();
            JSONObject accessoriesDetailsJson = new JSONObject();
            JSONObject location = new JSONObject();
            JSONArray adminsArray = new JSONArray(thing.getAdmins());
            JSONArray userAccessArray = new JSONArray();
            JSONObject lockDetailsObj = new JSONObject();

            jsonObject.put(resources.getString(R.string.serverId), thing.getServerId());
            jsonObject.put(resources.getString(R.string.thingIsUpdateLinkModel), modelChanged);
            jsonObject.put(resources.getString(R.string.taskTimeStamp), DateTimeUtils.currentTimeMillis());
            jsonObject.put(resources.getString(R.string.eventType), resources.getString(R.string.thing));
            jsonObject.put(resources.getString(R.string.eventAction), thing.getAction());

            if(!thing.getAction().contains("delete")){
                jsonObject.put(resources.getString(R.string.eventAction), "update");
            }

            jsonObject.put(resources.getString(R.string.macId), thing.getMacId());
            jsonObject.put(resources.getString(R.string.admin), adminsArray);

            connectivity.put(resources.getString(R.string.thingType), thing.getType());
            connectivity.put(resources.getString(R.string.thingCanChangeType), thing.canChangeThingType());
            connectivity.put(resources.getString(R.string.thingIsLinkable), thing.isLinkable());
            connectivity.put(resources.getString(R.string.thingModel), thing.getModel());
            connectivity.put(resources.getString(R.string.thingVersion), thing.getVersion());
            connectivity.put(resources.getString(R.string.thingGroupBy), thing.getGroupBy());
            connectivity.put(resources.getString(R.string.thingBuildNumber), thing.getBuildNumber());
            connectivity.put(resources.getString(R.string.thingUpdatedBy), ProfileDetailsVM.getProfileFullName());

            for(UserGroup userGroup : thing.getUserAccess()){
                JSONObject userGroupJson = new JSONObject();
                JSONArray controlsArray = new JSONArray();
                JSONArray statusArray = new JSONArray();
                JSONArray usersArray = new JSONArray();

                ArrayList<String> users = userGroup.getUserList();
                for(String user : users){
                    usersArray.put(user);
                }

                ArrayList<String> status = userGroup.getSecondaryUsers();
                for(String role : status){
                    statusArray.put(role);
                }

                ArrayList<String> controls = userGroup.getTertiaryUsers();
                for(String control : controls){
                    controlsArray.put(control);
                }

                userGroupJson.put("name", userGroup.getName());
                userGroupJson.put(resources.getString(R.string.thingControls), controlsArray);
                userGroupJson.put(resources.getString(R.string.thingStatus), statusArray);
                userGroupJson.put(resources.getString(R.string.thingUsersList), usersArray);

                userAccessArray.put(userGroupJson);
            }

            location.put(resources.getString(R.string.thingsPlaceName), thing.getState().getPlaceName());
            location.put(resources.getString(R.string.thingPlaceId), thing.getState().getPlaceId());
            location.put(resources.getString(R.string.thingsLongitude), thing.getState().getLongitude());
            location.put(resources.getString(R.string.thingsLatitude), thing.getState().getLatitude());
            location.put(resources.getString(R.string.thingsPlaceType), thing.getState().getPlaceType());
            location.put(resources.getString(R.string.thingCanEditLocation), thing.getState().isCanEditLocation());

            for(ThingAccessory thingAccessory : thing.getThingAccessories()){
                JSONObject object = new JSONObject();

                JSONObject linkingObject = new JSONObject();
                linkingObject.put(resources.getString(R.string.thingLinkingMacId), thingAccessory.getLinkingMacId());
                linkingObject.put(resources.getString(R.string.thingRemoveLinkingMacId), thingAccessory.getRemoveLinkingMacId());

                object.put(resources.getString(R.string.thingName), thingAccessory.getThingName());
                object.put(resources.getString(R.string.thingAccessoryType), thingAccessory.getAccessoryType());

                object.put(resources.getString(R.string.thingLinkingDetails), linkingObject);

                accessoriesDetailsJson.put(thingAccessory.getIdentifier(), object);
            }

            if (thing.getSecurity() != null) {
                lockDetailsObj.put("locId", thing.getSecurity().getLocId());
                lockDetailsObj.put("lockData", thing.getSecurity().getLockData());

                JSONArray accessDetails = new JSONArray();

                for (AccessDetail ad : thing.getSecurity().getAccessDetails()) {
                    JSONObject obj = new JSONObject();
                    obj.put("type", ad.getType());
                    obj.put("name", ad.getName());
                    obj.put("phoneNumber", ad.getPhoneNumber());
                    obj.put("data", ad.getData());
                    obj.put("startsAt", ad.getStartsAt());
                    obj.put("endsAt", ad.getEndsAt());
                    accessDetails.put(obj);
                }

                lockDetailsObj.put("accessDetails", accessDetails);
                // Update the lock in connectivity obj
                connectivity.put("lockDetails", lockDetailsObj);
            }


            accessoriesDetailsJson.put(resources.getString(R.string.thingInitialModel), thing.getInitialModel());
            accessoriesDetailsJson.put(resources.getString(R.string.thingInitialVersion), thing.getInitialVersion());

            connectivity.put(resources.getString(R.string.thingLocation), location);
            connectivity.put(resources.getString(R.string.thingUserAccess), userAccessArray);
            connectivity.put(resources.getString(R.string.thingAccessoriesDetails), accessoriesDetailsJson);

            //Custom field
            JSONObject customField = new JSONObject();
            if(thing.getCustomFields() != null) {
                for (String key : thing.getCustomFields().keySet()) {
                    customField.put(key, thing.getCustomFields().get(key));
                }
            }
            connectivity.put(App.getInstance().getString(R.string.thingCustomField), customField);

            jsonObject.put(resources.getString(R.string.thing), connectivity);

            connectivity.put(resources.getString(R.string.thingRoomName), thing.getRoomName());

            AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "thing registration update json: " + jsonObject.toString());
            sendMessage(ProfileDetailsVM.getProfileFullName()  + "/out", jsonObject.toString());
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception-publishThingsData: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Sends the Gson object's JSON text through sendMessage; failures are logged without detail.
     */
    public static void publishJson(String topic, JsonObject object){
        try{
            AppLogger.getInstance(App.getInstance()).logTagged("MqttControl", "publishMSg " + object + " " + topic);
            sendMessage(topic, object.toString());
        } catch (Exception e){
            AppLogger.getInstance(App.getInstance()).logDebug("MqttControl", "Non-Fatal Exception");
        }
    }

    /**
     * Sends a camera alert to the listed usernames through the profile's out topic, not retained.
     * The message field is itself a JSON string holding type cameraAlertMessage, message, macId
     * and timeStamp, the same double encoding dispatchMessage unwraps on the "in" channel.
     */
    public static void sendCameraAlert(String cameraMacId, String message, String[] deserialized) {
        JSONObject jsonObject = new JSONObject();
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", "cameraAlertMessage");
            msg.put("message", message);
            msg.put("macId", cameraMacId);
            msg.put("timeStamp", DateTimeUtils.currentTimeMillis());
            jsonObject.put("to_username", new JSONArray(Arrays.asList(deserialized)));
            jsonObject.put("message", msg.toString());
            sendMessageWithFlag(ProfileDetailsVM.getProfileFullName() + "/out", jsonObject.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void init() {}
}
