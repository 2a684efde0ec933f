package com.mimefen.smartdevices.things.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.UPNPDiscovery;
import com.mimefen.smartdevices.things.utils.SmartDevice;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the new devices the discovery screen found on the LAN (and, in the lock flow, the locks).
 * Tapping a Wi-Fi device registers it with the backend (things/add); the backend then hands the
 * new thing to the app, and the discovery screen opens its detail screen once it is stored.
 */
public class UpnpDeviceAdapter extends RecyclerView.Adapter<UpnpDeviceAdapter.DeviceViewHolder> {

    private ArrayList<SmartDevice> devices;
    private HashMap<String, ExtendedBluetoothDevice> lockDevices = new HashMap<>();
    private final UPNPDiscovery activity;
    /** The thing id whose registration request is on its way, "" when none. */
    private String pendingThingId = "";

    public UpnpDeviceAdapter(ArrayList<SmartDevice> devices, UPNPDiscovery activity) {
        this.devices = devices;
        this.activity = activity;
    }

    public void updateData(ArrayList<SmartDevice> devices, HashMap<String, ExtendedBluetoothDevice> lockDevices) {
        this.devices = devices;
        if (lockDevices != null) {
            this.lockDevices = lockDevices;
        }
        notifyDataSetChanged();
    }

    public String getPendingThingId() {
        return pendingThingId;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upnp_device_item, parent, false);
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        SmartDevice device = devices.get(position);
        holder.nameText.setText(device.getFriendlyName());
        holder.modelText.setText(device.getModelName());
        holder.itemView.setOnClickListener(view -> onDeviceClicked(device));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    private void onDeviceClicked(SmartDevice device) {
        // Locks are added through the lock flow, not through things/add.
        if (lockDevices.containsKey(device.getMacId())) {
            return;
        }
        if (!pendingThingId.isEmpty()) {
            return;
        }
        registerDevice(device);
    }

    /** The thing id a device registers under; cameras answer with their bare uuid. */
    private static String thingIdOf(SmartDevice device) {
        String id = device.getMacId();
        return id.startsWith("thing/") ? id : "thing/camera-" + id;
    }

    private void registerDevice(SmartDevice device) {
        String thingId = thingIdOf(device);

        JsonObject manufacturerDetails = new JsonObject();
        manufacturerDetails.addProperty("modelNumber", device.getModelNumber());
        manufacturerDetails.addProperty("modelName", device.getModelName());
        manufacturerDetails.addProperty("serialNumber", device.getSerialNumber());
        manufacturerDetails.addProperty("manufacturer", device.getManufacturer());
        manufacturerDetails.addProperty("manufacturerURL", device.getManufacturerUrl());

        JsonObject location = new JsonObject();
        location.addProperty("placeName", "");
        location.addProperty("placeId", "");
        location.addProperty("longitude", 0);
        location.addProperty("latitude", 0);
        location.addProperty("placeType", "");
        location.addProperty("canEditLocation", true);

        JsonObject thing = new JsonObject();
        thing.add("manufacturerDetails", manufacturerDetails);
        thing.add("location", location);
        thing.addProperty("model", device.getModelName());
        thing.addProperty("version", device.getVersion());
        thing.addProperty("thingType", device.getModelName());
        thing.addProperty("canChangeThingType", false);
        thing.addProperty("isLinkableThing", false);
        thing.addProperty("buildNumber", device.getBuildNumber());
        thing.addProperty("groupBy", device.getModelPrefix());

        JsonObject registrationBody = new JsonObject();
        registrationBody.addProperty("type", "thing");
        registrationBody.addProperty("action", "insert");
        registrationBody.addProperty("macId", thingId);
        registrationBody.add("thing", thing);

        pendingThingId = thingId;
        Callback<JsonObject> callback = new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pendingThingId = "";
                AppLogger.getInstance(App.getInstance()).logTagged("UpnpDeviceAdapter",
                        "registration of " + thingId + ": " + response.code());
                if (!response.isSuccessful()) {
                    Toast.makeText(App.getInstance(), "Registration Failed. Please try again", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pendingThingId = "";
                AppLogger.getInstance(App.getInstance()).logDebug("UpnpDeviceAdapter",
                        "Non-Fatal Exception at registration: " + t.getMessage());
                Toast.makeText(App.getInstance(), "Registration Failed. Please try again", Toast.LENGTH_LONG).show();
            }
        };
        App.getInstance().restClient.addThing(ProfileDetailsVM.getProfileDetails().getUserToken(),
                App.getInstance().getResources().getString(R.string.key),
                CommonUtils.getAppSignature(App.getInstance().getPackageManager(), App.getInstance().getPackageName()),
                registrationBody)
                .enqueue(callback);
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView modelText;

        DeviceViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvDeviceName);
            modelText = view.findViewById(R.id.tvDeviceModel);
        }
    }
}
