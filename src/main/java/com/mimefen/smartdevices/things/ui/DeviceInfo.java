/*
 * Shows one connected thing's details, its admins and guest groups, and a panel of live control
 * widgets, and sends the thing's updated data back over MQTT whenever access changes. onCreate
 * looks the thing up in ThingsVM by the MAC id from the intent, and indexes its accessories,
 * statuses and controls into maps keyed "accessoryIdentifier/identifier". It then builds the
 * widgets from those maps, so the indexing has to run first. EventBus events for connectivity,
 * status values, admin lists and camera responses are routed to the matching widgets through
 * widgetLayoutMap. When a video widget exists, the lifecycle methods start and stop its stream and
 * the ThingCache search around it.
 */
package com.mimefen.smartdevices.things.ui;

import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.event.JsonPayload;
import com.mimefen.smartdevices.things.event.StateFlag;
import com.mimefen.smartdevices.things.event.StringList;
import com.mimefen.smartdevices.things.event.TextValue;
import com.mimefen.smartdevices.things.event.ThingEvent;
import com.mimefen.smartdevices.things.listener.KeyValueListener;
import com.mimefen.smartdevices.things.listener.UserGroupListener;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.CacheUpdateEvent;
import com.mimefen.smartdevices.things.model.FirmwareUpdateStatus;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.mimefen.smartdevices.things.ui.adapters.AdminsAdapter;
import com.mimefen.smartdevices.things.ui.adapters.GuestAccessAdapter;
import com.mimefen.smartdevices.things.utils.CCThingButton;
import com.mimefen.smartdevices.things.utils.CCThingButtonArray;
import com.mimefen.smartdevices.things.utils.CCThingCurtains;
import com.mimefen.smartdevices.things.utils.CCThingFan;
import com.mimefen.smartdevices.things.utils.CCThingImageView;
import com.mimefen.smartdevices.things.utils.CCThingToggle;
import com.mimefen.smartdevices.things.utils.CCThingVideoView;
import com.mimefen.smartdevices.things.utils.CustomScrollView;
import com.mimefen.smartdevices.things.utils.ThingCache;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.things.utils.camera.CameraSDKUtil;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DateTimeUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as its own KeyValueListener and UserGroupListener. The guest access
 * adapter and the admin change handler call back into it through those interfaces.
 */
public class DeviceInfo extends AppCompatActivity implements UserGroupListener, KeyValueListener {

    private static final String logTag = DeviceInfo.class.getName();
    private FrameLayout connectivityOverlay;
    private TextView manufacturerNameText;
    private TextView serialNumberText;
    private TextView modelNumberText;
    private TextView firmwareVersionText;
    private TextView buildNumberText;
    private TextView ssidText;
    private TextView subVersionText;
    private TextView connectivityStatusText;
    private TextView sdkVersionText;
    /**
     * Outgoing payloads for one master control action, keyed by "macId/topic". sendMasterControl
     * replaces this map on every call, so payloads from an earlier press are never sent again.
     */
    private HashMap<String, String> masterControlPayloads = new HashMap<>();
    /**
     * First status entry of each status, keyed "accessoryIdentifier/identifier". Unlike the other
     * maps it is not recreated in loadThingData, so a reload overwrites entries with the same key
     * and keeps the rest. Its key set decides which controls the legacy master control path
     * addresses.
     */
    private HashMap<String, HashMap<String, String>> statusDataMap = new HashMap<>();
    private ArrayList<ThingStatus> statusDataList = new ArrayList<>();
    /**
     * Holds the same entries as accessoryControlMap. It is kept separately because
     * sendMasterControl reads controls from here.
     */
    private HashMap<String, AccessoryControl> controlLookup = new HashMap<>();
    private KeyValueListener keyValueListener;
    private UserGroupListener userGroupListener;
    private LinearLayout widgetsContainer;
    private ArrayList<ThingStatus> thingStatusList;
    private HashMap<String, ThingAccessory> accessoryMap;
    private HashMap<String, AccessoryControl> accessoryControlMap;
    /**
     * Result of ThingsUtils.buildControlsLayout. The "linearLayout" entry is the root view, and
     * "widget" maps a status key to a map from widget type name ("fan", "toggle", "video", ...) to
     * the widget object.
     */
    private HashMap<String, Object> widgetLayoutMap;
    /**
     * Status lookup used to accept an incoming ThingEvent only when its
     * "accessoryIdentifier/identifier" key belongs to this thing.
     */
    private HashMap<String, ThingStatus> thingStatusMap;

    /**
     * Statuses whose type is "power". Master control is offered only when this list is non-empty.
     */
    private ArrayList<ThingStatus> powerStatusList;
    private CCThingVideoView videoView;
    private CustomScrollView scrollView;
    private LinearLayout container;
    /**
     * Set by onBackPressed so that onDestroy does not de-initialise the camera SDK a second time.
     */
    private boolean isBackPressed = false;


