/*
 * Shows the members of a UserGroup in a RecyclerView, using the contact name of each entry in the
 * group's user list. When the adapter is built as editable, a long press puts every row into a
 * shaking delete mode, and the delete icon removes that member. Removals edit the group's list in
 * place and pass the group to groupUpdater. Deleting the last member instead offers to delete the
 * group, which empties the list and reports the empty group. The item count reads the group's list
 * on each call, so it always matches the current list.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.db.contacts.ContactsVM;
import com.mimefen.smartdevices.things.listener.UserGroupListener;
import com.mimefen.smartdevices.things.model.UserGroup;
import com.mimefen.smartdevices.utils.DialogHelper;

public class GroupMembersAdapter extends RecyclerView.Adapter {
    private UserGroup group;
    /**
     * Fixed at construction. It is the only gate for attaching the long-press and delete
     * listeners.
     */
    private boolean editable;
    /**
     * Shared by all rows. A long press sets it, and the end of any row's shake animation clears
     * it.
     */
    private boolean shaking;
    private UserGroupListener groupUpdater;
    private AlertDialog dialog;
    private Context context;

    public GroupMembersAdapter(UserGroup group, boolean editable, UserGroupListener updater, Context context) {
        this.editable = editable;
        this.group = group;
        this.groupUpdater = updater;
        this.context = context;
        shaking = false;
    }

    public MemberViewHolder createMemberHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_task_edit_assignees, viewGroup, false);
        return new MemberViewHolder(view);
    }

    public void bindMember(final MemberViewHolder holder, int position) {
        // Skips binding positions outside the list, including -1 while an item is
        // being removed.
        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < group.getUserList().size()) {
            String member = ContactsVM.getContactName((String) group.getUserList().get(holder.getAdapterPosition()));
            holder.nameText.setText(member);
            holder.avatar.setImageResource(R.drawable.ic_account_circle_white);
            Animation shake = AnimationUtils.loadAnimation(App.getAppContext(), R.anim.shake);
            // While the flag is set, each rebound row starts its own shake animation and shows its
            // delete icon. The listener below hides the icon again when the animation ends.
            if (shaking) {
                holder.itemView.startAnimation(shake);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }

            shake.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    shaking = false;
                    holder.deleteButton.setVisibility(View.GONE);
                }

                public void onAnimationRepeat(Animation animation) {

                }
            });

            if (editable) {
                // Because editable never changes after construction, the handlers do not need to
                // check it again.
                holder.itemView.setOnLongClickListener(view -> onMemberLongClick(view));
                holder.deleteButton.setOnClickListener(view -> removeMember(holder, view));
            }
        }
    }

    private boolean onMemberLongClick(View view) {
        shaking = true;
        // Rebinds all rows so that every member row shakes, not only the pressed one.
        notifyDataSetChanged();
        return true;
    }

    private void removeMember(MemberViewHolder holder, View view) {
        // The last member is never removed directly. A single-button dialog offers to delete the
        // whole group instead.
        if (group.getUserList().size() <= 1) {
            View.OnClickListener clickListener = v -> deleteGroup(v);
            dialog = DialogHelper.createSingleButtonDialog(context, "Delete", "Do you want to delete group", clickListener, "DELETE");
            dialog.show();
        } else {
            // Reads the holder position once and ignores taps while it is unknown.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The same position is used for the removal, the removal animation and the update,
                // so all three refer to the same row.
                group.getUserList().remove(position);
                notifyItemRemoved(position);
                groupUpdater.onUserGroup(group);
            }
        }
    }

    private void deleteGroup(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // Empties the group in place, so getItemCount drops to 0. groupUpdater, the same callback
        // used for single removals, then receives a group with no users.
        group.getUserList().clear();
        groupUpdater.onUserGroup(group);
    }

    public int getItemCount() {
        return group.getUserList().size();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView noNameText;
        ImageView deleteButton;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ivAttendeeImage);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            nameText = itemView.findViewById(R.id.tvAttendeeName);
            noNameText = itemView.findViewById(R.id.tvAttendeeNoName);
            // Text colours are set once, when the holder is created.
            nameText.setTextColor(App.getAppContext().getResources().getColor(R.color.black));
            noNameText.setTextColor(App.getAppContext().getResources().getColor(R.color.black));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMemberHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindMember((MemberViewHolder) viewHolder, i);
    }
}
