/*
 * Builds the room list from the built-in string array plus the room names saved in preferences,
 * puts the given current room first, and serves the list to a spinner with an icon per room. The
 * final add-room row opens a dialog. Its save handler checks the name, writes it to the saved set
 * and appends it, so adapters built later by loadSubLocations include it. The dialog fields are
 * recreated each time the dialog opens and are read by the save and cancel handlers.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Spinner adapter for sub-locations (rooms).
 * The current selection is shown at position (0).
 * The last item opens a dialog; the room entered there is appended to the list.
 */
public class SubLocationSpinnerAdapter extends BaseAdapter {

    /**
     * May hold the select-room placeholder at index 0 when no current room was given; the add row
     * is not part of this list.
     */
    private ArrayList<String> subLocations;

    private LayoutInflater inflater;
    private Context context;
    private AlertDialog dialog;
    private View dialogView;
    private TextView titleView;
    private EditText nameInput;
    private Button positiveButton;
    private Button negativeButton;


    public SubLocationSpinnerAdapter(Context context, String filterSubLocation) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadSubLocations(filterSubLocation);
    }

    /**
     * filterSubLocation must be non-null, since it is trimmed. The merge goes through a HashSet,
     * which drops duplicates and loses array order; only the current room's position is fixed
     * afterwards. Example: built-in Kitchen and Bedroom, saved Garage, current Attic: all four
     * come out in hash order, then Attic moves to index 0.
     */
    private void loadSubLocations(String filterSubLocation) {
        // populate
        subLocations = new ArrayList<>(Arrays.asList(
                App.getInstance().getResources().getStringArray(R.array.thingsSubLocationsList)));
        // Copied into a new set so the additions below change only this local set; nothing is
        // written back to preferences here.
        Set<String> userDefinedSubLocations = new HashSet<>(PreferenceHelper.getStringSet(App.getInstance().getResources().getString(R.string.prefSubLocationKey), new HashSet<>()));
        // A current room that is neither built in nor blank is added so it can be shown; a blank
        // current room is not added.
        if (!subLocations.contains(filterSubLocation) && !filterSubLocation.trim().isEmpty()) {
            subLocations.add(0, filterSubLocation);
            if (!userDefinedSubLocations.contains(filterSubLocation))
                userDefinedSubLocations.add(filterSubLocation);
        }
        userDefinedSubLocations.addAll(subLocations);
        subLocations = new ArrayList<>(userDefinedSubLocations);
        //re-order, so that current selection is headerView at (0) position
        int index = subLocations.indexOf(filterSubLocation);
        // indexOf returns -1 when the current room is absent, as with a blank name, and the list
        // then keeps hash order.
        if (subLocations.size() > index && index >= 0) {
            String currentSelection = subLocations.get(index);
            subLocations.remove(index);
            subLocations.add(0, currentSelection);
        }
        // An empty current room puts the select-room placeholder on top. Any other value removes
        // it, including a name of only spaces, which leaves neither a placeholder nor a current
        // room first.
        if (filterSubLocation.isEmpty()) {
            subLocations.add(0, App.getInstance().getResources().getString(R.string.layoutTextSelectRoom));
        } else {
            subLocations.remove(App.getInstance().getResources().getString(R.string.layoutTextSelectRoom));
        }
    }

    @Override
    public int getCount() {
        // One extra row for the add-room button, e.g. 5 rooms give 6 rows.
        return subLocations.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        if (subLocations.size() > position) {
            //known sub-location case
            v = inflater.inflate(R.layout.things_sub_location_spinner_item, null);
            TextView tv = v.findViewById(R.id.tvRoomCategory);
            tv.setText(subLocations.get(position));
            tv.setSelected(true);
            ImageView image = v.findViewById(R.id.ivRoomCategory);
            //no icon for choose sub-location header
            if (subLocations.get(position).equalsIgnoreCase(App.getInstance().getResources().getString(R.string.layoutTextSelectRoom))) {
                image.setVisibility(View.GONE);
            } else {
                // Rows are inflated fresh, so the icon starts with the layout's own visibility.
                if (image.getVisibility() == View.GONE)
                    image.setVisibility(View.VISIBLE);
            }
            // Also runs for the placeholder row, although its icon is hidden.
            image.setImageResource(ThingsUtils.getRoomIconOrPlaceholder(subLocations.get(position)));
        } else {
            //add new sublocation case
            v = inflater.inflate(R.layout.layout_things_add_new_location_item, null);
            Button btn = (Button) v.findViewById(R.id.btnAddLocation);
            btn.setText(App.getInstance().getResources().getString(R.string.layoutTextAddRoom));
            btn.setOnClickListener(this::onAddButtonClick);
        }
        return v;
    }

    private void onAddButtonClick(View view) {
        openAddRoomDialog();
    }

    private void openAddRoomDialog() {
        showAddRoomDialog();
    }

    /**
     * Replaces the list reference without touching saved preferences or the placeholder handling.
     */
    public void setSubLocations(ArrayList<String> subLocations) {
        this.subLocations = subLocations;
        notifyDataSetChanged();
    }

    private void showAddRoomDialog() {
        try {
            // A new dialog view is built on each open, so the fields point at the latest dialog
            // when the save handler reads them.
            dialogView = View.inflate(context, R.layout.set_dnd_text_dialog, null);
            nameInput = dialogView.findViewById(R.id.etMessage);
            positiveButton = dialogView.findViewById(R.id.btnPositive);
            negativeButton = dialogView.findViewById(R.id.btnNegative);
            titleView = dialogView.findViewById(R.id.tvTitle);
            titleView.setText(App.getInstance().getResources().getString(R.string.layoutTextAddRoomName));
            nameInput.setText("");
            nameInput.setHint(App.getInstance().getResources().getString(R.string.layoutTextEnterRoomName));
            positiveButton.setOnClickListener(this::onSaveRoomClick);
            negativeButton.setOnClickListener(this::onCancelRoomClick);
            dialog = new AlertDialog.Builder(context).create();
            // A view can have only one parent, so it is detached before being set on the dialog.
            if (dialogView.getParent() != null)
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            dialog.setView(dialogView);
            // Transparent window background inset by 40 pixels on every side, so the custom layout
            // is shown with a margin around it.
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable insetDrawable = new InsetDrawable(colorDrawable, 40);
            dialog.getWindow().setBackgroundDrawable(insetDrawable);
            dialog.show();
        } catch (Exception e) {
            AppLogger.getInstance(App.getInstance()).logDebug("ThingsSubLocationSpinnerAdapter", "Non-Fatal Exception at 'addSubLocationDialog' " + e.getMessage());
        }
    }

    private void onSaveRoomClick(View view) {
        // A blank or space-only name keeps the dialog open and only shows a toast.
        if (nameInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(context, App.getInstance().getResources().getString(R.string.layoutTextRoomNameEmptyCheck), Toast.LENGTH_LONG).show();
        } else {
            if (dialog != null)
                dialog.dismiss();
            String prefSubLocationKey = App.getInstance().getResources().getString(R.string.prefSubLocationKey);
            Set<String> userDefinedSubLocations = (Set<String>) PreferenceHelper.getStringSet(prefSubLocationKey, new HashSet<>());
            // The dialog is already closed at this point. The duplicate check uses the untrimmed,
            // case-sensitive text, so " Kitchen" counts as new beside "Kitchen".
            if (subLocations.contains(nameInput.getText().toString())) {
                Toast.makeText(App.getInstance(), App.getInstance().getResources().getString(R.string.layoutTextRoomNameAlreadyExistsText), Toast.LENGTH_LONG).show();
            } else {
                // Saved to the preference set so that loadSubLocations includes it later, then
                // appended to the end of the list, just before the add row.
                userDefinedSubLocations.add(nameInput.getText().toString());
                PreferenceHelper.putStringSet(prefSubLocationKey, userDefinedSubLocations);
                subLocations.add(nameInput.getText().toString());
                notifyDataSetChanged();

            }
        }
    }

    private void onCancelRoomClick(View view) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Returns the live list, including the placeholder when present.
     */
    public ArrayList<String> getSubLocations() {
        return subLocations;
    }
}
