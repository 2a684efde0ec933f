package com.mimefen.smartdevices.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.database.SessionState;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.PlaceIconMapper;
import com.mimefen.smartdevices.viewmodel.UserContextVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This adapter adapts the places data into a recyclerview to be shown in the UI
 *
 */
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlacesViewHolder> {
    private List<PlaceRecord> places = new ArrayList<>();
    private SessionState userContext;

    /**
     * constructor for the places adapter
     *
     * @param places the places to be shown
     */
    public PlacesAdapter(List<PlaceRecord> places) {
        // Assigned before setPlaces so getPlaceCount works even before sorting finishes.
        this.places = places;
        // Read once, so later zone changes only take effect through a new adapter.
        userContext = UserContextVM.getUserContext();
        setPlaces(places);
    }

    @Override
    public PlacesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_places_recyclerview, parent, false);
        return new PlacesViewHolder(item);
    }

    @Override
    public void onBindViewHolder(PlacesViewHolder holder, int position) {
        // The tag lets click handlers elsewhere recover the row position from the icon.
        holder.placeIcon.setTag(position);
        holder.addPlaceLayout.setVisibility(View.GONE);

        // With no places, rows 0 and 1 are placeholders asking the user to add home and office.
        if (places.size() > 0) {
            holder.addLocationText.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);
            // The type text is set below but kept hidden.
            holder.typeText.setVisibility(View.GONE);

            // set the items text to the name of the place and what type of place it is
            PlaceRecord place = places.get(position);
            holder.nameText.setText(place.placeName);
            holder.typeText.setText(place.placeType);

            // shows the correct image for the place type
            holder.placeIcon.setImageResource(PlaceIconMapper.getPlaceIcon(place));

        } else {
            //show the add location text if there are no places
            holder.addLocationText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.typeText.setVisibility(View.GONE);

            holder.nameText.setText("");
            switch (position) {
                case 0:
                    holder.addLocationText.setVisibility(View.VISIBLE);
                    holder.addLocationText.setText(App.getContext().getString(R.string.addHomeLocation));
                    holder.placeIcon.setImageResource(R.drawable.ic_home_add);
                    break;

                case 1:
                    holder.addLocationText.setVisibility(View.VISIBLE);
                    holder.addLocationText.setText(App.getContext().getString(R.string.addOfficeLocation));
                    holder.placeIcon.setImageResource(R.drawable.ic_office_add);
                    break;
                case 2:
                    // Only reachable if the count exceeds 2 with no places; getItemCount never
                    // does this.
                    holder.addLocationText.setVisibility(View.GONE);
                    holder.addLocationText.setText(App.getContext().getString(R.string.layoutAddPlaceName));

                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two placeholder rows appear when the list is empty, so positions 0 and 1 are always
        // bound.
        return places.size() > 0 ? places.size() : 2;
    }

    /**
     * Sorts the places into order of nearest to furtherst and the adapter notifies listeners of the new data set
     *
     * @param newPlaces the new places to be shown
     */
    public void setPlaces(List<PlaceRecord> newPlaces) {
        this.places = newPlaces;
        if (userContext != null && userContext.getZone() != null) {
            PlacesAdapter placesAdapter = this;
            // Sorts the caller's list in place, nearest first; the order is left unchanged when
            // there is no zone.
            Collections.sort(newPlaces,
                    //comparator to understand how list items are compared for order
                    (PlaceRecord a, PlaceRecord b) -> {
                        return placesAdapter.compareByDistance(a, b);
                    }
            );
        }

        notifyDataSetChanged();
    }

    /**
     * Compares two places by their distance from the user's current zone
     *
     * @param a the first item in the list
     * @param b the second item in the list
     * @return a positive, zero or negative number based on the relative values of a and b for sorting
     */
    private int compareByDistance(PlaceRecord a, PlaceRecord b) {
        // Each comparison recomputes both distances, so a sort of n places makes about 2·n·log n
        // distance calls.
        return Double.compare(
                CommonUtils.distanceBetween(userContext.getZone().getLatitude(), userContext.getZone().getLongitude(), a.getLatitude(), a.getLongitude()),
                CommonUtils.distanceBetween(userContext.getZone().getLatitude(), userContext.getZone().getLongitude(), b.getLatitude(), b.getLongitude()));
    }

    /**
     * The view holder for the recycler view item
     */
    class PlacesViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView typeText;
        TextView addLocationText;
        ImageView placeIcon;
        RelativeLayout placeLayout;
        ImageView addIcon;
        RelativeLayout addPlaceLayout;

        PlacesViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvtext);
            typeText = (TextView) itemView.findViewById(R.id.tvPlaceType);
            addLocationText = (TextView) itemView.findViewById(R.id.tvAddLocation);
            placeIcon = (ImageView) itemView.findViewById(R.id.ivPlaceIcon);
            placeLayout = (RelativeLayout) itemView.findViewById(R.id.rlPlace);
            addIcon = (ImageView) itemView.findViewById(R.id.ivAddPlaces);
            addPlaceLayout = (RelativeLayout) itemView.findViewById(R.id.rlAddPlaces);
        }
    }

    /**
     * Find a placeRecord based on name
     *
     * @param name the place name
     * @return the place details with matching name, returns null if not found
     */
    public PlaceRecord findPlaceByName(String name) {
        PlaceRecord targetRecord = null;

        // No early exit, so with duplicate names the last match wins; a null name in a record
        // throws.
        for (PlaceRecord p : places) {
            if (p.placeName.equals(name)) {
                targetRecord = p;
            }
        }

        return targetRecord;
    }

    /**
     * returns the number of places in the list
     */
    public int getPlaceCount() {
        // Unlike getItemCount, this is 0 when empty, without the placeholder rows.
        return places.size();
    }
}
