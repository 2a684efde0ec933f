/*
 * Builds JSON command requests for network cameras described by a Thing and sends each one either
 * straight to the camera over HTTP or through MQTT. Every public method fills the same envelope,
 * whose cmd, method, msgid, username and password keys come from string resources. It adds its own
 * data object if it has one, logs the command with the password removed by withoutPassword, and
 * hands it to sendCommand. Local replies arrive asynchronously and are posted on the default
 * EventBus as a JsonPayload, so callers get results through events, never return values. The
 * lazily created singleton keeps no per-call state.
 */
package com.mimefen.smartdevices.things.utils;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.event.JsonPayload;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThingCameraCommands {

    /**
     * One tag shared by every log line from this class, including the HTTP callbacks in
     * sendCommand.
     */
    private static String logTag = "b";

    /**
     * Package-level accessor that the anonymous callbacks in sendCommand use to read the shared
     * tag.
     */
    static String getLogTag() {
        return logTag;
    }

    private static ThingCameraCommands instance;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static ThingCameraCommands getInstance() {
        if (ThingCameraCommands.instance == null) {
            ThingCameraCommands.instance = new ThingCameraCommands();
        }
        return ThingCameraCommands.instance;
    }

    //command requests
    public void setMotionDetection(final Thing thing, boolean enabled, int sensitive, boolean allDay, boolean enabled2, String cycle, String startTimeString, String endTimeString, boolean local) {
        // msgid is the current time in milliseconds, so two commands built in the same millisecond
        // share an id. topic is the camera MAC followed by /pushmsg, the same topic string
        // sendCommand uses when it posts a local reply.
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setmotiondetectparam");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        // Booleans are sent as 1 or 0 throughout this class, so enabled true becomes "enabled": 1.
        data.addProperty("enabled", (enabled) ? 1 : 0);
        data.addProperty("sensitive", sensitive);

        JsonObject time = new JsonObject();
        time.addProperty("alldayenabled", (allDay) ? 1 : 0);

        JsonObject timesection = new JsonObject();
        timesection.addProperty("enabled", (enabled2) ? 1 : 0);
        // The cycle string is converted by CommonUtils.parseBinary before it is sent. The start
        // and end times go out exactly as the caller passed them, with no parsing or formatting
        // here.
        timesection.addProperty("cycle", CommonUtils.parseBinary(cycle));
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String startTime = startTimeString;
        String endTime = endTimeString;
        timesection.addProperty("starttime", startTime);
        timesection.addProperty("endtime", endTime);

        // The result nests as data, then time, then timesection, with alldayenabled sitting beside
        // timesection inside time.
        time.add("timesection", timesection);

        data.add("time", time);
        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setMotionDetection " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Sends the phone's current UTC and local timestamps plus its UTC offset. Nothing from the
     * Thing is used except its MAC and password in the envelope.
     */
    public void setCurrentDateAndTime(final Thing thing, boolean local) {
        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "Called set current date and time " + TimeZone.getDefault().getOffset(DateTimeUtils.currentTimeMillis()) + " -- " + DateTimeUtils.formatUtcOffset(TimeZone.getDefault().getOffset(DateTimeUtils.currentTimeMillis())));

        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setcurrenttime");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("utc", DateTimeUtils.utcIsoTimestamp());
        data.addProperty("localtime", DateTimeUtils.isoTimestampNow());
        // TimeZone.getOffset returns the default zone's offset in milliseconds at the given
        // instant, daylight saving included; for example, 3600000 for a zone one hour ahead of
        // UTC. DateTimeUtils.formatUtcOffset turns that number into the text that is sent.
        data.addProperty("timezone", DateTimeUtils.formatUtcOffset(TimeZone.getDefault().getOffset(DateTimeUtils.currentTimeMillis())));

        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setCurrentDateAndTime " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * direction must not be null, because it is logged and then compared with equalsIgnoreCase.
     */
    public void setPtzMovement(final Thing thing, String direction, String moveCommand, boolean local) {
        AppLogger.getInstance(App.getInstance()).logError(logTag, "Direction " + direction);

        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setptzmove");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("movecmd", moveCommand);
        data.addProperty("direction", direction);
        // Speed is fixed at 10 on x and 0 on y and z, whatever the direction.
        data.addProperty("speedx", 10);
        data.addProperty("speedy", 0);
        data.addProperty("speedz", 0);

        // Up and down, in any letter case, send posx 0 and posy 10. Every other value, left, right
        // or anything else, sends posx 40 and posy 0.
        if (direction.equalsIgnoreCase("up") || direction.equalsIgnoreCase("down")) {
            data.addProperty("posx", 0);
            data.addProperty("posy", 10);
        } else {
            data.addProperty("posx", 40);
            data.addProperty("posy", 0);
        }
        data.addProperty("posz", 0);

        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setPtzMovement " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * volume goes into data.vol as given; there is no range check on this side.
     */
    public void setAudioOutVolume(final Thing thing, int volume, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setaudiooutvol");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("vol", volume);

        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setAudioOutVolume " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Each of the five flags becomes its own 1 or 0 field in data. The camera gets all five every
     * time, so a caller changing one flag must pass the current values of the others.
     */
    public void setAlarmParam(final Thing thing, boolean emailEnabled, boolean pushAlarmEnabled, boolean autoTrackingEnabled, boolean alarmRecordEnabled, boolean alarmaudioOutEnabled, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setalarmparam");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("emailenabled", (emailEnabled) ? 1 : 0);
        data.addProperty("pushalarmenabled", (pushAlarmEnabled) ? 1 : 0);
        data.addProperty("autotrackingenabled", (autoTrackingEnabled) ? 1 : 0);
        data.addProperty("alarmrecordenabled", (alarmRecordEnabled) ? 1 : 0);
        data.addProperty("alarmaudiooutenabled", (alarmaudioOutEnabled) ? 1 : 0);

        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setAlarmParam " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * record true sends recordcmd 1 and false sends 0. Starting and stopping use the same command
     * name.
     */
    public void setManualRecord(final Thing thing, boolean record, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setmanualrecord");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("recordcmd", (record) ? 1 : 0);
        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "requestRecording " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Query commands like this one send only the envelope, with no data object. On the local path,
     * the answer arrives later as a JsonPayload event rather than as a return value.
     */
    public void getRtmpInfo(final Thing thing, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "getrtmpinfo");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "getRtmpInfo " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Envelope-only query. The volume reading, if any, arrives through the JsonPayload event on
     * the local path.
     */
    public void getAudioOutVolume(final Thing thing, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "getaudiooutvol");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "getAudioVolume " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Envelope-only query; it carries no data object.
     */
    public void getMotionDetection(final Thing thing, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "getmotiondetectparam");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "getMotionDetectionRequest " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Envelope-only query with the same shape as the other get methods; only the command name
     * differs.
     */
    public void getAlarmParam(final Thing thing, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "getalarmparam");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "getMotionDetectionRequest " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * channel and streamUrl come from the caller, while the server address, port and both enable
     * flags are fixed values written here.
     */
    public void setStreamingQuality(final Thing thing, String streamUrl, int channel, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setrtmpinfo");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("abrenable", 1);
        data.addProperty("enable", 1);
        data.addProperty("port", 1935);
        data.addProperty("chn", channel);
        data.addProperty("servaddr", "stream.vendor.example/");
        data.addProperty("streamurl", streamUrl);
        data.addProperty("username", "");
        // This nested password field uses the same resource key as the envelope's password.
        // withoutPassword compares top-level keys only, so this field still appears in the log
        // line.
        data.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), "");


        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setStreamingQuality " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Envelope-only command; it takes no parameters beyond the Thing and the local flag.
     */
    public void setPtzHomePoint(final Thing thing, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setptzhomepoint");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setPtzHomePoint " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * mode goes into data.mode as given, with no range check.
     */
    public void setIrCutParam(final Thing thing, int mode, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setircutparam");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("mode", mode);

        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "setIRCUT " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    public void getIrCutParam(final Thing thing, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "getircutparam");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "getIRCUTRequest " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * enabled and alarmTemp fill alarmparam, tempUnit fills ctrlparam.tempdisplay, and showMask
     * fills maskdetectparam. Every other value placed in data, including osdenable, the two level
     * ranges, tempdrift and tempcontrol, is a fixed constant.
     */
    public void setTemperature(final Thing thing, int detectMode, boolean enabled, int tempUnit, double alarmTemp, boolean local, boolean showMask) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setiradinfo");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        JsonObject data = new JsonObject();
        data.addProperty("osdenable", 1);

        JsonObject alarm = new JsonObject();
        alarm.addProperty("enable", (enabled) ? 1 : 0);
        // alarmTemp is added as a JSON number, keeping its fractional part.
        alarm.addProperty("alarmtemp", alarmTemp);
        data.add("alarmparam", alarm);

        JsonObject level = new JsonObject();
        level.addProperty("min", -2);
        level.addProperty("max", 2);

        JsonObject maxlevel = new JsonObject();
        maxlevel.addProperty("min", 1);
        maxlevel.addProperty("max", 13);

        JsonObject clevel = new JsonObject();
        clevel.add("tempdriftcaplevel", level);
        clevel.add("tempcontrolcaplevel", maxlevel);
        data.add("ctrlparamlevel", clevel);

        JsonObject cparam = new JsonObject();
        cparam.addProperty("tempdrift", 0);
        cparam.addProperty("tempcontrol", 9);
        cparam.addProperty("tempdisplay", tempUnit);
        data.add("ctrlparam", cparam);

        JsonObject maskparam = new JsonObject();
        maskparam.addProperty("enable", (showMask) ? 1 : 0);

        data.add("maskdetectparam", maskparam);
        o.add("data", data);

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "SetTemperature " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    /**
     * Envelope-only query; it carries no data object.
     */
    public void getIradInfo(final Thing thing, boolean local) {
        JsonObject o = new JsonObject();
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "getiradinfo");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        o.addProperty("topic", "" + thing.getMacId() + "/pushmsg");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        o.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thing.getPassword());

        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "getIRadInfo " + withoutPassword(o));
        sendCommand(thing, o, local);
    }

    // Text of the command for logging, with the camera password left out
    private static String withoutPassword(JsonObject command) {
        // Only top-level keys are compared with the password key, and a new object is built for
        // the text. The command passed in is left unchanged, so sendCommand still sends the
        // password.
        String passwordKey = App.getInstance().getResources().getString(R.string.thingCameraPassword);
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : command.entrySet()) {
            if (!entry.getKey().equals(passwordKey)) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        return copy.toString();
    }

    // Local commands go over HTTP to the camera's address, others over MQTT
    private void sendCommand(final Thing thing, JsonObject command, boolean local) {
        // The camera's IP is looked up in ThingCache by MAC, so it must already be stored there
        // before a local command is sent.
        if (local) {
            Callback<JsonObject> listener = new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    AppLogger.getInstance(App.getInstance()).logTagged(getLogTag(), "PublishLocal response: " + response.body() + " - " + response.code());
                    try {
                        if (response.body() != null) {
                            JSONObject jsonObject = null;
                            // The Gson body is turned into text and parsed again as the org.json
                            // object that JsonPayload is built with. If parsing fails, the stack
                            // trace is printed and nothing is posted.
                            jsonObject = new JSONObject(response.body().toString());
                            AppLogger.getInstance(App.getInstance()).logTagged(getLogTag(), "Jsonobject: " + jsonObject);
                            // The reply is posted under the MAC followed by /pushmsg, the same
                            // form as the envelope's topic field.
                            EventBus.getDefault().post(new JsonPayload(thing.getMacId() + "/pushmsg", jsonObject));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppLogger.getInstance(App.getInstance()).logTagged(getLogTag(), "PublishLocal Failure " + t.getMessage());
                }
            };
            String ip = ThingCache.getInstance().get(thing.getMacId());
            String url = "http://" + ip + ":8564/HttpApi";
            // The POST goes through the app's Retrofit service. Alongside the URL and body it
            // passes the key string resource and the app signature from
            // CommonUtils.getAppSignature.
            App.getInstance().apiService.postToUrl(App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), url, command).enqueue(listener);
        } else {
            // Remote commands are published to the MAC followed by /pullmsg. This path returns as
            // soon as publishJson does and sets up no reply handling here.
            MqttThingHandler.publishJson(thing.getMacId() + "/pullmsg", command);
        }
    }
}
