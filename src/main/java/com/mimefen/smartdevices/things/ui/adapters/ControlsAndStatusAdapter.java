/*
 * Lists access items as header rows and Control or Status rows, with a switch on control rows,
 * backed directly by the caller's list. Header indexes are computed once in the constructor and
 * drive getItemViewType, so the list's header layout is fixed from then on. Toggling a switch sets
 * the item's selected flag, updates its paired row through syncPairedRow, then calls rebuildLists.
 * rebuildLists rebuilds the key lists that callers read through getControlKeys and getStatusKeys.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessoryItem;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ControlsAndStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rebuilt from scratch by each rebuildLists call. Keys have the form accessoryIdentifier + "/"
     * + identifier + type, for example "A1/lightStatus".
     */
    ArrayList<String> statusKeys = new ArrayList<>();
    ArrayList<String> controlKeys = new ArrayList<>();
    ArrayList<AccessoryItem> controlItems = new ArrayList<>();
    private ArrayList<AccessoryItem> items = new ArrayList<>();
    private ArrayList<Integer> headerPositions = new ArrayList<>();
    /**
     * Holds the isAdminUser flag. onBindViewHolder shows a control row's switch only when this is
     * true.
     */
    private boolean readOnly;

    public ControlsAndStatusAdapter(ArrayList<AccessoryItem> list,  boolean isAdminUser) {
        readOnly = isAdminUser;
        // The list is kept by reference, so selection changes made by the switches are visible to
        // whoever passed it in.
        this.items = list;

        // Header indexes are recorded once. Items added, removed or reordered later would not
        // change the view types getItemViewType returns.
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isHeader()) {
                headerPositions.add(i);
            }
        }
        rebuildLists();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.user_access_header_layout, viewGroup, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.things_add_control_and_status_row, viewGroup, false);
            return new ControlViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Positions past the end of the list are skipped. Any exception while binding is
            // logged as non-fatal rather than crashing the list.
            if (items.size() > position) {
                AccessoryItem item = items.get(position);

                if (holder instanceof HeaderViewHolder) {
                    HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                    if (item.isHeader()) {
                        viewHolder.headerText.setText(item.getTitle());
                        // The separator is hidden above the first header, so only later headers
                        // are divided from the rows before them.
                        viewHolder.headerSeparator.setVisibility((holder.getAdapterPosition() == 0) ? View.GONE : View.VISIBLE);
                        viewHolder.headerSeparator.setBackgroundColor(App.getAppContext().getResources().getColor(R.color.lightGray));
                    }
                } else if (holder instanceof ControlViewHolder) {
                    ControlViewHolder viewHolder = (ControlViewHolder) holder;

                    if (!item.isHeader()) {
                        // The listener is cleared before setChecked. Otherwise restoring a
                        // recycled row's state would fire onSwitchChanged and change another
                        // item's selection.
                        viewHolder.toggle.setOnCheckedChangeListener(null);
                        viewHolder.toggle.setChecked(item.isSelected());
                        tintThumb(viewHolder.toggle, item.isSelected());
                        // For example, title "Lamp" with type "Control" reads "Lamp Control
                        // Access".
                        viewHolder.titleText.setText(item.getTitle() + " " + item.getType() + " Access");
                        viewHolder.toggle.setOnCheckedChangeListener((compoundButton, b) -> onSwitchChanged(holder, viewHolder, compoundButton, b));
                        viewHolder.titleText.setVisibility(item.getType().equals("Status") ? View.GONE : View.VISIBLE);
                        // Status rows hide both title and switch. Control rows show the switch
                        // only when readOnly is true.
                        viewHolder.toggle.setVisibility(!readOnly || item.getType().equals("Status") ? View.GONE : View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("ControlsAndStatusAdapter", "Non-Fatal Exception at onBindViewHolder(): "
                    + Arrays.toString(e.getStackTrace()));
        }
    }

    private void onSwitchChanged(RecyclerView.ViewHolder holder, ControlViewHolder viewHolder, CompoundButton compoundButton, boolean b) {
        // getAdapterPosition can be -1 while a change is pending; that case is skipped here.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION && items.size() > holder.getAdapterPosition()) {
            // The order matters here. The flag is set first, the paired row is synced next, and
            // rebuildLists then sees both changes. The thumb tint is applied last.
            items.get(holder.getAdapterPosition()).setSelected(b);
            syncPairedRow(b, items.get(holder.getAdapterPosition()));
            rebuildLists();
            tintThumb(viewHolder.toggle, b);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // headerPositions.contains is a linear search over the header indexes, done for each
        // view-type query.
        if (headerPositions.contains(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerText;
        private View headerSeparator;

        HeaderViewHolder(View view) {
            super(view);
            headerText = view.findViewById(R.id.tvHeader);
            headerSeparator = view.findViewById(R.id.headerSeparator);
        }
    }

    class ControlViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private Switch toggle;

        ControlViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tvTitle);
            toggle = view.findViewById(R.id.sSwitch);
        }
    }

    /**
     * Each Status item is added to statusKeys whether or not it is selected or a header. Only
     * selected, non-header Control items add to controlKeys. Every non-Status item, headers
     * included, goes into controlItems.
     */
    private void rebuildLists() {
        HashMap<String, Set<String>> controlListMap = new HashMap<>();
        HashMap<String, Set<String>> statusListMap = new HashMap<>();
        controlKeys = new ArrayList<>();
        statusKeys = new ArrayList<>();
        controlItems = new ArrayList<>();
        try {
            // An exception partway through, for example from a null type, is logged and leaves the
            // lists only partly filled.
            for (AccessoryItem item : items) {

                if (item.getType().equals("Status")) {
                    statusKeys.add(item.getAccessoryIdentifier() + "/" + item.getIdentifier() + "Status");
                } else {
                    controlItems.add(item);
                }

                if (!item.isHeader() && item.isSelected()) {


                    if (item.getType().equals("Control")) {
                        Set<String> controlSet = new HashSet<>();
                        if (controlListMap.containsKey(item.getAccessoryIdentifier())) {
                            controlSet = controlListMap.get(item.getAccessoryIdentifier());
                        }
                        controlSet.add(item.getIdentifier());

                        controlListMap.put(item.getAccessoryIdentifier(), controlSet);
                        if (item.isSelected()) {
                            // For example, accessory "A1" with identifier "light" adds
                            // "A1/lightControl".
                            controlKeys.add(item.getAccessoryIdentifier() + "/" + item.getIdentifier() + "Control");
                        }

                    }
                    if (item.getType().equals("Status")) {
                        Set<String> statusSet = new HashSet<>();
                        if (statusListMap.containsKey(item.getAccessoryIdentifier())) {
                            statusSet = statusListMap.get(item.getAccessoryIdentifier());
                        }
                        statusSet.add(item.getIdentifier());
                        statusListMap.put(item.getAccessoryIdentifier(), statusSet);

                    }
                }
            }

            // With no selected control, all status keys are dropped, so statuses only count
            // alongside at least one enabled control.
            if (controlKeys.size() == 0) {
                statusKeys = new ArrayList<>();
            }

        } catch (Exception e) {
            AppLogger.getInstance(App.getAppContext()).logDebug("ControlsAndStatusAdapter", "Non-Fatal Exception at handleDataSetUpdate(): "
                    + Arrays.toString(e.getStackTrace()));
        }
    }

    // Enabling a control also enables the matching status; disabling a status disables the matching control.
    private void syncPairedRow(boolean b, AccessoryItem item) {
        String accessoryIdentifier = item.getAccessoryIdentifier();
        String identifier = item.getIdentifier();

        switch (item.getType()) {
            case "Status":
                // A pair is the row of the opposite type with the same accessory identifier and
                // identifier. Only the first such row that needs changing is updated, and
                // notifyItemChanged rebinds it.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getType().equals("Control") && items.get(i).getAccessoryIdentifier().equals(accessoryIdentifier) && items.get(i).getIdentifier().equals(identifier)) {
                        if (!b && items.get(i).isSelected()) {
                            AccessoryItem currentItem = items.get(i);
                            currentItem.setSelected(false);
                            items.set(i, currentItem);
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            case "Control":
                // Turning a control off leaves its status row as it is.
                if (b) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getType().equals("Status") && items.get(i).getAccessoryIdentifier().equals(accessoryIdentifier) && items.get(i).getIdentifier().equals(identifier)) {
                            if (items.get(i).isSelected() != b) {
                                AccessoryItem currentItem = items.get(i);
                                currentItem.setSelected(b);
                                items.set(i, currentItem);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void tintThumb(Switch toggle, boolean selected) {
        // The thumb colour is set on every bind as well as on every toggle, so recycled switches
        // never keep the previous row's tint.
        toggle.getThumbDrawable().setTint(selected ? App.getAppContext().getResources().getColor(R.color.switchThumbEnableColor)
                : App.getAppContext().getResources().getColor(R.color.switchThumbDisableColor));
    }

    /**
     * Deduplicates through a HashSet, so the order of the returned list is not kept. The result is
     * empty whenever no control key exists.
     */
    public ArrayList<String> getStatusKeys() {
        if(getControlKeys().size() > 0) {
            HashSet<String> statusSet = new HashSet<>(statusKeys);
            return new ArrayList<>(statusSet);
        }

        return new ArrayList<>();
    }

    /**
     * A fresh, deduplicated list each call. Callers can change it without affecting the adapter.
     */
    public ArrayList<String> getControlKeys() {
        HashSet<String> controlSet = new HashSet<>(controlKeys);
        return new ArrayList<>(controlSet);
    }


}
