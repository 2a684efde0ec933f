/*
 * Feeds a location spinner with one row per PlaceInfo, where a null entry shows the
 * select-location prompt, followed by a final row with an add-location button. getView chooses the
 * row type by index. The button runs startAddLocation, which opens AddPlaces when a last location
 * is known and otherwise works through provider settings, the fine-location permission and finally
 * location updates. Callers read selections through getLocation, since getItem returns null.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.location.LocationTracker;
import com.mimefen.smartdevices.ui.AddPlaces;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;

import java.util.ArrayList;

public class LocationSpinnerAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<PlaceInfo> locations;
    /**
     * Must be an Activity, because startAddLocation casts it in order to start AddPlaces.
     */
    private Context context;



    public LocationSpinnerAdapter2(Context context, ArrayList<PlaceInfo> locations) {
        this.locations = locations;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra row for the add-location button, e.g. 3 places give 4 rows.
        return locations.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i,

                        View view, ViewGroup viewGroup) {
        View v;
        // Indices below the list size are places; the last index is the button row.
        if (locations.size() > i) {
            v = inflater.inflate(R.layout.layout_things_location_spinner_item, null);
            TextView tv = (TextView) v.findViewById(R.id.tvLocationName);

                if (locations.get(i) == null)
                    tv.setText(App.getInstance().getResources().getString(R.string.layoutTextSelectLocation));
                else
                    tv.setText(locations.get(i).getPlaceName());
            tv.setSelected(true);
        }
        else {
            v = inflater.inflate(R.layout.layout_things_add_new_location_item, null);
            Button btn = (Button) v.findViewById(R.id.btnAddLocation);
            btn.setOnClickListener(this::onAddLocationClick);
        }
        return v;
    }

    private void onAddLocationClick(View view) {
        startAddLocation();
    }

    private void startAddLocation() {
        // With a known last location, AddPlaces opens at once, seeded with CommonUtils' best
        // last-known point.
        if (LocationTracker.lastLocation != null) {
            Intent intent = new Intent((Activity) context, AddPlaces.class);
            intent.putExtra("isUpdate", false);
            intent.putExtra("point", CommonUtils.getBestLastKnownLocation());
            ((Activity) context).startActivity(intent);
        } else {
            // getSystemService may return null; in that case the provider check is skipped and the
            // permission check runs.
            LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
            // No last location yet: make sure providers are on and permission is granted before requesting updates
            if (locationManager != null
                    && (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
                DialogHelper.requestLocationSettings(context);
            else if (!PermissionUtils.hasPermissions(App.getInstance(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                // Request code 101 identifies this request when the permission result comes back.
                PermissionUtils.requestPermissions2(context, 101, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                // Reached only when both providers are on and the fine-location permission is
                // held.
                LocationTracker.getInstance().startLocationUpdates();
            }
        }
    }

    public PlaceInfo getLocation(int position) {
        // Returns null for the add-location row, for negative positions and for null entries
        // alike.
        if (locations.size() > position && position >= 0)
            return locations.get(position);
        else
            return null;
    }

    public ArrayList<PlaceInfo> getLocations() {
        return locations;
    }

    /**
     * Replaces the list reference; later changes to the passed list show on the next redraw.
     */
    public void setLocations(ArrayList<PlaceInfo> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }
}
