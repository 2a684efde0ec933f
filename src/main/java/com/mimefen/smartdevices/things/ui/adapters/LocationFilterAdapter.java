/*
 * Feeds a location drop-down. Row 0 is a fixed "All" entry, and each later row shows the place
 * name of one PlaceInfo, so the item count is the list size plus one. setLocations swaps in a new
 * list and rebinds every row.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.PlaceInfo;

import java.util.ArrayList;

public class LocationFilterAdapter extends RecyclerView.Adapter {
    private ArrayList<PlaceInfo> locations;

    public LocationFilterAdapter(ArrayList<PlaceInfo> locations) {
        this.locations = locations;
    }

    public LocationViewHolder createLocationHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.things_location_drop_down_item, viewGroup, false);
        return new LocationViewHolder(view);
    }

    public void bindLocation(LocationViewHolder holder, int position) {
        // A holder that is not bound to a position is skipped.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // The first row is the fixed "All" entry, so locations are shifted by one
        if (holder.getAdapterPosition() == 0) {
            holder.locationName.setText("All");
        } else {
            // Example: adapter position 3 shows locations.get(2).
            holder.locationName.setText(locations.get(holder.getAdapterPosition() - 1).getPlaceName());
        }
    }

    public int getItemCount() {
        // An empty list still gives one row, the "All" entry.
        return locations.size() + 1;
    }

    public void setLocations(ArrayList<PlaceInfo> locations) {
        // Keeps the list that was passed in rather than copying it, then rebinds all rows.
        this.locations = locations;
        notifyDataSetChanged();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        TextView locationName;

        public LocationViewHolder(View itemView) {
            super(itemView);
            locationName = itemView.findViewById(R.id.tvDeviceLocation);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createLocationHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindLocation((LocationViewHolder) viewHolder, i);
    }
}
