/*
 * Shows a live camera stream full screen for one device and lets the user change quality, take
 * snapshots, start recording, send an alert and talk back through the camera. onCreate loads the
 * Thing by macId, turns its accessory controls into feature flags and asks the camera for its RTMP
 * info. onResume then builds the stream URL, starts a NodePlayer and registers for EventBus
 * events, and onPause undoes this. Camera replies arrive as JsonPayload events and go through
 * handleResponse, which shares streamQuality, streamUrl and qualityChangePending with the quality
 * button handlers. Player events pass through onEventCallback to a main-thread handler, and
 * intercom talk is opened and closed through CameraSDKUtil.
 */
package com.mimefen.smartdevices.things.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.event.JsonPayload;
import com.mimefen.smartdevices.things.event.StateFlag;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.CacheUpdateEvent;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.mimefen.smartdevices.things.utils.ThingCameraCommands;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.things.utils.camera.CameraBean;
import com.mimefen.smartdevices.things.utils.camera.CameraSDKUtil;
import com.mimefen.smartdevices.things.utils.camera.ZoomablePlayerView;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CCGlide;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * startPlayer registers this activity as the player's delegate, so NodePlayer reports playback
 * events to onEventCallback.
 */
public class VideoStreamingActivity extends AppCompatActivity implements NodePlayerDelegate {

    /**
     * Used as the log tag by most log calls in this class.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Read from the intent in onCreate. startStream reloads thing by this id on every start, so it
     * picks up the current Thing from ThingsVM.
     */
    private String macId;

    private ZoomablePlayerView playerView;
    private ProgressBar progressBar;

    private ImageView snapShotImage;
    private ImageView snapResponseImage;
    private ImageView alertMessageImage;
    private ImageView recordVideoImage;
    private ImageView cameraGestureImage;
    private ImageView muteStreamImage;
    private ImageView cameraMikeImage;
    private RelativeLayout snapResponseLayout;
    private RelativeLayout containerLayout;
    private RelativeLayout recordingLayout;
    private RelativeLayout swipeIndicationLayout;
    private TextView offlineText;

    private LinearLayout menuContainer;
    private Button lowButton;
    private Button mediumButton;
    private Button highButton;

    private boolean audioMuted = false;
    private boolean micEnabled = false;

    /**
     * Resources of the App instance, fetched when the activity object is built, before onCreate
     * runs.
     */
    private Resources resources = App.getInstance().getResources();

    /**
     * startPlayer replaces it with a new instance, and stopStreaming releases it and sets it to
     * null, so it is null between onPause and the next onResume.
     */
    private NodePlayer nodePlayer;
    private RelativeLayout normalViewContainer;

    // 11 = high, 12 = medium, 13 = low
    private int streamQuality = 11;

    /**
     * Stays empty until a getrtmpinfo reply arrives while a quality change is pending. The quality
     * handlers check it to decide whether RTMP info must be fetched before the quality is sent.
     */
    private String streamUrl = "";
    private RelativeLayout moreContainer;
    private RelativeLayout calendarLayout;
    private RelativeLayout shareLayout;
    private Thing thing;

