/*
 * A row control with two image buttons that send "snap" and "setmanualrecord" commands to a camera
 * thing. Each command is built as a JsonObject whose keys come from string resources and is passed
 * to sendRequest. sendRequest posts over HTTP when ThingCache holds a host for the thing's mac id,
 * and otherwise publishes over MQTT. HTTP replies are parsed and handed to handleResponse, which
 * only logs them. Both commands read thingViewModel, so setThing must have run before a click.
 */
package com.mimefen.smartdevices.things.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CCThingVideoViewControl extends LinearLayout {
    private ThingAccessory thing;
    private Context context;
    private ImageView snapShotView, recordVideoView;
    /**
     * The Thing looked up from ThingsVM by the accessory's mac id; commands read its mac id and
     * password from here.
     */
    private Thing thingViewModel;

    public CCThingVideoViewControl(Context context, ThingAccessory thing) {
        super(context);
        this.thing = thing;
        // Must be set before initView, which reads this field to get the inflater.
        this.context = context;
        initView();
    }

    public CCThingVideoViewControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // No accessory is given here, so initView skips setThing and thingViewModel stays null
        // until setThing is called.
        initView();
    }

    public CCThingVideoViewControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below can find both buttons.
        if (inflater != null)
            inflater.inflate(R.layout.cc_thing_videoview_control, this);
        snapShotView = findViewById(R.id.ivSnapShot);
        recordVideoView = findViewById(R.id.ivRecordVideo);
        if (thing != null)
            setThing(thing);
        setClickListeners();
    }

    public void setThing(ThingAccessory thing) {
        // Only the resolved Thing is kept; the accessory passed in is used just for its mac id.
        this.thingViewModel = ThingsVM.getThing(thing.getAccessoryMacId());
    }

    private void setClickListeners() {
        snapShotView.setOnClickListener(this::onSnapClick);
        recordVideoView.setOnClickListener(this::onRecordClick);
    }

    private void onSnapClick(View v) {
        sendSnapCommand();
    }

    private void onRecordClick(View v) {
        // The record button always sends recordcmd 1; no other value is sent from this class.
        sendRecordCommand(1);
    }

    private void sendSnapCommand() {
        JsonObject request = new JsonObject();
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "snap");
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        // Message id is the current time in milliseconds, so requests sent in different
        // milliseconds get different ids.
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        // The payload names the "<mac>/pushmsg" topic, while MQTT publishing in sendRequest goes
        // to "<mac>/pullmsg".
        request.addProperty("topic", thingViewModel.getMacId() + "/pushmsg");
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        // Logged before the password is added so it never reaches the log
        AppLogger.getInstance(App.getInstance()).logTagged("CCThingVideoView", "Request for snap " + request);
        // Added after the log call so the log line has no password.
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thingViewModel.getPassword());
        sendRequest(request);
    }

    private void sendRecordCommand(int recordCmd) {
        JsonObject request = new JsonObject();
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraCmd), "setmanualrecord");
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMethod), "request");
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraMsgId), DateTimeUtils.currentTimeMillis());
        request.addProperty("topic", thingViewModel.getMacId() + "/pushmsg");
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraUsername), "admin");
        // Data
        JsonObject data = new JsonObject();
        // The record value is nested under a "data" object rather than set at the top level.
        data.addProperty("recordcmd", recordCmd);

        request.add("data", data);
        // Logged before the password is added so it never reaches the log
        AppLogger.getInstance(App.getInstance()).logTagged("CCThingVideoView", "Request for snap " + request);
        request.addProperty(App.getInstance().getResources().getString(R.string.thingCameraPassword), thingViewModel.getPassword());
        sendRequest(request);
    }

    private void sendRequest(JsonObject request) {
        // A non-null cached host selects the direct HTTP path; null falls back to MQTT.
        String hostIp = ThingCache.getInstance().get(this.thingViewModel.getMacId());

        if (hostIp != null) {
            Callback responseCallback = new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    AppLogger.getInstance(App.getInstance()).logTagged("CCThingVideoView", "setPtzHomePoint response: " + response.body());
                    try {
                        // Prefixing "" turns a null body into the text "null", which is not a JSON
                        // object, so parsing throws and the catch below logs it.
                        JSONObject jsonObject = new JSONObject("" + response.body());
                        handleResponse(jsonObject);
                    } catch (Exception ex) {
                        AppLogger.getInstance(App.getInstance()).logDebug("CCThingVideoView", "Exception publishMessage : " + ex.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppLogger.getInstance(App.getInstance()).logTagged("CCThingVideoView", "setPtzHomePoint Failure " + t.getMessage());
                }
            };
            // Builds the URL from the cached host on fixed port 8564 and path /HttpApi.
            String apiUrl = "http://" + hostIp + ":8564/HttpApi";
            // The request is sent with the app key resource and the app signature taken from the
            // package manager.
            Call<JsonObject> call = App.getInstance().apiService.postToUrl(App.getInstance().getResources().getString(R.string.key), CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()), apiUrl, request);
            // enqueue runs the call asynchronously; the callback fires later and this method
            // returns at once.
            call.enqueue(responseCallback);
        } else {
            // Publish commands on publish topic
            String publishTopic = this.thingViewModel.getMacId() + "/pullmsg";
            // The payload is the same object as on the HTTP path, including the password.
            MqttThingHandler.publishJson(publishTopic, request);
        }
    }

    /**
     * Only acts when "method" equals "response", ignoring case, and then dispatches on the command
     * name; both known commands are only logged.
     */
    public void handleResponse(JSONObject params) {
        try {
            if (params.has(App.getInstance().getResources().getString(R.string.thingCameraMethod))) {
                String cmd = params.getString(App.getInstance().getResources().getString(R.string.thingCameraMethod));
                if (cmd.equalsIgnoreCase("response")) {
                    String command = params.getString(App.getInstance().getResources().getString(R.string.thingCameraCmd));
                    switch (command) {
                        case "snap":
                            AppLogger.getInstance(App.getInstance()).logTagged("CCThingVideoView", "handle response for snap : " + params);
                            break;
                        case "setmanualrecord":
                            AppLogger.getInstance(App.getInstance()).logTagged("CCThingVideoView", "handle response for record : " + params);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            // getString throws when the command key is absent, and that lands here.
            AppLogger.getInstance(App.getInstance()).logDebug("CCThingVideoView", "Exception : " + ex.getMessage());
        }
    }
}