    private Button addThingGroupButton;
    private Button deleteDeviceButton;
    private ImageView masterControlImage;
    private ImageView addAdminImage;
    private ImageView editImage;
    private RelativeLayout ssidLayout;
    private RelativeLayout subVersionLayout;
    private RelativeLayout connectivityStatusLayout;
    private RelativeLayout sdkVersionLayout;
    private RelativeLayout backButtonLayout;
    private Context context;
    private RecyclerView adminsRecyclerView;
    private RecyclerView userAccessRecyclerView;
    private AlertDialog actionDialog;
    private AlertDialog deleteDialog;
    /**
     * Shared by firmware progress, firmware completion and master control progress. Each new
     * dialog of these kinds dismisses or replaces the previous one held here.
     */
    private AlertDialog statusDialog;
    private Thing thing;
    /**
     * Last admin list pushed to adminsAdapter. onThingUpdated compares against it so the adapter
     * is only reset when the list really changed.
     */
    private ArrayList<String> currentAdmins = new ArrayList<>();
    private AdminsAdapter adminsAdapter;
    private GuestAccessAdapter guestAccessAdapter;
    /**
     * lastFirmwareStatus starts empty so the first in-progress status always differs from it and
     * opens a dialog.
     */
    private String macId, lastFirmwareStatus = "";
    /**
     * Compound id from the intent. Only the part before the first "/" is passed on to
     * DeviceDetail.
     */
    private String accessoryIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        context = this;
        // Registration happens before any view is bound, so events can reach the activity while
        // onCreate is still running.
        registerEventBus();
        keyValueListener = this;
        userGroupListener = this;
        this.connectivityOverlay = findViewById(R.id.flConnectivity);
        this.adminsRecyclerView = (RecyclerView) findViewById(R.id.rvThingsAdmin);
        this.userAccessRecyclerView = (RecyclerView) findViewById(R.id.rvThingsUserAccess);
        this.adminsRecyclerView.setLayoutManager(new LinearLayoutManager(App.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        this.userAccessRecyclerView.setLayoutManager(new LinearLayoutManager(App.getInstance(), LinearLayoutManager.VERTICAL, false));
        this.addThingGroupButton = (Button) findViewById(R.id.btnAddThingGroup);
        this.deleteDeviceButton = (Button) findViewById(R.id.btnDeleteDevice);
        this.addAdminImage = (ImageView) findViewById(R.id.ivAddAdmin);
        addAdminImage.setOnClickListener((View view) -> {
            onAddAdminClick(view);
        });
        this.manufacturerNameText = (TextView) findViewById(R.id.tvManufacturerName);
        this.serialNumberText = (TextView) findViewById(R.id.tvSerialNumber);
        this.modelNumberText = (TextView) findViewById(R.id.tvModelNumber);
        this.firmwareVersionText = (TextView) findViewById(R.id.tvFirmwareVersion);
        this.buildNumberText = (TextView) findViewById(R.id.tvBuildNumber);
        this.masterControlImage = (ImageView) findViewById(R.id.ivMasterControl);
        this.editImage = (ImageView) findViewById(R.id.ivEdit);
        this.ssidText = (TextView) findViewById(R.id.tvSSID);
        this.subVersionText = (TextView) findViewById(R.id.tvSubVersion);
        this.connectivityStatusText = (TextView) findViewById(R.id.tvThingConnectivityStatusValue);
        this.sdkVersionText = (TextView) findViewById(R.id.tvThingSDKVersionValue);
        this.scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        this.container = (LinearLayout) findViewById(R.id.llContainer);
        this.backButtonLayout = (RelativeLayout) findViewById(R.id.rlBackButton);
        this.ssidLayout = (RelativeLayout) findViewById(R.id.rlSSID);
        this.subVersionLayout = (RelativeLayout) findViewById(R.id.rlSubVersion);
        this.connectivityStatusLayout = (RelativeLayout) findViewById(R.id.rlThingConnectivityStatus);
        this.sdkVersionLayout = (RelativeLayout) findViewById(R.id.rlThingSDKVersion);
        Intent intent = getIntent();
        Resources res = App.getInstance().getResources();
        this.macId = intent.getStringExtra(res.getString(R.string.intentMacID));
        this.accessoryIdentifier = intent.getStringExtra(res.getString(R.string.intentAccessoryIdentifier));
        // The thing comes from ThingsVM's in-memory store, and every later step reads it directly.
        this.thing = ThingsVM.getThing(macId);
        currentAdmins = this.thing.getAdmins();
        adminsAdapter = new AdminsAdapter(this.thing.getAdmins(), this, this);
        adminsRecyclerView.setAdapter(adminsAdapter);
        this.guestAccessAdapter = new GuestAccessAdapter(this.thing, this.userGroupListener, this);
        this.userAccessRecyclerView.setAdapter(this.guestAccessAdapter);
        // The add admin icon, the add group button and the edit icon are each shown only when the
        // current profile's full name is in the thing's admin list.
        this.addAdminImage.setVisibility(thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName()) ? View.VISIBLE : View.GONE);
        this.addThingGroupButton.setVisibility(thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName()) ? View.VISIBLE : View.GONE);
        // The live data delivers firmware update status for this MAC id, and every change is
        // handled by onFirmwareStatus while the activity is started.
        ViewModelProviders.of(this).get(ThingsVM.class).getThingScheduleLiveData(this.thing.getMacId()).observe(this, status -> {
            onFirmwareStatus(status);
        });
        this.editImage.setVisibility(thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName()) ? View.VISIBLE : View.GONE);
        // The order matters: loadThingData fills the lists and maps that setupWidgets passes to
        // buildControlsLayout. setupWidgets in turn sets videoView, which the touch setup below
        // depends on.
        loadThingData();
        setClickListeners();
        updateDetailsUi();
        setupWidgets();
        // Alpha 0.4 dims the connectivity overlay when the thing is offline, and 0 makes it
        // invisible when online.
        this.connectivityOverlay.setAlpha(thing.isOnline() ? 0.0f : 0.4f);
        boolean tutorialShown = PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.layoutTextIsThingsTutorialShownForDeviceInfo), false);
        boolean cameraTutorialShown = PreferenceHelper.getBoolean(App.getInstance().getResources().getString(R.string.isCameraDetailTutorialShown), false);
        // A MAC id containing "camera" checks the camera tutorial flag, and any other id checks
        // the device info flag. The tutorial opens only when the matching flag is still false.
        if ((!macId.contains("camera") && !tutorialShown) || (macId.contains("camera") && !cameraTutorialShown)) {
            Intent intent2 = new Intent(this, ThingsTutorialActivity.class);
            intent2.putExtra(App.getInstance().getResources().getString(R.string.layoutTextIsFromDeviceInfo), true);
            intent2.putExtra(App.getInstance().getResources().getString(R.string.layoutTextIsFromCameraInfo), macId.contains("camera"));
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
        // Only camera things get a video widget. For them the scroll view is locked while the
        // video is touched, so gestures on the video are not taken by scrolling.
        if (videoView != null) {
            videoView.setVideoViewInIt(this);
            videoView.setOnTouchListener((View view, MotionEvent event) -> {
                return disableScrolling(view, event);
            });
            container.setOnTouchListener((View view, MotionEvent event) -> {
                return enableScrolling(view, event);
            });
            connectivityOverlay.setOnTouchListener((View view, MotionEvent event) -> {
                return disableScrollOnTouch(view, event);
            });
        }
    }

    private void onAddAdminClick(View view) {
        openSelectContacts();
    }

    /**
     * Returns true to consume the touch on the video view after locking the outer scroll view.
     */
    private boolean disableScrolling(View view, MotionEvent event) {
        scrollView.setScrollingEnabled(false);
        return true;
    }

    /**
     * A touch on the container re-enables scrolling and hides the video menus. It returns false so
     * the touch still reaches the child views.
     */
    private boolean enableScrolling(View view, MotionEvent event) {
        scrollView.setScrollingEnabled(true);
        videoView.hideMenus();
        return false;
    }

    /**
     * Locks scrolling while the overlay is touched, but returns false so the event keeps
     * travelling.
     */
    private boolean disableScrollOnTouch(View view, MotionEvent event) {
        scrollView.setScrollingEnabled(false);
        return false;
    }

    /**
     * Rebuilds the lookup maps from the current thing. It is called from onCreate and again from
     * onThingUpdated after the thing is re-fetched.
     */
    private void loadThingData() {
        this.thingStatusMap = new HashMap<>();
        this.controlLookup = new HashMap<>();
        this.accessoryMap = new HashMap<>();
        this.thingStatusList = new ArrayList<>();
        this.accessoryControlMap = new HashMap<>();
        this.powerStatusList = new ArrayList<>();
        if (this.thing != null) {
            for (ThingAccessory accessory : this.thing.getThingAccessories()) {
                // Accessories are keyed by their accessory MAC id, while statuses and controls
                // below are keyed by accessory identifier. The two key spaces only line up when
                // those values agree.
                this.accessoryMap.put(accessory.getAccessoryMacId() + "/" + accessory.getIdentifier(), accessory);
                String key;
                for (ThingStatus thingStatus : accessory.getStatusList()) {
                    key = thingStatus.getAccessoryIdentifier() + "/" + thingStatus.getIdentifier();
                    this.thingStatusList.add(thingStatus);
                    this.thingStatusMap.put(key, thingStatus);
                    this.statusDataMap.put(key, ThingsUtils.getFirstStatusEntry(thingStatus));
                    // The type is compared case-insensitively, so "Power" or "POWER" also counts
                    // toward master control.
                    if (thingStatus.getType().equalsIgnoreCase("power"))
                        this.powerStatusList.add(thingStatus);
                }
                for (AccessoryControl accessoryControl : accessory.getControlsList()) {
                    key = accessoryControl.getAccessoryIdentifier() + "/" + accessoryControl.getIdentifier();
                    this.accessoryControlMap.put(key, accessoryControl);
                    this.controlLookup.put(key, accessoryControl);
                }
            }
            // For example, a thing with two lights and one sensor, where only the lights report a
            // "power" status, gives a list of two and the master control icon is shown.
            this.masterControlImage.setVisibility(this.powerStatusList.size() > 0 ? View.VISIBLE : View.GONE);
        }
        // statusDataList is never filled in this class, so the first number logged here is always
        // 0.
        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "StatusDataHashMap " + statusDataList.size() + " " + statusDataMap.size());
    }

    /**
     * A null status dismisses any open status dialog and stops. Statuses for a different MAC id
     * are ignored.
     */
    private void onFirmwareStatus(FirmwareUpdateStatus firmwareStatus) {

         if(firmwareStatus == null){
            if(statusDialog!=null)
                statusDialog.dismiss();
            return;
        }
        AppLogger.getInstance(App.getInstance()).logTagged(logTag,"Firmware liveData Status: "+new Gson().toJson(firmwareStatus));
        if(firmwareStatus.getMacId().equalsIgnoreCase(this.thing.getMacId())){
            try {
                // In-progress states open a progress dialog only when they differ from the last
                // state shown and were reported less than five minutes ago. This stops repeated or
                // stale updates from reopening it.
                if (firmwareStatus.getStatus().equalsIgnoreCase("downloading") || firmwareStatus.getStatus().equalsIgnoreCase("restarting") || firmwareStatus.getStatus().equalsIgnoreCase("started")) {
                    AppLogger.getInstance(App.getInstance()).logTagged(logTag,"downloading here");
                    // minutes since the status was reported
                    long difference = (DateTimeUtils.currentTimeMillis()-firmwareStatus.getTimeStamp())/(60*1000);
                    AppLogger.getInstance(App.getInstance()).logTagged(logTag,"TimeDifference "+difference + "firmwareUpdateStatus "+firmwareStatus.getTimeStamp());
                    if (!lastFirmwareStatus.equalsIgnoreCase(firmwareStatus.getStatus())&&difference < 5) {
                        AppLogger.getInstance(App.getInstance()).logTagged(logTag,"show dialog here");
                        if(statusDialog != null)
                            statusDialog.dismiss();
                        statusDialog = DialogHelper.createProgressDialog(this,firmwareStatus.getMessage());
                        statusDialog.setCanceledOnTouchOutside(false);
                        statusDialog.show();
                        lastFirmwareStatus = firmwareStatus.getStatus();
                    }
                } else if (firmwareStatus.getStatus().equalsIgnoreCase("completed")) {
                    if (statusDialog != null)
                        statusDialog.dismiss();
                    View.OnClickListener positiveClickListener = view -> dismissFirmwareDialog(view);
                    statusDialog = DialogHelper.createSingleButtonDialog(this, "Alert",firmwareStatus.getMessage(), positiveClickListener, "OK");
                    statusDialog.setCanceledOnTouchOutside(false);
                    statusDialog.show();
                }
            }catch (Exception e){
                AppLogger.getInstance(App.getInstance()).logDebug(logTag,"");
            }

        }
    }

    /**
     * Positive button handler of the firmware completion alert.
     */
    private void dismissFirmwareDialog(View view) {
        if(statusDialog != null)
            statusDialog.dismiss();
    }

    /**
     * Fills the static detail rows from the thing. It is run again on every thing update.
     */
    private void updateDetailsUi() {
        this.manufacturerNameText.setText(this.thing.getDeviceDescription().getManufacturer());
        // The serial number is the MAC id with the "thing/esp-" prefix, all colons and the
        // "thing/camera-" prefix removed, in that order. For example, "thing/esp-ab:cd:ef" becomes
        // "abcdef" and "thing/camera-12:34" becomes "1234", because the camera prefix itself
        // contains no colon.
        String DeviceId = this.thing.getMacId().replace("thing/esp-", "");
        String serialNoWithoutColon = DeviceId.replace(":", "");
        String serialNoWithoutPrefix = serialNoWithoutColon.replace("thing/camera-", "");
        this.serialNumberText.setText(serialNoWithoutPrefix);
        this.modelNumberText.setText(this.thing.getDeviceDescription().getModelNumber());
        this.firmwareVersionText.setText(this.thing.getVersion());
        this.buildNumberText.setText(String.format(Locale.ENGLISH, "%d", this.thing.getBuildNumber()));
        this.ssidText.setText(String.format(Locale.ENGLISH, "%s", this.thing.getHardwareConnectedSsid()));
        String connectivityStatus;
        if (thing.isOnline()) {
            connectivityStatus = "Online, ";
            // The connectivity timestamp is in seconds, so it is multiplied by 1000 before it
            // becomes a Date.
            Date date = DateTimeUtils.toDate(thing.getConnectivityTimestamp() * 1000L);
            this.connectivityStatusText.setText(String.format(Locale.ENGLISH, "%s %s", connectivityStatus, DateTimeUtils.describeRelativeTime(date)));
        } else {
            connectivityStatus = "Offline, ";
            Date date = DateTimeUtils.toDate(thing.getConnectivityTimestamp() * 1000L);
            this.connectivityStatusText.setText(String.format(Locale.ENGLISH, "%s %s", connectivityStatus, DateTimeUtils.describeRelativeTimeWithSuffix(date)));
        }
        this.sdkVersionText.setText(String.format(Locale.ENGLISH, "%d", this.thing.getSdkVersion()));
        this.subVersionText.setText(String.format(Locale.ENGLISH, "%s", this.thing.getSubVersion()));
        // The SSID, connectivity and SDK rows are filled above but always hidden here.
        this.ssidLayout.setVisibility(View.GONE);
        this.connectivityStatusLayout.setVisibility(View.GONE);
        this.sdkVersionLayout.setVisibility(View.GONE);
        // The sub version row is shown only when the sub version is non-zero and differs from the
        // build number. For example, sub version 5.2 with build 5 shows it, while 0 or 5 hides it.
        this.subVersionLayout.setVisibility((this.thing.getSubVersion() != this.thing.getBuildNumber()
                && this.thing.getSubVersion() != 0.0f) ? View.VISIBLE : View.GONE);
    }

    private void setClickListeners() {
        addThingGroupButton.setOnClickListener((View view) -> {
            onThingUsersClick(view);
        });
        backButtonLayout.setOnClickListener((View view) -> {
            onBackClick(view);
        });
        editImage.setOnClickListener((View view) -> {
            onEditClick(view);
        });
        deleteDeviceButton.setOnClickListener((View view) -> {
            onDeleteClick(view);
        });
        masterControlImage.setOnClickListener((View view) -> {
            onMasterControlClick(view);
        });
    }

    private void onThingUsersClick(View view) {
        openThingUsersGroup();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Opens DeviceDetail for this MAC id and the accessory part of accessoryIdentifier, then
     * closes this screen.
     */
    private void onEditClick(View view) {
        Intent intent = new Intent(this,DeviceDetail.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(this.getResources().getString(R.string.macId), this.macId);
        intent.putExtra(this.getResources().getString(R.string.accessoryId), this.accessoryIdentifier.split("/")[0]);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a two-action dialog whose buttons depend on admin rights. For an admin, "Delete
     * Device" deletes the thing for everyone and "Remove My Access" drops only this user from the
     * admins. For a guest, "Yes" removes access and "No" only closes the dialog.
     */
    private void onDeleteClick(View view) {
        Resources res = App.getInstance().getResources();
        if (thing == null)
            return;
        String ProfileName = ProfileDetailsVM.getProfileFullName();
        boolean isAdmin = thing.getAdmins().contains(ProfileName);
        View.OnClickListener positiveClickListener = v -> {
            removeCurrentUserAccess(isAdmin, ProfileName, v);
        };
        View.OnClickListener negativeClickListener = v -> {
            confirmDeleteDevice(isAdmin, v);
        };
        String message = res.getString(isAdmin ? R.string.DIALOG_MESSAGE_ADMIN_DELETE_THING : R.string.DIALOG_MESSAGE_USER_DELETE_THING);
        String title = res.getString(isAdmin ? R.string.DIALOG_TITLE_ADMIN_DELETE_THING : R.string.DIALOG_TITLE_USER_DELETE_THING);
        String negativeText = isAdmin ? "Delete Device " : "No";
        String positiveText = isAdmin ? "Remove My Access" : "Yes";
        deleteDialog = DialogHelper.createDeviceDeleteDialog(context, title, message, negativeClickListener, positiveClickListener, negativeText, positiveText);
        deleteDialog.show();

    }

    /**
     * An admin's leave is sent with action "update" after they are removed from the admins. A
     * guest is removed from every user group and sent with action "delete".
     */
    private void removeCurrentUserAccess(boolean isAdmin, String profileName, View v) {
        ArrayList<String> admins = thing.getAdmins();
        ArrayList<UserGroup> userAccess = thing.getUserAccess();
        if (isAdmin) {
            thing.setAction("update");
            admins.remove(profileName);
            thing.setAdmins(admins);
        } else {
            for (UserGroup group : userAccess) {
                group.getUserList().remove(profileName);
            }
            thing.setUserAccess(userAccess);
            thing.setAction("delete");
        }
        // Builds below six use the custom field publish format, and later builds use the standard
        // one. The same choice is made everywhere the thing is published.
        if (!ThingsUtils.isAtLeastSix(thing.getBuildNumber()))
            MqttThingHandler.publishThingDataWithCustomFields(thing,false);
        else
            MqttThingHandler.publishThingData(thing,false);
        if (deleteDialog != null)
            deleteDialog.dismiss();
        finish();
    }

    /**
     * Only admins get past the check. They send action "delete" with an empty admin list and close
     * the screen. For a guest this button is "No" and only dismisses the dialog.
     */
    private void confirmDeleteDevice(boolean isAdmin, View v) {
        if (isAdmin) {
            thing.setAction("delete");
            thing.setAdmins(new ArrayList<>());
            if (!ThingsUtils.isAtLeastSix(thing.getBuildNumber()))
                MqttThingHandler.publishThingDataWithCustomFields(thing,false);
            else
                MqttThingHandler.publishThingData(thing,false);
            finish();
        }
        if (deleteDialog != null)
            deleteDialog.dismiss();
    }

    /**
     * The positive button turns every power output on and the negative button turns them all off.
     */
    private void onMasterControlClick(View view) {
        View.OnClickListener positiveClickListener = view1 -> {
            onTurnAllOnClick(view1);
        };
        View.OnClickListener negativeClickListener = view2 -> {
            onTurnAllOffClick(view2);
        };
        this.actionDialog = DialogHelper.createMasterControlDialog(this.context, this.getString(R.string.DIALOG_ALERT), this.getString(R.string.thingsMasterControlText), positiveClickListener, negativeClickListener, this.getString(R.string.layoutTextTurnAllON), this.getString(R.string.layoutTextTurnAllOFF));
        this.actionDialog.show();
    }

    private void onTurnAllOnClick(View view) {
        sendMasterControl("ON");
        actionDialog.dismiss();
    }

    private void onTurnAllOffClick(View view) {
        sendMasterControl("OFF");
        actionDialog.dismiss();
    }

    /**
     * Only the "admins" key is acted on, and the value must be an ArrayList of names. Other keys,
     * such as "userAccess" from onUserGroup, are only logged.
     */
    @Override
    public void onValue(String identifier, Object thingObject) {
        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "identifier: " + identifier + ", thingObject: " + thingObject.toString());
        String message;
        if (identifier.equals("admins")) {
            try {
                ArrayList<String> admins = (ArrayList<String>) thingObject;
                thing.setAdmins(admins);
                if (!ThingsUtils.isAtLeastSix(thing.getBuildNumber()))
                    MqttThingHandler.publishThingDataWithCustomFields(thing,false);
                else
                    MqttThingHandler.publishThingData(thing,false);
            } catch (Exception e) {
                message = "Non-Fatal Exception at onUpdateDataSet() on updating" + identifier + ", " + e.getMessage();
                AppLogger.getInstance(App.getInstance()).logDebug(logTag, message);
            }

        }

    }

    /**
     * Runs on a TextValue event carrying a MAC id. Updates for other things are ignored, and the
     * thing is re-read from ThingsVM. The widget panel is not rebuilt, so widgetLayoutMap still
     * holds the widgets created in onCreate.
     */
    private void onThingUpdated(String updatedMacId) {
        if (!macId.equalsIgnoreCase(updatedMacId))
            return;
        thing = ThingsVM.getThing(macId);
        if (thing == null)
            return;
        if (!currentAdmins.equals(thing.getAdmins())) {
            currentAdmins = thing.getAdmins();
            adminsAdapter.setAssignees(thing.getAdmins());
        }
        // The guest adapter is always refreshed, because group membership can change without the
        // admin list changing.
        this.guestAccessAdapter.refresh(thing);
        loadThingData();
        updateDetailsUi();
        updateFirmwareWidgetVisibility();
    }

    /**
     * Opens the group editor for this thing, and an empty group_id is passed.
     */
    private void openThingUsersGroup() {
        Intent intent = new Intent(App.getInstance(), ThingUsersGroupActivity.class);
        intent.putExtra(getResources().getString(R.string.intentMacID), thing.getMacId());
        intent.putExtra("group_id", "");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    /**
     * Opens contact selection in admin mode, with the current admins pre-selected and the other
     * selection modes switched off.
     */
    private void openSelectContacts() {
        Intent contactIntent = new Intent(App.getInstance(), SelectContacts.class);
        contactIntent.putStringArrayListExtra("selectedContacts", new ArrayList<>(thing.getAdmins()));
        contactIntent.putExtra("macId", macId);
        contactIntent.putExtra("isAddFriend", false);
        contactIntent.putExtra("isNewGroup", false);
        contactIntent.putExtra("isAddingAttendees", false);
        contactIntent.putExtra("isAddingAdmin", true);
        contactIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(contactIntent);
    }


    /**
     * Receives a chosen admin list on the posting thread. A non-empty list is stored, shown and
     * published. An empty list is refused with a toast, and the adapter is reset to the existing
     * admins so at least one admin remains.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(StringList event) {
        if (event.getItems().size() > 0) {
            thing.setAdmins(event.getItems());
            adminsAdapter.setAssignees(thing.getAdmins());
            // onValue("admins") already publishes the thing, so the publish that follows sends the
            // same data a second time.
            keyValueListener.onValue("admins", thing.getAdmins());
            if (!ThingsUtils.isAtLeastSix(thing.getBuildNumber()))
                MqttThingHandler.publishThingDataWithCustomFields(thing,false);
            else
                MqttThingHandler.publishThingData(thing,false);
            Set<String> contactNumber;
            contactNumber = PreferenceHelper.getStringSet(App.getInstance().getResources().getString(R.string.prefAddToContacts), new HashSet<>());
            List<String> contactList = new ArrayList<>(contactNumber);
            // The add to contacts prompt appears only when exactly one number is stored in the
            // preference set. Zero or several numbers show nothing.
            if (contactList.size() == 1) {
                View.OnClickListener positiveButtonClickListener = view -> addToContacts(contactList, view);
                Resources res = App.getInstance().getResources();
                actionDialog = DialogHelper.createSingleButtonDialog(this, res.getString(R.string.layoutTextAddToContacts), res.getString(R.string.saveContactConfirmation), positiveButtonClickListener, res.getString(R.string.layoutTextYES));
                actionDialog.show();
            }
        } else {
            Toast.makeText(App.getInstance(), "At least one admin required", Toast.LENGTH_SHORT).show();
            adminsAdapter.setAssignees(thing.getAdmins());
        }
    }

    /**
     * Opens the system contact insert screen with the stored number, prefixed by "+", used as both
     * the phone and the name. It then closes the prompt.
     */
    private void addToContacts(List contactList, View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/contact");
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "+" + contactList.get(0));
        intent.putExtra(ContactsContract.Intents.Insert.NAME, "+" + contactList.get(0));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
        actionDialog.dismiss();
    }

    /**
     * The event text is taken to be the MAC id of a thing whose data changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextValue textValue) {
        AppLogger.getInstance(App.getInstance()).logTagged("CheckForThingDataUpdate", "DeviceInfo MacId " + textValue.getText());
        onThingUpdated(textValue.getText());
    }

    /**
     * Events without a "mac_id", or for another thing, are dropped. Connectivity events update the
     * online flag and timestamp and then stop. Every other event must carry "status_value" and a
     * known status key to reach a widget.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ThingEvent event) {
        if (!event.getData().containsKey("mac_id"))
            return;
        if (!((String) event.getData().get("mac_id")).equals(thing.getMacId()))
            return;
        if (event.getType().equalsIgnoreCase(App.getInstance().getResources().getString(R.string.thingOnlineEventBusTypeConnectivity))) {
            try {
                // "isOnline" is a string, and only "Online" in any letter case counts as online. A
                // missing value or a timestamp that cannot be parsed is caught and logged.
                thing.setOnline(((String) event.getData().get("isOnline")).equalsIgnoreCase("Online"));
                thing.setConnectivityTimestamp(Long.parseLong((String) event.getData().get("timeStamp")));
                connectivityOverlay.setAlpha(thing.isOnline() ? 0.0f : 0.4f);
            } catch (Exception e) {
                AppLogger.getInstance(App.getInstance()).logDebug(logTag, "Non-Fatal Exception: " + e.getMessage());
            }
            return;
        }
        String statusKeyMac = event.getAccessoryIdentifier() + "/" + event.getIdentifier();
        if (event.getData().containsKey("status_value"))
            if (thingStatusMap.containsKey(event.getAccessoryIdentifier() + "/" + event.getIdentifier())) {
                // The widget update is posted to the main looper and runs after this handler
                // returns. The firmware button visibility below is therefore refreshed before the
                // new status value is applied.
                Handler mainHandler = new Handler(App.getInstance().getMainLooper());
                mainHandler.post(() -> {
                    onThingStatusEvent(statusKeyMac, event);
                });
                updateFirmwareWidgetVisibility();
                return;
            }
    }

    /**
     * Looks up every widget registered for the status key and applies the new value to each of
     * them. A status with both a "fan" and a "seekBar" entry updates both.
     */
    private void onThingStatusEvent(String statusKeyMac, ThingEvent event) {
        HashMap<String, HashMap<String, Object>> temp = (HashMap<String, HashMap<String, Object>>) widgetLayoutMap.get("widget");
        HashMap<String, Object> map = temp.get(statusKeyMac);
        if (map != null) {
            int moduleNumber;
            Set<String> keySet = map.keySet();

            for (String typeKey : keySet) {
                ThingStatus thingStatus = thingStatusMap.get(event.getAccessoryIdentifier() + "/" + event.getIdentifier());
                // The incoming key and value are written into the cached status for each widget
                // type, and the updated status is bound below.
                thingStatus = ThingsUtils.putStatusValue(thingStatus, (String) event.getData().get("status_key"), (String) event.getData().get("status_value"));
                try {
                    // The type name is first turned into a module number and then dispatched by
                    // that number. Unknown types map to -1 and are left untouched.
                    switch (typeKey) {
                        case "fan":
                            moduleNumber = 0;
                            break;

                        case "toggle":
                            moduleNumber = 1;
                            break;

                        case "button":
                            moduleNumber = 2;
                            break;

                        case "seekBar":
                            moduleNumber = 3;
                            break;

                        case "imageView":
                            moduleNumber = 4;
                            break;

                        case "buttonArray":
                            moduleNumber = 5;
                            break;

                        case "curtain":
                            moduleNumber = 6;
                            break;
                        case "video":
                            moduleNumber = 7;
                            break;
                        default:
                            moduleNumber = -1;
                            break;
                    }
                    // Each cast is inside the try, so a widget of an unexpected class only logs
                    // and does not stop the remaining widgets.
                    switch (moduleNumber) {
                        case 0:
                            ((CCThingFan) map.get(typeKey)).bindThingStatus(thingStatus);
                            break;
                        case 1:
                            ((CCThingToggle) map.get(typeKey)).bindStatus(thingStatus);
                            break;
                        case 2:
                            ((CCThingButton) map.get(typeKey)).bindStatus(thingStatus);
                            break;
                        case 3:
                            ((CCThingFan) map.get(typeKey)).bindLevelStatus(thingStatus);
                            break;
                        case 4:
                            ((CCThingImageView) map.get(typeKey)).bindStatus(thingStatus);
                            break;
                        case 5:
                            ((CCThingButtonArray) map.get(typeKey)).refresh(thingStatus);
                            break;
                        case 6:
                            ((CCThingCurtains) map.get(typeKey)).update(thingStatus, (String) event.getData().get("status_key"), (String) event.getData().get("status_value"));
                            break;
                        case 7:
                            ((CCThingVideoView) map.get(typeKey)).applyStreamSettings();
                            break;
                    }
                } catch (Exception e) {
                    AppLogger.getInstance(App.getInstance()).logDebug(logTag, "Exception onEvent ThingsStatusEventBus " + e.getMessage());
                }

            }

        }
    }

    /**
     * MQTT messages whose topic contains this thing's MAC id are handed to the video widget, when
     * one exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JsonPayload payload) {
        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "Topic : " + payload.getKey() + " - Message : " + payload.getJson().toString());
        if (payload.getKey().contains(this.thing.getMacId())) {
            if (videoView != null)
                videoView.handleResponse(payload.getJson());
        }

    }

    /**
     * Builds above two take a single master control message, for example {"power":"ON"} under
     * "macId/masterControl". Older builds get one message per control whose key also appears in
     * statusDataMap. Those messages are keyed by the control's MAC id and topics, so controls
     * sharing a topic overwrite each other.
     */
    private void sendMasterControl(String value) {
        masterControlPayloads = new HashMap<>();
        if (ThingsUtils.isAboveTwo(this.thing.getBuildNumber())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("power", value);
                this.masterControlPayloads.put(this.thing.getMacId() + "/masterControl", jsonObject.toString());
            } catch (JSONException e) {
                AppLogger.getInstance(App.getInstance()).logTagged(logTag, "Master control handler " + e.getMessage());
            }
        } else
        for (String key : this.statusDataMap.keySet()) {
            AccessoryControl control = this.controlLookup.get(key);
            // The control status is read before the null check. The null check only guards the
            // payload building.
            HashMap<String, String> controlStatus = ThingsUtils.getControlStatus(control);
            if (control != null) {
                String jsonMessage = ThingsUtils.buildJsonPayload(control.getIdentifier(), controlStatus.get("key"), value, this.thing);
                this.masterControlPayloads.put(control.getMacId() + "/" + control.getTopics(), jsonMessage);
            }
        }
        // The progress dialog cannot be cancelled and is passed to publishSequentially along with
        // the payloads.
        this.statusDialog = DialogHelper.createProgressDialog(this, "Turning " + value + " all devices...");
        this.statusDialog.setCancelable(false);
        this.statusDialog.show();
        AppLogger.getInstance(App.getInstance()).logTagged(logTag, "masterControlHandler " + value + " " + this.masterControlPayloads);
        MqttThingHandler.publishSequentially(this.masterControlPayloads,this.statusDialog);
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber registers
     * twice.
     */
    public void registerEventBus() {
        String registerString;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            registerString = "Recreated";
            AppLogger.getInstance(App.getInstance()).logTagged("RuleCheckerInstance", registerString);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Stops the stream, stops and clears the ThingCache search, and releases the keep-screen-on
     * flag set in onResume. This only happens for camera things.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.videoView != null) {
            this.videoView.stopStreaming();
            ThingCache.getInstance().stopSearch();
            ThingCache.getInstance().clear();
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The camera SDK is de-initialised here only when the back button was not used, because
     * onBackPressed already did it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        if (this.videoView != null) {
            this.videoView.stopStreaming();
            ThingCache.getInstance().stopSearch();
            if (!isBackPressed)
                CameraSDKUtil.getmInstance().netcoreDeInit();
        }
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        CameraSDKUtil.getmInstance().netcoreDeInit();
        super.onBackPressed();
    }

    /**
     * A group with members replaces the first existing group that has the same name, and the thing
     * is published. A group with no members is removed from the thing's user access with
     * List.remove, which matches by equals, and the change is published.
     */
    @Override
    public void onUserGroup(UserGroup thingGroup) {
        if (thingGroup.getUserList().size() != 0) {
            for (int i = 0; i < this.thing.getUserAccess().size(); i++) {
                if (this.thing.getUserAccess().get(i).getName().equals(thingGroup.getName())) {
                    this.thing.getUserAccess().set(i, thingGroup);
                    this.keyValueListener.onValue("userAccess", this.thing.getUserAccess());
                    break;
                }
            }
            if (!ThingsUtils.isAtLeastSix(this.thing.getBuildNumber()))
                MqttThingHandler.publishThingDataWithCustomFields(thing,false);
            else
                MqttThingHandler.publishThingData(thing,false);
        } else {
            this.thing.getUserAccess().remove(thingGroup);
            if (!ThingsUtils.isAtLeastSix(this.thing.getBuildNumber()))
                MqttThingHandler.publishThingDataWithCustomFields(thing,false);
            else
                MqttThingHandler.publishThingData(thing,false);
        }
    }

    /**
     * The widgets are added only when buildControlsLayout returns a root layout. Without one,
     * videoView stays null and all video handling is skipped.
     */
    private void setupWidgets() {
        widgetsContainer = findViewById(R.id.llWidgetsContainer);

        widgetLayoutMap = ThingsUtils.buildControlsLayout(this.thingStatusList, this.accessoryControlMap, this.accessoryMap, this,this.thing);
        if (this.widgetLayoutMap.containsKey("linearLayout") && this.widgetLayoutMap.get("linearLayout") != null) {
            this.widgetsContainer.addView((View) this.widgetLayoutMap.get("linearLayout"));
            updateFirmwareWidgetVisibility();
            findVideoWidget();
        }
    }

    /**
     * Shows the firmware update button only when the state value stored for the thing's group is
     * greater than its build number. For example, a value of 7 with build 6 shows it, and 6 with
     * build 6 hides it.
     */
    private void updateFirmwareWidgetVisibility() {
        CCThingButton button;
        HashMap<String, HashMap<String, Object>> temp = (HashMap<String, HashMap<String, Object>>) this.widgetLayoutMap.get("widget");

            // The firmware widget is registered under the fixed status key "firmware/firmware".
            HashMap<String, Object> widgetWithTypeKey = temp.get("firmware/firmware");

            if (widgetWithTypeKey != null) {

                AppLogger.getInstance(App.getInstance()).logTagged("CHeckForWidgetVisibility", "WidgetWithTypeKey != null");
                button = (CCThingButton) widgetWithTypeKey.get("button");
                // the firmware button is shown only when the reported value is above the current build number
                button.setVisibility(ThingsVM.getThingStateValue(this.thing.getGroupBy()) > thing.getBuildNumber() ? View.VISIBLE : View.GONE);
            }

    }


    /**
     * The widget map of the last status visited that holds a video widget is kept, and its video
     * widget is used.
     */
    private void findVideoWidget() {
        HashMap<String, Object> temps = null;
        HashMap<String, HashMap<String, Object>> temp = (HashMap<String, HashMap<String, Object>>) this.widgetLayoutMap.get("widget");
        // accessoryMap is a HashMap, so the order of this walk, and with it which widget counts as
        // last, depends on hashing and not on the order of the accessories.
        for (String am : this.accessoryMap.keySet()) {
            for (ThingStatus ams : this.accessoryMap.get(am).getStatusList()) {
                HashMap<String, Object> widgets = temp.get(ams.getAccessoryIdentifier() + "/" + ams.getIdentifier());
                if (widgets != null && widgets.get("video") != null)
                    temps = widgets;
            }
        }
        if (temps != null)
            this.videoView = (CCThingVideoView) temps.get("video");
    }

    /**
     * Camera things restart the stream, begin the ThingCache search and keep the screen on while
     * visible. onPause undoes each step.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.videoView != null) {
            this.videoView.applyStreamSettings();
            ThingCache.getInstance().startSearch();
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * When the cache reports this thing's MAC id, the search is stopped and the stream settings
     * are applied again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CacheUpdateEvent event) {
        if (this.videoView != null) {
            if (event.getMacId().equalsIgnoreCase(this.thing.getMacId())) {
                ThingCache.getInstance().stopSearch();
                this.videoView.applyStreamSettings();
            }
        }
    }

    /**
     * When the flag is enabled, the cache is cleared, the search restarted and the stream
     * reapplied. When it is disabled, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateFlag stateFlag) {
        AppLogger.getInstance(App.getInstance()).logError("CheckForNetworkChange", "Got it");
        if (this.videoView != null) {

            if (stateFlag.isEnabled()) {

                ThingCache.getInstance().clear();
                ThingCache.getInstance().startSearch();
                this.videoView.applyStreamSettings();
            }
        }
    }
}
