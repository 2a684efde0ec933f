/*
 * Shows one icon per ThingStatus, either a fixed placeholder or a status image chosen from
 * thingMap. It also sets the connectivity overlay's opacity. The dimmed and placeholder flags are
 * fixed at construction, so switching modes needs a new adapter. getAccessory and getAccessories
 * expose the rows to callers.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ThingAccessoriesAdapter extends RecyclerView.Adapter {

    private ArrayList<ThingStatus> accessories;
    private HashMap<String, ThingAccessory> thingMap;
    /**
     * When true, every row's connectivity overlay is drawn at 0.6 alpha.
     */
    private boolean dimmed;
    /**
     * When true, no accessory lookup happens and every row shows the placeholder drawable.
     */
    private boolean showPlaceholder;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAccessory((AccessoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ThingAccessoriesAdapter(ArrayList<ThingStatus> accessories, HashMap<String, ThingAccessory> thingMap, boolean dimmed, boolean showPlaceHolder) {
        this.thingMap = thingMap;
        this.accessories = accessories;
        this.dimmed = dimmed;
        this.showPlaceholder = showPlaceHolder;
    }

    public AccessoryViewHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thing_accessories_item_layout, parent, false);
        return new AccessoryViewHolder(view);
    }

    /**
     * A position past the end skips the icon but still gets the alpha below.
     */
    public void bindAccessory(AccessoryViewHolder holder, int lastSeenPosition){
        if(accessories.size() > lastSeenPosition) {
            // set item details
            ThingStatus thingStatus = accessories.get(lastSeenPosition);

            // check ref data
            try {

                // if showing place holders
                if (showPlaceholder) {
                    holder.iconView.setImageResource(R.drawable.ic_thing_place_holder);
                } else {
                    // Keys join thing and accessory keys, so thing "t1" and accessory "a2" read
                    // "t1/a2".
                    ThingAccessory thingAccessory = thingMap.get(thingStatus.getThingKey() + "/" + thingStatus.getAccessoryKey());
                    ThingsUtils.loadStatusImage(holder.iconView, thingAccessory, thingStatus);
                }
            } catch (Exception e){
                // Logs the full stack trace; the row still gets its alpha afterwards.
                AppLogger.getInstance(App.getAppContext()).logWarning("ThingAccessoriesAdapter", "Non-Fatal Exception: " + Arrays.toString(e.getStackTrace()));
            }
        }

        // Runs for every row, even past the end of the list. The overlay is 0.6 alpha when dimmed
        // and fully opaque otherwise.
        holder.connectivityContainer.setAlpha(dimmed ? 0.6f : 1f);

    }

    @Override
    public int getItemCount() {
        return accessories.size();
    }

    public class AccessoryViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        FrameLayout connectivityContainer;

        public AccessoryViewHolder(View view) {
            super(view);

            iconView = view.findViewById(R.id.ivThing);
            connectivityContainer = view.findViewById(R.id.flConnectivity);
        }
    }

    /**
     * Returns null for -1 or an index past the end, instead of throwing.
     */
    public ThingStatus getAccessory(int position){
        if(position != -1 && accessories.size() > position)
            return accessories.get(position);
        else
            return null;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<ThingStatus> getAccessories(){
        return accessories;
    }
}
