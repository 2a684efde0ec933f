/*
 * Keeps one process-wide MQTT connection to the configured broker for the logged-in profile,
 * publishes messages over it, and hands incoming messages to MqttThingHandler on the main thread.
 * getInstance creates the manager on first use, and its constructor registers a connectivity
 * receiver and, on API 23+, a doze receiver before calling connect. connect builds the client from
 * the profile name and installs callbacks that keep the shared static connectionStatus current and
 * mirror it to UserContextVM. It then starts an asynchronous connect with automatic reconnect.
 * Both publish methods send nothing unless the client reports connected and connectionStatus is
 * MQTT_CONNECTED.
 */
package com.mimefen.smartdevices.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.api.ServerOperations;
import com.mimefen.smartdevices.callback.LoginCallback;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.LoginUtils;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.utils.ServerUrls;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.mimefen.smartdevices.viewmodel.UserContextVM;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client, the receivers and the status live in static fields, so all code here works on one
 * shared connection; the instance fields hold only the connectivity manager, a context and the
 * main-thread handler.
 */
public class MqttConnectionManager {

    /**
     * Created lazily by getInstance; creating it has side effects, since the constructor registers
     * receivers and starts connecting.
     */
    private static MqttConnectionManager instance;
    /**
     * Shared client: null until connect builds it from a non-empty profile name, and set back to
     * null by release only when it was connected.
     */
    private static MqttAsyncClient mqttClient;
    /**
     * In-memory store for in-flight QoS 1/2 state, created once and reused for each client; its
     * contents do not outlive the process.
     */
    private static org.eclipse.paho.client.mqttv3.persist.MemoryPersistence persistence;
    /**
     * Connectivity receiver, set to null whenever it is unregistered after a successful connect or
     * in release; the null checks keep it from being unregistered twice.
     */
    static NetworkChangeReceiver networkReceiver;
    /**
     * Written by the Paho callbacks, the doze receiver and connect; read by the publish guards and
     * by connect to decide whether a new connect attempt is needed.
     */
    public static ConnectionStatus connectionStatus = ConnectionStatus.NONE;
    /**
     * The server address from ServerUrls, passed to MqttAsyncClient as its server URI.
     */
    final String serverUri = ServerUrls.getMqttServerAddress();
    /**
     * QoS 2 (exactly once delivery) is used for every published message.
     */
    public static int qos = 2;
    private ConnectivityManager connectivityManager;
    private Context appContext;
    private static String notificationGroupKey = "KEY_NOTIFICATION_GROUP";
    private static BroadcastReceiver dozeReceiver;
    private Handler mainHandler;
    /**
     * Last seen connected state of each network type, compared in NetworkChangeReceiver so that
     * only a change, not a repeated broadcast, triggers a reconnect.
     */
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

    /**
     * Returns the instance of Mqtt connection manager
     */
    public static MqttConnectionManager getInstance() {
        if (instance == null) {
            instance = new MqttConnectionManager();
        }
        return instance;
    }

    /**
     * Initializes an instance when a new instance is initiated
     */
    private MqttConnectionManager() {
        // Setup runs only when no profile is loaded yet or the profile is logged in; otherwise
        // the instance is created without any receivers or connection.
        if (ProfileDetailsVM.getProfileDetails() == null || ProfileDetailsVM.getProfileDetails().loggedIn) {
            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", "Called");
            new IntentFilter().addAction("android.net.conn.CONNECTIVITY_CHANGE");
            if (networkReceiver == null)
                networkReceiver = new NetworkChangeReceiver();
            // Listens for CONNECTIVITY_ACTION; connectComplete and the connect success listener
            // unregister it once the broker is reached, so it only drives retries while no
            // connection has been made.
            App.getContext().registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            connect();
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                    "onCreate()");
            if (appContext == null) {
                appContext = App.getContext();
            }
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                    "onStartCommand()");
            // connect normally leaves the status at MQTT_CONNECTING, so this second call runs only
            // when the first one bailed out early. For example, an empty profile name sets
            // MQTT_DISCONNECTED and returns before any client exists.
            if ((connectionStatus != ConnectionStatus.MQTT_CONNECTED) && (connectionStatus != ConnectionStatus.MQTT_CONNECTING)) {
                connect();
            }

