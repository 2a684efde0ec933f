/*
 * Shows each access credential stored on a Bluetooth lock (passcode, IC card or fingerprint) as a
 * RecyclerView row, and lets the user edit or remove it. A long press first checks that Bluetooth
 * is on, then opens TTLockEditActivity with the entry's type flags, time window and JSON. The
 * row's delete button asks for confirmation, deletes the credential on the lock through
 * TTLockClient, and on success drops the matching entry from the thing's access list, publishes
 * the thing over MQTT and finishes the host Activity. The confirm, progress and alert dialogs all
 * share one dialog field, and each new one dismisses the one before. The context must be an
 * Activity, because it is cast to one to start the editor, request Bluetooth and finish the
 * screen.
 */
package com.mimefen.smartdevices.things.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.AccessDetail;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.ui.TTLockEditActivity;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;
import com.google.gson.Gson;
import com.ttlock.bl.sdk.callback.DeleteFingerprintCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.entity.LockError;

import java.util.ArrayList;

public class AttendeeAdapter extends RecyclerView.Adapter<AttendeeAdapter.AttendeeViewHolder> {

    private Context context;
    private ArrayList<AccessDetail> items;
    /**
     * While true, each row bound next shakes and shows its delete button. Any row's animation end
     * sets it back to false and hides that row's button.
     */
    private boolean animating = false;
    /**
     * Single dialog slot shared by the confirmation, progress and alert steps. Each show path
     * dismisses what it holds first, so an older dialog is closed before a newer one opens.
     */
    private AlertDialog dialog;
    private Thing thing;
    /**
     * Whether the signed-in profile's full name is among the thing's admins. It is computed once
     * in the constructor, so later admin changes are not reflected.
     */
    private boolean currentUserListed;

    public AttendeeAdapter(ArrayList<AccessDetail> items, Context context, Thing thing) {
        currentUserListed = thing.getAdmins().contains(ProfileDetailsVM.getProfileFullName());
        this.context = context;
        this.items = items;
        this.thing = thing;
    }

