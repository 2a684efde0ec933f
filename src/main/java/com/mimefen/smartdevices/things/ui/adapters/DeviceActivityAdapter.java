/*
 * Shows a list of DeviceActivity entries, each as an icon and a label, from a list the caller
 * supplies and the adapter keeps by reference. getActivity gives a position-based lookup that
 * returns null for position -1 or for positions at or past the end. That suits values taken from
 * getAdapterPosition.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.things.ui.catalog.DeviceActivity;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.ArrayList;

public class DeviceActivityAdapter extends RecyclerView.Adapter {
  private ArrayList<DeviceActivity> activities = new ArrayList<>();

  public DeviceActivityAdapter(ArrayList<DeviceActivity> activities) {
    this.activities = activities;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createActivityHolder(parent, viewType);
  }

  public ActivityViewHolder createActivityHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_activity_list, parent, false);
    return new ActivityViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindActivity((ActivityViewHolder) holder, position);
  }

  public void bindActivity(ActivityViewHolder viewHolder, final int position) {
    // Logs the bound position next to the holder's adapter position on every bind.
    AppLogger.getInstance(App.getAppContext()).logTagged("DeviceActivityAdapter", "position: " + position + " adapter Position: " + viewHolder.getAdapterPosition());
    // Position comes straight from RecyclerView, which only asks for indexes below getItemCount,
    // so no range check is done here.
    DeviceActivity activity = activities.get(position);
    viewHolder.icon.setImageResource(activity.getIconResource());
    viewHolder.label.setText(activity.getLabel());
  }

  @Override
  public int getItemCount() {
    return activities.size();
  }

  public DeviceActivity getActivity(int position) {
    // Returns null for NO_POSITION (-1) and for positions at or past the end of the list.
    if (activities.size() > position && position != -1) {
      return activities.get(position);
    } else {
      return null;
    }
  }


  public class ActivityViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView label;

    public ActivityViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.image);
      label = itemView.findViewById(R.id.tvActivity);
    }
  }
}
