/*
 * Shows a networked camera's live stream with a pop-up menu for its settings, and sends each
 * setting to the camera through ThingCameraCommands. Construction inflates the layout and starts
 * the camera connection, then starts RTMP playback through NodePlayer and asks the camera for its
 * current values. Answers come back in handleResponse, which fills shared fields: stream quality,
 * volume, motion schedule, alarm flags, thermal values and IR cut mode. The dialogs read these
 * fields when they are built and write them back before sending. Every command also passes whether
 * ThingCache holds an entry for this device's MAC id.
 */
package com.mimefen.smartdevices.things.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.nodemedia.NodePlayer;
import cn.nodemedia.NodePlayerDelegate;
import cn.nodemedia.NodePlayerView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingNotification;
import com.mimefen.smartdevices.things.model.TriggerSetting;
import com.mimefen.smartdevices.things.ui.CameraMotionDetection;
import com.mimefen.smartdevices.things.ui.CameraPlaybackActivity;
import com.mimefen.smartdevices.things.ui.VideoStreamingActivity;
import com.mimefen.smartdevices.things.utils.camera.CameraBean;
import com.mimefen.smartdevices.things.utils.camera.CameraSDKUtil;
import com.mimefen.smartdevices.things.utils.camera.ZoomablePlayerView;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingNotificationVM;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A LinearLayout that hosts the player and its menus; as the NodePlayerDelegate it receives the
 * player's events in onEventCallback.
 */
public class CCThingVideoView extends LinearLayout implements NodePlayerDelegate {

    private Context context;
    private Thing device;
    private Button lowButton;
    private Button mediumButton;
    private Button highButton;
    private Button osdButton;
    private Button mixedButton;
    private Button thermalButton;
    private Button weekDaysButton;
    private Button allDayButton;
    private Button negativeButton;
    private Button positiveButton;
    private View motionDetectionView;
    private View sensitivityView;
    private View thermalView;
    private RelativeLayout containerLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout moreContainer;
    private RelativeLayout motionDetectionLayout;
    private RelativeLayout snapResponseLayout;
    private RelativeLayout sensitivityLayout;
    private RelativeLayout expandLayout;
    private RelativeLayout thermalLayout;
    private ImageView snapShotIcon;
    private ImageView snapResponseImage;
    private ImageView homePointIcon;
    private ImageView tempIcon;
    private ImageView calendarIcon;
    private ImageView motionTrackingIcon;
    private ImageView ircutIcon;
    private ZoomablePlayerView playerView;
    private LinearLayout menuContainer;
    private ProgressBar loadingBar;
    private TextView offlineText;
    private TextView volumeValueText;
    /**
     * Shared by the home-point dialog and the "not available" dialog, so each dismiss handler
     * closes whichever of them was created last.
     */
    private AlertDialog alertDialog;
    private RadioButton selectedRadio;
    private RadioGroup optionGroup;
    /**
     * dialog is reused by the temperature, IR cut and motion tracking dialogs, and each show
     * replaces the reference; volumeDialog is kept apart.
     */
    private AlertDialog dialog, volumeDialog;
    /**
     * Replaced each time a dialog is inflated; onTempUnitChanged, onTempSaveClick and confirmIrCut
     * find radio buttons through it, so it must belong to the dialog that is open.
     */
    private View dialogView;
    /**
     * Null until startPlayer runs; takeSnapshot and stopStreaming call it without a null check.
     */
    private NodePlayer nodePlayer;
    private CameraBean camera;
    private RelativeLayout shareLayout;
    private EditText temperatureInput;
    private View volumeView;
    private SeekBar sensitivitySeekBar, volumeSeekBar;
    private Switch autoTrackingSwitch, alarmSwitch, temperatureAlarmSwitch, maskSwitch, alarmRecordSwitch;
    private boolean temperatureAlarmEnabled = false;
    private boolean maskAlarmEnabled = false;
    private boolean autoTrackingEnabled = false;
    private boolean alarmEnabled = false;
    private boolean allDayEnabled = false;
    private boolean alarmRecordEnabled = false;
    private boolean homePointEnabled = false;
    private boolean motionDetectionEnabled = false;
    private boolean motionTrackingEnabled = false;
    private boolean intercomEnabled = false;
    private boolean ptzEnabled = false;
    private boolean ircutEnabled = false;
    /**
     * Set by a quality button and cleared in handleResponse once a getrtmpinfo answer has been
     * used to send the requested quality.
     */
    private boolean awaitingStreamUrl = false;

    /**
     * The button handlers use 11 for high, 12 for medium and 13 for low. Starting at 11 means a
     * first press of the high button returns at once.
     */
    private int streamQuality = 11;
    /**
     * streamUrl stays empty until a getrtmpinfo answer arrives while a quality change is pending.
     * The schedule defaults are the same whole-day values toggleAllDay writes: 000000 to 235959,
     * with a cycle of seven '1' characters.
     */
    private String streamUrl = "", startTime = "000000", endTime = "235959", weekDaysCycle = "1111111";
    /**
     * The plus and minus buttons keep volume inside minVolume..maxVolume; the seek bar and the
     * camera's answer can set it without that check.
     */
    private int minVolume = 1, maxVolume = 31, volume = 1;

    /**
     * Each key holds the feature name after its first '/', which setupControls uses to enable
     * icons and flags.
     */
    private HashMap<String, AccessoryControl> controls;
    /**
     * 0 is Celsius and 1 is Fahrenheit, matching the radio buttons in the temperature dialog and
     * the value onTempSaveClick sends.
     */
    private int tempUnit = 1;
    private double tempValue = 0;
    /**
     * Set to 1, 2 or 3 by the detect mode buttons and reset to 1 whenever a getiradinfo answer
     * arrives.
     */
    private int detectMode = 1;
    /**
     * Values 1 to 4 follow the label mapping in confirmIrCut, so the default 3 is "Automatic";
     * showIrCutDialog uses irCutMode - 1 as a radio index.
     */
    private int irCutMode = 3;
    /**
     * When sent, a sensitivity of 0 also sends detection as disabled.
     */
    private int sensitivity = 0;

    /**
     * device and controls are stored before initViews because initViews reads both.
     */
    public CCThingVideoView(Context context, Thing thing, HashMap<String, AccessoryControl> controls) {
        super(context);
        this.controls = controls;
        this.device = thing;
        this.context = context;
        initViews();
    }

