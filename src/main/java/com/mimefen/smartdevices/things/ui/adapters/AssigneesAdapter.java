/*
 * Shows a list of assignee strings as rows, each with a resolved display name and a default
 * avatar, and lets the user delete rows. A long press on any row sets one adapter-wide edit flag
 * and rebinds every row. Each bound row then shakes and shows its delete button. When a row's
 * shake ends, the flag is cleared and that row's button is hidden again. Deleting removes the
 * entry from the same list object that setAssignees received and getAssignees returns.
 */
package com.mimefen.smartdevices.things.ui.adapters;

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

import java.util.ArrayList;

public class AssigneesAdapter extends RecyclerView.Adapter<AssigneesAdapter.AssigneeViewHolder> {
    private ArrayList<String> assignees;
    /**
     * One flag for all rows, not per row. A long press sets it, and the end of any row's shake
     * animation clears it.
     */
    private boolean editMode;

    public AssigneesAdapter(ArrayList<String> assignees) {
        this.assignees = assignees;
        editMode = false;
    }

    @Override
    public AssigneeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_task_edit_assignees, parent, false);

        return new AssigneeViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(AssigneesAdapter.AssigneeViewHolder holder, int position) {
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        String contact = assignees.get(holder.getAdapterPosition());
        // Only the shown text is converted to a display name; the list keeps the raw contact
        // string, so getAssignees returns raw values.
        contact = ContactsVM.getDisplayName(contact);
        holder.attendeeName.setText(contact);
        holder.avatarImage.setImageResource(R.drawable.ic_account_circle_white);
        // A fresh animation is loaded on every bind, so each row gets its own instance and
        // listener.
        Animation animation = AnimationUtils.loadAnimation(App.getInstance(), R.anim.shake);
        // There is no else branch, so binding outside edit mode leaves the delete button's
        // visibility unchanged; only onAnimationEnd hides it.
        if (editMode) {
            holder.itemView.startAnimation(animation);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first row to finish shaking ends edit mode for every row on its next bind,
                // not just for this row.
                editMode = false;
                holder.deleteButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        holder.itemView.setOnLongClickListener(this::onItemLongClick);
        holder.deleteButton.setOnClickListener(v -> onDeleteClick(holder, v));
    }

    private boolean onItemLongClick(View view) {
        editMode = true;
        // The full rebind makes every visible row see editMode true. Returning true consumes the
        // long press so no click follows it.
        notifyDataSetChanged();
        return true;
    }

    private void onDeleteClick(AssigneeViewHolder holder, View view) {
        // This removes from the shared list that getAssignees returns. The position is read once,
        // and a row whose removal is still animating has no position and is skipped.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        assignees.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return assignees.size();
    }

    /**
     * Replaces the reference rather than copying, so later deletions change the caller's list.
     */
    public void setAssignees(ArrayList<String> assignees) {
        this.assignees = assignees;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ArrayList<String> getAssignees() {
        return assignees;
    }

    class AssigneeViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        ImageView deleteButton;
        TextView attendeeName;
        TextView attendeeNoName;

        AssigneeViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.ivAttendeeImage);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            attendeeName = itemView.findViewById(R.id.tvAttendeeName);
            attendeeNoName = itemView.findViewById(R.id.tvAttendeeNoName);
        }
    }
}
