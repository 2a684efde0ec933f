/*
 * Edits one user group of a device (a Thing), meaning the contacts in the group and the accessory
 * controls they may use. onCreate registers for EventBus events, then initViews reads the mac id
 * and optional group name from the intent and looks up the Thing through ThingsVM. It builds a
 * flat list of accessory, status and control rows, marks the controls the group already has, and
 * fills two RecyclerViews. Contacts come back from the SelectContacts screen as a ContactSelection
 * event that replaces selectedContacts. Saving or deleting rewrites the Thing's user access list,
 * publishes the whole Thing over MQTT and finishes the activity.
 */
package com.mimefen.smartdevices.things.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.AccessoryItem;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.mimefen.smartdevices.things.ui.adapters.AssigneesAdapter;
import com.mimefen.smartdevices.things.ui.adapters.ControlsAndStatusAdapter;
import com.mimefen.smartdevices.things.ui.recycler.GridSpacingItemDecoration;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.ui.SelectContacts;
import com.mimefen.smartdevices.ui.events.ContactSelection;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThingUsersGroupActivity extends AppCompatActivity {
    ArrayList<Object> addedItems;
    ArrayList<Object> removedItems;
    private RecyclerView usersList;
    private RecyclerView controlsList;
    private ControlsAndStatusAdapter itemsAdapter;
    private ArrayList<AccessoryItem> listItems;
    /**
     * Keyed by accessory identifier and refilled by buildItems, including accessories that have no
     * statuses and so get no rows.
     */
    private HashMap<String, ThingAccessory> accessoriesById;
    private TextView placeholderText;
    private AssigneesAdapter contactsAdapter;
    private Thing thing;
    /**
     * Phone numbers of the group's members, taken from the edited group, a ContactSelection event
     * or the assignees adapter, whichever set it last.
     */
    private ArrayList<String> selectedContacts;
    /**
     * Set only when an existing group is being edited; it holds the group's original name, which
     * saveGroup uses to find and replace the old entry.
     */
    private String groupId;
    /**
     * Names of the Thing's other groups; when editing, the group's own name is taken out so that
     * saving under an unchanged name passes the duplicate-name check.
     */
    private ArrayList<String> existingGroupNames;
    private ImageView addGuestsButton;
    private ImageView saveButton;
    private ImageView backButton;
    private ImageView deleteButton;
    private EditText groupNameField;
    private AlertDialog contactDialog;
    /**
     * Registers with EventBus before building views so that ContactSelection events reach this
     * activity; the isRegistered check avoids registering twice, which EventBus rejects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_acls);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering events to, and holding, a destroyed activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        addGuestsButton = (ImageView) findViewById(R.id.ivAddGuests);
        groupNameField = (EditText) findViewById(R.id.etGroupName);
        usersList = (RecyclerView) findViewById(R.id.rvUsersList);
        controlsList = (RecyclerView) findViewById(R.id.rvAllControlsAndStatus);
        backButton = (ImageView) findViewById(R.id.ivBack);
        saveButton = (ImageView) findViewById(R.id.ivSave);
        deleteButton = (ImageView) findViewById(R.id.ivDelete);
        placeholderText = (TextView) findViewById(R.id.tvUsesListPlaceHolder);
        backButton.setOnClickListener(this::onBackClick);
        addGuestsButton.setOnClickListener(view -> onAddGuestsClick(view));
        saveButton.setOnClickListener(view -> onSaveClick(view));
        String macId = getIntent().getStringExtra(getString(R.string.intentMacID));
        // This local shadows the groupId field; the field is assigned only in the editing branch
        // below.
        String groupId = getIntent().getStringExtra("group_id");
        AppLogger log = AppLogger.getInstance(App.getContext());
        log.logTagged("ThingUsersGroupActivity","macId "+macId+" groupId "+groupId);
        listItems = new ArrayList<>();
        accessoriesById = new HashMap<>();
        // A null mac id becomes an empty string before the ThingsVM lookups; the Thing may still
        // be null, and then no rows are built.
        macId = macId == null ? "" : macId;
        selectedContacts = new ArrayList<>();
        UserGroup group = null;
        thing = ThingsVM.getThing(macId);
        existingGroupNames = ThingsVM.getAttributeNames(macId);
        // A missing or empty id means a new group: items are built with nothing preselected and
        // the delete button stays hidden.
        if(TextUtils.isEmpty(groupId)){
            if (thing != null)
                buildItems();
        }
        else {
            deleteButton.setVisibility(View.VISIBLE);
            existingGroupNames.remove(groupId);
            this.groupId = groupId == null ? "" : groupId;
            if (thing != null && !TextUtils.isEmpty(this.groupId)) {
                // Groups are matched by name. If no group matches, no rows are built and group
                // stays null, so the screen behaves like a new group with an empty control list.
                for (UserGroup grp : thing.getUserAccess()) {
                    if (grp.getName().equals(groupId)) {
                        buildItems();
                        group = grp;
                        selectedContacts = grp.getUserList();
                        groupNameField.setText(grp.getName());
                        break;
                    }
                }
            }
        }
        // Passing a null group leaves every control row unselected.
        refreshLists(group);
        // The listener captures the group found above, which is null when creating a new group.
        setupDeleteListener(group);
    }

    private void onAddGuestsClick(View view) {
        openContactPicker();
    }

    private void onSaveClick(View view) {
        saveGroup();
    }

    public void setupDeleteListener(UserGroup group) {
        deleteButton.setOnClickListener(view -> deleteGroup(group,view));
    }

    /**
     * Removes the group from the Thing's access list and publishes the whole Thing. The publish
     * call depends on the build: when ThingsUtils.isAtLeastSix is false it uses
     * publishThingDataWithCustomFields, otherwise publishThingData.
     */
    private void deleteGroup(UserGroup group,View view) {
        thing.getUserAccess().remove(group);
        if(!ThingsUtils.isAtLeastSix(thing.getBuildNumber())) {
            MqttThingHandler.publishThingDataWithCustomFields(thing, false);
        }else {
            MqttThingHandler.publishThingData(thing, false);
        }
        finish();
    }

    /**
     * Produces rows in accessory order: an "accessory" row, then one "Status" row per status, then
     * a "Control" row for each control that matches one of that accessory's statuses. Example:
     * accessory a1 with an empty name, statuses temp and fan, and controls fan and x gives a1,
     * temp, fan (Status), fan (Control); x is dropped.
     */
    private void buildItems() {
        HashMap<String,ThingStatus> allStatus = new HashMap<>();
        accessoriesById = new HashMap<>();
        listItems = new ArrayList<>();
        for (ThingAccessory ta : thing.getThingAccessories()) {
            accessoriesById.put(ta.getIdentifier(), ta);
            // Accessories without statuses get no rows at all, so their controls are never
            // offered.
            if(ta.getStatusList().size()==0)
                continue;
            String ThingAccessoryDisplayName = ta.getThingName().isEmpty()?ta.getIdentifier():ta.getThingName();
            AccessoryItem ai = new AccessoryItem(ta.getIdentifier(),ThingAccessoryDisplayName,ta.getIdentifier(),true,false,"accessory");
            listItems.add(ai);
            for (ThingStatus ts : ta.getStatusList()) {
                // Keys combine accessory and status ids ("a1/fan") so that equal status ids on
                // different accessories stay apart.
                allStatus.put(ta.getIdentifier()+"/"+ts.getIdentifier(),ts);
                String statusDisplayName = ts.getDisplayName().isEmpty()?ts.getIdentifier():ts.getDisplayName();
                AccessoryItem tai = new AccessoryItem(ts.getAccessoryIdentifier(),statusDisplayName,ts.getIdentifier(),false,false,"Status");
                listItems.add(tai);
            }
            for (AccessoryControl cntrl : ta.getControlsList()) {
                // A control is listed only when its accessory has a status with the same
                // identifier, and its label is that status's display name.
                if(allStatus.containsKey(ta.getIdentifier()+"/"+cntrl.getIdentifier())) {
                    ThingStatus st = allStatus.get(ta.getIdentifier()+"/"+cntrl.getIdentifier());
                    String controlDisplayName = st.getDisplayName().isEmpty()?st.getIdentifier():st.getDisplayName();
                    AccessoryItem control = new AccessoryItem(st.getAccessoryIdentifier(), controlDisplayName, cntrl.getIdentifier(), false, false, "Control");
                    listItems.add(control);
                }
            }

        }

    }

    /**
     * Clears the selection on every row, then copies the list; the copy holds the same row
     * objects, so the selections set here are also seen through listItems. Each key is read as
     * "accessory/statusControl…": "a1/fanControl" gives accessory a1 and status fan, which selects
     * the Control row for a1 with identifier fan, compared case-insensitively. A key must contain
     * "/".
     */
    private ArrayList<AccessoryItem> getItemsForGroup(UserGroup item) {
        ArrayList<AccessoryItem> itemsForGroup = new ArrayList<>();
        for(AccessoryItem items : listItems)
            items.setSelected(false);
        itemsForGroup = new ArrayList<>(listItems);
        if(item!=null) {
            ArrayList<String> keys = item.getTertiaryUsers();
                for (String s : keys) {
                    for (int i = 0; i < itemsForGroup.size(); i++) {
                        String identifier = s.split("/")[0];
                        String status = s.split("/")[1].split("Control")[0];
                        // listItems and itemsForGroup hold the same rows in the same order, so
                        // index i refers to the same row in both.
                        if(itemsForGroup.get(i).getAccessoryIdentifier().equals(identifier)&& itemsForGroup.get(i).getType().equals("Control") && status.equalsIgnoreCase(listItems.get(i).getIdentifier())) {
                            itemsForGroup.get(i).setSelected(true);
                        }
                    }
            }
        }
        return itemsForGroup;
    }

    /**
     * Fills both lists: controls in a vertical list, members in a grid. The group name defaults to
     * "Guest" when the field is empty.
     */
    private void refreshLists(UserGroup item) {
        setupLinearLayout(controlsList);
        itemsAdapter = new ControlsAndStatusAdapter(getItemsForGroup(item),true);
        controlsList.setAdapter(itemsAdapter);
        AppLogger log = AppLogger.getInstance(App.getContext());
        log.logTagged("ThingUsersGroupActivity", "UserList "+selectedContacts);
        int col =5;
        if(groupNameField.getText().toString().isEmpty()){
            groupNameField.setText("Guest");
        }
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // The column count is the screen width divided by the width of a 56dp cell, rounded.
            // If 56dp is 168px, a 1080px screen gets 6 columns; if this fails, 5 is kept.
            float dpWidth = outMetrics.widthPixels / CommonUtils.dpToPx(56);
            col = Math.round(dpWidth);
        }catch (Exception e){
            AppLogger log1 = AppLogger.getInstance(App.getContext());
            StackTraceElement[] stack = e.getStackTrace();
            log1.logDebug("ThingUsersGroupActivity","Non-Fatal Exception At OnCreate: "+ Arrays.toString(stack));
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this,col);
        contactsAdapter = new AssigneesAdapter(selectedContacts );
        usersList.setLayoutManager(layoutManager);
        usersList.addItemDecoration(new GridSpacingItemDecoration(5, CommonUtils.dpToPx(1), true, false));
        usersList.setItemAnimator(new DefaultItemAnimator());
        usersList.setNestedScrollingEnabled(true);
        // With no members the grid is hidden and the placeholder text shown instead.
        usersList.setVisibility(selectedContacts.size() ==0?View.INVISIBLE:View.VISIBLE);
        usersList.setAdapter(contactsAdapter);
        placeholderText.setVisibility(selectedContacts.size() !=0?View.GONE:View.VISIBLE);
    }

    private void setupLinearLayout(RecyclerView list) {
        LinearLayoutManager contractLayoutManager = new LinearLayoutManager(App.getContext());
        contractLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(contractLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
    }

    private void onBackClick(View view) {
        CommonUtils.hideKeyboard(view);
        finish();
    }
    /**
     * Reads the adapter's current assignees first so the picker opens with what is on screen. The
     * picker's result returns as a ContactSelection event, not as an activity result. Starting an
     * activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void openContactPicker() {
        Intent intent = new Intent(App.getContext(), SelectContacts.class);
        selectedContacts = contactsAdapter.getAssignees();
        intent.putStringArrayListExtra(getString(R.string.intentSelectedContacts), new ArrayList<>(selectedContacts));
        intent.putExtra("macId", thing.getMacId());
        intent.putExtra("isFromUsersGroupActivity", true);
        intent.putStringArrayListExtra(App.getContext().getResources().getString(R.string.intentThingAdminsKey), thing.getAdmins());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
    }

    /**
     * Checks run in order and the first failure shows a toast and returns: empty name, no members,
     * then a name already used by another group.
     */
    private void saveGroup() {
        if(TextUtils.isEmpty(groupNameField.getText().toString())){
            Toast.makeText(this,getText(R.string.error_thing_group_name_empty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(selectedContacts.size()==0){
            Toast.makeText(this,getText(R.string.error_empty_contact_group),Toast.LENGTH_SHORT).show();
            return;
        }
        if(existingGroupNames.contains(groupNameField.getText().toString())){
            Toast.makeText(App.getContext(),"Group name already exists, Please try with another name",Toast.LENGTH_LONG).show();
            return;
        }
        selectedContacts = contactsAdapter.getAssignees();
        ArrayList<String> accessoriesKeys = itemsAdapter.getControlKeys();
        ArrayList<String> statusKeys = itemsAdapter.getStatusKeys();
        addedItems = new ArrayList<>();
        removedItems = new ArrayList<>();
        // The new group takes the members from the adapter and the status and control keys
        // currently selected in the controls adapter.
        UserGroup group = new UserGroup(groupNameField.getText().toString(),selectedContacts,statusKeys,accessoriesKeys);
        if (!TextUtils.isEmpty(groupId)) {
            for (UserGroup usr : thing.getUserAccess()) {
                if (usr.getName().equals(groupId)) {
                    // The break right after removing the old entry ends the iteration, which
                    // avoids a ConcurrentModificationException from going on looping over a list
                    // that was just changed.
                    thing.getUserAccess().remove(usr);
                    break;
                }
            }
        }
        // A Thing with no access list yet gets a new list holding just this group.
        if (thing.getUserAccess()!=null) {
            thing.getUserAccess().add(group);
        }else {
            ArrayList<UserGroup> grp = new ArrayList<>();
            grp.add(group);
            thing.setUserAccess(grp);
        }
        // Uses the same build-dependent choice of publish call as deleteGroup.
        if(!ThingsUtils.isAtLeastSix(thing.getBuildNumber())) {
            AppLogger log = AppLogger.getInstance(App.getContext());
            log.logTagged("ThingUsersGroupActivity", "Publish");
            MqttThingHandler.publishThingDataWithCustomFields(thing, false);
        } else {
            MqttThingHandler.publishThingData(thing, false);
            AppLogger log = AppLogger.getInstance(App.getContext());
            log.logTagged("ThingUsersGroupActivity", "publishNewThingData");
        }
        finish();
    }

    /**
     * Casts the view to ViewGroup, so it must be given a ViewGroup.
     */
    public void onClickOutSideListener(View view) {
        CommonUtils.hideKeyboard((ViewGroup) view);
    }

    /**
     * POSTING mode runs this on the poster's thread; because it updates views, the event has to be
     * posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ContactSelection event) {
        selectedContacts = new ArrayList<>(event.getSelectedNumbers());
        placeholderText.setVisibility(selectedContacts.size() ==0?View.VISIBLE:View.GONE);
        usersList.setVisibility(selectedContacts.size() !=0?View.VISIBLE:View.GONE);
        contactsAdapter.setAssignees(selectedContacts);
        Set<String> pref = PreferenceHelper.getStringSet(App.getContext().getResources().getString(R.string.prefAddToContacts), new HashSet<String>());
        final List<String> contactsToSave = new ArrayList<>(pref);
        // The add-to-contacts dialog appears only when the stored preference set holds exactly one
        // number, and that number is the one offered.
        if (contactsToSave.size() == 1) {
            View.OnClickListener addClickListener = view -> onAddContactClick(contactsToSave,view);
            Resources resources = App.getContext().getResources();
            contactDialog = DialogHelper.createSingleButtonDialog(this, resources.getString(R.string.layoutTextAddToContacts), resources.getString(R.string.saveContactConfirmation), addClickListener, resources.getString(R.string.layoutTextYES));
            contactDialog.show();
        }
    }

    /**
     * Opens the system contact-insert screen with the number, prefixed by "+", as both phone and
     * name, then closes the dialog.
     */
    private void onAddContactClick(List<String> contactsToSave,View view) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, "+" + contactsToSave.get(0));
        intent.putExtra(ContactsContract.Intents.Insert.NAME, "+" + contactsToSave.get(0));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getContext().startActivity(intent);
        contactDialog.dismiss();
    }

}
