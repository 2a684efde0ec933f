/*
 * Lists Wi-Fi networks in a RecyclerView, each row showing a network name and a signal icon, and
 * marked activated when its name is in the selected set. The name and signal lists are parallel
 * and are replaced together through updateData; toggleSelection changes the selected set by
 * position and redraws every row. A row click only gives haptic feedback, so the caller must call
 * toggleSelection itself.
 */
package com.mimefen.smartdevices.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiViewHolder> {
    private ArrayList<String> ssids = new ArrayList<>();
    private ArrayList<Integer> signalLevels = new ArrayList<>();
    /**
     * Indexed directly by the signal level, so each level must lie between 0 and 3; for example,
     * level 2 picks ic_wifi_signal_2.
     */
    private int[] signalIcons = new int[]{R.drawable.ic_wifi_nosignal, R.drawable.ic_wifi_signal_3, R.drawable.ic_wifi_signal_2, R.drawable.ic_wifi_signal_1};
    /**
     * Keyed by the full stored name string, including any text after the delimiter, so a selection
     * matches only an identical entry.
     */
    private HashMap<String, Boolean> selectedSsids;

    /**
     * constructor for the adapter
     */
    public WifiListAdapter(ArrayList<Integer> signalLevels, ArrayList<String> ssids, String selectedSsid) {
        this.ssids = ssids;
        this.signalLevels = signalLevels;
        selectedSsids = new HashMap<>();

        //set the item in the list view to appear as selected
        if (selectedSsid != null) {
            selectedSsids.put(selectedSsid, true);
        }
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list, parent, false);
        return new WifiViewHolder(item);
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        //set the ssid text of the itemview
        String ssid = ssids.get(position);
        // Only the part before the first `!` delimiter is shown, so "Home`!`x" displays "Home",
        // while the whole string stays the selection key.
        holder.ssidText.setText(ssid.split("`!`")[0]);

        //set the item in the list view's wifi signal strength
        holder.signalIcon.setImageResource(signalIcons[signalLevels.get(position)]);

        //set the item as selectd or unselcted
        if (selectedSsids.containsKey(ssid)) {
            holder.itemView.setActivated(selectedSsids.get(ssid));
        } else {
            // Recycled rows keep their old state, so this branch clears an activated state left by
            // a previous binding.
            holder.itemView.setActivated(false);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the names, so signalLevels must hold at least as many entries.
        return ssids.size();
    }

    /**
     * Sets the selected item
     *
     * @param position index of the item thats selected
     */
    public String toggleSelection(int position) {
        //make the selected item to have the selected layout
        if (selectedSsids != null) {
            // Tapping a selected row clears every selection; tapping any other row adds it to the
            // set without removing earlier entries.
            if (selectedSsids.containsKey(ssids.get(position))) {
                selectedSsids.clear();
                notifyDataSetChanged();
            } else {
                selectedSsids.put(ssids.get(position), true);
                String test = ssids.get(position);
                notifyDataSetChanged();
            }
        }

        // Returns the tapped row's full stored name whether the tap selected or deselected it.
        return ssids.get(position);
    }

    /**
     * Sets the selected item to previously selected item
     */
    public void updateData(ArrayList<Integer> signalLevels, ArrayList<String> ssids, String selectedSsid) {
        this.ssids = ssids;
        this.signalLevels = signalLevels;

        // A fresh map drops every earlier selection, leaving only selectedSsid, or nothing when it
        // is null.
        selectedSsids = new HashMap<>();
        if (selectedSsid != null) {
            selectedSsids.put(selectedSsid, true);
        }
        notifyDataSetChanged();
    }

    public class WifiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView ssidText;
        ImageView signalIcon;
        RelativeLayout contentLayout;

        private WifiViewHolder(View itemView) {
            super(itemView);
            ssidText = (TextView) itemView.findViewById(R.id.tvSSIDS);
            signalIcon = (ImageView) itemView.findViewById(R.id.ivWifi);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rvContentLayout);
            // The holder itself listens for clicks on the whole row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