    /**
     * Maps keys of the form accessoryIdentifier/controlIdentifier to their controls.
     * buildControlMap fills it and processControls reads it.
     */
    private HashMap<String, AccessoryControl> controlMap;
    /**
     * Set by each quality handler that changes streamQuality. While true, handleResponse keeps the
     * user's choice instead of taking the camera's reported channel, and only that branch clears
     * it. It stays true after a direct setStreamingQuality call, so the next getrtmpinfo reply
     * also takes the pending branch.
     */
    private boolean qualityChangePending = false;
    /**
     * Camera SDK state obtained from CameraSDKUtil. onResume gives it statusHandler, and
     * onMikeClicked reads its index to decide whether to connect first.
     */
    private CameraBean cameraBean;
    /**
     * These flags start false and only processControls sets them. hasPtz gates the swipe hint and
     * initPlayer.
     */
    private boolean hasIntercom = false;
    private boolean hasPtz = false;
    private boolean hasIrcut = false;
    private boolean isThermalCamera = false;
    /**
     * Receives camera status messages once onResume hands it to cameraBean. It is built with the
     * no-argument Handler constructor while the activity is constructed, so its messages are
     * handled on the main thread, where the Toast can be shown.
     */
    Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 61440:
                    AppLogger.getInstance(App.getInstance()).logTagged(tag, "DISCONNECT_CMD");
                    break;
                // Message 68 warns the user only when cameraBean reports status -1. Any other
                // status passes silently.
                case 68:
                    if (cameraBean.getStatus() == -1) {
                        AppLogger.getInstance(App.getInstance()).logTagged(tag, "LOGIN_STATUS_OFFLINE");
                        Toast.makeText(App.getInstance(), resources.getString(R.string.layoutTextTryAgain), Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    /**
     * Order matters here. thing must be loaded before buildControlMap, and processControls must
     * run before showFullScreenTutorial because the tutorial reads hasPtz. Playback is not started
     * here; onResume calls startStream.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_streaming_activity);

        macId = getIntent().getStringExtra(resources.getString(R.string.macId));
        // isThermalCamera decides in onCloseClicked whether DeviceInfo is opened, and
        // accessoryIdentifier is only passed on there.
        isThermalCamera = getIntent().getBooleanExtra("isThermalCamera", false);
        accessoryIdentifier = getIntent().getStringExtra(resources.getString(R.string.intentAccessoryIdentifier));
        thing = ThingsVM.getThing(macId);

        buildControlMap();
        snapShotImage = findViewById(R.id.ivSnapShot);
        snapResponseImage = findViewById(R.id.ivSnapResponse);
        snapResponseLayout = findViewById(R.id.rlSnapResponse);
        alertMessageImage = findViewById(R.id.ivAlertMessage);
        recordVideoImage = findViewById(R.id.ivRecordVideo);
        recordingLayout = findViewById(R.id.rlRecording);
        swipeIndicationLayout = findViewById(R.id.rlSwipeIndicationScreen);
        cameraGestureImage = findViewById(R.id.icCameraGesture);
        playerView = findViewById(R.id.videoPlayerView);
        lowButton = findViewById(R.id.btnLow);
        mediumButton = findViewById(R.id.btnMedium);
        highButton = findViewById(R.id.btnHigh);
        menuContainer = findViewById(R.id.llMenuContainer);
        muteStreamImage = findViewById(R.id.ivMuteStream);
        cameraMikeImage = findViewById(R.id.ivCameraMike);
        normalViewContainer = findViewById(R.id.rlCameraNormalViewContainer);
        moreContainer = findViewById(R.id.rlCameraMoreContainer);
        calendarLayout = findViewById(R.id.rlCalendar);
        offlineText= findViewById(R.id.tvOffline);
        shareLayout= findViewById(R.id.rlShare);
        containerLayout = findViewById(R.id.rlContainer);
        progressBar = findViewById(R.id.progressBar);
        // Both views depend on the same online flag, so exactly one of the loading bar and the
        // offline text is visible at start.
        progressBar.setVisibility(thing.isOnline()? View.VISIBLE:View.GONE);
        offlineText.setVisibility(thing.isOnline()? View.GONE:View.VISIBLE);
        snapResponseLayout.setVisibility(View.GONE);

        processControls();

        cameraBean = CameraSDKUtil.getmInstance().getCb();

        showFullScreenTutorial();

        keepScreenOn();

        // Requests the camera's RTMP info. The reply comes back as a JsonPayload event, and
        // handleResponse uses it to highlight the current quality button. The last argument tells
        // ThingCameraCommands whether the camera is currently in ThingCache.
        ThingCameraCommands.getInstance().getRtmpInfo(thing, ThingCache.getInstance().get(thing.getMacId()) != null);
    }

    private void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void showFullScreenTutorial() {
        //Show full screen tutorial
        boolean thingCameraFullScreenTutorialShown = PreferenceHelper.getBoolean(App.getInstance()
                .getResources().getString(R.string.isCameraFullScreenTutorialShown), false);
        // Runs until the preference flag is set. The swipe hint is shown only for cameras with a
        // ptz control.
        if (!thingCameraFullScreenTutorialShown) {
            if (hasPtz)
                swipeIndicationLayout.setVisibility(View.VISIBLE);
            Intent i = new Intent(VideoStreamingActivity.this, ThingCameraFullScreenTutorialActivity.class);
            i.putExtra(App.getInstance().getResources().getString(R.string.layoutTextIsFromDeviceInfo), false);
            i.putExtra(App.getInstance().getResources().getString(R.string.layoutTextIsFromCameraFullScreen), true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Example: an accessory cam1 with controls ptz and intercom yields keys cam1/ptz and
     * cam1/intercom. A later control with the same key replaces the earlier one. When thing is
     * null, the map stays empty.
     */
    private void buildControlMap() {
        controlMap = new HashMap<>();
        if (thing != null) {
            for (ThingAccessory thingAccessory : thing.getThingAccessories()) {
                for (AccessoryControl accessoryControl : thingAccessory.getControlsList()) {
                    String controlID = accessoryControl.getAccessoryIdentifier() + "/" + accessoryControl.getIdentifier();
                    controlMap.put(controlID, accessoryControl);
                }
            }
        }
    }

    /**
     * Iterates the map keys, so a control type appears once for each accessory that has it.
     * Setting the same flag again changes nothing.
     */
    private void processControls() {
        Set<String> keys = controlMap.keySet();
        for (String controlID : keys) {
            AppLogger.getInstance(App.getInstance()).logTagged(tag, "controlID " + controlID);

            // Takes the second slash-separated part, so key cam1/ptz gives ptz. Types not listed
            // in the switch set no flag.
            String control = controlID.split("/")[1];

            switch (control) {
                case "homePoint":
                    AppLogger.getInstance(App.getInstance()).logTagged(tag, "homePoint");
                    break;
                case "intercom":
                    hasIntercom = true;
                    cameraMikeImage.setVisibility(View.VISIBLE);
                    AppLogger.getInstance(App.getInstance()).logTagged(tag, "intercom");
                    break;
                case "motionTracking":
                    AppLogger.getInstance(App.getInstance()).logTagged(tag, "motionTracking");
                    break;
                case "motionDetection":
                    AppLogger.getInstance(App.getInstance()).logTagged(tag, "motionDetection");
                    break;
                case "ptz":
                    hasPtz = true;
                    AppLogger.getInstance(App.getInstance()).logTagged(tag, "ptz");
                    break;
                case "ircut":
                    hasIrcut = true;
                    AppLogger.getInstance(App.getInstance()).logTagged(tag, "ircut");
                    break;
            }
        }
    }

    /**
     * Called from every onResume. Each setter replaces the view's previous listener, so repeated
     * calls do not stack handlers.
     */
    private void setClickListeners() {

        // Opening playback also hides the menu.
        calendarLayout.setOnClickListener(view -> {
            startActivity(new Intent(this, CameraPlaybackActivity.class)
                    .putExtra(resources.getString(R.string.macId), thing.getMacId())
                    .putExtra(resources.getString(R.string.intentTextisFromStreamingActivity), true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            hideControls();
        });

        // Tapping the normal-view area closes this screen through onCloseClicked.
        normalViewContainer.setOnClickListener(v -> {
            onCloseClicked(v);
        });

        snapShotImage.setOnClickListener(v -> {
            onSnapshotClicked(v);
        });

        alertMessageImage.setOnClickListener(v -> {
            onAlertClicked(v);
        });

        recordVideoImage.setOnClickListener(v -> {
            onRecordClicked(v);
        });

        swipeIndicationLayout.setOnTouchListener((view, motionEvent) -> {
            return onSwipeTouched(view, motionEvent);
        });

        moreContainer.setOnClickListener(v -> {
            showControls(v);
        });

        containerLayout.setOnTouchListener((view, motionEvent) -> {
            return onContainerTouched(view, motionEvent);
        });

        menuContainer.setOnTouchListener((v, event) -> consumeTouch(v, event));

        lowButton.setOnClickListener(v -> {
            onLowQualityClicked(v);
        });

        mediumButton.setOnClickListener(v -> {
            onMediumQualityClicked(v);
        });

        highButton.setOnClickListener(v -> {
            onHighQualityClicked(v);
        });

        muteStreamImage.setOnClickListener(v -> {
            onMuteClicked(v);
        });

        cameraMikeImage.setOnClickListener(v -> {
            onMikeClicked(v);
        });

    }

    /**
     * For a thermal camera, DeviceInfo is opened with the same macId and accessoryIdentifier
     * before this screen closes.
     */
    private void onCloseClicked(View v) {
        if (isThermalCamera) {
            Intent intent = new Intent(App.getInstance(), DeviceInfo.class);
            Resources resources1 = App.getInstance().getResources();
            intent.putExtra(resources1.getString(R.string.intentMacID), thing.getMacId());
            intent.putExtra(resources1.getString(R.string.intentAccessoryIdentifier), accessoryIdentifier);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
        }
        onBackPressed();
        finish();
    }

    /**
     * A snapshot is taken only while the player reports itself both live and playing. The controls
     * are hidden either way.
     */
    private void onSnapshotClicked(View v) {
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "snapshot " + nodePlayer.isPlaying() + " " + nodePlayer.isLive());
        if (nodePlayer.isLive() && nodePlayer.isPlaying()) {
            captureSnapshot();
        }
        hideControls();
    }

    /**
     * Any dialog still held is dismissed before a new one replaces it, so only one alert dialog is
     * open at a time.
     */
    private void onAlertClicked(View v) {
        hideControls();
        if (alertDialog != null)
            alertDialog.dismiss();
        alertDialog = DialogHelper.createDoubleBtnDialog(VideoStreamingActivity.this,
                "", "Send alert to all the members having access to the device", v1 -> onAlertCancelled(v1), v1 -> sendAlertMessage(v1), "No", "Yes");
        alertDialog.show();
    }

    private void onAlertCancelled(View view) {
        alertDialog.dismiss();
    }

    /**
     * Builds the recipient list without duplicates. User groups [a, b] and [b, c] plus admins [a]
     * give the three ids a, b and c, in HashSet order.
     */
    private void sendAlertMessage(View view) {

        Set<String> memberIdSet = new HashSet<>();

        for (UserGroup userGroup : thing.getUserAccess()) {
            memberIdSet.addAll(userGroup.getUserList());
        }

        memberIdSet.addAll(thing.getAdmins());

        MqttThingHandler.sendCameraAlert(thing.getMacId(), "Camera Alert Message", new ArrayList<String>(memberIdSet).toArray(new String[memberIdSet.size()]));
    }

    /**
     * Asks the camera to record. The recording indicator appears only when a setmanualrecord reply
     * comes back through handleResponse.
     */
    private void onRecordClicked(View v) {
        hideControls();
        ThingCameraCommands.getInstance().setManualRecord(thing, true, ThingCache.getInstance().get(thing.getMacId()) != null);
    }

    /**
     * Any touch on the swipe hint dismisses it and shows the gesture icon. Returning true consumes
     * the touch.
     */
    private boolean onSwipeTouched(View view, MotionEvent motionEvent) {
        swipeIndicationLayout.setVisibility(View.GONE);
        cameraGestureImage.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Shows the menu together with the layout that catches touches to hide it again.
     */
    private void showControls(View view) {
        menuContainer.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false so the touch is not consumed after the controls are hidden.
     */
    private boolean onContainerTouched(View view, MotionEvent motionEvent) {
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "rlContainer touchlistener");
        hideControls();
        return false;
    }

    /**
     * Example for Low when no URL is known yet: streamQuality becomes 13 and getRtmpInfo is sent.
     * When the reply arrives, the pending branch of handleResponse stores the URL and sends
     * quality 13. Tapping the quality that is already selected only hides the controls.
     */
    private void onLowQualityClicked(View v) {
        hideControls();
        if (streamQuality != 13) {
            qualityChangePending = true;
            streamQuality = 13;
            // If the camera is in ThingCache, the player is restarted as well. With no cached
            // stream URL, RTMP info is fetched first, and handleResponse sends the quality once it
            // arrives. Otherwise the quality is sent at once with the known URL.
            if (ThingCache.getInstance().get(thing.getMacId()) != null)
                startStream();
            if (streamUrl.isEmpty())
                ThingCameraCommands.getInstance().getRtmpInfo(thing, ThingCache.getInstance().get(thing.getMacId()) != null);
            else
                ThingCameraCommands.getInstance().setStreamingQuality(thing, streamUrl, streamQuality, ThingCache.getInstance().get(thing.getMacId()) != null);

            // The buttons are repainted at once, before the camera confirms the change.
            setQualityButtonSelected(lowButton);
            setQualityButtonNormal(highButton);
            setQualityButtonNormal(mediumButton);
        }
    }

    /**
     * Same flow as onLowQualityClicked, using value 12.
     */
    private void onMediumQualityClicked(View v) {
        hideControls();
        if (streamQuality != 12) {
            qualityChangePending = true;
            streamQuality = 12;
            if (ThingCache.getInstance().get(thing.getMacId()) != null)
                startStream();
            if (streamUrl.isEmpty())
                ThingCameraCommands.getInstance().getRtmpInfo(thing, ThingCache.getInstance().get(thing.getMacId()) != null);
            else
                ThingCameraCommands.getInstance().setStreamingQuality(thing, streamUrl, streamQuality, ThingCache.getInstance().get(thing.getMacId()) != null);

            setQualityButtonSelected(mediumButton);
            setQualityButtonNormal(highButton);
            setQualityButtonNormal(lowButton);
        }
    }

    /**
     * Same flow as onLowQualityClicked, using value 11.
     */
    private void onHighQualityClicked(View v) {
        hideControls();

        if (streamQuality != 11) {
            qualityChangePending = true;
            streamQuality = 11;
            if (ThingCache.getInstance().get(thing.getMacId()) != null)
                startStream();
            if (streamUrl.isEmpty())
                ThingCameraCommands.getInstance().getRtmpInfo(thing, ThingCache.getInstance().get(thing.getMacId()) != null);
            else
                ThingCameraCommands.getInstance().setStreamingQuality(thing, streamUrl, streamQuality, ThingCache.getInstance().get(thing.getMacId()) != null);

            setQualityButtonSelected(highButton);
            setQualityButtonNormal(lowButton);
            setQualityButtonNormal(mediumButton);
        }

    }

    /**
     * Toggles audioMuted and keeps the player's audio and the icon in step with it. A toast
     * appears only when muting, not when unmuting.
     */
    private void onMuteClicked(View v) {
        audioMuted = !audioMuted;
        nodePlayer.setAudioEnable(!audioMuted);
        muteStreamImage.setImageDrawable(audioMuted ? App.getInstance().getResources().getDrawable(R.drawable.ic_stream_mute, null) : App.getInstance().getResources().getDrawable(R.drawable.ic_stream_unmute, null));
        if (audioMuted) {
            Toast.makeText(App.getInstance(), "Audio has been muted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles two-way talk. When talk is off, it needs RECORD_AUDIO: if the permission is missing,
     * it is requested with code 109 and onMicPermissionResult continues; otherwise startTalk opens
     * talk at once. When talk is on, it is closed and player audio is restored according to
     * audioMuted.
     */
    private void onMikeClicked(View v) {
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "macId " + thing.getMacId());

        // Derives the SDK device id from the macId by swapping its prefix. The password comes from
        // the Thing.
        String id = thing.getMacId().replace("thing/camera-ACME-", "INEW-");
        String password =  thing.getPassword();

        AppLogger.getInstance(App.getInstance()).logTagged(tag,"id " + id);
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "index " + cameraBean.getIndex());

        // When the index is negative, a connection is requested with the derived id and password
        // before talk is toggled.
        if (cameraBean.getIndex() < 0) {
            CameraSDKUtil.getmInstance().getCameraConnectIndex(id, password);
        }

        if (!micEnabled) {
            if (!PermissionUtils.hasPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
                PermissionUtils.requestPermissions2(this, 109, new String[]{Manifest.permission.RECORD_AUDIO});
            } else {
                startTalk();
            }
        } else {
            CameraSDKUtil.getmInstance().liveVideoTalkClose();
            nodePlayer.setAudioEnable(!audioMuted);
            micEnabled = false;
        }
        // Reflects micEnabled after the toggle. While a permission request is pending, the icon
        // stays disabled.
        cameraMikeImage.setImageDrawable(micEnabled ? App.getInstance().getResources().getDrawable(R.drawable.ic_camera_mike_enable, null) : App.getInstance().getResources().getDrawable(R.drawable.ic_camera_mike_disable, null));
    }

    /**
     * Each quality change applies the normal style to two buttons and the selected style to the
     * third. The two styles differ in background and text color.
     */
    private void setQualityButtonNormal(Button button) {
        button.setBackground(App.getInstance().getResources().getDrawable(R.drawable.bg_stream_quality_btn));
        button.setTextColor(App.getInstance().getResources().getColor(R.color.black));
    }

    private void setQualityButtonSelected(Button button) {
        button.setBackground(App.getInstance().getResources().getDrawable(R.drawable.bg_stream_quality_enable));
        button.setTextColor(App.getInstance().getResources().getColor(R.color.white));
    }

    /**
     * Returns true for every touch on the menu, so the touch ends there and is not handed on.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Only a successful open sets micEnabled, and the stream's audio is turned off while talking.
     * A failed open leaves micEnabled false and shows a try-again toast.
     */
    private void startTalk() {
        if (CameraSDKUtil.getmInstance().liveVideoTalkOpen()) {
            micEnabled = true;
            nodePlayer.setAudioEnable(false);
        } else {
            Toast.makeText(App.getInstance(), resources.getString(R.string.layoutTextTryAgain), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the result to PermissionUtils, which calls onMicPermissionResult with the request
     * code and the granted and denied lists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.notifyResult(requestCode, permissions, grantResults, this::onMicPermissionResult);
    }


    /**
     * Acts only when RECORD_AUDIO is among the granted permissions. The request code is not
     * checked, and a denial leaves talk off and the icon unchanged.
     */
    private void onMicPermissionResult(int requestCode, List granted, List denied) {
        if (granted.contains(Manifest.permission.RECORD_AUDIO)) {
            if (!micEnabled)
                startTalk();
            cameraMikeImage.setImageDrawable(micEnabled ? App.getInstance().getResources().getDrawable(R.drawable.ic_camera_mike_enable, null) : App.getInstance().getResources().getDrawable(R.drawable.ic_camera_mike_disable, null));
        }
    }

    private String accessoryIdentifier;

    /**
     * Reapplies the immersive flags each time the window gains focus, such as after a dialog or
     * the tutorial closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppLogger.getInstance(App.getInstance()).logTagged("CheckForWindowFocus", "Has Focus : " + hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Rebuilds the URL from the current Thing and restarts playback. startPlayer stops any running
     * player first, so repeated calls swap players rather than adding one.
     */
    public void startStream() {

        thing = ThingsVM.getThing(macId);
        // The macId loses its camera prefix to form the stream path, and the profile's full name
        // is appended as the sign parameter.
        String url = "rtmp://rtmp.streaming.example/live/" + thing.getMacId().replace("thing/camera-", "") + "?sign=" + ProfileDetailsVM.getProfileFullName();
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "StreamURL " + thing.getMacId() + " " + url);
        startPlayer(playerView, url, 0);
        // Passes the macId to the zoomable view after the player has started.
        playerView.setUpData(macId);
    }

    /**
     * scaleMode 0, 1 and 2 map to fill, aspect fit and aspect fill. startStream always passes 0.
     */
    private void startPlayer(NodePlayerView playerView, String url, int scaleMode) {
        // captureSnapshot relies on this setting, since it casts the render view to TextureView.
        playerView.setRenderType(NodePlayerView.RenderType.TEXTUREVIEW);
        NodePlayerView.UIViewContentMode uiViewContentMode = null;
        switch (scaleMode) {
            case 0:
                uiViewContentMode = NodePlayerView.UIViewContentMode.ScaleToFill;
                break;
            case 1:
                uiViewContentMode = NodePlayerView.UIViewContentMode.ScaleAspectFit;
                break;
            case 2:
                uiViewContentMode = NodePlayerView.UIViewContentMode.ScaleAspectFill;
                break;
        }
        playerView.setUIViewContentMode(uiViewContentMode);

        AppLogger.getInstance(App.getInstance()).logTagged("CheckForNodePlayer", "VideoStreaming");

        // The old player is stopped and released before a new one takes the field, so only one
        // player is bound to playerView.
        if (nodePlayer != null) {
            stopStreaming();
        }

        nodePlayer = new NodePlayer(App.getInstance());
        nodePlayer.setPlayerView(playerView);
        nodePlayer.setInputUrl(url);
        nodePlayer.setBufferTime(300);
        nodePlayer.setMaxBufferTime(1000);
        nodePlayer.setHWEnable(true);
        nodePlayer.setRtspTransport("udp");
        nodePlayer.setNodePlayerDelegate(this);
        nodePlayer.start();
    }

    /**
     * Does nothing when no player is active. The released player is cleared, so a later call
     * from onPause or onDestroy does not touch it again.
     */
    public void stopStreaming() {
        AppLogger.getInstance(App.getInstance()).logTagged("StopStreaming", "VideoStreamingActivity");
        if (nodePlayer == null)
            return;
        nodePlayer.stop();
        nodePlayer.release();
        nodePlayer = null;
    }

    public void initPlayer(Activity activity) {
        if (hasPtz)
            playerView.init(activity);
    }

    /**
     * Undoes onResume: event delivery stops, the ThingCache search stops and the screen may sleep
     * again. The player is released last, after talk is closed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterEventBus();
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "OnPause");
        ThingCache.getInstance().stopSearch();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Talk is closed on pause so the mic does not stay open in the background. setAudioEnable
        // is called before the player is released below.
        if (micEnabled) {
            micEnabled = false;
            CameraSDKUtil.getmInstance().liveVideoTalkClose();
            cameraMikeImage.setImageDrawable((App.getInstance().getResources().getDrawable(R.drawable.ic_camera_mike_disable, null)));
            nodePlayer.setAudioEnable(!audioMuted);
        }
        stopStreaming();
    }

    /**
     * Runs on first start and after every pause. Because onPause released the player, startStream
     * must run here each time. statusHandler is reattached to cameraBean after the search
     * restarts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerEventBus();
        startStream();
        setClickListeners();
        initPlayer(this);
        ThingCache.getInstance().startSearch();
        cameraBean.setHandler(statusHandler);
    }

    /**
     * The check makes repeated registration a no-op, since EventBus rejects registering the same
     * subscriber twice.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The check lets onPause call this even when the activity is not registered.
     */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. When ThingCache reports an update for this camera (macIds
     * compared ignoring case), the search is stopped and the stream is restarted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CacheUpdateEvent cacheUpdateEvent) {
        if (cacheUpdateEvent.getMacId().equalsIgnoreCase(thing.getMacId())) {
            AppLogger.getInstance(App.getInstance()).logTagged("DeviceTimer", "VideoStreamingActivity MacId " + cacheUpdateEvent.getMacId());
            ThingCache.getInstance().stopSearch();
            startStream();
        }
    }

    /**
     * Delivered on the posting thread. A topic matches when it contains this camera's macId
     * anywhere in its key.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(final JsonPayload payload) {
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "Topic : " + payload.getKey() + " - Message : " + payload.getJson().toString());
        if (payload.getKey().contains(thing.getMacId())) {
            handleResponse(payload.getJson());
        }
    }

    /**
     * When the flag is enabled, the cache is emptied and refilled by a new search, and the stream
     * restarts. A disabled flag is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateFlag stateFlag) {
        AppLogger.getInstance(App.getInstance()).logError("CheckForNetworkChange", "Got it");
        if (stateFlag.isEnabled()) {
            ThingCache.getInstance().clear();
            ThingCache.getInstance().startSearch();
            startStream();
        }
    }

    private AlertDialog alertDialog;

    /**
     * Shows the current frame for five seconds and saves it to the gallery. getBitmap is called
     * twice, so the saved image is a separate capture of the frame on screen at that moment.
     */
    private void captureSnapshot() {

        TextureView textureView = (TextureView) playerView.getRenderView();
        snapResponseImage.setImageBitmap(textureView.getBitmap());
        snapResponseLayout.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> hideSnapshot(), 5000L);

        // insertImage returns null when the save fails. In that case no share listener is set for
        // this snapshot.
        String savedImage = MediaStore.Images.Media.insertImage(this.getContentResolver(), textureView.getBitmap(), "Screenshot", null);
        if (savedImage == null)
            return;
        Uri outputFileUri = Uri.parse(savedImage);
        // Binds the share button to this snapshot's Uri, replacing the listener from an earlier
        // snapshot.
        shareLayout.setOnClickListener(view -> shareSnapshot(outputFileUri, view));
    }

    private void hideSnapshot() {
        snapResponseLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the preview and opens a chooser so the user can pick an app to share the saved image
     * with.
     */
    private void shareSnapshot(Uri uri, View view) {
        snapResponseLayout.setVisibility(View.GONE);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Choose Application"));
    }

    /**
     * Acts only on replies whose method field is response, and among those only on snap,
     * setmanualrecord and getrtmpinfo; other commands are ignored. It runs on the posting thread,
     * so UI work goes through runOnUiThread. A JSON error such as a missing field is caught and
     * logged at debug level, leaving later steps undone.
     */
    private void handleResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has(App.getInstance().getResources().getString(R.string.thingCameraMethod))) {
                String responseMethod = jsonObject.getString(App.getInstance().getResources().getString(R.string.thingCameraMethod));
                if (responseMethod.equalsIgnoreCase("response")) {
                    String command = jsonObject.getString(App.getInstance().getResources().getString(R.string.thingCameraCmd));

                    switch (command) {
                        case "snap":
                            AppLogger.getInstance(App.getInstance()).logTagged(tag, "handle response for snap : " + jsonObject);
                            runOnUiThread(() -> showSnapshotResponse(jsonObject));
                            break;
                        case "setmanualrecord":
                            AppLogger.getInstance(App.getInstance()).logTagged(tag, "handle response for record : " + jsonObject);
                            runOnUiThread(() -> showRecording());
                            break;
                        case "getrtmpinfo":
                            AppLogger.getInstance(App.getInstance()).logTagged(tag, "handle response for get rtmp info : " + jsonObject);
                            // chn carries the camera's current quality, using the same values as
                            // streamQuality.
                            int quality = jsonObject.getJSONObject("data").getInt("chn");

                            // Without a pending user change, the camera's value wins: chn 12 sets
                            // streamQuality to 12 and highlights Medium. A value outside 11 to 13
                            // is stored but leaves the buttons as they are.
                            if (!qualityChangePending) {
                                streamQuality = quality;
                                AppLogger.getInstance(App.getInstance()).logTagged(tag, "Streaming Quality : " + quality);

                                // This runs on the MQTT thread (POSTING), so the buttons are
                                // repainted on the main thread.
                                runOnUiThread(() -> {
                                switch (quality) {
                                    case 11:
                                        setQualityButtonSelected(highButton);
                                        setQualityButtonNormal(lowButton);
                                        setQualityButtonNormal(mediumButton);
                                        break;

                                    case 12:
                                        setQualityButtonSelected(mediumButton);
                                        setQualityButtonNormal(lowButton);
                                        setQualityButtonNormal(highButton);
                                        break;

                                    case 13:
                                        setQualityButtonSelected(lowButton);
                                        setQualityButtonNormal(highButton);
                                        setQualityButtonNormal(mediumButton);
                                        break;
                                }
                                });
                            } else {

                                AppLogger.getInstance(App.getInstance()).logTagged(tag, "Quality value : " + streamQuality);

                                // The URL is stored only on this branch, so it stays empty until
                                // the first reply that follows a quality tap.
                                streamUrl = jsonObject.getJSONObject("data").getString("streamurl");
                                if (qualityChangePending) {
                                    // Sends the chosen quality with the fresh URL, then clears the
                                    // flag so later replies update the buttons again.
                                    ThingCameraCommands.getInstance().setStreamingQuality(thing, streamUrl, streamQuality, ThingCache.getInstance().get(thing.getMacId()) != null);
                                    qualityChangePending = false;
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug(tag, "Exception : " + e.getMessage());
        }
    }

    /**
     * Shows the camera's own snapshot reply for three seconds. CCGlide loads the image from the
     * url in the reply's data object.
     */
    private void showSnapshotResponse(JSONObject jsonObject) {
        try {
            snapResponseLayout.setVisibility(View.VISIBLE);


            // The hide is scheduled before the URL is read, so the layout still closes after three
            // seconds if parsing fails.
            new Handler(Looper.getMainLooper()).postDelayed(() -> hideSnapshotResponse(), 3000L);

            String url = jsonObject.getJSONObject("data").getString("url");
            CCGlide.loadAuthenticatedBitmap(App.getInstance(), url, snapResponseImage, App.getInstance().getResources().getDrawable(R.drawable.ic_profile, null), 0L);
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug(tag, "Exception : " + e.getMessage());
        }

    }

    private void hideSnapshotResponse() {
        snapResponseLayout.setVisibility(View.GONE);
    }

    /**
     * Shown when the camera answers setmanualrecord.
     */
    private void showRecording() {
        recordingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Closes any open talk before the default back handling. The player itself is released in
     * onPause and onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (micEnabled) {
            micEnabled = false;
            CameraSDKUtil.getmInstance().liveVideoTalkClose();
        }
        super.onBackPressed();
    }

    /**
     * stopStreaming does nothing if onPause already released the player. ThingCache is emptied and
     * any open talk is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopStreaming();
        ThingCache.getInstance().clear();
        if (micEnabled) {
            micEnabled = false;
            CameraSDKUtil.getmInstance().liveVideoTalkClose();
        }
    }

    /**
     * Forwards the event code to messageHandler so the view change happens on the main thread.
     */
    @Override
    public void onEventCallback(NodePlayer nodePlayer, int i, String s) {
        AppLogger.getInstance(App.getInstance()).logTagged(tag, "onEventCallback:" + i + " msg:" + s);
        messageHandler.sendEmptyMessage(i);
    }

    /**
     * Built while the activity is constructed, so it handles messages on the main thread. Codes
     * other than 1102 are only logged.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.getInstance(App.getInstance()).logTagged(tag, "handler " + msg.what);
            // player event 1102 hides the loading indicator
            if (msg.what == 1102) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides the menu together with its touch-catching container. The calendar, snapshot, alert,
     * record, container-touch and quality actions call it so the menu closes after each choice.
     */
    private void hideControls() {
        menuContainer.setVisibility(View.GONE);
        containerLayout.setVisibility(View.GONE);
    }

}