    @Override
    public AttendeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with attachToRoot false because RecyclerView attaches the returned
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_task_edit_assignees, parent, false);
        return new AttendeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendeeViewHolder holder, int position) {
        // The flag is true only for the last row, e.g. position 4 when there are 5 items.
        holder.bindItem(items.get(position), items.size()-1==position);
        // A fresh shake animation is loaded on every bind, so each row gets its own listener tied
        // to its own holder.
        Animation animShake = AnimationUtils.loadAnimation(App.getInstance(), R.anim.shake);

        if (animating) {
            holder.itemView.startAnimation(animShake);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        // startAnimation only schedules the animation, so a listener set here is already in place
        // when the end callback fires.
        animShake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ending any one row's shake turns the mode off for the whole adapter, while only
                // this row's delete button is hidden.
                animating = false;
                holder.deleteButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Returning true from the handler consumes the long press, so no ordinary click follows
        // it.
        holder.itemView.setOnLongClickListener((view) ->{return onItemLongClick(position, view);});
    }

    /**
     * When Bluetooth is off it only asks the user to enable it, and the editor opens on a later
     * long press. Otherwise it builds the edit Intent from the entry at this position.
     */
    private boolean onItemLongClick(int position, View view) {
        if (!TTLockClient.getDefault().isBLEEnabled(context)) {
            ensureBluetooth();
        } else {
            Intent addIntent = new Intent(context, TTLockEditActivity.class);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The three type flags are compared without regard to case and are mutually exclusive,
            // e.g. a type of "Passcode" sets only isAddPassCode to true. Their keys come from
            // string resources, so the editor must read them with the same resources.
            addIntent.putExtra(App.getInstance().getResources().getString(R.string.isAddPassCode), items.get(position).getType().equalsIgnoreCase("passcode"));
            addIntent.putExtra(App.getInstance().getResources().getString(R.string.isAddIcCards), items.get(position).getType().equalsIgnoreCase("icCards"));
            addIntent.putExtra(App.getInstance().getResources().getString(R.string.isAddFingerPrint), items.get(position).getType().equalsIgnoreCase("fingerprint"));
            addIntent.putExtra("startTimeStamp", items.get(position).getStartsAt());
            addIntent.putExtra("endTimeStamp", items.get(position).getEndsAt());
            addIntent.putExtra("selectedPhoneNumber", items.get(position).getName());
            // The whole entry also travels as Gson JSON under lockAccessDetail, next to the
            // separate time-window and name extras.
            addIntent.putExtra("lockAccessDetail", new Gson().toJson(items.get(position)));
            addIntent.putExtra("macId", thing.getMacId());
            ((Activity) context).startActivity(addIntent);
        }
        return true;
    }

    /**
     * Asks for Bluetooth only when BLE is off. The request needs an Activity, so the context is
     * cast to one.
     */
    public void ensureBluetooth() {
        if (!TTLockClient.getDefault().isBLEEnabled(context)) {
            TTLockClient.getDefault().requestBleEnable((Activity) context);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class, so its handlers can reach the adapter's context, thing and shared
     * dialog.
     */
    class AttendeeViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageView iconImage, deleteButton;
        /**
         * The entry last bound to this row. confirmRemoval and onRemoveConfirmed act on it, so it
         * changes whenever the holder is recycled for another position.
         */
        private AccessDetail item;

        AttendeeViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tvAttendeeName);
            iconImage = itemView.findViewById(R.id.ivAttendeeImage);
            deleteButton = itemView.findViewById(R.id.ivDelete);

            deleteButton.setOnClickListener((view) -> {
                onDeleteClicked(view);
            });

        }

        private void onDeleteClicked(View view) {
            confirmRemoval();
        }

        private void bindItem(AccessDetail item, boolean bottomBorder) {
            this.item = item;
            // Any exception while binding is swallowed, which can leave the row with text or an
            // icon from an earlier bind.
            try {

            if (!item.getPhoneNumber().equalsIgnoreCase(ProfileDetailsVM.getProfileFullName())) {
                nameText.setText(item.getPhoneNumber().isEmpty() ? item.getName() : ContactsVM.getContactName(item.getPhoneNumber()));
            }

            String contactName = ContactsVM.getDisplayName(item.getPhoneNumber());
            // An entry with an empty phone number shows its own name. Any other entry shows the
            // ContactsVM display name for that number.
            nameText.setText(item.getPhoneNumber().isEmpty() ? item.getName() : contactName);
            // The fingerprint and icCards types get their own icons. Every other type string gets
            // the passcode icon.
            iconImage.setImageResource(item.getType().equalsIgnoreCase("fingerprint") ? R.drawable.ic_fingerprint_default : (item.getType().equalsIgnoreCase("icCards") ? R.drawable.ic_ic_card_default : R.drawable.ic_passcode_default));

            } catch (Exception ex){

            }
        }

        /**
         * Builds the confirmation text from the entry. It says "your" when the entry's phone
         * number equals the profile's full name, and otherwise uses the row's shown name, e.g. a
         * row showing "Front desk" with type icCards reads "remove Front desk's icCards".
         */
        private void confirmRemoval() {
            if (dialog != null) {
                dialog.dismiss();
            }

            dialog = DialogHelper.createDoubleButtonDialog(context,
                    "",
                    "Are you sure want to remove " + (item.getPhoneNumber().equalsIgnoreCase(ProfileDetailsVM.getProfileFullName()) ? "your" : nameText.getText().toString()) + "'s " + item.getType(),
                    (view) -> {
                        onCancelClicked(view);
                    },
                    (view) -> {
                        onRemoveConfirmed(view);
                    },
                    "Cancel",
                    "Remove");
            dialog.show();
        }

        private void onCancelClicked(View view) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Swaps the confirmation for a progress dialog, then starts the matching delete on the
         * lock. The result arrives later through SDK callbacks, and each callback dismisses the
         * progress dialog.
         */
        private void onRemoveConfirmed(View view) {
            if (dialog != null) {
                dialog.dismiss();
            }
            showProgress("Removing...");
            try {
                // Types are matched exactly and with case here. Any other value, including a
                // differently cased one, falls to default and starts no delete.
                switch (item.getType()) {
                    case "fingerprint":
                        // The credential is identified by the entry's data and the lock by the
                        // thing's lockData plus the macId with its "thing/ttlock-" prefix removed,
                        // e.g. "thing/ttlock-AB12" becomes "AB12".
                        TTLockClient.getDefault().deleteFingerprint(item.getData(), thing.getSecurity().getLockData(), thing.getMacId().replace("thing/ttlock-", ""), new DeleteFingerprintCallback() {
                            @Override
                            public void onDeleteFingerprintSuccess() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // The local list is changed only after the lock confirms the
                                // delete.
                                removeItem(item);
                            }

                            @Override
                            public void onFail(LockError error) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // On failure the entry is kept and the SDK's error description is
                                // shown in an alert.
                                showAlertDialog("Alert", "Failed to remove Fingerprint\n" + error.getDescription());
                            }
                        });
                        break;

                    case "icCards":
                        // Same call shape as the fingerprint case, using the IC card delete and
                        // its callback.
                        TTLockClient.getDefault().deleteICCard(item.getData(), thing.getSecurity().getLockData(), thing.getMacId().replace("thing/ttlock-", ""), new DeleteICCardCallback() {
                            @Override
                            public void onDeleteICCardSuccess() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                removeItem(item);
                            }

                            @Override
                            public void onFail(LockError error) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                showAlertDialog("Alert", "Failed to remove IC Card\n" + error.getDescription());
                            }
                        });
                        break;

                    case "passcode":
                        // Same call shape again, for passcodes.
                        TTLockClient.getDefault().deletePasscode(item.getData(), thing.getSecurity().getLockData(), thing.getMacId().replace("thing/ttlock-", ""), new DeletePasscodeCallback() {
                            @Override
                            public void onDeletePasscodeSuccess() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                removeItem(item);
                            }

                            @Override
                            public void onFail(LockError error) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                showAlertDialog("Alert", "Failed to remove passcode\n" + error.getDescription());
                            }
                        });
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                // Exceptions thrown while starting a delete are logged as non-fatal, and the
                // progress dialog is left as it is.
                AppLogger.getInstance(App.getInstance()).logError("CCThingTTLockRVAdapter", "Non-Fatal Exception at " + e.getMessage());
            }
        }
    }

    /**
     * Replaces any open dialog with a one-button alert whose OK button only dismisses it.
     */
    public void showAlertDialog(String title, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        View.OnClickListener positiveButtonListener = (view) -> {
            dismissDialog(view);
        };
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogHelper.createSingleButtonDialog(context, title, message, positiveButtonListener, "OK");
        dialog.show();
    }

    private void dismissDialog(View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void showProgress(String message) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = DialogHelper.createProgressDialog(context, message);
            // Touching outside closes the progress dialog, but the lock call already started keeps
            // running and its callback still fires.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            // A failure to show the dialog is logged at debug level instead of being thrown.
            AppLogger.getInstance(App.getInstance()).logDebug("CCThingTTLockRVAdapter", "Non-Fatal Exception on showing progress: " + e.getMessage());
        }
    }

    /**
     * Scans the thing's own access list for the first entry with equal data and type, both
     * compared with case. After that the loop breaks, so the index is never used on the shortened
     * list. If nothing matches, nothing is published and the screen stays open.
     */
    private void removeItem(AccessDetail item) {
        for (int i = 0; i < thing.getSecurity().getAccessDetails().size(); i++) {
            if (thing.getSecurity().getAccessDetails().get(i).getData().equals(item.getData())
                    && thing.getSecurity().getAccessDetails().get(i).getType().equals(item.getType())) {
                thing.getSecurity().getAccessDetails().remove(i);
                // The updated thing is published before the Activity finishes. The adapter's own
                // list is not refreshed here, because the screen is closing.
                MqttThingHandler.publishThingData(thing, false);
                ((Activity) context).finish();
                break;
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setItems(ArrayList<AccessDetail> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
