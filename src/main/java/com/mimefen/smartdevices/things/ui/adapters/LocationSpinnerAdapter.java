/*
 * Feeds the device type spinner from a list of ThingSceneItem, where a null entry stands for the
 * "Select device type" prompt. The constructor and setItems sort the given list in place by place
 * type, ignoring case. updateSelection instead takes a list unsorted and moves the item matching
 * the selected name to index 0, or inserts the prompt there. Callers reach items through getItemAt
 * and getItems, which return the held list itself.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.catalog.ThingSceneItem;

import java.util.ArrayList;
import java.util.Collections;

public class LocationSpinnerAdapter extends BaseAdapter {

    private ArrayList<ThingSceneItem> locations;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set only by updateSelection and matched case-insensitively against display names.
     */
    String selectedName;

    /**
     * Sorts the caller's list in place before keeping it, so the caller sees the new order.
     */
    public LocationSpinnerAdapter(Context context, ArrayList<ThingSceneItem>  adapterItems) {
        sortByPlaceType(adapterItems);
        locations = adapterItems;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * If an item's name matches selectedName, it is removed, any prompt is removed, and the item
     * goes to index 0. Otherwise a null prompt is inserted at 0. Example: "fan" with [Light, Fan]
     * gives [Fan, Light], and "Heater" gives [null, Light, Fan].
     */
    public void moveSelectedToFront(){
        ThingSceneItem tempItem = null;
        for (int i  = 0; i < locations.size(); i++){
            if(locations.get(i) != null && locations.get(i).getDisplayName().equalsIgnoreCase(selectedName)){
                tempItem = locations.get(i);
                locations.remove(i);
            }
        }
        if(tempItem != null){
            locations.remove(null);
            locations.add(0, tempItem);
        } else {
            // null entry acts as the "Select device type" prompt
            locations.add(0, null);
        }

    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated for every position; a null entry shows the prompt text instead
        // of a name.
        View aView = inflater.inflate(R.layout.layout_things_location_spinner_item,null);

        TextView title = aView.findViewById(R.id.tvLocationName);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        if(locations.get(position) != null) {
            title.setText(locations.get(position).getDisplayName());
        } else{
            title.setText("Select device type");
        }
        title.setSelected(true);
        return aView;
    }

    /**
     * Replaces the list without sorting, so the order of thingLocations is kept apart from the
     * moved front item.
     */
    public void updateSelection(String name, ArrayList<ThingSceneItem> thingLocations){
        locations = thingLocations;
        selectedName = name;

        moveSelectedToFront();
        notifyDataSetChanged();
    }

    /**
     * Can return null for the prompt entry; the spinner listener uses this rather than getItem.
     */
    public ThingSceneItem getItemAt(int position){
        return locations.get(position);
    }

    public ArrayList<ThingSceneItem> getItems(){
        return  locations;
    }

    /**
     * Sorts in place, as the constructor does, before notifying the spinner.
     */
    public void setItems(ArrayList<ThingSceneItem>  adapterItems){
        sortByPlaceType(adapterItems);
        locations = adapterItems;
        notifyDataSetChanged();
    }

    /**
     * Compares the place types ignoring case, so sortByPlaceType orders by type.
     */
    private static int comparePlaceTypes(ThingSceneItem node1, ThingSceneItem node2) {
        return node1.getPlaceType().compareToIgnoreCase(node2.getPlaceType());
    }

    /**
     * Collections.sort is stable, so items with equal place types keep their relative order.
     */
    private void sortByPlaceType(ArrayList<ThingSceneItem>  adapterItems){
        Collections.sort(adapterItems, (c1, c2) -> {
            return comparePlaceTypes(c1, c2);
        });
    }

}