            // Battery doze mode 23+
            if (dozeReceiver == null && Build.VERSION.SDK_INT >= 23) {
                dozeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        PowerManager powerManager = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
                        // When the device enters idle mode, the status is set to disconnected
                        // first so publishes are refused, and then the client disconnects
                        // asynchronously; the listener only logs the outcome.
                        if (powerManager.isDeviceIdleMode()) {
                            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", "Entring Doze Mode");
                            connectionStatus = ConnectionStatus.MQTT_DISCONNECTED;
                            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", "Retaining Past One Month Data");
                            if (mqttClient == null) {
                                return;
                            }
                            try {
                                mqttClient.disconnect().setActionCallback(new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken asyncActionToken) {
                                        AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", "Stop MQTT");

                                    }

                                    @Override
                                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                        AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", "Cant Stop MQTT");
                                    }
                                });
                            } catch (MqttException e) {
                                AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                                        "Exception whilst Disconnect" + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", "Exiting Doze Mode,Start MQTT");
                            if (mainHandler == null) {
                                mainHandler = new Handler(App.getContext().getMainLooper());
                            }
                            // When the device leaves idle mode, the handler waits 2000 ms on the
                            // main looper before calling connect, which sees MQTT_DISCONNECTED and
                            // starts a fresh attempt.
                            mainHandler.postDelayed(this::reconnect, 2 * 1000);
                        }
                    }

                    private void reconnect() {
                        connect();
                    }
                };
                App.getContext().registerReceiver(dozeReceiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
            }
        }
    }

    /**
     * Creates the client if needed and starts an asynchronous connect unless one is already under
     * way or up. The status test short-circuits: with NONE or MQTT_DISCONNECTED the client's own
     * isConnected is not consulted. A new callback and new options are set on every attempt,
     * replacing the previous callback.
     */
    public void connect() {
        AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton",
                "MqttConnection init()");
        if (mqttClient == null) {
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                    "mqttAsyncClient is null");
            // The profile name serves as the client id prefix, the MQTT user name and the prefix
            // of the newSession topic, so no client is built without one.
            String profileName = ProfileDetailsVM.getProfileFullName();
            if (profileName.isEmpty()) {
                connectionStatus = ConnectionStatus.MQTT_DISCONNECTED;
                return;
            }
            if (persistence == null) {
                persistence = new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence();
            }
            try {
                // The client id is the profile name plus a fixed suffix, e.g. profile "user1"
                // gives "user1|SmartDevices"; with cleanSession false, the broker keeps the stored
                // session under this id.
                mqttClient = new MqttAsyncClient(serverUri, profileName + "|SmartDevices", persistence);
            } catch (MqttException e) {
                e.printStackTrace();
                AppLogger.getInstance(App.getContext())
                        .logDebug("MqttConnectionSingleton",
                                "Exception while creating / initializing mqttAsyncClient: " + e.getMessage());
            }
        }

        AppLogger.getInstance(App.getContext())
                .logTagged("MqttConnectionSingleton",
                        "MQTT connectionStatus:" + connectionStatus);
        if (connectionStatus == ConnectionStatus.NONE ||
                connectionStatus == ConnectionStatus.MQTT_DISCONNECTED ||
                !mqttClient.isConnected()) {
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "init()");
            // Set before the asynchronous connect so that the constructor's follow-up check skips
            // its second connect call while this attempt is pending.
            connectionStatus = ConnectionStatus.MQTT_CONNECTING;
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "connectComplete - Before");
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Connection is Successful
                    if (reconnect) {
                        // After an automatic reconnect, only the server token is revalidated; no
                        // newSession message is published in this case.
                        ServerOperations.validateToken();
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Reconnected to : " + serverURI);
                        connectionStatus = ConnectionStatus.MQTT_CONNECTED;
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Re-Publish after reconnect");
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Re-Subscribe after reconnect");
                    } else {
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Connected to: " + serverURI);
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Connected - Update Notification");

                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "First time Publish ");
                        // The status must already be MQTT_CONNECTED here, because the publish
                        // guard would otherwise drop the newSession message below.
                        connectionStatus = ConnectionStatus.MQTT_CONNECTED;
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "First time SubscribeToTopics ");
                        // Announces the new session as a retained message on "<profile name>/out".
                        publish(ProfileDetailsVM.getProfileFullName() + "/out", "{\"type\":\"newSession\"}");
                        if (networkReceiver != null) {
                            App.getContext().unregisterReceiver(networkReceiver);
                            networkReceiver = null;
                        }
                    }
                    // The main-looper handler is created lazily and shared by the callbacks;
                    // status updates and message handling are posted to it because Paho calls back
                    // on its own thread.
                    if (mainHandler == null) {
                        mainHandler = new Handler(App.getContext().getMainLooper());
                    }
                    mainHandler.post(() -> notifyUserContextConnected());
                    // Runs on the Paho callback thread after both first connects and reconnects.
                    syncEvents();
                }

                private void notifyUserContextConnected() {
                    UserContextVM.updateConnectionStatus(connectionStatus);
                }

                @Override
                public void connectionLost(Throwable cause) {
                    // Only the status changes here; reconnecting is left to the automatic
                    // reconnect set in the options, which later calls connectComplete with
                    // reconnect true.
                    connectionStatus = ConnectionStatus.MQTT_DISCONNECTED;
                    if (cause != null) {
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                                "The Connection was lost." + cause.toString());
                    }
                    if (mainHandler == null) {
                        mainHandler = new Handler(App.getContext().getMainLooper());
                    }
                    mainHandler.post(() -> notifyUserContextDisconnected());
                }

                private void notifyUserContextDisconnected() {
                    UserContextVM.updateConnectionStatus(connectionStatus);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message)
                        throws Exception {
                    AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                            "Incoming message: Topic: " + topic +
                                    new String(message.getPayload()));
                    // The payload is decoded with the platform default charset.
                    String mqttMessage = new String(message.getPayload());
                    AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", "  Topic:" +
                            topic + "\nMessage:" + mqttMessage + "\nQoS:" + message.getQos());
                    if (mainHandler == null) {
                        mainHandler = new Handler(App.getContext().getMainLooper());
                    }
                    // Posting to the main thread lets messageArrived return at once; exceptions
                    // from dispatch are caught and logged there rather than thrown back into the
                    // Paho callback.
                    mainHandler.post(() -> handleMessage(topic, mqttMessage));
                }

                private void handleMessage(String topic, String mqttMessage) {
                    try {
                        MqttThingHandler.dispatchMessage(topic, mqttMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.getInstance(App.getContext()).logDebug("MqttConnectionSingleton", e.getMessage());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    // This method gives the delivery status of the message
                }
            });

            JSONObject lwtJson = new JSONObject();
            try {
                lwtJson.put("Connectivity", "Offline");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MqttConnectOptions connOpts = new MqttConnectOptions();
            // With automatic reconnect and cleanSession false, Paho reconnects on its own after a
            // drop, and the broker keeps subscriptions and queued QoS 1/2 messages for this client
            // id.
            connOpts.setAutomaticReconnect(true);
            connOpts.setCleanSession(false);
            // The connection times out after 30 s, the keep-alive interval is 60 s, and at most 20
            // QoS 1/2 messages may await acknowledgement at once.
            connOpts.setConnectionTimeout(30);
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "MQTT version " + connOpts.getMqttVersion());
            connOpts.setKeepAliveInterval(60);
            connOpts.setMaxInflight(20);

            if (appContext == null) {
                appContext = App.getContext();
            }
            // Credentials come from the profile: the full name is the user name and the profile id
            // is the password.
            connOpts.setUserName(ProfileDetailsVM.getProfileFullName());
            connOpts.setPassword(ProfileDetailsVM.getProfileId().toCharArray());

            try {
                AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Connecting to " + serverUri);
                mqttClient.connect(connOpts, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "onSuccess: ");
                        // Turning off the offline buffer means nothing published while
                        // disconnected is queued for later; the publish methods already refuse to
                        // send in that state.
                        DisconnectedBufferOptions options = new DisconnectedBufferOptions();
                        options.setBufferEnabled(false);
                        mqttClient.setBufferOpts(options);
                        connectionStatus = ConnectionStatus.MQTT_CONNECTED;
                        if (networkReceiver != null) {
                            App.getContext().unregisterReceiver(networkReceiver);
                            networkReceiver = null;
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        connectionStatus = ConnectionStatus.MQTT_DISCONNECTED;
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Failed to connect to: " + serverUri);
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "Reason : " + exception.getMessage());
                        // A refusal carrying exactly this message, compared case-insensitively,
                        // logs the profile out instead of leaving the client to retry.
                        if (exception.getMessage().equalsIgnoreCase("Not authorized to connect")) {
                            ProfileDetailsVM.logout();
                        }
                    }
                });
            } catch (Exception e) {
                AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                        "Exception whilst Connecting" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes a message with the given retained flag.
     */
    public void publishRetained(String topic, String message, boolean isRetained) {
        AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton",
                "publishMessage()");
        // The first guard checks for an empty topic or a missing client, and the second requires
        // both the client and connectionStatus to report connected. Either failure only logs and
        // returns, so the message is lost, not queued.
        if (topic.isEmpty() || mqttClient == null) {
            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton",
                    "publishMessage: " + topic.isEmpty() + "mqttAsyncClient:" + mqttClient);
            return;
        } else if (!mqttClient.isConnected() || connectionStatus != ConnectionStatus.MQTT_CONNECTED) {
            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton",
                    "MQTT disconnected: " + mqttClient.isConnected() + "connectionStatus:" + connectionStatus);
            return;
        }
        try {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setRetained(isRetained);
            mqttMessage.setQos(qos);
            mqttMessage.setPayload(message.getBytes());
            // publish returns immediately; the listener reports the outcome later on a Paho
            // thread.
            mqttClient.publish(topic, mqttMessage).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                            "Message Published");

                    try {
                        JSONObject data = new JSONObject(message);
                        // After a successful publish, a payload whose userDetails.appVersion
                        // equals 95 sets the isPublishedNewVersion preference; a payload that is
                        // not JSON or lacks those keys throws inside this try and is only logged.
                        if (data.has("userDetails") && data.getJSONObject("userDetails").getInt("appVersion") == 95) {
                            PreferenceHelper.putBoolean(App.getContext().getResources().getString(R.string.isPublishedNewVersion), true);
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                                "Exception on success " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                            "Message Published failed");
                }
            });
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                    "End of the Publish");
        } catch (Exception e) {
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                    "Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Publishes a retained message via MQTT.
     */
    public synchronized void publish(String topic, String message) {
        AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton",
                "publishMessage()+ topic: " + topic + " message: " + message);
        if (topic.isEmpty() || mqttClient == null) {
            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton",
                    "publishMessage: " + topic.isEmpty() + "mqttAsyncClient:" + mqttClient);
            return;
        } else if (!mqttClient.isConnected() || connectionStatus != ConnectionStatus.MQTT_CONNECTED) {
            AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton",
                    "MQTT connected: " + mqttClient.isConnected() + " connectionStatus:" + connectionStatus);
            return;
        }
        try {
            MqttMessage mqttMessage = new MqttMessage();
            mqttMessage.setRetained(true);
            mqttMessage.setQos(qos);
            mqttMessage.setPayload(message.getBytes());
            mqttClient.publish(topic, mqttMessage).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                            "Message Published");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                            "Message Published failed");
                }
            });
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                    "End of the Publish");
        } catch (Exception e) {
            AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton",
                    "Error Publishing: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void syncEvents() {
        // The stored event-sync timestamp, defaulting to 0, is read only for the log line; whether
        // to restore is decided inside ServerOperations.restoreIfNeeded.
        long timeStamp = PreferenceHelper.getLong(App.getContext().getResources().getString(R.string.eventSyncTimeStamp), 0L);
        AppLogger.getInstance(App.getContext()).logTagged("MqttConnectionSingleton", "syncing timeStamp: " + timeStamp);
        ServerOperations.restoreIfNeeded();
    }

    /**
     * Releases all the resources of the Mqtt client.
     */
    public void release() {
        AppLogger.getInstance(App.getContext()).logError("CheckForOnDestroyCall",
                "Called");
        try {
            // The client is disconnected, closed and dropped only when it is connected; otherwise
            // it is kept for the next connect. Any exception is logged and swallowed, and the
            // remaining steps in the try block are skipped.
            if (mqttClient.isConnected()) {
                mqttClient.disconnect();
                mqttClient.close();
                mqttClient = null;
            }
            if (networkReceiver != null) {
                AppLogger.getInstance(App.getContext()).logError("CheckForOnDestroyCall",
                        "Unregister");
                App.getContext().unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getContext())
                    .logDebug("MqttConnectionSingleton",
                            "Exception " + e.getMessage());
        }
    }

    /**
     * Reconnects while offline: on each connectivity broadcast, it compares the mobile and Wi-Fi
     * states with the last seen ones. When either has changed and at least one is up, it connects
     * if the client is missing or disconnected. It is also the LoginCallback for any login it
     * starts.
     */
    class NetworkChangeReceiver extends BroadcastReceiver implements LoginCallback {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            boolean hasInternet = false;
            boolean shouldLogin = false;
            // Example: Wi-Fi was recorded as down and now reports connected, so wifiConnected and
            // shouldLogin become true and hasInternet is true. A repeated broadcast with the same
            // states leaves shouldLogin false and does nothing. Other network types are ignored.
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                    if (networkInfos[i].isConnected() != mobileConnected) {
                        shouldLogin = true;
                        mobileConnected = networkInfos[i].isConnected();
                    }
                    AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", networkInfos[i].getTypeName()
                            + " is " + networkInfos[i].isConnected());
                } else if (networkInfos[i].getTypeName().equalsIgnoreCase("WIFI")) {
                    if (networkInfos[i].isConnected() != wifiConnected) {
                        shouldLogin = true;
                        wifiConnected = networkInfos[i].isConnected();
                    }
                    AppLogger.getInstance(App.getContext()).logError("MqttConnectionSingleton", networkInfos[i].getTypeName()
                            + " is " + networkInfos[i].isConnected());
                }
            }
            hasInternet = mobileConnected || wifiConnected;
            if (hasInternet && shouldLogin) {
                if (mqttClient == null || !mqttClient.isConnected()) {
                    // A login is requested only when no profile is loaded and no login request is
                    // in flight. connect is still called right away, and again from onResponse
                    // once the login answers.
                    if (ProfileDetailsVM.getProfileDetails() == null && LoginUtils.requestStatus == LoginUtils.RequestStatus.NOT_REQUESTING) {
                        LoginUtils.login(this, "", "", "");
                    }
                    connect();
                }
            }
        }

        @Override
        public void onResponse(boolean isSuccess) {
            AppLogger.getInstance(App.getContext()).logTagged("LoginUtils", "Internet is back" + " and "
                    + "login response: " + isSuccess);
            connect();
        }
    }

    /**
     * Each status exposes a numeric code from 0 to 8 through getCode. Of these, this class assigns
     * only NONE, MQTT_CONNECTING, MQTT_CONNECTED and MQTT_DISCONNECTED.
     */
    public enum ConnectionStatus {
        NONE(0),
        MQTT_INITIALIZE(1),
        MQTT_CONNECTING(2),
        MQTT_CONNECTED(3),
        MQTT_DISCONNECTED(4),
        MQTT_NOTCONNECTED_WAITINGFORINTERNET(5),
        MQTT_NOTCONNECTED_USERDISCONNECT(6),
        MQTT_NOTCONNECTED_DATADISABLED(7),
        MQTT_NOTCONNECTED_UNKNOWNREASON(8);

        private int code;

        ConnectionStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
