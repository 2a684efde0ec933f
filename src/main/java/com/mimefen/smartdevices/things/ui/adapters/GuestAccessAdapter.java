/*
 * Shows one row per user group of a Thing. Each row holds a sideways list of members and a
 * downward list of accessory statuses and controls, with the group's granted controls checked. The
 * constructor and refresh both run populate. It flattens the accessories into the shared
 * accessories list, sets canManage from whether the current profile name is an admin, chooses the
 * groups and sorts them. Adding guests is a round trip: onAddGuestsClick registers the adapter on
 * the default EventBus and opens the contact picker. onEvent then unregisters it, writes the
 * returned list into the matching group, reports it to the listener and redraws.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.AccessoryItem;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.mimefen.smartdevices.things.event.ListWithLabel;
import com.mimefen.smartdevices.things.listener.UserGroupListener;
import com.mimefen.smartdevices.things.ui.ThingUsersGroupActivity;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuestAccessAdapter extends RecyclerView.Adapter<GuestAccessAdapter.GuestViewHolder> {

    /**
     * Receives each group whose member list onEvent has replaced, and is handed to every
     * GroupMembersAdapter built during binding.
     */
    private UserGroupListener controller;
    /**
     * Admin names passed to the contact picker; populate overwrites it on every rebuild.
     */
    private ArrayList<String> adminIds;
    private ArrayList<UserGroup> groups;
    /**
     * Flat display list in accessory order: a header item, then one Status item per status, then
     * one Control item per control whose identifier matches a status. Example: lamp1 with statuses
     * power and level and a control power gives [lamp1 header, power Status, level Status, power
     * Control].
     */
    private ArrayList<AccessoryItem> accessories;
    /**
     * Holds every accessory by identifier, including ones with no statuses that never reach the
     * accessories list.
     */
    private HashMap<String, ThingAccessory> accessoriesById;
    private String macId;
    /**
     * Kept so onSaveContactClick can dismiss the save-contact prompt that onEvent showed.
     */
    private AlertDialog dialog;
    private Context context;
    /**
     * True when the current profile name is in the admin list; it controls the add-guest button,
     * row clicks and editing in the child adapters.
     */
    private boolean canManage;
    /**
     * Maps each group name to accessory id to the Control and Status items decoded from that
     * group's tertiary and secondary entries; filled only when the user is not an admin.
     */
    private HashMap<String, HashMap<String, ArrayList<AccessoryItem>>> groupControls;

    public GuestAccessAdapter(Thing thing, UserGroupListener controller, Context context) {
        this.controller = controller;
        this.context = context;
        this.adminIds = thing.getAdmins();
        populate(thing);
    }

    /**
     * Rebuilds every collection from scratch, so a refresh replaces data from the previous Thing
     * instead of merging with it.
     */
    private void populate(Thing thing) {
        groups = new ArrayList<>();
        accessories = new ArrayList<>();
        accessoriesById = new HashMap<>();
        groupControls = new HashMap<>();
        adminIds = thing.getAdmins();
        macId = thing.getMacId();
        // A missing MAC id becomes an empty string, so the intent extras below always carry a
        // string.
        macId = macId == null ? "" : macId;
        //Prepare All Controls List and Map of Id and Accessory item
        HashMap<String, ThingStatus> statusHashMap = new HashMap<>();
        // statusHashMap collects statuses keyed accessoryId/statusId, e.g. "lamp1/power"; controls
        // and group entries are later looked up with the same key shape.
        for (ThingAccessory accessory : thing.getThingAccessories()) {
            accessoriesById.put(accessory.getIdentifier(), accessory);
            // Accessories without statuses stay reachable by id but add no header, statuses or
            // controls to the display list.
            if (accessory.getStatusList().size() == 0)
                continue;
            // An empty name falls back to the identifier so every item has a visible title.
            String accessoryName = accessory.getThingName().isEmpty() ? accessory.getIdentifier() : accessory.getThingName();
            AccessoryItem item1 = new AccessoryItem(accessory.getIdentifier(), accessoryName, accessory.getIdentifier(), true, false, "accessory");
            accessories.add(item1);
            for (ThingStatus status : accessory.getStatusList()) {
                statusHashMap.put(accessory.getIdentifier() + "/" + status.getIdentifier(), status);
                String statusName = status.getName().isEmpty() ? status.getIdentifier() : status.getName();
                AccessoryItem item2 = new AccessoryItem(status.getAccessoryIdentifier(), statusName, status.getIdentifier(), false, false, "Status");
                accessories.add(item2);
            }

            for (AccessoryControl control : accessory.getControlsList()) {

                // A control is listed only when this accessory has a status with the same
                // identifier, and the control takes that status's name as its title.
                if (statusHashMap.containsKey(accessory.getIdentifier() + "/" + control.getIdentifier())) {
                    ThingStatus status = statusHashMap.get(accessory.getIdentifier() + "/" + control.getIdentifier());
                    String statusName = status.getName().isEmpty() ? status.getIdentifier() : status.getName();
                    AccessoryItem item2 = new AccessoryItem(status.getAccessoryIdentifier(), statusName, control.getIdentifier(), false, false, "Control");
                    accessories.add(item2);
                }
            }
        }
        // The admin check compares against the profile's full name, so admin entries must hold
        // full names to match.
        if (thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName())) {
            //This user is admin so gets all groups to manage
            canManage = true;
            // Admins see every group, unfiltered.
            groups = thing.getUserAccess();
        } else {
            canManage = false;
            // groupControls is filled for every group, including groups the user is not listed in
            // and that are not shown.
            for (UserGroup group : thing.getUserAccess()) {
                //This user is not admin, so limit groups to those where this user is primary member
                if (group.getUserList().contains(ProfileDetailsVM.getProfileFullName()))
                    groups.add(group);
                //Also populate controls and status of each group
                HashMap<String, ArrayList<AccessoryItem>> accessoriesmap = new HashMap<>();
                // Tertiary entries have the form accessoryId/controlIdControl, e.g.
                // "lamp1/powerControl" gives "lamp1" and "power"; an entry without '/' or without
                // a matching status is skipped.
                for (String tertiary : group.getTertiaryUsers()) {
                    ArrayList<AccessoryItem> items = new ArrayList<>();
                    String accessoryId = tertiary.split("/")[0];
                    String controlId = tertiary.split("/")[1].split("Control")[0];
                    // Items already collected for this accessory are copied in first, so several
                    // entries for one accessory build up under one key.
                    if (accessoriesmap.containsKey(accessoryId))
                        items.addAll(accessoriesmap.get(accessoryId));
                    ThingStatus status = statusHashMap.get(accessoryId + "/" + controlId);
                    if (status == null)
                        continue;
                    String statusName = status.getName().isEmpty() ? status.getIdentifier() : status.getName();
                    AccessoryItem item2 = new AccessoryItem(accessoryId, statusName, controlId, false, false, "Control");
                    items.add(item2);
                    accessoriesmap.put(accessoryId, items);
                }
                // Secondary entries have the form accessoryId/statusIdStatus: "lamp1/powerStatus"
                // gives "lamp1" and "power" and becomes a Status item.
                for (String secondary : group.getSecondaryUsers()) {
                    ArrayList<AccessoryItem> items = new ArrayList<>();
                    String accessoryId = secondary.split("/")[0];
                    String controlId = secondary.split("/")[1].split("Status")[0];
                    if (accessoriesmap.containsKey(accessoryId))
                        items.addAll(accessoriesmap.get(accessoryId));
                    ThingStatus status = statusHashMap.get(accessoryId + "/" + controlId);
                    String statusName = status.getName().isEmpty() ? status.getIdentifier() : status.getName();
                    AccessoryItem item2 = new AccessoryItem(accessoryId, statusName, controlId, false, false, "Status");
                    items.add(item2);
                    accessoriesmap.put(accessoryId, items);
                }
                // Keyed by group name, so two groups with the same name share one entry and the
                // later one wins.
                groupControls.put(group.getName(), accessoriesmap);
            }
        }
        // Sorting after both branches orders rows by name, ignoring case, for admins and
        // non-admins alike.
        sortGroups();
    }

    @Override
    public GuestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View guestView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_access_layout, parent, false);
        return new GuestViewHolder(guestView);
    }

    private ArrayList<AccessoryItem> buildItemsForGroup(UserGroup group) {
        // Each group gets its own unselected copies of the items, so binding another group later
        // leaves this group's selection flags alone.
        ArrayList<AccessoryItem> newList = new ArrayList<>();
        for (AccessoryItem item2 : accessories) {
            newList.add(new AccessoryItem(item2.getAccessoryIdentifier(), item2.getTitle(), item2.getIdentifier(), item2.isHeader(), false, item2.getType()));

        }
        // A Control item is selected when its accessory id matches the entry and its identifier
        // matches the entry's control id, ignoring case; Status items are never preselected.
        // Example: "lamp1/powerControl" selects the lamp1 power Control row.
        for (String tertiary : group.getTertiaryUsers()) {
            for (int x = 0; x < newList.size(); x++) {
                String accessoryId = tertiary.split("/")[0];
                String controlId = tertiary.split("/")[1].split("Control")[0];
                if (newList.get(x).getAccessoryIdentifier().equals(accessoryId) && newList.get(x).getType().equals("Control") && controlId.equalsIgnoreCase(accessories.get(x).getIdentifier())) {
                    newList.get(x).setSelected(true);
                }
            }

        }
        return newList;
    }

    @Override
    public void onBindViewHolder(GuestViewHolder holder, int position) {
        // A holder already removed from the adapter has no position, and indexing groups with it
        // would fail.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // Visibility is set on every bind because holders are recycled between rows.
        holder.addGuestButton.setVisibility(canManage ? View.VISIBLE : View.GONE);
        buildItemsForGroup(groups.get(holder.getAdapterPosition()));
        // A new controls adapter is built on every bind from fresh item copies, so one group's
        // checks never appear on another row.
        ControlsAndStatusAdapter controladapter = new ControlsAndStatusAdapter(buildItemsForGroup(groups.get(holder.getAdapterPosition())), canManage);
        // Both child lists get new layout managers on every bind; members scroll sideways and
        // controls scroll down.
        holder.guestsRecycler.setLayoutManager(new LinearLayoutManager(App.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        holder.guestsRecycler.setAdapter(new GroupMembersAdapter(groups.get(holder.getAdapterPosition()), canManage, controller, context));
        holder.guestName.setText(groups.get(position).getName());
        holder.controlsRecycler.setLayoutManager(new LinearLayoutManager(App.getInstance(), LinearLayoutManager.VERTICAL, false));
        holder.controlsRecycler.setAdapter(controladapter);
        // Only managers get a click listener; for other users the button is hidden.
        if (canManage)
            holder.addGuestButton.setOnClickListener(view -> onAddGuestsClick(holder, view));


    }

    private void onAddGuestsClick(GuestViewHolder holder, View view) {
        // The position is checked again at click time because the row may have been removed since
        // it was bound.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // Registering before the picker starts lets a ListWithLabel event posted while it is open
        // reach onEvent, which unregisters again.
        registerBus();
        Intent intent = new Intent(App.getInstance(), SelectContacts.class);
        // The group's current members go in as a new list, to be preselected in the picker.
        intent.putStringArrayListExtra(App.getInstance().getResources().getString(R.string.intentSelectedContacts), new ArrayList<>(groups.get(holder.getAdapterPosition()).getUserList()));
        intent.putExtra("macId", macId);
        intent.putExtra("isAddFriend", false);
        intent.putExtra("isNewGroup", false);
        intent.putExtra("isAddingAttendees", false);
        intent.putExtra("isAddingAdmin", false);
        intent.putExtra("isAddingGuest", true);
        // Names the target group; onEvent matches incoming labels against group names.
        intent.putExtra("GuestGroupName", groups.get(holder.getAdapterPosition()).getName());
        intent.putStringArrayListExtra(App.getInstance().getResources().getString(R.string.intentThingAdminsKey), adminIds);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }


    /**
     * Holds one group row. Row clicks are wired once, in the constructor, so the value of
     * canManage at construction decides whether the row opens the group detail.
     */
    public class GuestViewHolder extends RecyclerView.ViewHolder {

        TextView guestName;
        RecyclerView guestsRecycler;
        RecyclerView controlsRecycler;
        ImageView addGuestButton;
        RelativeLayout toolbar, groupRow;

        public GuestViewHolder(View itemView) {
            super(itemView);
            guestName = itemView.findViewById(R.id.tvGuestUser);
            guestsRecycler = itemView.findViewById(R.id.rvThingsGuest);
            controlsRecycler = itemView.findViewById(R.id.rvAllControlsAndStatus);
            addGuestButton = itemView.findViewById(R.id.ivAddGuestUsers);
            toolbar = itemView.findViewById(R.id.rlGroupToolBar);
            groupRow = itemView.findViewById(R.id.relativeLayout);
            if (canManage)
                groupRow.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            openGroupDetail();
        }

        private void openGroupDetail() {
            // The bounds check and the NO_POSITION (-1) check stop a click made during a data
            // change from indexing groups out of range.
            if (groups.size() > getAdapterPosition() && getAdapterPosition() != -1) {
                Resources res = App.getInstance().getResources();
                Intent intent = new Intent(App.getInstance(), ThingUsersGroupActivity.class);
                intent.putExtra(res.getString(R.string.intentMacID), macId);
                // The group is identified by its name, under the group_id key.
                intent.putExtra("group_id", groups.get(getAdapterPosition()).getName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(intent);
            }
        }
    }

    /**
     * Rebuilds from a new Thing and redraws every row. populate also resets canManage, but holders
     * created earlier keep the row-click wiring they got in their constructor.
     */
    public void refresh(Thing thing) {
        adminIds = thing.getAdmins();
        populate(thing);
        notifyDataSetChanged();
    }

    /**
     * POSTING runs this on the thread that posts the event, and the method calls
     * notifyDataSetChanged, so the event has to be posted on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ListWithLabel event) {
        // Unregistering first means only the first event after an add-guest click is handled.
        unregisterBus();
        // An empty label updates no group, but the contact prompt below still runs.
        if (!event.getLabel().isEmpty())
            for (int x = 0; x < groups.size(); x++) {
                if (groups.get(x).getName().equals(event.getLabel())) {
                    // The event's items replace the member list entirely; only the first group
                    // with a matching name is updated, and then the loop stops.
                    groups.get(x).setUserList(event.getItems());
                    controller.onUserGroup(groups.get(x));
                    sortGroups();
                    notifyDataSetChanged();
                    break;
                }
            }
        //Prompt to save new numbers to contacts
        Set<String> addToContactsSet = (Set<String>) PreferenceHelper.getStringSet(App.getInstance().getResources().getString(R.string.prefAddToContacts), new HashSet<>());
        List<String> numbersList = new ArrayList<>(addToContactsSet);
        // The prompt appears only when exactly one number is pending; with none or several,
        // nothing is shown. The set is read here, not cleared.
        if (numbersList.size() == 1) {
            View.OnClickListener listener = view -> onSaveContactClick(numbersList, view);
            Resources res = App.getInstance().getResources();
            dialog = DialogHelper.createSingleButtonDialog(context,
                    res.getString(R.string.layoutTextAddToContacts),
                    res.getString(R.string.saveContactConfirmation),
                    listener,
                    res.getString(R.string.layoutTextYES));
            dialog.show();
        }
    }

    private void onSaveContactClick(List<String> numbersList, View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // The stored number gets a leading '+' and is used as both phone and display name, so
        // "12345" becomes "+12345" in both fields.
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "+" + numbersList.get(0));
        intent.putExtra(ContactsContract.Intents.Insert.NAME, "+" + numbersList.get(0));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
        // Dismisses the most recent prompt, the one held in the dialog field.
        dialog.dismiss();
    }

    /**
     * Compares names ignoring case: "alpha" sorts before "Beta", and names equal apart from case
     * compare as 0.
     */
    private static int compareGroups(UserGroup o1, UserGroup o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());
    }

    private void sortGroups() {
        Collections.sort(groups, (o1, o2) -> compareGroups(o1, o2));
    }


    /**
     * The isRegistered guard stops repeated clicks from registering twice, which EventBus rejects
     * with an exception.
     */
    private void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Guarded so that unregistering an adapter that was never registered does nothing.
     */
    private void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
