/*
 * Shows a list of admin names in a RecyclerView and lets admins remove entries. The constructor
 * and setAssignees both move the entry equal to ProfileDetailsVM.getProfileFullName() to the front
 * and set isAdmin from whether that entry is present. A long press sets a shared shake flag and
 * rebinds every row, so each row shakes and shows its delete icon until its animation ends.
 * Deleting another entry takes effect at once. Deleting the profile's own entry first needs
 * confirmation in a dialog. Each removal edits the held list in place and passes the whole list to
 * the saver under the key "admins".
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.things.listener.KeyValueListener;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import java.util.ArrayList;

public class AdminsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Set by a long press and read during binding. It is cleared when any row's shake animation
     * ends, so a later rebind does not shake again.
     */
    private boolean shakeEnabled;
    private KeyValueListener saver;
    private ArrayList<String> admins = new ArrayList<>();
    private AlertDialog dialog;
    /**
     * Gates the long-press and delete handlers. It is recomputed in the constructor, in
     * setAssignees and after a confirmed self-removal.
     */
    private boolean isAdmin;

    public AdminsAdapter(ArrayList<String> admins, KeyValueListener saver, Context context) {
        this.saver = saver;
        // Plain assignment keeps the caller's list object, so the removals below also change the
        // caller's list.
        this.admins = admins;
        moveSelfToTop();
        this.shakeEnabled = false;
        isAdmin = admins.contains(ProfileDetailsVM.getProfileFullName());
        this.context = context;
    }

    /**
     * indexOf gives -1 when the entry is absent and 0 when it is already first, and both cases
     * leave the list alone. Example: [A, B, Me] gives position 2, and the result is [Me, A, B].
     * Only the first occurrence of a duplicate is moved.
     */
    private void moveSelfToTop() {
        int position = admins.indexOf(ProfileDetailsVM.getProfileFullName());
        if (position > 0 && admins.size() > position) {
            admins.remove(position);
            admins.add(0, ProfileDetailsVM.getProfileFullName());
        }
    }

    public AdminViewHolder createAssigneeHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_task_edit_assignees, viewGroup, false);
        return new AdminViewHolder(view);
    }

    public void bindAssignee(final AdminViewHolder holder, int position) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // Reads the holder's current adapter position rather than the position argument.
        // ContactsVM turns the stored entry into a display name.
        String assignee = ContactsVM.getContactName(admins.get(holder.getAdapterPosition()));
        holder.nameText.setText(assignee);
        holder.avatar.setImageResource(R.drawable.ic_account_circle_white);

        Animation shake = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.shake);
        if (shakeEnabled) {
            // The animation runs on this row's item view. The listener below is set on the same
            // Animation object, so its end callback hides this row's delete icon.
            holder.itemView.startAnimation(shake);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        shake.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                shakeEnabled = false;
                holder.deleteButton.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

        if (isAdmin) {
            // Listeners are set only while isAdmin is true. A recycled holder can keep listeners
            // from an earlier bind, which is why both handlers check isAdmin again.
            holder.itemView.setOnLongClickListener(view -> onAssigneeLongClick(view));
            holder.deleteButton.setOnClickListener(view -> removeAssignee(holder, view));
        }
    }

    private boolean onAssigneeLongClick(View view) {
        if (!isAdmin) {
            return false;
        }
        shakeEnabled = true;
        // Rebinds every row so that every row starts shaking, not only the row that was pressed.
        notifyDataSetChanged();
        return true;
    }

    private void removeAssignee(AdminViewHolder holder, View view) {
        if (!isAdmin) {
            return;
        }
        // At least one entry must remain. With one entry left, a toast is shown and nothing
        // changes.
        if (admins.size() <= 1) {
            Toast.makeText(App.getAppContext(), "Requires at least one admin", Toast.LENGTH_LONG).show();
            return;
        }

        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition >= 0 && adapterPosition < admins.size()) {
            // Self-removal goes through a Remove/Cancel dialog. Any dialog already open is
            // dismissed first, so only one stays on screen.
            if (ProfileDetailsVM.getProfileFullName().equals(admins.get(holder.getAdapterPosition()))) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                View.OnClickListener onPositive = v -> confirmRemoveAssignee(holder, v);
                View.OnClickListener onNegative = v -> dismissDialog(v);
                // The helper takes the negative listener before the positive one, matching the
                // label order "Cancel", "Remove".
                dialog = DialogHelper.createDoubleBtnDialog(context, "Remove", "Are you sure want to remove your self?", onNegative, onPositive, "Cancel", "Remove");
                dialog.show();
            } else {
                // Other entries are removed at once, and the row is animated out at the same
                // position.
                admins.remove(holder.getAdapterPosition());
                notifyItemRemoved(holder.getAdapterPosition());
                saver.onValue("admins", admins);
            }
        }
    }

    private void confirmRemoveAssignee(AdminViewHolder holder, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // The position is read again when the user confirms, not when the dialog was opened.
        admins.remove(holder.getAdapterPosition());
        notifyItemRemoved(holder.getAdapterPosition());
        saver.onValue("admins", admins);
        // After self-removal this becomes false unless the name also appears elsewhere in the
        // list, and from then on the handlers refuse further edits.
        isAdmin = admins.contains(ProfileDetailsVM.getProfileFullName());
    }

    private void dismissDialog(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public int getItemCount() {
        return admins.size();
    }

    public void setAssignees(ArrayList<String> assignees) {
        // Replaces the held list reference before reordering, so the reorder applies to the new
        // list.
        admins = assignees;
        moveSelfToTop();
        isAdmin = admins.contains(ProfileDetailsVM.getProfileFullName());
        notifyDataSetChanged();
    }

    class AdminViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView noNameText;
        ImageView deleteButton;

        AdminViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivAttendeeImage);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            nameText = itemView.findViewById(R.id.tvAttendeeName);
            noNameText = itemView.findViewById(R.id.tvAttendeeNoName);
            Resources resources = App.getAppContext().getResources();
            // Text colours are set once, when the holder is created, not on every bind.
            nameText.setTextColor(resources.getColor(R.color.black));
            noNameText.setTextColor(resources.getColor(R.color.black));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAssigneeHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindAssignee((AdminViewHolder) viewHolder, i);
    }
}