    public CCThingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CCThingVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Inflates the layout into this view, finds the child views and shows loading or offline
     * state. It starts the camera connection on a new thread and starts playback right away,
     * without waiting for the connection. It then binds listeners, applies the control flags and
     * queries the camera; the answers arrive later in handleResponse.
     */
    public void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.cc_thing_videoview, this);
        }

        playerView = findViewById(R.id.videoPlayerView);
        moreContainer = findViewById(R.id.rlCameraMoreContainer);
        menuContainer = findViewById(R.id.llMenuContainer);
        expandLayout = findViewById(R.id.rlExpandView);
        containerLayout = findViewById(R.id.rlContainer);
        imageLayout = findViewById(R.id.rlImage);
        motionDetectionView = findViewById(R.id.viewMotionDetection);
        sensitivityView = findViewById(R.id.viewSensitivity);
        motionDetectionLayout = findViewById(R.id.rlMotionDetection);
        sensitivityLayout = findViewById(R.id.rlSensitivity);
        thermalLayout = findViewById(R.id.rlThermalView);
        thermalView = findViewById(R.id.viewThermal);
        lowButton = findViewById(R.id.btnLow);
        mediumButton = findViewById(R.id.btnMedium);
        highButton = findViewById(R.id.btnHigh);
        osdButton = findViewById(R.id.btnOSD);
        mixedButton = findViewById(R.id.btnMixed);
        thermalButton = findViewById(R.id.btnThermal);
        weekDaysButton = findViewById(R.id.btnWeekDays);
        allDayButton = findViewById(R.id.btnAllDay);
        snapResponseLayout = findViewById(R.id.rlSnapResponse);
        snapResponseImage = findViewById(R.id.ivSnapResponse);
        shareLayout = findViewById(R.id.rlShare);
        snapShotIcon = findViewById(R.id.ivSnapShot);
        homePointIcon = findViewById(R.id.ivSetHomePoint);
        tempIcon = findViewById(R.id.ivSetTemp);
        calendarIcon = findViewById(R.id.ivCalendar);
        volumeIcon = findViewById(R.id.ivCameraVolume);
        motionTrackingIcon = findViewById(R.id.ivSetMotionTracking);
        ircutIcon = findViewById(R.id.ivSetIRCut);
        loadingBar = findViewById(R.id.progressBar);
        offlineText = findViewById(R.id.tvOffline);
        sensitivitySeekBar = findViewById(R.id.sbSensitivity);

        snapResponseLayout.setVisibility(View.GONE);
        // The loading bar stays until the player reports event 1102 through messageHandler;
        // offline devices show only the offline text.
        loadingBar.setVisibility(device.isOnline() ? View.VISIBLE : View.GONE);
        offlineText.setVisibility(!device.isOnline() ? View.VISIBLE : View.GONE);

        camera = CameraSDKUtil.getmInstance().getCb();

        // Only the SDK connect call uses this rewritten id; the log and all other calls use the
        // original MAC id.
        String macId = device.getMacId().replace("thing/camera-ACME-", "INEW-");
        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "macId " + device.getMacId());

        // Running the connect call on its own thread lets construction return without waiting for
        // it.
        new Thread(() -> connectCamera(macId)).start();

        applyStreamSettings();
        bindListeners();
        setupControls();
        // These three requests are always sent; each answer is handled by the matching case in
        // handleResponse.
        ThingCameraCommands.getInstance().setCurrentDateAndTime(device, ThingCache.getInstance().get(device.getMacId()) != null);
        ThingCameraCommands.getInstance().getAudioOutVolume(device, ThingCache.getInstance().get(device.getMacId()) != null);
        // These checks must come after setupControls, which sets the flags; the answers fill the
        // motion, alarm and IR cut fields.
        if(motionDetectionEnabled)
            ThingCameraCommands.getInstance().getMotionDetection(device, ThingCache.getInstance().get(device.getMacId()) != null);
        if(motionTrackingEnabled)
            ThingCameraCommands.getInstance().getAlarmParam(device, ThingCache.getInstance().get(device.getMacId()) != null);
        if(ircutEnabled)
            ThingCameraCommands.getInstance().getIrCutParam(device, ThingCache.getInstance().get(device.getMacId()) != null);
    }

    private void connectCamera(String macId) {
        CameraSDKUtil.getmInstance().getCameraConnectIndex(macId, device.getPassword());
    }

    /**
     * Reads each control key's second '/' segment and turns on the matching flag or icon; unknown
     * names are ignored. A key with no '/' gives split a one-element array, so index 1 throws. For
     * example, a key ending "/ircut" sets ircutEnabled and shows the IR cut icon. "thermalControl"
     * only shows the temperature icon and sets no flag.
     */
    private void setupControls() {
        for (String key : controls.keySet()) {
            AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "controlID " + key);
            switch (key.split("/")[1]) {
                case "homePoint":
                    homePointEnabled = true;
                    homePointIcon.setVisibility(View.VISIBLE);
                    AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "homePoint");
                    break;
                case "intercom":
                    intercomEnabled = true;
                    AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "intercom");
                    break;
                case "motionTracking":
                    motionTrackingEnabled = true;
                    motionTrackingIcon.setVisibility(View.VISIBLE);
                    AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "motionTracking");
                    break;
                case "motionDetection":
                    motionDetectionEnabled = true;
                    motionDetectionLayout.setVisibility(View.VISIBLE);
                    motionDetectionView.setVisibility(View.VISIBLE);
                    sensitivityLayout.setVisibility(View.VISIBLE);
                    sensitivityView.setVisibility(View.VISIBLE);
                    AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "motionDetection");
                    break;
                case "ptz":
                    // ptzEnabled decides whether setVideoViewInIt initialises the player view.
                    ptzEnabled = true;
                    AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "ptz");
                    break;
                case "ircut":
                    ircutEnabled = true;
                    ircutIcon.setVisibility(View.VISIBLE);
                    AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "ircut");
                    break;
                case "thermalControl":
                    tempIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Touches on the backdrop or the image close the menus and return false, so the touch is still
     * handled normally. The menu container returns true, which marks its touches as handled so
     * they don't reach the views behind it.
     */
    private void bindListeners() {
        containerLayout.setOnTouchListener((v, event) -> {
            hideMenus();
            return false;
        });

        menuContainer.setOnTouchListener((v, event) -> {
            return true;
        });

        imageLayout.setOnTouchListener((v, event) -> {
            hideMenus();
            return false;
        });

        moreContainer.setOnClickListener(v -> showMenu(v));

        lowButton.setOnClickListener(v -> onLowQualityClick(v));

        mediumButton.setOnClickListener(v -> onMediumQualityClick(v));

        highButton.setOnClickListener(v -> onHighQualityClick(v));

        expandLayout.setOnClickListener(v -> openStreamingActivity(v));

        snapShotIcon.setOnClickListener(v -> takeSnapshot(v));

        calendarIcon.setOnClickListener(v -> openPlaybackActivity(v));

        homePointIcon.setOnClickListener(v -> showHomePointDialog(v));

        volumeIcon.setOnClickListener(v -> onVolumeClick(v));

        osdButton.setOnClickListener(v -> selectDetectMode1(v));

        thermalButton.setOnClickListener(v -> selectDetectMode2(v));

        mixedButton.setOnClickListener(v -> selectDetectMode3(v));

        tempIcon.setOnClickListener(v -> onThermalClick(v));

        weekDaysButton.setOnClickListener(v -> openMotionDetection(v));

        allDayButton.setOnClickListener(v -> toggleAllDay(v));

        ircutIcon.setOnClickListener(v -> onIrCutClick(v));

        motionTrackingIcon.setOnClickListener(v -> onMotionTrackingClick(v));

        // The sensitivity seek bar needs its own listener object, set up separately.
        setupSensitivityListener();
    }

    /**
     * The backdrop is shown along with the menu so a touch outside the menu reaches the hide
     * handler.
     */
    private void showMenu(View view) {
        menuContainer.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for low quality (13); pressing the current quality does nothing. With a ThingCache
     * entry it restarts playback, and the getrtmpinfo answer then sends the quality because
     * awaitingStreamUrl is set. Without one it requests the stream URL first if none is known,
     * otherwise it sends the quality straight away and awaitingStreamUrl stays set. The buttons
     * are highlighted before the camera confirms.
     */
    private void onLowQualityClick(View view) {
        hideMenus();
        if (streamQuality == 13)
            return;
        awaitingStreamUrl = true;
        streamQuality = 13;
        if (ThingCache.getInstance().get(device.getMacId()) != null)
            applyStreamSettings();
        else {
            if (streamUrl.isEmpty())
                ThingCameraCommands.getInstance().getRtmpInfo(device, ThingCache.getInstance().get(device.getMacId()) != null);
            else
                ThingCameraCommands.getInstance().setStreamingQuality(device, streamUrl, streamQuality, ThingCache.getInstance().get(device.getMacId()) != null);
        }
        setBackgroundEnable(lowButton);
        setBackgroundDisable(highButton);
        setBackgroundDisable(mediumButton);
    }

    /**
     * Same flow as the low button, with 12 as medium quality.
     */
    private void onMediumQualityClick(View view) {
        hideMenus();
        if (streamQuality == 12)
            return;
        awaitingStreamUrl = true;
        streamQuality = 12;
        if (ThingCache.getInstance().get(device.getMacId()) != null)
            applyStreamSettings();
        else {
            if (streamUrl.isEmpty())
                ThingCameraCommands.getInstance().getRtmpInfo(device, ThingCache.getInstance().get(device.getMacId()) != null);
            else
                ThingCameraCommands.getInstance().setStreamingQuality(device, streamUrl, streamQuality, ThingCache.getInstance().get(device.getMacId()) != null);
        }
        setBackgroundEnable(mediumButton);
        setBackgroundDisable(lowButton);
        setBackgroundDisable(highButton);
    }

    /**
     * Same flow as the low button, with 11 as high quality.
     */
    private void onHighQualityClick(View view) {
        hideMenus();
        if (streamQuality == 11)
            return;
        awaitingStreamUrl = true;
        streamQuality = 11;
        if (ThingCache.getInstance().get(device.getMacId()) != null)
            applyStreamSettings();
        else {
            if (streamUrl.isEmpty())
                ThingCameraCommands.getInstance().getRtmpInfo(device, ThingCache.getInstance().get(device.getMacId()) != null);
            else
                ThingCameraCommands.getInstance().setStreamingQuality(device, streamUrl, streamQuality, ThingCache.getInstance().get(device.getMacId()) != null);
        }
        setBackgroundEnable(highButton);
        setBackgroundDisable(lowButton);
        setBackgroundDisable(mediumButton);
    }

    /**
     * The MAC id is passed under a key read from a string resource. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when context is not an Activity.
     */
    private void openStreamingActivity(View view) {
        hideMenus();
        context.startActivity(new Intent(context, VideoStreamingActivity.class)
                .putExtra(App.getContext().getResources().getString(R.string.macId), device.getMacId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * A snapshot is taken only while the stream is live and playing; otherwise the press just
     * closes the menus.
     */
    private void takeSnapshot(View view) {
        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "snapshot " + nodePlayer.isPlaying() + " " + nodePlayer.isLive());
        if (nodePlayer.isLive() && nodePlayer.isPlaying()) {
            getSnapShot();
        }
        hideMenus();
    }

    private void openPlaybackActivity(View view) {
        context.startActivity(new Intent(context, CameraPlaybackActivity.class)
                .putExtra(App.getContext().getResources().getString(R.string.macId), device.getMacId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        hideMenus();
    }

    /**
     * DialogHelper takes the negative listener before the positive one, so "Cancel" closes the
     * dialog and "Save" confirms.
     */
    private void showHomePointDialog(View view) {
        View.OnClickListener onPositiveButtonClickListener = v -> confirmHomePoint(v);
        View.OnClickListener onNegativeButtonClickListener = v -> cancelHomePoint(v);

        alertDialog = DialogHelper.createDoubleButtonDialog(context, "Alert",
                "Do you want to set current camera position as home point of camera ?", onNegativeButtonClickListener
                , onPositiveButtonClickListener, "Cancel", "Save");

        alertDialog.show();
    }

    /**
     * The dialog is closed, then the home point is sent; no camera position is passed from here.
     */
    private void confirmHomePoint(View view) {
        if (alertDialog != null)
            alertDialog.dismiss();

        ThingCameraCommands.getInstance().setPtzHomePoint(device, ThingCache.getInstance().get(device.getMacId()) != null);
    }

    private void cancelHomePoint(View view) {
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Sends the temperature settings with detect mode 1 and the other current values, then shows
     * the single-button "not available" alert. The mode 2 and 3 handlers below work the same way.
     */
    private void selectDetectMode1(View view) {
        hideMenus();
        detectMode = 1;
        ThingCameraCommands.getInstance().setTemperature(device, detectMode, temperatureAlarmEnabled, tempUnit, tempValue, ThingCache.getInstance().get(device.getMacId()) != null, maskAlarmEnabled);
        showUnavailableDialog();
    }

    private void selectDetectMode2(View view) {
        hideMenus();
        detectMode = 2;
        ThingCameraCommands.getInstance().setTemperature(device, detectMode, temperatureAlarmEnabled, tempUnit, tempValue, ThingCache.getInstance().get(device.getMacId()) != null, maskAlarmEnabled);
        showUnavailableDialog();
    }

    private void selectDetectMode3(View view) {
        hideMenus();
        detectMode = 3;
        ThingCameraCommands.getInstance().setTemperature(device, detectMode, temperatureAlarmEnabled, tempUnit, tempValue, ThingCache.getInstance().get(device.getMacId()) != null, maskAlarmEnabled);
        showUnavailableDialog();
    }

    private void onThermalClick(View view) {
        hideMenus();
        showTemperatureDialog();
    }

    private void openMotionDetection(View view) {
        hideMenus();
        context.startActivity(new Intent(context, CameraMotionDetection.class)
                .putExtra(App.getContext().getResources().getString(R.string.macId), device.getMacId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Flips all-day detection. Turning it on resets the schedule to whole day, every day; turning
     * it off keeps the last schedule. Detection is sent as enabled only when sensitivity is not 0,
     * so a sensitivity of 0 sends it disabled even with all-day on. The week-days button is hidden
     * while all-day is on.
     */
    private void toggleAllDay(View view) {
        hideMenus();
        allDayEnabled ^= true;
        if (allDayEnabled) {
            startTime = "000000";
            endTime = "235959";
            weekDaysCycle = "1111111";
            setBackgroundEnable(allDayButton);
        } else
            setBackgroundDisable(allDayButton);
        ThingCameraCommands.getInstance().setMotionDetection(device, sensitivity != 0, sensitivity, allDayEnabled, true, weekDaysCycle, startTime, endTime, ThingCache.getInstance().get(device.getMacId()) != null);
        setBtnWeekDaysVisibility(allDayEnabled);
    }

    private void onIrCutClick(View view) {
        hideMenus();
        showIrCutDialog();
    }

    private void onMotionTrackingClick(View view) {
        hideMenus();
        showMotionTrackingDialog();
    }

    private void onVolumeClick(View view) {
        showVolumeDialog();
        hideMenus();
    }

    /**
     * Public so the host can close the menus; every menu action here also calls it.
     */
    public void hideMenus() {
        containerLayout.setVisibility(View.GONE);
        menuContainer.setVisibility(View.GONE);
    }

    /**
     * Gives a quality or all-day button the unselected style: plain background and black text.
     */
    private void setBackgroundDisable(Button button) {
        button.setBackground(App.getContext().getResources().getDrawable(R.drawable.bg_stream_quality_btn));
        button.setTextColor(App.getContext().getResources().getColor(R.color.black));
    }

    /**
     * Gives a button the selected style: filled background and white text.
     */
    private void setBackgroundEnable(Button button) {
        button.setBackground(App.getContext().getResources().getDrawable(R.drawable.bg_stream_quality_enable));
        button.setTextColor(App.getContext().getResources().getColor(R.color.white));
    }

    /**
     * Asks the camera for rtmp and irad info, then starts playback. The URL is built from the MAC
     * id without its "thing/camera-" prefix and signed with the profile's full name. The player
     * is always created in view mode 0, which is scale to fill.
     */
    public void applyStreamSettings() {
        // The stream id is the MAC id without its "thing/camera-" prefix.
        String streamID = device.getMacId().replace("thing/camera-", "");
        ThingCameraCommands.getInstance().getRtmpInfo(device, ThingCache.getInstance().get(device.getMacId()) != null);
        ThingCameraCommands.getInstance().getIradInfo(device, ThingCache.getInstance().get(device.getMacId()) != null);
        String streamURL = "rtmp://rtmp.streaming.example/live/" + streamID + "?sign=" + ProfileDetailsVM.getProfileFullName();
        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "StreamURL " + device.getMacId() + " " + streamURL);
        // startPlayer stops and releases any earlier player, so each call restarts playback from
        // scratch.
        startPlayer(playerView, streamURL, 0);
        playerView.setUpData(device.getMacId());
    }

    /**
     * Sets up the view to render on a TextureView, which getSnapShot relies on when it casts the
     * render view. Modes 0, 1 and 2 pick fill, aspect-fit and aspect-fill; any other value passes
     * a null mode. The delegate is set before start so every player event reaches onEventCallback.
     */
    private void startPlayer(NodePlayerView playerView, String streamURL, int viewMode) {
        playerView.setRenderType(NodePlayerView.RenderType.TEXTUREVIEW);
        NodePlayerView.UIViewContentMode mode = null;
        switch (viewMode) {
            case 0:
                mode = NodePlayerView.UIViewContentMode.ScaleToFill;
                break;
            case 1:
                mode = NodePlayerView.UIViewContentMode.ScaleAspectFit;
                break;
            case 2:
                mode = NodePlayerView.UIViewContentMode.ScaleAspectFill;
                break;
        }
        playerView.setUIViewContentMode(mode);
        AppLogger.getInstance(App.getContext()).logDebug("CheckForNodePlayer", "Init CCThing");
        // The old player is stopped and released before its reference is replaced.
        if (nodePlayer != null) {
            stopStreaming();
        }

        nodePlayer = new NodePlayer(App.getContext());
        nodePlayer.setPlayerView(playerView);
        nodePlayer.setInputUrl(streamURL);
        nodePlayer.setBufferTime(300);
        nodePlayer.setMaxBufferTime(1000);
        nodePlayer.setHWEnable(true);
        nodePlayer.setRtspTransport("udp");
        nodePlayer.setNodePlayerDelegate(this);
        nodePlayer.start();
    }

    /**
     * Handles only messages whose method field equals "response", ignoring case, and picks the
     * branch by the command field; both key names come from string resources. Any missing key or
     * wrong type is logged and ends handling, so fields assigned before the failure keep their new
     * values.
     */
    public void handleResponse(JSONObject response) {
        try {
            if (response.has(App.getContext().getResources().getString(R.string.thingCameraMethod)) && response.getString(App.getContext().getResources().getString(R.string.thingCameraMethod)).equalsIgnoreCase("response")) {
                switch (response.getString(App.getContext().getResources().getString(R.string.thingCameraCmd))) {
                    case "getrtmpinfo":
                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "handle response for get rtmp info : " + response);
                        // This local is the camera's current channel; this.streamQuality is the
                        // quality the user asked for.
                        int streamQuality = response.getJSONObject("data").getInt("chn");
                        // While a change is pending, the returned URL is stored and sent with the
                        // requested quality, then the flag is cleared. Otherwise the camera's
                        // channel is adopted and the buttons are synced; a value other than 11, 12
                        // or 13 updates the field but leaves the buttons as they are.
                        if (awaitingStreamUrl) {
                            AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "Streaming Quality value : " + this.streamQuality);
                            streamUrl = response.getJSONObject("data").getString("streamurl");
                            if (awaitingStreamUrl) {
                                ThingCameraCommands.getInstance().setStreamingQuality(device, streamUrl, this.streamQuality,
                                        ThingCache.getInstance().get(device.getMacId()) != null);
                                awaitingStreamUrl = false;
                            }
                        } else {
                            this.streamQuality = streamQuality;
                            AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "Streaming Quality : " + streamQuality);
                            switch (streamQuality) {
                                case 11:
                                    setBackgroundEnable(highButton);
                                    setBackgroundDisable(lowButton);
                                    setBackgroundDisable(mediumButton);
                                    break;
                                case 12:
                                    setBackgroundEnable(mediumButton);
                                    setBackgroundDisable(lowButton);
                                    setBackgroundDisable(highButton);
                                    break;
                                case 13:
                                    setBackgroundEnable(lowButton);
                                    setBackgroundDisable(highButton);
                                    setBackgroundDisable(mediumButton);
                                    break;
                            }
                        }
                        break;
                    case "getaudiooutvol":
                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "handle response get audio volume :" + response);
                        int vol = response.getJSONObject("data").getInt("vol");
                        // Only stored; the volume dialog shows it the next time it opens.
                        volume = vol;
                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getVolume " + vol);
                        break;

                    case "getmotiondetectparam":
                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getMotionDetectionRequest :" + response);

                        // alldayenabled is 1 for on. The schedule's start, end and cycle are
                        // stored so that later setMotionDetection calls send them back unchanged.
                        // The cycle integer passes through CommonUtils.toBinaryString before it is
                        // stored.
                        boolean sv = (response.getJSONObject("data").getJSONObject("time").getInt("alldayenabled") == 1) ? true : false;
                        allDayEnabled = sv;

                        int data = response.getJSONObject("data").getInt("sensitive");
                        sensitivity = data;

                        String sTime = response.getJSONObject("data").getJSONObject("time").getJSONObject("timesection").getString("starttime");
                        String eTime = response.getJSONObject("data").getJSONObject("time").getJSONObject("timesection").getString("endtime");
                        String db = CommonUtils.toBinaryString(response.getJSONObject("data").getJSONObject("time").getJSONObject("timesection").getInt("cycle"));
                        startTime = sTime;
                        endTime = eTime;
                        weekDaysCycle = db;

                        applyMotionSettings();

                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getmotiondetectparam " + data);
                        break;

                    case "getalarmparam":
                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getalarmparam :" + response);

                        // Each flag is on when its value is 1; showMotionTrackingDialog reads them
                        // the next time it builds the dialog.
                        boolean enable = response.getJSONObject("data").getInt("alarmaudiooutenabled") == 1;
                        alarmEnabled = enable;

                        boolean enable1 = response.getJSONObject("data").getInt("autotrackingenabled") == 1;
                        autoTrackingEnabled = enable1;

                        boolean enable2 = response.getJSONObject("data").getInt("alarmrecordenabled") == 1;
                        alarmRecordEnabled = enable2;

                        break;

                    case "getiradinfo":

                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getiradinfo Check :" + response);
                        // tempdisplay goes straight into tempUnit, so it must use the same 0 for
                        // Celsius and 1 for Fahrenheit that the dialog uses.
                        int thermalUintVal = response.getJSONObject("data").getJSONObject("ctrlparam").getInt("tempdisplay");

                        double tempVal = response.getJSONObject("data").getJSONObject("alarmparam").getDouble("alarmtemp");

                        int tempAlarmEnabledValue = response.getJSONObject("data").getJSONObject("alarmparam").getInt("enable");

                        int maskEnabledValue = response.getJSONObject("data").getJSONObject("maskdetectparam").getInt("enable");

                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getiradinfoCheck :" + thermalUintVal + " - " + tempVal + " - " + tempAlarmEnabledValue + " - " + maskEnabledValue);

                        tempUnit = thermalUintVal;
                        tempValue = tempVal;
                        detectMode = 1;
                        temperatureAlarmEnabled = (tempAlarmEnabledValue == 1) ? true : false;
                        maskAlarmEnabled = (maskEnabledValue == 1) ? true : false;

                        // Saves both thermal triggers under the MAC id. The temperature trigger
                        // carries tempValue as text (37.5 becomes "37.5"); the mask trigger always
                        // carries "1".
                        TriggerSetting triggerSetting = new TriggerSetting("High Temperature Detected", temperatureAlarmEnabled, tempValue + "");
                        TriggerSetting triggerSetting1 = new TriggerSetting("No Mask Detected", maskAlarmEnabled, "1");
                        HashMap<String, TriggerSetting> triggers = new HashMap<>();
                        triggers.put(App.getContext().getResources().getString(R.string.temperatureDetection), triggerSetting);
                        triggers.put(App.getContext().getResources().getString(R.string.maskDetection), triggerSetting1);
                        ThingNotificationVM.saveThingNotification(new ThingNotification(device.getMacId(), triggers));


                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getiradinfoCheck :" + thermalUintVal + " - " + temperatureAlarmEnabled + " - " + maskAlarmEnabled);

                        break;
                    case "getircutparam":
                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getircutparam :" + response);

                        int mode = response.getJSONObject("data").getInt("mode");

                        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getircutparam mode " + mode);

                        // Stored for the next IR cut dialog, which checks radio number mode - 1.
                        irCutMode = mode;

                        break;
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getContext()).logError("CCThingVideoView", "Exception : " + e.getMessage());
        }
    }

    /**
     * Syncs the seek bar and the all-day style from the motion settings just received. Only the
     * selected style is applied here; the button is not reset to unselected when all-day is off.
     */
    private void applyMotionSettings() {
        sensitivitySeekBar.setProgress(sensitivity);
        if (allDayEnabled)
            setBackgroundEnable(allDayButton);
        setBtnWeekDaysVisibility(allDayEnabled);
    }

    /**
     * The week-days button, which opens the schedule screen, is shown only while all-day is off.
     */
    private void setBtnWeekDaysVisibility(boolean enabled) {
        weekDaysButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Public so the host can stop playback; it needs a player already created by startPlayer.
     * After release the player is not restarted until startPlayer runs again.
     */
    public void stopStreaming() {
        AppLogger.getInstance(App.getContext()).logDebug("StopStreaming", "CCThingVideoView");
        nodePlayer.stop();
        nodePlayer.release();
    }

    /**
     * Initialises the zoomable view only for cameras that have the ptz control, so it must be
     * called after construction has run setupControls.
     */
    public void setVideoViewInIt(Activity activity) {
        if(ptzEnabled)
            playerView.init(activity);
    }

    /**
     * Grabs the current frame from the TextureView and shows it as a preview that hides after 5000
     * ms. It calls getBitmap a second time to save a frame to the gallery. If the insert returns
     * null, the share button keeps whatever listener it had before.
     */
    private void getSnapShot() {
        TextureView renderView = (TextureView) playerView.getRenderView();
        snapResponseImage.setImageBitmap(renderView.getBitmap());
        snapResponseLayout.setVisibility(VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> hideSnapResponse(), 5000);
        String savedImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), renderView.getBitmap(), "Screenshot", null);
        if (savedImage == null)
            return;
        Uri uri = Uri.parse(savedImage);
        shareLayout.setOnClickListener(v -> shareSnapShot(uri, v));
    }

    private void hideSnapResponse() {
        snapResponseLayout.setVisibility(GONE);
    }

    /**
     * Hides the preview and opens a chooser to send the saved image's content URI as an image.
     */
    private void shareSnapShot(Uri uri, View view) {
        snapResponseLayout.setVisibility(GONE);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, "Choose Application"));
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this view; player events are handed to it so the view is changed on that thread.
     * Event code 1102 hides the loading bar; every other code is only logged.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "handler " + msg.what);
            if (msg.what == 1102) {
                loadingBar.setVisibility(GONE);
            }
        }
    };

    @Override
    public void onEventCallback(NodePlayer nodePlayer, int event, String msg) {
        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "onEventCallback:" + event + " msg:" + msg);
        // The player's event code is used directly as the message's what value.
        messageHandler.sendEmptyMessage(event);
    }

    //camera volume
    private ImageView volumeIcon;

    /**
     * Sends the volume at once; callers update volume and the label themselves.
     */
    private void setCameraVolume(int volume) {
        ThingCameraCommands.getInstance().setAudioOutVolume(device, volume, ThingCache.getInstance().get(device.getMacId()) != null);
    }

    /**
     * Builds a new temperature dialog each time and replaces the shared dialog fields. The field
     * shows tempValue, or stays empty when it is 0. Switches and radios are checked before their
     * listeners are attached, so the starting state fires no toggle or unit conversion. If
     * tempUnit is neither 0 nor 1, no radio starts checked.
     */
    private void showTemperatureDialog() {
        ThingNotification thingNotify = ThingNotificationVM.getThingNotification(device.getMacId());
        AppLogger.getInstance(App.getContext()).logTagged("CheckForIsSaving", new Gson().toJson(thingNotify));
        dialogView = inflate(context, R.layout.set_temp_dialog, null);
        temperatureInput = dialogView.findViewById(R.id.etMessage);
        negativeButton = dialogView.findViewById(R.id.btnNegative);
        positiveButton = dialogView.findViewById(R.id.btnPositive);
        optionGroup = dialogView.findViewById(R.id.radioGroup);
        temperatureAlarmSwitch = dialogView.findViewById(R.id.sSwitch);
        maskSwitch = dialogView.findViewById(R.id.sSwitchMask);
        RadioButton radioCelius = optionGroup.findViewById(R.id.radioCelius);
        RadioButton radioFarenhit = optionGroup.findViewById(R.id.radioFarenhit);

        temperatureInput.setHint(App.getContext().getResources().getText(R.string.enterTemperatureHintText));
        temperatureInput.setText((tempValue != 0) ? tempValue + "" : "");

        maskSwitch.setChecked(maskAlarmEnabled);
        temperatureAlarmSwitch.setChecked(temperatureAlarmEnabled);
        setThumbTint(temperatureAlarmSwitch.isChecked(), temperatureAlarmSwitch);
        setThumbTint(maskSwitch.isChecked(), maskSwitch);

        AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "getiradinfoCheck :" + tempUnit + " - " + temperatureAlarmEnabled + " - " + maskAlarmEnabled);

        maskSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMaskToggled(buttonView, isChecked));
        temperatureAlarmSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onTempAlarmToggled(buttonView, isChecked));

        radioCelius.setChecked(tempUnit == 0);
        radioFarenhit.setChecked(tempUnit == 1);

        // set after the first unit change, so every later change converts the value
        boolean[] disableCount = {false};

        optionGroup.setOnCheckedChangeListener((group, checkedId) -> onTempUnitChanged(disableCount, group, checkedId));

        positiveButton.setOnClickListener(v -> onTempSaveClick(v));

        negativeButton.setOnClickListener(v -> onTempCancelClick(v));

        dialog = new AlertDialog.Builder(context).create();
        if (dialogView.getParent() != null)
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        dialog.setView(dialogView);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        // The transparent inset of 40 puts a margin around the dialog's content.
        InsetDrawable drawable = new InsetDrawable(color, 40);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    /**
     * Toggles write the fields at once, so Cancel leaves a changed switch in effect; the values
     * are sent only on Save.
     */
    private void onMaskToggled(CompoundButton buttonView, boolean isChecked) {
        setThumbTint(isChecked, maskSwitch);
        this.maskAlarmEnabled = isChecked;
    }

    private void onTempAlarmToggled(CompoundButton buttonView, boolean isChecked) {
        setThumbTint(isChecked, temperatureAlarmSwitch);
        this.temperatureAlarmEnabled = isChecked;
    }

    /**
     * Handles a unit radio change in the temperature dialog by converting the typed value into the
     * new unit. isFirstCall is false until the first change, and on that first change a conversion
     * is skipped when the chosen unit already equals the saved tempUnit. From then on every change
     * converts, so switching to Fahrenheit and back to Celsius converts twice and returns close to
     * the original number. An empty or non-numeric field is never converted.
     */
    private void onTempUnitChanged(boolean[] isFirstCall, RadioGroup group, int checkedId) {
        selectedRadio = dialogView.findViewById(checkedId);
        // The unit is chosen by the radio's label, so the labels must read exactly "Celsius" and
        // "Fahrenheit".
        String unit = selectedRadio.getText().toString();
        switch (unit) {
            case "Celsius":
                if (!isFirstCall[0]) {
                    if (tempUnit == 0)
                        break;
                }
                if (temperatureInput.getText().toString().isEmpty())
                    break;
                try {
                    temperatureInput.setText(CommonUtils.fahrenheitToCelsius(Float.parseFloat(temperatureInput.getText().toString())) + "");
                } catch (NumberFormatException e) {
                    AppLogger.getInstance(App.getContext()).logError("CCThingVideoView", "Exception : " + e.getMessage());
                }
                break;

            case "Fahrenheit":
                if (!isFirstCall[0]) {
                    if (tempUnit == 1)
                        break;
                }
                if (temperatureInput.getText().toString().isEmpty())
                    break;
                try {
                    temperatureInput.setText(CommonUtils.celsiusToFahrenheit(Float.parseFloat(temperatureInput.getText().toString())) + "");
                } catch (NumberFormatException e) {
                    AppLogger.getInstance(App.getContext()).logError("CCThingVideoView", "Exception : " + e.getMessage());
                }
                break;
        }
        isFirstCall[0] = true;
    }

    /**
     * Checks the input in order: empty, not numeric, then no unit chosen; each failure shows a
     * toast and keeps the dialog open. For example, "98.6" with Fahrenheit checked stores tempUnit
     * 1 and tempValue 98.6. The alarm flag sent is read from the switch, while the mask flag comes
     * from the field.
     */
    private void onTempSaveClick(View view) {
        int selectedId = optionGroup.getCheckedRadioButtonId();
        if (!temperatureInput.getText().toString().isEmpty()) {
            if (CommonUtils.isNumeric(temperatureInput.getText().toString())) {
                if (selectedId == -1)
                    Toast.makeText(App.getContext(), "Select temperature type", Toast.LENGTH_LONG).show();
                else {
                    selectedRadio = dialogView.findViewById(selectedId);
                    // Any label other than "Celsius" is saved as 1.
                    tempUnit = (selectedRadio.getText().equals("Celsius")) ? 0 : 1;
                    tempValue = Double.parseDouble(temperatureInput.getText().toString());
                    ThingCameraCommands.getInstance().setTemperature(device, detectMode, temperatureAlarmSwitch.isChecked(), tempUnit, tempValue
                            , ThingCache.getInstance().get(device.getMacId()) != null, maskAlarmEnabled);
                    AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "tempType " + tempUnit + "tempValue " + tempValue + " isAlarmEnable " + temperatureAlarmSwitch.isChecked());
                    if (dialog != null)
                        dialog.dismiss();
                }
            } else
                Toast.makeText(App.getContext(), "Enter valid temperature value", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(App.getContext(), "Enter valid temperature value", Toast.LENGTH_LONG).show();
    }

    private void onTempCancelClick(View view) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Shows a single "Ok" alert and keeps it in alertDialog so its button can dismiss it.
     */
    private void showUnavailableDialog() {
        View.OnClickListener onPositiveButtonClickListener = v -> dismissAlertDialog(v);

        alertDialog = DialogHelper.createSingleButtonDialog(context, "Alert",
                "This feature is currently not available", onPositiveButtonClickListener, "Ok");

        alertDialog.show();
    }

    private void dismissAlertDialog(View view) {
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    /**
     * Colours the switch thumb with the enabled or disabled colour resource, using this view's own
     * resources.
     */
    private void setThumbTint(boolean isChecked, Switch switchButton) {
        switchButton.getThumbDrawable().setTint(isChecked ?
                getResources().getColor(R.color.switchThumbEnableColor) :
                getResources().getColor(R.color.switchThumbDisableColor));
    }

    /**
     * Inflates a fresh volume dialog starting at the last known volume. The plus and minus buttons
     * send each step at once, while the seek bar sends its value only when the finger lifts. Seek
     * bar values are not checked against minVolume and maxVolume.
     */
    private void showVolumeDialog() {
        volumeView = inflate(context, R.layout.set_camera_volume, null);
        volumeSeekBar = volumeView.findViewById(R.id.seekBar);
        volumeValueText = volumeView.findViewById(R.id.tvProgressValue);
        ImageView decreaseBtn = volumeView.findViewById(R.id.ivMinus);
        ImageView increaseBtn = volumeView.findViewById(R.id.ivPlus);

        volumeSeekBar.setProgress(volume);
        volumeValueText.setText(String.format(Locale.ENGLISH, "%d", volume));

        increaseBtn.setOnClickListener(v -> increaseVolume(v));
        decreaseBtn.setOnClickListener(v -> decreaseVolume(v));

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "CameraSetvolume " + seekBar.getProgress());
                volume = seekBar.getProgress();
                setCameraVolume(volume);
                volumeValueText.setText(String.format(Locale.ENGLISH, "%d", volume));
            }
        });

        volumeDialog = new AlertDialog.Builder(context).create();
        if (volumeView.getParent() != null)
            ((ViewGroup) volumeView.getParent()).removeView(volumeView);
        volumeDialog.setView(volumeView);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable drawable = new InsetDrawable(color, 40);
        volumeDialog.getWindow().setBackgroundDrawable(drawable);
        volumeDialog.show();
    }

    /**
     * Steps up by one and sends it. At 31, one press gives 32, which is above maxVolume, so it is
     * set back to 31, nothing is sent and the label shows 31.
     */
    private void increaseVolume(View view) {
        volume++;
        if (volume <= maxVolume) {
            volumeSeekBar.setProgress(volume);
            setCameraVolume(volume);
        } else {
            volume = maxVolume;
        }
        volumeValueText.setText(String.format(Locale.ENGLISH, "%d", volume));
    }

    /**
     * Steps down by one and sends it. At 1, a press gives 0, which is below minVolume, so it is
     * set back to 1 and nothing is sent.
     */
    private void decreaseVolume(View view) {
        volume--;
        if (volume >= minVolume) {
            volumeSeekBar.setProgress(volume);
            setCameraVolume(volume);
        } else {
            volume = minVolume;
        }
        volumeValueText.setText(String.format(Locale.ENGLISH, "%d", volume));
    }

    /**
     * On release the seek bar's value is stored and sent as the new sensitivity, with detection
     * enabled when it is not 0.
     */
    private void setupSensitivityListener() {
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "sbSensitivity " + seekBar.getProgress());
                sensitivity = seekBar.getProgress();
                // All-day and the stored schedule are sent unchanged; only sensitivity and the
                // enabled flag come from the seek bar.
                ThingCameraCommands.getInstance().setMotionDetection(device, sensitivity!= 0, sensitivity, allDayEnabled, true, weekDaysCycle, startTime, endTime, ThingCache.getInstance().get(device.getMacId()) != null);
            }
        });
    }

    //set mode (irCut filter mode)
    private void showIrCutDialog() {
        // Preselects the radio at position irCutMode - 1, so the layout's radio order must match
        // the 1 to 4 mapping in confirmIrCut; for example, mode 3 checks the third radio. It also
        // asks the camera for the current mode, but the answer only updates irCutMode, not the
        // radio already checked.
        dialogView = inflate(context, R.layout.set_ir_cut_filter, null);
        optionGroup = dialogView.findViewById(R.id.radioGroup);
        positiveButton = dialogView.findViewById(R.id.btnPositive);
        negativeButton = dialogView.findViewById(R.id.btnNegative);
        RadioButton target = (RadioButton) optionGroup.getChildAt(irCutMode - 1);
        target.setChecked(true);
        ThingCameraCommands.getInstance().getIrCutParam(device, ThingCache.getInstance().get(device.getMacId()) != null);
        positiveButton.setOnClickListener(v -> confirmIrCut(v));
        negativeButton.setOnClickListener(v -> cancelIrCut(v));

        dialog = new AlertDialog.Builder(context).create();
        if (dialogView.getParent() != null)
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        dialog.setView(dialogView);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable drawable = new InsetDrawable(color, 40);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    /**
     * Maps the checked radio's label to a mode of 1 to 4 and sends it. An unmatched label keeps
     * the previous irCutMode, and that value is still sent.
     */
    private void confirmIrCut(View view) {
        int selectedId = optionGroup.getCheckedRadioButtonId();
        if (selectedId == -1)
            Toast.makeText(App.getContext(), "Select IR (infrared) Cut filter mode", Toast.LENGTH_LONG).show();
        else {
            selectedRadio = dialogView.findViewById(selectedId);
            AppLogger.getInstance(App.getContext()).logDebug("CCThingVideoView", "setIRCutDialog " + selectedRadio.getText());
            switch (selectedRadio.getText().toString()) {
                case "Colorful":
                    irCutMode = 1;
                    break;

                case "Black & white":
                    irCutMode = 2;
                    break;

                case "Automatic":
                    irCutMode = 3;
                    break;

                case "Timing":
                    irCutMode = 4;
                    break;
            }
            ThingCameraCommands.getInstance().setIrCutParam(device, irCutMode, ThingCache.getInstance().get(device.getMacId()) != null);
            if (dialog != null)
                dialog.dismiss();
        }
    }

    private void cancelIrCut(View view) {
        if (dialog != null)
            dialog.dismiss();
    }

    //set motion tracking
    private void showMotionTrackingDialog() {
        // Builds the motion tracking dialog from the cached alarm flags and asks the camera for
        // fresh ones; a fresh answer updates the fields but not switches already shown. Tints and
        // checks are set before the listeners are attached, so the starting state fires no toggle.
        dialogView = inflate(context, R.layout.set_motion_tracking, null);
        alarmSwitch = dialogView.findViewById(R.id.sSwitchAlarm);
        autoTrackingSwitch = dialogView.findViewById(R.id.sSwitchAutoTracking);
        alarmRecordSwitch = dialogView.findViewById(R.id.sSwitchAlarmRecord);
        positiveButton = dialogView.findViewById(R.id.btnPositive);
        negativeButton = dialogView.findViewById(R.id.btnNegative);

        ThingCameraCommands.getInstance().getAlarmParam(device, ThingCache.getInstance().get(device.getMacId()) != null);

        setThumbTint(alarmEnabled, alarmSwitch);
        setThumbTint(autoTrackingEnabled, autoTrackingSwitch);
        setThumbTint(alarmRecordEnabled, alarmRecordSwitch);
        alarmSwitch.setChecked(alarmEnabled);
        autoTrackingSwitch.setChecked(autoTrackingEnabled);
        alarmRecordSwitch.setChecked(alarmRecordEnabled);
        alarmSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAlarmToggled(buttonView, isChecked));
        autoTrackingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoTrackToggled(buttonView, isChecked));
        alarmRecordSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAlarmRecordToggled(buttonView, isChecked));
        positiveButton.setOnClickListener(v -> confirmMotionTracking(v));
        negativeButton.setOnClickListener(v -> cancelMotionTracking(v));

        dialog = new AlertDialog.Builder(context).create();
        if (dialogView.getParent() != null)
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        dialog.setView(dialogView);
        ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
        InsetDrawable drawable = new InsetDrawable(color, 40);
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.show();
    }

    private void onAlarmToggled(CompoundButton buttonView, boolean isChecked) {
        setThumbTint(isChecked, alarmSwitch);
        this.alarmEnabled = isChecked;
    }

    private void onAutoTrackToggled(CompoundButton buttonView, boolean isChecked) {
        setThumbTint(isChecked, autoTrackingSwitch);
        this.autoTrackingEnabled = isChecked;
    }

    private void onAlarmRecordToggled(CompoundButton buttonView, boolean isChecked) {
        setThumbTint(isChecked, alarmRecordSwitch);
        this.alarmRecordEnabled = isChecked;
    }

    private void confirmMotionTracking(View view) {
        // The first two flags are always sent as false; auto tracking, alarm record and alarm
        // audio come from the fields the switches set.
        ThingCameraCommands.getInstance().setAlarmParam(device, false, false, autoTrackingEnabled, alarmRecordEnabled, alarmEnabled, ThingCache.getInstance().get(device.getMacId()) != null);
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Closing does not roll back the fields, because the toggles already wrote them.
     */
    private void cancelMotionTracking(View view) {
        if (dialog != null)
            dialog.dismiss();
    }
}
