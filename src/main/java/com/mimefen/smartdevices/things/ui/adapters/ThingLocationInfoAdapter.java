/*
 * Lists ThingSceneItem entries as an icon and display name. The icon comes from the place icon
 * mapping when the item is enabled and from the device icon mapping otherwise, both keyed by the
 * item's place type. getLocation gives callers a bounds-checked read of the same list.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.catalog.ThingSceneItem;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.PlaceIconMapper;

import java.util.ArrayList;

public class ThingLocationInfoAdapter extends RecyclerView.Adapter {

    private ArrayList<ThingSceneItem> locations;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLocation((LocationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ThingLocationInfoAdapter(ArrayList<ThingSceneItem> sceneItems) {
        this.locations = sceneItems;
    }

    public LocationViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thing_location_info_item_layout, parent, false);
        return new LocationViewHolder(view);
    }

    /**
     * Uses getAdapterPosition() and ignores pos; a -1 position binds nothing.
     */
    public void bindLocation(LocationViewHolder holder, int pos){
        if(holder.getAdapterPosition() != -1 && locations.size() > holder.getAdapterPosition()) {
            // set item details
            ThingSceneItem location = locations.get(holder.getAdapterPosition());
            // The same place type string feeds both mappings; only the enabled flag picks which
            // one is used.
            if(location.isEnabled()){
                holder.iconView.setImageResource(PlaceIconMapper.getPlaceIconBasic(location.getPlaceType()));
            }else {
                holder.iconView.setImageResource(ThingsUtils.getDeviceIcon(location.getPlaceType()));
            }

            // The name is set whatever the enabled state.
            holder.statusText.setText(location.getDisplayName());

        }

    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView statusText;

        public LocationViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.ivType);
            statusText = view.findViewById(R.id.tvStatus);
        }
    }

    /**
     * Returns null for -1 or an index past the end, so callers must handle a missing item.
     */
    public ThingSceneItem getLocation(int position){
        if(position != -1 && locations.size() > position)
            return locations.get(position);
        else
            return null;
    }
}
