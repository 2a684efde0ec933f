/*
 * Lets the user pick phone numbers from the device contacts or type a new one, then passes the
 * selection on in a way that depends on how the screen was opened. onCreate reads the intent
 * extras: pre-selected numbers, admin list, mode flags, macId and group name. refreshContacts then
 * merges the phone book with pre-selected numbers that are missing from it and feeds them to
 * ContactListAdapter, whose selection is read back through getSelectedNumbers. The done action
 * either posts the selection on EventBus (admin, guest or group mode) or returns it as an activity
 * result. In the posting modes, newly selected numbers that are not known app users lead to an
 * invite dialog before the screen finishes. A Placeholder event on the main thread reloads the
 * list and ends the subscription.
 */
package com.mimefen.smartdevices.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.PlaceRecord;
import com.mimefen.smartdevices.db.contacts.Contact;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.syncadapter.AccountUtils;
import com.mimefen.smartdevices.things.event.ListWithLabel;
import com.mimefen.smartdevices.things.event.Placeholder;
import com.mimefen.smartdevices.things.event.StringList;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.ui.adapter.ContactListAdapter;
import com.mimefen.smartdevices.ui.events.ContactSelection;
import com.mimefen.smartdevices.ui.utils.PermissionUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.utils.PreferenceHelper;
import com.mimefen.smartdevices.viewmodel.MyPlacesVM;
import com.mimefen.smartdevices.viewmodel.ThingsVM;
import com.google.android.gms.maps.model.LatLng;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectContacts extends AppCompatActivity implements ContactListAdapter.ContactActionListener{
    /**
     * List handed to the adapter. After refreshContacts it holds the pre-selected unknown numbers
     * followed by the phone book contacts, and onConfirmClicked appends typed numbers to it.
     */
    private List<Contact> contacts = new ArrayList<>();
    private RecyclerView contactsRecyclerView;
    private ContactListAdapter contactsAdapter;
    private EditText mobileNumberInput;
    private CountryCodePicker countryPicker;
    private Button confirmButton;
    /**
     * Rebuilt by each send method and read by the invite dialogs: newly selected numbers whose
     * contact is missing or whose app-user status is "no".
     */
    private ArrayList<String> unregisteredContacts = new ArrayList<>();
    private ImageView backIcon;
    private AutoCompleteTextView searchView;
    private ImageView doneIcon;
    /**
     * Numbers selected when the screen opened, taken from the intent or empty. Used to decide
     * which selections are new and whether the done button should show.
     */
    private ArrayList<String> selectedContacts;
    /**
     * Assigned the same list object as selectedContacts in refreshContacts, so sorting it also
     * sorts selectedContacts in place.
     */
    private ArrayList<String> sortedSelected = new ArrayList<>();
    private Thing thingInfo;
    private RelativeLayout doneLayout,backLayout;
    private boolean isSearchVisible = false;
    /**
     * onDoneClicked checks these in the order admin, guest, group; with none set, the selection is
     * returned as an activity result.
     */
    private boolean isAddingAdmin,isFromUsersGroup,isAddingGuest;
    private RelativeLayout searchContainer;
    private ImageView searchIcon;
    /**
     * Passed through unchanged into ContactSelection when in group mode.
     */
    private String identifier;
    private RelativeLayout addContactLayout;
    private String guestGroupName;
    /**
     * Numbers from the intent extra. Passed to the adapter, and in guest mode used to reject a
     * typed number that is already an admin.
     */
    private ArrayList<String> adminList = new ArrayList<>();
    private String macId = "";
    private ProgressBar loadingProgress;
    /**
     * Phone book numbers plus typed numbers; decides whether a confirmed number reuses an entry or
     * gets a new Contact.
     */
    private ArrayList<String> existingContacts = new ArrayList<>();
    /**
     * Preference key whose string set is emptied in onCreate, so it only gathers numbers typed
     * during this screen's life.
     */
    private String addToContactsPref;
    /**
     * Numbers that did not come from the phone book (pre-selected unknowns and typed entries),
     * given to the adapter alongside the selection.
     */
    private ArrayList<String> newContacts = new ArrayList<>();
    /**
     * Created lazily on the main looper for the delayed empty-state check after search input.
     */
    private Handler handler;
    /**
     * At most one invite dialog is kept; each show method dismisses the previous one first.
     */
    private AlertDialog inviteDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contacts);

        // The extra may be absent; an empty list keeps the contains check in onConfirmClicked from
        // failing on null.
        adminList = getIntent().getStringArrayListExtra(getResources().getString(R.string.intentThingAdminsKey));
        if(adminList == null)
        {
            adminList = new ArrayList<>();
        }

        backIcon = (ImageView)findViewById(R.id.ivBack);
        backLayout = (RelativeLayout)findViewById(R.id.rlBack);
        searchView = (AutoCompleteTextView)findViewById(R.id.searchView);
        doneIcon = (ImageView)findViewById(R.id.ivDone);
        loadingProgress = (ProgressBar)findViewById(R.id.pbLoading);
        searchContainer = (RelativeLayout)findViewById(R.id.rlSearchContainer);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        mobileNumberInput = (EditText) findViewById(R.id.etMobileNumber);
        countryPicker = (CountryCodePicker) findViewById(R.id.ccp);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        addContactLayout = (RelativeLayout)findViewById(R.id.rlAddContact);

        addMobileTextWatcher();
        setupConfirmButton();

        // Starts hidden to match isSearchVisible being false; toggleSearch relies on the two
        // agreeing.
        searchContainer.setVisibility(View.GONE);
        searchIcon.setOnClickListener(this::toggleSearch);

        Toolbar contactToolbar = (Toolbar) findViewById(R.id.ContactToolbar);
        setSupportActionBar(contactToolbar);

        doneLayout = (RelativeLayout)findViewById(R.id.rlDone);

        backLayout.setOnClickListener(this::onBackClicked);
        doneIcon.setOnClickListener(this::onDoneClicked);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke re-filters the adapter's list by the search text.
                contactsAdapter.getFilter().filter(s);

                // Filter.filter runs asynchronously, so in the three posting modes the empty-state
                // check is posted 100 ms later instead of running here, giving the filtered list
                // time to publish before it is counted.
                if(isAddingAdmin || isAddingGuest || isFromUsersGroup)
                {
                    if(handler == null)
                    {
                        handler = new Handler(App.getInstance().getMainLooper());
                    }
                    handler.postDelayed(()->{
                            onDelayed();
                    },100);
                }
            }

            private void onDelayed() {
                updateEmptyState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        identifier = "";
        // Null when the caller passed no selection; it is replaced by an empty list below, before
        // refreshContacts iterates it.
        selectedContacts = getIntent().getStringArrayListExtra(getString(R.string.intentSelectedContacts));
        AppLogger.getInstance(App.getInstance()).logTagged("SelectContacts", "selectedContacts here: " + selectedContacts);


        identifier = getIntent().getStringExtra("identifier");
        isFromUsersGroup = getIntent().getBooleanExtra("isFromUsersGroupActivity",false);
        isAddingAdmin = getIntent().getBooleanExtra("isAddingAdmin",false);
        isAddingGuest = getIntent().getBooleanExtra("isAddingGuest",false);
        guestGroupName = getIntent().getStringExtra("GuestGroupName");
        macId = getIntent().getStringExtra("macId");

        addToContactsPref = App.getInstance().getResources().getString(R.string.prefAddToContacts);
        // Resets the stored set on each creation, so only numbers confirmed in this session end up
        // in it.
        PreferenceHelper.putStringSet(addToContactsPref,new HashSet<>());

        // Defaults to an empty string so the ListWithLabel posted in guest mode never carries
        // null.
        if(guestGroupName == null)
        {
            guestGroupName = "";
        }

        if(selectedContacts == null)
        {
            selectedContacts = new ArrayList<>();
        }

        // Must run after selectedContacts is made non-null, because refreshContacts loops over it
        // and hands it to the adapter.
        refreshContacts();

        // Subscribing here lets a Placeholder event that arrives while the screen is open reload
        // the list.
        registerEventBus();
    }

    /**
     * Shows the search bar with a fade-in, or hides it at once with no animation, and keeps
     * isSearchVisible in step.
     */
    private void toggleSearch(View v)
    {
        if(!isSearchVisible)
        {
            searchContainer.setVisibility(View.VISIBLE);
            Animation slide = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            searchContainer.setAnimation(slide);
            isSearchVisible = true;
        }
        else
        {
            searchContainer.setVisibility(View.GONE);
            isSearchVisible = false;
        }
    }



    /**
     * Leaves without setting a result, so a caller waiting for a result gets none of the
     * selection.
     */
    private void onBackClicked(View v)
    {
        CommonUtils.hideKeyboard(searchView);
        finish();
    }


    /**
     * Disables the done icon against repeat taps. It is re-enabled only on the missing-permission
     * path, because every other path finishes the activity or opens an invite dialog whose buttons
     * both finish it.
     */
    private void onDoneClicked(View view)
    {
        doneIcon.setClickable(false);
        // Without READ_CONTACTS it requests the permission under code 104 and makes sure this
        // activity is subscribed, so the later Placeholder event can refresh the list. It then
        // stops without sending anything.
        if(!PermissionUtils.hasPermissions(App.getInstance(),new String[]{ Manifest.permission.READ_CONTACTS}))
        {
            PermissionUtils.requestPermissions2(this,104,new String[]{Manifest.permission.READ_CONTACTS});

            if(!EventBus.getDefault().isRegistered(this))
            {
                EventBus.getDefault().register(this);
            }
            doneIcon.setClickable(true);
            return;
        }

        if(isAddingAdmin)
        {
            sendAdminInvites();
        }
        else if(isAddingGuest)
        {
            sendGuestInvites();
        }
        else if(isFromUsersGroup)
        {
            sendAdminInvitesFromGroup();
        }
        else
        {
            // Started for a result (the lock screens): the first selected number goes back under
            // intentSelectedContacts.
            ArrayList<String> finalContacts = contactsAdapter.getSelectedNumbers();
            Intent result = new Intent();
            // An empty selection still returns RESULT_OK, just without the extra.
            if(!finalContacts.isEmpty())
            {
                result.putExtra(getString(R.string.intentSelectedContacts), finalContacts.get(0));
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }


    /**
     * Reloads when the user comes back to this screen, so contacts changed elsewhere in the
     * meantime appear.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshContacts();
    }

    /**
     * Builds the displayed list from the phone book plus pre-selected numbers not in it. For
     * example, a phone book of A, B and a selection of X, A, Y give Y, X, A, B, because each
     * unknown number is inserted at the front. It then creates the adapter or pushes the new data
     * into it, and re-evaluates the done button.
     */
    private void refreshContacts()
    {
        contactsRecyclerView = (RecyclerView)findViewById(R.id.rvContactsList);
        contacts = ContactsVM.getAllContacts();


        ArrayList<Contact> selectedAllContacts = new ArrayList<>();
        for(Contact c : contacts)
        {
            // Collects phone book numbers for the membership test below and for onConfirmClicked;
            // matching is exact string equality.
            existingContacts.add(c.getPhoneNumber());
        }

        // Selected numbers missing from the phone book are shown first as bare number entries
        for(String phone : selectedContacts)
        {
            if(!existingContacts.contains(phone))
            {
               Contact c = new Contact();
               c.setDisplayImage("");
               c.setPhoneNumber(phone);
               c.setContactId("");
               c.setDisplayName(phone);

               // Inserting at index 0 puts the unknown numbers in reverse order of selection,
               // ahead of all phone book entries.
               selectedAllContacts.add(0,c);
               newContacts.add(phone);
            }
        }

        selectedAllContacts.addAll(contacts);
        contacts = selectedAllContacts;


        // Without the permission, the merged list is thrown away and an empty one is shown until a
        // later refresh.
        if(!PermissionUtils.hasPermissions(App.getInstance(),new String[]{ Manifest.permission.READ_CONTACTS}))
        {
            PermissionUtils.requestPermissions2(this,104,new String[]{Manifest.permission.READ_CONTACTS});
            contacts = new ArrayList<>();
        }

        AppLogger.getInstance(App.getInstance()).logTagged("SelectContacts", "selectContacts here: " + selectedContacts);
        // The first call wires up the RecyclerView. Later calls replace the data in the same
        // adapter, so its filter and listeners stay attached.
        if(contactsAdapter == null)
        {
            contactsAdapter = new ContactListAdapter(contacts, this, selectedContacts,newContacts,this,adminList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            contactsRecyclerView.setLayoutManager(mLayoutManager);
            contactsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            contactsRecyclerView.setAdapter(contactsAdapter);
        }
        else
        {
            contactsAdapter.updateData(contacts, this,selectedContacts,newContacts,this);
        }

        // The listener returns false, so touches still reach the list for scrolling and item
        // clicks after the keyboard is hidden.
        contactsRecyclerView.setOnTouchListener((v,evt)-> hideKeyboardOnTouch(v,evt));
        sortedSelected = selectedContacts;
        Collections.sort(sortedSelected);
        // Runs after sortedSelected is prepared, because the comparison needs the initial
        // selection in sorted order.
        updateDoneButton();
    }

    /**
     * Returning false leaves the touch unconsumed.
     */
    private boolean hideKeyboardOnTouch(View v,MotionEvent event)
    {
        CommonUtils.hideKeyboard(searchView);
        return false;
    }

    @Override
    public void onIconClicked(int position) {
        removeAndRefresh(position);
    }

    @Override
    public void onContainerClicked(int position){
        CommonUtils.hideKeyboard(searchView);
        removeContact(position);
    }

    @Override
    public void onItemClicked(int position) {
        removeContact(position);
    }


    private void removeContact(int position){
        removeAndRefresh(position);
    }

    private void removeAndRefresh(int position)
    {
        contactsAdapter.toggleSelection(position);
        updateDoneButton();
    }

    /**
     * Shows done only when the current selection differs from the initial one. For example,
     * initial A, B and current B, A have equal sizes and equal sorted lists, so done stays hidden.
     * A current selection of just A differs in size, so done shows.
     */
    private void updateDoneButton(){
        doneLayout.setVisibility(View.GONE);
        if (selectedContacts.size()!=contactsAdapter.getSelectedNumbers().size())
            doneLayout.setVisibility(View.VISIBLE);
        else{
            ArrayList<String> currentContacts = contactsAdapter.getSelectedNumbers();
            Collections.sort(currentContacts);
            if (!currentContacts.equals(sortedSelected))
                doneLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Posts the selection as a StringList, then invites newly chosen numbers that are not app
     * users. One such number opens the single dialog, several open the multi dialog, and none
     * finishes at once. An empty selection shows a toast and then finishes, because no numbers
     * remain to invite.
     */
    private void sendAdminInvites()
    {
        CommonUtils.hideKeyboard(mobileNumberInput);
        // Loaded here because the invite dialogs are opened with anonymous set to true, and
        // buildShareMessage reads this thing's state.
        thingInfo = ThingsVM.getThing(macId);
        ArrayList<String> finalContacts = contactsAdapter.getSelectedNumbers();

        if(finalContacts.isEmpty())
        {
            Toast.makeText(App.getInstance(),"Please select contacts",Toast.LENGTH_SHORT).show();
        }
        else
        {
            // A separate copy is posted, so later changes to finalContacts do not reach
            // subscribers.
            StringList al = new StringList(new ArrayList<>(finalContacts));
            EventBus.getDefault().post(al);
        }


        unregisteredContacts = new ArrayList<>();
        for(String s : finalContacts)
        {

            // Numbers already selected on entry are never invited again; only additions made on
            // this screen count.
            if(!selectedContacts.contains(s))
            {
                Contact c = ContactsVM.getContactByNumber(s);
                // A missing contact is treated like a status of "no"; the comparison ignores case.
                String userExists = c == null ? null : c.getAppUserStatus();
                if(userExists == null || userExists.equalsIgnoreCase("no"))
                {
                    unregisteredContacts.add(s);
                }
            }
        }


        if(unregisteredContacts.size() == 1)
        {
            showSingleInviteDialog(unregisteredContacts.get(0),true);
        }
        else if(unregisteredContacts.size() > 1)
        {
            showInviteDialog(true);
        }
        else
        {
            finish();
        }
    }


    /**
     * Same flow as sendAdminInvites, but the selection is posted as a ContactSelection carrying
     * identifier.
     */
    private void sendAdminInvitesFromGroup()
    {
        CommonUtils.hideKeyboard(mobileNumberInput);
        thingInfo = ThingsVM.getThing(macId);
        ArrayList<String> finalContacts = contactsAdapter.getSelectedNumbers();

        if(finalContacts.isEmpty())
        {
            Toast.makeText(App.getInstance(),"Please select contacts",Toast.LENGTH_SHORT).show();
        }
        else
        {
            ArrayList<String> al = new ArrayList<>(finalContacts);
            ContactSelection contactSelection = new ContactSelection(al,identifier);
            EventBus.getDefault().post(contactSelection);
        }


        unregisteredContacts = new ArrayList<>();
        for(String s : finalContacts)
        {

            if(!selectedContacts.contains(s))
            {
                Contact c = ContactsVM.getContactByNumber(s);
                String userExists = c == null ? null : c.getAppUserStatus();
                if(userExists == null || userExists.equalsIgnoreCase("no"))
                {
                    unregisteredContacts.add(s);
                }
            }
        }


        if(unregisteredContacts.size() == 1)
        {
            showSingleInviteDialog(unregisteredContacts.get(0),true);
        }
        else if(unregisteredContacts.size() > 1)
        {
            showInviteDialog(true);
        }
        else
        {
            finish();
        }
    }


    private String buildShareMessage()
    {
        String msg = "I have shared new device ";

        // Looks up a saved place at the thing's coordinates.
        PlaceRecord pr = MyPlacesVM.getPlaceAt(new LatLng(thingInfo.getState().getLatitude(),thingInfo.getState().getLongitude()));
        String place = "";
        if(pr != null)
        {
            // A saved place name wins unless it is empty or "other" (any case); then the thing's
            // own place name is used under the same rule. For example, a saved place named "Other"
            // and a state place name "Home" give "in Home".
            if(!pr.placeName.isEmpty() && !pr.placeName.equalsIgnoreCase("other"))
            {
                place = pr.placeName;
            }
            else if(!thingInfo.getState().getPlaceName().isEmpty() && !thingInfo.getState().getPlaceName().equalsIgnoreCase("other"))
            {
                place = thingInfo.getState().getPlaceName();
            }
        }
        else if(!thingInfo.getState().getPlaceName().isEmpty() && !thingInfo.getState().getPlaceName().equalsIgnoreCase("other"))
        {
            place = thingInfo.getState().getPlaceName();
        }

        if(!place.isEmpty())
        {
            msg += "in " + place;
        }

        msg += " with you.";

        String appLink = App.getInstance().getResources().getString(R.string.AppLink);
        msg += appLink;

        return msg;
    }


    /**
     * Same flow as sendAdminInvites, but the selection is posted as a ListWithLabel tagged with
     * guestGroupName.
     */
    private void sendGuestInvites()
    {
        CommonUtils.hideKeyboard(mobileNumberInput);
        thingInfo = ThingsVM.getThing(macId);
        ArrayList<String> finalContacts = contactsAdapter.getSelectedNumbers();

        if(finalContacts.isEmpty())
        {
            Toast.makeText(App.getInstance(),"Please select contacts",Toast.LENGTH_SHORT).show();
        }
        else
        {
            ArrayList<String> al = new ArrayList<>(finalContacts);
            ListWithLabel label = new ListWithLabel(al,guestGroupName);
            EventBus.getDefault().post(label);
        }


        unregisteredContacts = new ArrayList<>();
        for(String s : finalContacts)
        {

            if(!selectedContacts.contains(s))
            {
                Contact c = ContactsVM.getContactByNumber(s);
                String userExists = c == null ? null : c.getAppUserStatus();
                if(userExists == null || userExists.equalsIgnoreCase("no"))
                {
                    unregisteredContacts.add(s);
                }
            }
        }


        if(unregisteredContacts.size() == 1)
        {
            showSingleInviteDialog(unregisteredContacts.get(0),true);
        }
        else if(unregisteredContacts.size() > 1)
        {
            showInviteDialog(true);
        }
        else
        {
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils sorts the request results and calls back into onPermissionsResolved.
        PermissionUtils.notifyResult(requestCode, permissions, grantResults, (requestCode2,list, list2) -> {onPermissionsResolved(requestCode2,list,list2);});
    }

    private void onPermissionsResolved(int requestCode,List list,List list2)
    {
        // A non-empty second list means at least one permission was refused, so no sync is
        // started.
        if(!list2.isEmpty())
        {
            Toast.makeText(App.getInstance(),"Few permissions not granted",Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(App.getInstance(),"All permissions granted",Toast.LENGTH_SHORT).show();
            // The progress bar shown here stays up until onEvent hides it when a Placeholder event
            // arrives.
            loadingProgress.setVisibility(View.VISIBLE);
            AccountUtils.setupSyncAccount(this,true);
        }
    }

    /**
     * Handles one event only: after refreshing, it unsubscribes, and a later permission request in
     * onDoneClicked subscribes again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Placeholder ph)
    {
        AppLogger.getInstance(App.getInstance()).logTagged("SELECTContacts", "event on response call back");
        refreshContacts();
        loadingProgress.setVisibility(View.GONE);
        unregisterEventBus();
    }

    private void unregisterEventBus()
    {
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    private void registerEventBus()
    {
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes so the default EventBus does not keep holding this destroyed activity.
        unregisterEventBus();
    }

    /**
     * Opens the multi-number invite dialog. With three unregistered numbers, count is 2 and the
     * text reads "<first name> and 2 others ..."; with two it reads "and 1 other". anonymous
     * selects the device-share message over the generic invite text.
     */
    private void showInviteDialog(boolean anonymous)
    {
        if(unregisteredContacts.size() > 1)
        {
            View.OnClickListener positiveButtonListener = view -> inviteAndFinish(anonymous,view);
            View.OnClickListener negativeButtonListener= view -> cancelInvite(view);
            // Dismisses any earlier dialog so only one invite dialog is on screen.
            if(inviteDialog != null)
            {
                inviteDialog.dismiss();
            }

            String pl = "";
            int count = unregisteredContacts.size() - 1;
            if(count != 0)
            {
                String firstContact = ContactsVM.getContactName(unregisteredContacts.get(0));
                pl = firstContact + " and " + count + " other" + ((count > 1) ? "s" : "") + " are not using NovaHome. " + "Please invite them";
            }


            inviteDialog = DialogHelper.createDoubleButtonDialog(this, App.getInstance().getString(R.string.layoutTextAppInvite), pl,
                    negativeButtonListener, positiveButtonListener,
                    getString(R.string.layoutTextNotNow), getString(R.string.layoutTextInvite)
            );
            // Not cancelable, so the user must press one of the two buttons, and both of them
            // finish the activity.
            inviteDialog.setCancelable(false);

            inviteDialog.show();

        }
    }

    private void cancelInvite(View view)
    {
        if(inviteDialog != null)
        {
            inviteDialog.dismiss();
        }
        finish();
    }

    /**
     * Sends one message to every unregistered number, then finishes whether or not anything was
     * sent.
     */
    private void inviteAndFinish(boolean anonymous, View view)
    {
        if(inviteDialog != null)
        {
            inviteDialog.dismiss();
        }
        String msg;
        if(anonymous)
        {
            msg = buildShareMessage();
        }
        else
        {
            msg = App.getInstance().getResources().getString(R.string.AppInviteText);
        }
        CommonUtils.sendInviteToMultipleUsers(unregisteredContacts, msg);

        finish();
    }

    private void cancelSingleInvite(View view)
    {
        if(inviteDialog != null)
        {
            inviteDialog.dismiss();
        }
        finish();
    }

    /**
     * Same as inviteAndFinish, but for a single number, which is sent through sendMessage.
     */
    private void inviteSingleAndFinish(boolean anonymous, String cn, View view)
    {
        if(inviteDialog != null)
        {
            inviteDialog.dismiss();
        }
        String msg;
        if(anonymous)
        {
            msg = buildShareMessage();
        }
        else
        {
            msg = App.getInstance().getResources().getString(R.string.AppInviteText);
        }
        CommonUtils.sendMessage(cn, msg);
        finish();
    }

    /**
     * Opens the one-number invite dialog; the text begins with the contact name ContactsVM finds
     * for the number.
     */
    public void showSingleInviteDialog(String cn, boolean anon) {
        View.OnClickListener positiveButtonListener = view -> inviteSingleAndFinish(anon,cn,view);
        View.OnClickListener negativeButtonListener = view -> cancelSingleInvite(view);

        String pl = ContactsVM.getContactName(cn) + " is not using NovaHome. " +
                "Please invite";

        if(inviteDialog != null)
        {
            inviteDialog.dismiss();
        }

        inviteDialog = DialogHelper.createDoubleButtonDialog(this, App.getInstance().getString(R.string.layoutTextAppInvite), pl,
                negativeButtonListener, positiveButtonListener,
                getString(R.string.layoutTextNotNow), getString(R.string.layoutTextInvite)
        );
        inviteDialog.setCancelable(false);
        inviteDialog.show();
    }

    private void addMobileTextWatcher()
    {
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String mobileString = mobileNumberInput.getText().toString();
                if(mobileString.isEmpty() == false)
                {
                    validateMobileNumber();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void validateMobileNumber()
    {
        // Validates the country code digits joined to the typed digits against the upper-cased
        // region code. For example, code 44 and typed 7700 give the string 447700 checked for
        // region GB. The confirm button is shown only when the number is valid.
        boolean isValidPhone = CommonUtils.isValidPhoneNumber(countryPicker.getSelectedCountryCode() + mobileNumberInput.getText().toString(),countryPicker.getSelectedCountryNameCode().toUpperCase());

        if(isValidPhone == false)
        {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupConfirmButton()
    {
        confirmButton.setOnClickListener(view -> {onConfirmClicked(view);});
    }


    /**
     * Adds the typed number to the selection. In guest mode a number already in adminList is
     * rejected. A number already in existingContacts is selected unless it already is. Any other
     * number becomes a new Contact entry that is marked new, stored in the preference set and
     * selected.
     */
    private void onConfirmClicked(View v)
    {
        CommonUtils.hideKeyboard(mobileNumberInput);
        // Built in the same country-code-plus-digits form as validateMobileNumber; lookups below
        // need an exact string match with stored numbers.
        String formattedNumber = countryPicker.getSelectedCountryCode() + mobileNumberInput.getText().toString();

        ArrayList<String> currentAllSelectedUsers = contactsAdapter.getSelectedNumbers();

        if(isAddingGuest)
        {
            AppLogger.getInstance(App.getInstance()).logTagged("SelectContacts",adminList + " " + formattedNumber);
            if(adminList.contains(formattedNumber))
            {
                Toast.makeText(App.getInstance(),"User is already present in 'Admins' List",Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if(existingContacts.contains(formattedNumber))
        {
           ArrayList<String> s= contactsAdapter.getSelectedNumbers();
           if(s.contains(formattedNumber))
           {
               Toast.makeText(App.getInstance(),"User is already present in List",Toast.LENGTH_SHORT).show();
               return;
           }
           s.add(formattedNumber);
           // Pushes the extended selection into the adapter; the contact list itself is unchanged
           // on this branch.
           contactsAdapter.updateData(contacts,this,s,newContacts,this);
           doneLayout.setVisibility(View.VISIBLE);
           mobileNumberInput.setText("");
           addContactLayout.setVisibility(View.GONE);
           searchView.setText("");
           // setText("") does not trigger validation, because the watcher skips empty text, so the
           // confirm button state is re-evaluated here.
           validateMobileNumber();
           return;
        }



        Contact c= new Contact();
        c.setDisplayImage("");
        c.setPhoneNumber(formattedNumber);
        c.setContactId("");
        c.setDisplayName(formattedNumber);

        newContacts.add(formattedNumber);

        existingContacts.add(formattedNumber);
        // Appending to contacts makes the new entry visible once updateData runs below.
        contacts.add(c);

        currentAllSelectedUsers.add(formattedNumber);

        // Works on a copy of the stored set and writes the whole set back, instead of changing the
        // set returned by the read.
        Set<String> strings = new HashSet<>(PreferenceHelper.getStringSet(addToContactsPref, new HashSet<>()));
        strings.add(formattedNumber);
        PreferenceHelper.putStringSet(addToContactsPref,strings);

        contactsAdapter.updateData(contacts, this,currentAllSelectedUsers,newContacts,this);




        doneLayout.setVisibility(View.VISIBLE);
        mobileNumberInput.setText("");
        searchView.setText("");
        addContactLayout.setVisibility(View.GONE);
        validateMobileNumber();


    }

    /**
     * When the filtered list is empty, shows the add-contact row and copies the search text into
     * the number field, so a number typed as a search can be confirmed directly. Otherwise the row
     * is hidden.
     */
    private void updateEmptyState()
    {
        ArrayList<Contact> list = new ArrayList<>(contactsAdapter.getContacts());

        AppLogger.getInstance(App.getInstance()).logTagged("AllContactsSize","size " + contactsAdapter.getItemCount() + " " + list.size());


        if(list.size() == 0)
        {
            addContactLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            addContactLayout.setVisibility(View.GONE);
        }

        if(addContactLayout.getVisibility() == View.VISIBLE)
        {
            mobileNumberInput.setText(searchView.getText().toString());
            // Called explicitly because an empty search text does not fire validation through the
            // number field's watcher.
            validateMobileNumber();
        }

    }
}
