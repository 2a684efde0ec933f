/*
 * Shows a fixed list of nine device alert rows, each sized to a quarter of the screen width. Row
 * content comes from four parallel arrays indexed by adapter position, and getItemCount takes its
 * size from serviceAlertIcons. Binding restyles rows named exactly "Bike" as disconnected. Every
 * other row gets its stored default background and full alpha back, because holders are reused
 * across positions.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;

public class AlertDeviceAdapter extends RecyclerView.Adapter {

  /**
   * Nine entries, one per row. getItemCount reads this array's length, so every other array here
   * must have at least as many entries or bindAlert throws ArrayIndexOutOfBoundsException.
   */
  private int[] serviceAlertIcons = new int[]{R.drawable.ic_devices_bike, R.drawable.ic_devices_bike, R.drawable.ic_devices_bike,
      R.drawable.ic_devices_bike, R.drawable.ic_devices_bike, R.drawable.ic_devices_bike,
      R.drawable.ic_devices_bike, R.drawable.ic_devices_bike, R.drawable.ic_devices_bike};

  private int[] deviceIcons = new int[]{R.drawable.ic_device_servicealert, R.drawable.ic_device_servicealert, R.drawable.ic_device_servicealert,
      R.drawable.ic_device_servicealert, R.drawable.ic_device_servicealert, R.drawable.ic_device_servicealert,
      R.drawable.ic_device_servicealert, R.drawable.ic_device_servicealert, R.drawable.ic_device_servicealert};

  private int[] locationIcons = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};

  private String[] deviceNames = new String[]{"My Bike", "My Bike", "Bike", "Bike", "My Bike", "My Bike", "Bike", "Bike", "My Bike"};

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createAlertHolder(parent, viewType);
  }

  public AlertViewHolder createAlertHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.alert_device_list, parent, false);
    // Each row is a quarter of the screen width, for example 270 px on a 1080 px wide screen. The
    // layout params are present because inflate was given the parent as root.
    view.getLayoutParams().width = getScreenWidth() / 4;
    return new AlertViewHolder(view);
  }

  /**
   * Returns the default display's width in pixels. If the window manager or display is unavailable
   * the Point stays at 0, and every row gets a width of 0.
   */
  private int getScreenWidth() {
    WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = null;
    if (wm != null) {
      display = wm.getDefaultDisplay();
    }
    Point size = new Point();
    if (display != null) {
      display.getSize(size);
    }
    int screenWidth = size.x;
    return screenWidth;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindAlert((AlertViewHolder) holder, position);
  }

  public void bindAlert(final AlertViewHolder viewHolder, final int position) {
    // The serviceAlertIcon view takes its image from deviceIcons, and the deviceIcon view takes
    // its image from serviceAlertIcons.
    viewHolder.serviceAlertIcon.setImageResource(deviceIcons[position]);
    viewHolder.deviceIcon.setImageResource(serviceAlertIcons[position]);
    viewHolder.deviceNameText.setText(deviceNames[position]);
    viewHolder.locationIcon.setImageResource(locationIcons[position]);
    // Names exactly equal to "Bike" are drawn as disconnected, with a dimmed background and icons
    // at alpha 100 of 255. Other rows get full alpha and the layout's own background back.
    if (deviceNames[position].equals("Bike")) {
      viewHolder.alertLayout.setBackgroundDrawable(new ColorDrawable(App.getAppContext().getResources().getColor(R.color.deviceDisconnected)));
      viewHolder.deviceIcon.setImageAlpha(100);
      viewHolder.serviceAlertIcon.setImageAlpha(100);
      viewHolder.locationIcon.setImageAlpha(100);
    } else {
      // Holders are recycled, so a row that was dimmed for an earlier "Bike" position must have
      // its background and alpha restored here.
      viewHolder.alertLayout.setBackgroundDrawable(viewHolder.defaultBackground);
      viewHolder.deviceIcon.setImageAlpha(255);
      viewHolder.serviceAlertIcon.setImageAlpha(255);
      viewHolder.locationIcon.setImageAlpha(255);
    }

  }

  @Override
  public int getItemCount() {
    return serviceAlertIcons.length;
  }

  /**
   * Keeps each row's views, plus the row layout's background as it was inflated.
   */
  public class AlertViewHolder extends RecyclerView.ViewHolder {
    ImageView serviceAlertIcon;
    ImageView deviceIcon;
    TextView deviceNameText;
    ImageView locationIcon;
    RelativeLayout alertLayout;
    Drawable defaultBackground;

    public AlertViewHolder(View itemView) {
      super(itemView);
      serviceAlertIcon = itemView.findViewById(R.id.ivServiceAlert);
      deviceIcon = itemView.findViewById(R.id.ivAlertDevice);
      deviceNameText = itemView.findViewById(R.id.tvAlertDevice);
      locationIcon = itemView.findViewById(R.id.ivDeviceLocation);
      alertLayout = itemView.findViewById(R.id.rlDeviceAlert);
      // Captured once, before any bind can change it, so that bindAlert's else branch can restore
      // the layout's own background after a disconnected style.
      defaultBackground = alertLayout.getBackground();
    }
  }
}
