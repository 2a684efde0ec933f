/*
 * Shows a searchable, multi-select list of contacts in a RecyclerView, keeping each contact's
 * selection in selectionMap keyed by phone number rather than by position. The constructor and
 * updateData seed that map from the given numbers, and sortContacts then rebuilds visibleContacts
 * with selected contacts first. The Filter fills visibleContacts with matches taken from
 * allContacts and sorts them again. Row clicks pass positions in visibleContacts to a
 * ContactActionListener. toggleSelection flips one number's flag, and getSelectedNumbers reads the
 * selected numbers back from the map.
 */
package com.mimefen.smartdevices.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private ContactActionListener listener;
    /**
     * Rows as currently shown, filtered and sorted; every position handed to the listener or to
     * toggleSelection indexes this list.
     */
    private List<Contact> visibleContacts;
    /**
     * Full list that the filter searches; sortContacts assigns its result only to visibleContacts,
     * so this list keeps its given order.
     */
    private List<Contact> allContacts;
    /**
     * Maps a phone number to its selected flag; sortContacts keeps only contacts whose number is a
     * key here, and contacts that share a number share one flag.
     */
    private HashMap<String, Boolean> selectionMap;
    private ArrayList<String> invitableNumbers, adminNumbers;
    private Context context;
    /**
     * Last filter text, written in performFiltering and read back in publishResults to choose
     * between the full and the filtered list.
     */
    private String searchQuery = null;
    private boolean adminMode;

    public ContactListAdapter(List<Contact> contacts, ContactActionListener listener, ArrayList<String> selectedNumbers, ArrayList<String> invitableNumbers, Context context, ArrayList<String> adminNumbers) {
        // Admin mode depends only on whether this list is non-empty at construction; updateData
        // changes neither it nor adminNumbers.
        if (adminNumbers.size() != 0) {
            adminMode = true;
        } else {
            adminMode = false;
        }
        this.adminNumbers = adminNumbers;

        this.context = context;
        selectionMap = new HashMap<>();
        allContacts = contacts;
        visibleContacts = contacts;
        this.listener = listener;
        this.invitableNumbers = invitableNumbers;

        // Selection must be built before sorting: with an empty map, sortContacts would keep no
        // contacts at all.
        updateSelection(selectedNumbers);
        sortContacts();
    }

    /**
     * Rebuilds the map so that every given number maps to true, even one that matches no contact,
     * and then adds each visible contact not yet present as false; for example, selected [A] with
     * contacts A and B gives {A: true, B: false}.
     */
    private void updateSelection(ArrayList<String> selectedNumbers) {
        selectionMap.clear();
        if (selectedNumbers != null) {
            for (String number : selectedNumbers) {
                selectionMap.put(number, true);
            }
        }
        for (Contact contact : visibleContacts) {
            // Because of the containsKey check, this loop only ever adds false entries and never
            // overwrites a true one.
            if ((selectedNumbers == null || !selectedNumbers.contains(contact.getPhoneNumber())) && !selectionMap.containsKey(contact.getPhoneNumber())) {
                selectionMap.put(contact.getPhoneNumber(), false);
            }
        }
    }

    // Selected contacts first, then the unselected ones
    private void sortContacts(){
        // Two passes keep the original order within each group, so A (unselected), B (selected), C
        // (unselected) become B, A, C; a contact whose number is missing from the map falls into
        // neither pass and is dropped.
        List<Contact> sortedContacts = new ArrayList<>();

        for (Contact contact : visibleContacts){
            if (selectionMap.containsKey(contact.getPhoneNumber())) {
                if (selectionMap.get(contact.getPhoneNumber())) {
                    sortedContacts.add(contact);
                }
            }
        }

        for (Contact contact : visibleContacts){
            if (selectionMap.containsKey(contact.getPhoneNumber())){
                if (!selectionMap.get(contact.getPhoneNumber())){
                    sortedContacts.add(contact);
                }
            }
        }

        visibleContacts = sortedContacts;
    }

    /**
     * View type 0 (app user, see getItemViewType) gets contact_list_row and any other type gets
     * non_mimefen_contact_card; both share ContactViewHolder, whose views bindViewHolder uses
     * directly.
     */
    public ContactViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_row, parent, false);
            return new ContactViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.non_mimefen_contact_card, parent, false);
            return new ContactViewHolder(v);
        }

    }

    /**
     * Resets each view whose state depends on the contact (profile image, add button, sharing
     * views) before setting it, because recycled holders would otherwise keep the state of an
     * earlier row.
     */
    public void bindViewHolder(ContactViewHolder holder, int position) {
        final Contact contact = visibleContacts.get(position);
        holder.nameText.setText(contact.getDisplayName());
        // Numbers are shown with a leading "+", except for types UNKNOWN or FIXED_LINE (compared
        // ignoring case), which are shown as stored.
        holder.phoneText.setText("+" + contact.getPhoneNumber());

        if ("UNKNOWN".equalsIgnoreCase(contact.getPhoneNumberType()) || "FIXED_LINE".equalsIgnoreCase(contact.getPhoneNumberType())) {
            holder.phoneText.setText(contact.getPhoneNumber());
        }
        holder.iconProfile.setImageResource(0);
        holder.addContactButton.setVisibility(View.GONE);

        // Initials of the contact name
        String[] components = contact.getDisplayName().split(" ");
        // "Anna  Maria Smith" splits into "Anna", "", "Maria", "Smith"; the empty piece from the
        // double space is skipped, giving "AMS", and the number of letters is not limited.
        StringBuilder finalText = new StringBuilder();
        for (String s : components) {
            if (!s.isEmpty()) {
                finalText.append(s.charAt(0));
            }
        }
        holder.iconText.setVisibility(View.VISIBLE);
        holder.iconText.setText(finalText.toString());

        holder.sharingActionIcon.setVisibility(View.GONE);
        holder.sharingStatusText.setVisibility(View.GONE);
        holder.temporaryStopsText.setVisibility(View.GONE);

        // The add button shows only for numbers in invitableNumbers, and onAddContactClick checks
        // the same list again when it is clicked.
        if (invitableNumbers.contains(contact.getPhoneNumber())) {
            holder.addContactButton.setVisibility(View.VISIBLE);
        }
        holder.nameText.setTextColor(App.getContext().getResources().getColor(R.color.black));
        holder.phoneText.setTextColor(App.getContext().getResources().getColor(R.color.notificationTransitTextColor));

        // The flag is looked up by phone number, so it follows a contact through filtering and
        // re-sorting; the activated state and the check icon both mirror it.
        if (selectionMap.containsKey(contact.getPhoneNumber())) {
            holder.itemView.setActivated(selectionMap.get(contact.getPhoneNumber()));
            holder.selectedIcon.setVisibility(selectionMap.get(contact.getPhoneNumber()) ? View.VISIBLE : View.GONE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            holder.itemView.setActivated(false);
        }

        // Listeners are set again on each bind and capture this bind's position, which stays tied
        // to the order of visibleContacts at that moment.
        setClickListeners(holder, position);
    }

    @Override
    public int getItemCount() {
        return visibleContacts.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                searchQuery = constraint.toString();
                // Matches a case-insensitive substring of the display name or a plain substring of
                // the number, both against the trimmed text; the emptiness test uses the untrimmed
                // text, so "  " searches for "" and every contact matches.
                List<Contact> filteredResults = new ArrayList<>();
                if (!searchQuery.isEmpty() && searchQuery != null) {
                    filteredResults = new ArrayList<>();
                    for (Contact contact : allContacts) {
                        if (contact.getDisplayName().toLowerCase().contains(constraint.toString().trim().toLowerCase())
                                || contact.getPhoneNumber().contains(constraint.toString().trim())) {
                            filteredResults.add(contact);
                        }
                    }
                } else {
                    // An empty query returns allContacts itself rather than a copy.
                    filteredResults = allContacts;
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches re-sort, so selected matches stay at the top; a null result list
                // leaves the rows as they were.
                if (searchQuery.isEmpty()) {
                    visibleContacts = allContacts;
                    sortContacts();
                    notifyDataSetChanged();
                } else {
                    visibleContacts = (ArrayList<Contact>) results.values;
                    if (visibleContacts != null) {
                        sortContacts();
                        notifyDataSetChanged();
                    }
                }
            }
        };
    }

    /**
     * Receives positions into visibleContacts; onItemClicked is called both for a long press on
     * contactContainer and for a plain click on the whole row.
     */
    public interface ContactActionListener {
        void onIconClicked(int position);

        void onContainerClicked(int position);

        void onItemClicked(int position);
    }

    private void setClickListeners(ContactListAdapter.ContactViewHolder holder, int position) {
        holder.iconContainer.setOnClickListener(view -> onIconClick(position, view));

        holder.contactContainer.setOnClickListener(view -> onContainerClick(position, view));

        holder.contactContainer.setOnLongClickListener(view -> onContainerLongClick(position, view));
    }

    private void onIconClick(int position, View iconContainer) {
        listener.onIconClicked(position);
    }

    private void onContainerClick(int position, View v) {
        listener.onContainerClicked(position);
    }

    /**
     * Returning true consumes the long press, so Android does not also deliver a click for the
     * same gesture.
     */
    private boolean onContainerLongClick(int position, View v) {
        listener.onItemClicked(position);
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    public void toggleSelection(int position) {
        // Order of checks: the admin check runs first, then the limit, and only then the flip.
        String number = visibleContacts.get(position).getPhoneNumber();
        if (adminMode && adminNumbers.contains(number)) {
            Toast.makeText(App.getContext(), "User is already present in 'Admins' List", Toast.LENGTH_SHORT).show();
            return;
        }

        // A number missing from the map counts as unselected, and selecting it adds a new key.
        boolean isSelected = false;
        if (selectionMap.containsKey(number)) {
            isSelected = selectionMap.get(number);
        }

        // The limit counts current selections, so selecting is blocked once 50 are already
        // selected; deselecting is always allowed.
        if (getSelectedNumbers().size() >= 50 && !isSelected) {
            Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.ERROR_TEXT_CONTACTS_SELECT_MORE_THAN_50), Toast.LENGTH_LONG).show();
            return;
        }

        // The map changes but the order does not; selected rows move to the top only at the next
        // filter or updateData.
        selectionMap.put(number, !isSelected);
        notifyDataSetChanged();
    }


    /**
     * Collects every key mapped to true, including given numbers that match no contact; the
     * HashSet leaves the order of the returned list unspecified, and an empty map gives an empty
     * list.
     */
    public ArrayList<String> getSelectedNumbers() {
        Set<String> set = new HashSet<>();
        if (selectionMap.size() != 0) {
            for (String number : selectionMap.keySet()) {
                if (selectionMap.get(number)) {
                    set.add(number);
                }
            }
        }
        return new ArrayList<>(set);
    }

    /**
     * Returns the live list in current filter and sort order, so its indexes match the adapter
     * positions.
     */
    public List<Contact> getContacts() {
        return visibleContacts;
    }

    /**
     * Resets the selection to selectedNumbers, discarding toggles made since, and shows the new
     * list unfiltered even if a search was active; adminMode, adminNumbers and searchQuery are
     * left unchanged.
     */
    public void updateData(List<Contact> newData, ContactActionListener listener, ArrayList<String> selectedNumbers, ArrayList<String> invitableNumbers, Context context) {
        this.context = context;
        allContacts = newData;
        visibleContacts = newData;
        this.listener = listener;
        this.invitableNumbers = invitableNumbers;

        updateSelection(selectedNumbers);
        sortContacts();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Contact contact = visibleContacts.get(position);
        if (contact.getAppUserStatus() != null && contact.getAppUserStatus().equals("yes")) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ContactListAdapter.ContactViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Declared as an inner class so its click handlers can read the adapter's visibleContacts,
     * invitableNumbers and listener.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout contactContainer;
        RelativeLayout iconContainer;
        TextView nameText;
        TextView phoneText;
        TextView sharingStatusText;
        TextView temporaryStopsText;
        Button addContactButton;
        Button appInviteButton;
        TextView iconText;
        ImageView selectedIcon;
        ImageView iconProfile;
        ImageView sharingActionIcon;
        View itemSeparator;

        ContactViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.tvFriendContactName);
            phoneText = (TextView) view.findViewById(R.id.tvFriendContactPhoneNumber);
            sharingStatusText = (TextView) view.findViewById(R.id.tvSharingStatus);
            temporaryStopsText = (TextView) view.findViewById(R.id.tvTemporaryStops);
            iconText = (TextView) view.findViewById(R.id.icon_text);
            iconProfile = (ImageView) view.findViewById(R.id.icon_profile);


            contactContainer = (LinearLayout) view.findViewById(R.id.contact_container);
            iconContainer = (RelativeLayout) view.findViewById(R.id.icon_container);

            addContactButton = (Button) view.findViewById(R.id.btnAddContact);
            selectedIcon = (ImageView) view.findViewById(R.id.ivSelected);
            sharingActionIcon = (ImageView) view.findViewById(R.id.ivSharingAction);
            appInviteButton = (Button) view.findViewById(R.id.btnAppInvite);
            itemSeparator = view.findViewById(R.id.itemSeparator);

            // A click on the whole row goes to onClick below, separately from the container
            // listeners set at bind time.
            view.setOnClickListener(this);
            // Reads the holder's current adapter position at click time. The -1 of an unbound
            // holder is skipped explicitly before the size check.
            addContactButton.setOnClickListener(x -> onAddContactClick(x));
        }

        /**
         * Opens the system insert-contact screen prefilled with "+number" and an empty name;
         * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
         * context rather than from an Activity.
         */
        private void onAddContactClick(View view) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION && visibleContacts.size() > getAdapterPosition()) {
                Contact c1 = visibleContacts.get(getAdapterPosition());
                if (invitableNumbers.contains(c1.getPhoneNumber())) {
                    Intent addContactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
                    addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "+" + c1.getPhoneNumber());
                    addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
                    addContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(addContactIntent);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // Uses the holder's position at click time, unlike the container listeners, which use
            // the position captured at bind.
            listener.onItemClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
