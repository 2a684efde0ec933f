/*
 * Shows a place's things as a list of category rows. Header rows carry a master power button, and
 * category rows each host a nested three-column grid fed by a ThingsAdapter. loadThings fetches
 * the data set from ThingsVM and clears the per-place-type caches. onBindViewHolder refills those
 * caches with nodes and scenes for each category it binds, and setAllPower reads them to build one
 * request per device. Tapping a category card or its settings icon opens DeviceInfo for the nested
 * grid's first accessory, unless master control is hidden.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.mqtt.MqttThingHandler;
import com.mimefen.smartdevices.things.model.AccessoryControl;
import com.mimefen.smartdevices.things.model.PlaceInfo;
import com.mimefen.smartdevices.things.model.Thing;
import com.mimefen.smartdevices.things.model.ThingAccessory;
import com.mimefen.smartdevices.things.model.ThingStatus;
import com.mimefen.smartdevices.things.ui.DeviceInfo;
import com.mimefen.smartdevices.things.ui.catalog.ThingsCatalog;
import com.mimefen.smartdevices.things.ui.recycler.GridSpacingItemDecoration;
import com.mimefen.smartdevices.things.utils.ThingsUtils;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.CommonUtils;
import com.mimefen.smartdevices.utils.DialogHelper;
import com.mimefen.smartdevices.viewmodel.ThingsVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class ThingsCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private ArrayList<ThingsCatalog> categories = new ArrayList<>();
  /**
   * Nodes per place type, merged across binds. setAllPower reads it, so a category must have been
   * bound since the last loadThings for master power to act on it.
   */
  private HashMap<String, HashMap<String, AccessoryControl>> devicesByCategory = new HashMap<>();
  /**
   * Scenes per place type, merged without duplicates across binds. setAllPower iterates these to
   * find each node.
   */
  private HashMap<String, ArrayList<ThingStatus>> deviceListsByCategory = new HashMap<>();

  private String searchText = "";
  private String sortOrder = "";

  /**
   * Maps a category's first settings key to its adapter position. It is replaced whenever the
   * loaded bundle has "positionTrack".
   */
  private HashMap<String, Integer> positionByKey = new HashMap<>();
  /**
   * Only one progress dialog is kept. A new master power request dismisses the previous one first.
   */
  private AlertDialog powerDialog;


  private Context context;
  private PlaceInfo thingGroup;
  private ArrayList<String> categoryNames;
  private boolean masterControlHidden;

  public ThingsCategoryAdapter(Context context, PlaceInfo thingGroup, boolean masterControlHidden) {
    this.context = context;
    this.thingGroup = thingGroup;
    this.categoryNames = new ArrayList<>();
    this.masterControlHidden = masterControlHidden;

    Resources resources = App.getAppContext().getResources();

    // With a null place the list stays empty until loadThings is called.
    if (thingGroup != null) {
      loadThings(thingGroup, "");
    }
  }

  /**
   * A bundle without "data" leaves the list empty, and one without "positionTrack" keeps the
   * previous position map.
   */
  public void loadThings(PlaceInfo info, String query) {
    HashMap<String, Object> thingInfoBundle = ThingsVM.getThingDataSet(info, query);
    categories = new ArrayList<>();

    if (thingInfoBundle.containsKey("data")) {
      categories = (ArrayList) thingInfoBundle.get("data");
      AppLogger.getInstance(App.getAppContext()).logError("CheckForDeviceSize", "Size - " + categories.size() + " - came From : " + Arrays.toString(Thread.currentThread().getStackTrace()));
    }

    if (thingInfoBundle.containsKey("positionTrack")) {
      positionByKey = (HashMap) thingInfoBundle.get("positionTrack");
    }

    // The caches are cleared so nodes and scenes from an earlier load cannot reach setAllPower.
    devicesByCategory = new HashMap<>();
    deviceListsByCategory = new HashMap<>();

    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.things_category_header_view, parent, false);
      return new CategoryHeaderViewHolder(view, masterControlHidden);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.things_category_view, parent, false);
      return new CategoryViewHolder(view, context, masterControlHidden, searchText, sortOrder);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ThingsCatalog categorySet = categories.get(position);
    if (holder instanceof CategoryHeaderViewHolder) {
      CategoryHeaderViewHolder viewHolder = (CategoryHeaderViewHolder) holder;

      viewHolder.categoryName.setText(categorySet.getPlaceType());

      PlaceInfo place = categorySet.getPlace();
      String placeType = "";
      String roomDeviceType = "";

      if (place != null) {
        placeType = place.getPlaceType();
      }

      if (categorySet.getPlaceType() != null) {
        roomDeviceType = categorySet.getPlaceType();
      }

      // The icon is hidden only when both the category's and the place's type are empty.
      viewHolder.categoryIcon.setVisibility(placeType.isEmpty() && roomDeviceType.isEmpty() ? View.GONE : View.VISIBLE);

      // Fall back from the category's own icon to the place icon, then to the default icon
      int groupIconResource = ThingsUtils.getRoomIcon(roomDeviceType);
      if (groupIconResource == -1) {
        groupIconResource = ThingsUtils.getRoomIcon(placeType);
        if (groupIconResource == -1) {
          groupIconResource = R.drawable.ic_default_things_location_icon;
        }
      }
      viewHolder.categoryIcon.setImageResource(groupIconResource);

    } else {
      // Copies are made so merging never modifies the lists held by the category itself.
      HashMap<String, AccessoryControl> newNodesByID = new HashMap<>(categorySet.getNodesById());
      ArrayList<ThingStatus> newScenes = new ArrayList<>(categorySet.getScenes());

      // Merges nodes already cached for this place type into a copy, so the category's own map
      // stays as it is.
      if (devicesByCategory.containsKey(categorySet.getPlaceType())) {
        newNodesByID.putAll(devicesByCategory.get(categorySet.getPlaceType()));
      }
      devicesByCategory.put(categorySet.getPlaceType(), newNodesByID);

      if (deviceListsByCategory.containsKey(categorySet.getPlaceType())) {
        // Adds the cached scenes not already present, so rebinding the same category adds nothing
        // twice.
        for (ThingStatus cachedScene : deviceListsByCategory.get(categorySet.getPlaceType())) {
          if (!newScenes.contains(cachedScene)) {
            newScenes.add(cachedScene);
          }
        }
      }
      deviceListsByCategory.put(categorySet.getPlaceType(), newScenes);

      CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
      Resources resources = App.getAppContext().getResources();
      HashMap<String, Object> deviceData = new HashMap<>();
      deviceData.put(resources.getString(R.string.ACCESSORY_HASH_MAP_KEY), categorySet.getActionsById());
      deviceData.put(resources.getString(R.string.THING_DATA_HASH_MAP_KEY), categorySet.getSettingsById());
      deviceData.put(resources.getString(R.string.STATUS_ARRAY_LIST_KEY), categorySet.getDevices());
      deviceData.put(resources.getString(R.string.CONTROL_HASH_MAP_KEY), categorySet.getNodesById());
      // The nested adapter receives the category's own maps, not the merged copies cached above.
      viewHolder.deviceAdapter.updateData(deviceData);
      // This needs at least one entry in the settings map.
      positionByKey.put(categorySet.getSettingsById().keySet().toArray()[0] + "", holder.getAdapterPosition());
    }
  }

  @Override
  public int getItemCount() {
    return categories.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Header rows are the categories whose name matches the header text, ignoring case.
    if (categories.get(position).getName().equalsIgnoreCase(App.getAppContext().getResources().getString(R.string.thingHeaderText)))
      return 0;
    else
      return 1;
  }


  public class CategoryViewHolder extends RecyclerView.ViewHolder {
    RecyclerView deviceList;
    ImageView settingsButton;
    ImageView roomIcon;
    ThingsAdapter deviceAdapter;
    private CardView cardView;
    private boolean hidden;

    public CategoryViewHolder(View itemView, Context context, boolean hidden, String filterKey, String sortingOrder) {
      super(itemView);
      deviceList = itemView.findViewById(R.id.rvDeviceList);
      settingsButton = itemView.findViewById(R.id.ivSettings);
      roomIcon = itemView.findViewById(R.id.ivRoomCategory);
      cardView = itemView.findViewById(R.id.cvCategory);

      this.hidden = hidden;

      // Three columns with zero spacing. The decoration's other flags are passed as false.
      GridLayoutManager roomLayoutManager = new GridLayoutManager(App.getAppContext(), 3);
      deviceList.setLayoutManager(roomLayoutManager);
      deviceList.addItemDecoration(new GridSpacingItemDecoration(3, CommonUtils.dpToPx(0), false, false));
      deviceList.setItemAnimator(new DefaultItemAnimator());

      deviceAdapter = new ThingsAdapter(context);
      deviceList.setAdapter(deviceAdapter);

      // The card and the settings icon lead to the same screen.
      cardView.setOnClickListener(v -> onCardClick(v));
      settingsButton.setOnClickListener(v -> onSettingsClick(v));
    }

    private void onCardClick(View v) {
      openDeviceInfo(deviceAdapter, getAdapterPosition());
    }

    private void onSettingsClick(View v) {
      openDeviceInfo(deviceAdapter, getAdapterPosition());
    }

  }


  public class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
    private ImageView categoryIcon;
    private TextView categoryName;
    private ImageView masterControlButton;
    private AlertDialog masterControlDialog;

    public CategoryHeaderViewHolder(View view, boolean hidden) {
      super(view);
      categoryIcon = view.findViewById(R.id.ivRoomCategory);
      masterControlButton = view.findViewById(R.id.ivMasterControl);
      categoryName = view.findViewById(R.id.tvRoomCategory);

      // When master control is hidden, openDeviceInfo also returns early, so header and card
      // actions are both disabled.
      masterControlButton.setVisibility(hidden ? View.GONE : View.VISIBLE);
      masterControlButton.setOnClickListener(v -> onMasterControlClick(v));
    }

    private void onMasterControlClick(View v) {
      int position = getAdapterPosition();
      // Clicks during a pending layout (position -1) are ignored. An already open dialog is
      // dismissed before a new one is built.
      if (position >= 0) {
        if (masterControlDialog != null) {
          masterControlDialog.dismiss();
        }

        // The position is captured at click time and used by both dialog buttons.
        View.OnClickListener onPositiveClick = view1 -> turnAllOn(position, view1);

        View.OnClickListener onNegativeClick = view1 -> turnAllOff(position, view1);

        // The message ends with the quoted place type on a new line, for example "... in" followed
        // by "\"Kitchen\"".
        masterControlDialog = DialogHelper.createMasterControlDialog(context,
            context.getString(R.string.DIALOG_ALERT),
            context.getString(R.string.thingsMasterControlText) + " in \n" +
                "\"" + categories.get(getAdapterPosition()).getPlaceType() + "\"",
            onPositiveClick, onNegativeClick, context.getString(R.string.layoutTextTurnAllON), context.getString(R.string.layoutTextTurnAllOFF));

        masterControlDialog.show();

      }
    }

    private void turnAllOn(int position, View v) {

      if (masterControlDialog != null) {
        masterControlDialog.dismiss();
      }

      setAllPower(position, "ON");
    }

    private void turnAllOff(int position, View v) {
      if (masterControlDialog != null) {
        masterControlDialog.dismiss();
      }

      setAllPower(position, "OFF");
    }
  }

  private void openDeviceInfo(ThingsAdapter deviceAdapter, int categoryPosition) {
    if (categoryPosition < 0) {
      return;
    }

    if (masterControlHidden) {
      return;
    }

    AppLogger.getInstance(App.getAppContext()).logTagged("CheckForThingsAdapterSize", "" + deviceAdapter.getItemCount());
    if (deviceAdapter.getItemCount() > 0) {
      // Only the nested grid's first accessory is used. An empty grid, or a null first accessory,
      // opens nothing.
      ThingAccessory accessory = deviceAdapter.getAccessory(0);
      AppLogger.getInstance(App.getAppContext()).logTagged("CheckForThingsAdapterSize", "IsNull " + accessory);
      if (accessory != null) {
        Thing info = categories.get(categoryPosition).getSettingsById().get(accessory.getAccessoryMacId());
        // The newly-added flag is cleared and saved before the screen opens.
        if (info.isNewlyAdded()) {
          info.setNewlyAdded(false);
          ThingsVM.saveThing(info, false, false, false);
        }

        Intent launcherIntent = new Intent(App.getAppContext(), DeviceInfo.class);
        Resources resources = App.getAppContext().getResources();
        launcherIntent.putExtra(resources.getString(R.string.intentMacID), accessory.getAccessoryMacId());
        launcherIntent.putExtra(resources.getString(R.string.intentAccessoryIdentifier), accessory.getIdentifier());
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(launcherIntent);
      }
    }
  }

  private void setAllPower(int categoryPosition, String status) {
    if (categoryPosition < 0) {
      return;
    }
    HashMap<String, String> requestData = new HashMap<>();
    String sceneRoomType = categories.get(categoryPosition).getPlaceType();
    // Both caches are filled only in onBindViewHolder; if this category has not been bound since
    // loadThings, there is nothing to send and the request is skipped.
    ArrayList<ThingStatus> scenes = deviceListsByCategory.get(sceneRoomType);
    HashMap<String, AccessoryControl> nodesMap = devicesByCategory.get(sceneRoomType);
    if (scenes == null || nodesMap == null) {
      return;
    }

    for (ThingStatus status1 : scenes) {
      // Node keys take the form "macId/accessoryIdentifier/identifier", as ThingsVM writes them.
      AccessoryControl node = nodesMap.get(status1.getMacId() + "/" + status1.getAccessoryIdentifier() + "/" + status1.getIdentifier());
      HashMap<String, String> controlStatusList = ThingsUtils.getControlStatus(node);


      // Scenes with no matching node, or whose thing ThingsVM cannot find, add nothing to the
      // request.
      if (node != null) {
        Thing info = ThingsVM.getThing(node.getMacId());
        if (info != null) {


          // For build numbers accepted by isAboveTwo, one masterControl message goes per device.
          // For example, mac "AB12" gives key "AB12/masterControl" with {"power":"ON"}, and
          // several nodes on one device overwrite that same key. Other devices get a node-specific
          // payload on the node's topics.
          if (ThingsUtils.isAboveTwo(info.getBuildNumber())) {
            try {
              JSONObject payload = new JSONObject();
              payload.put("power", status);
              requestData.put(node.getMacId() + "/" + "masterControl", payload.toString());
            } catch (Exception e) {
              AppLogger.getInstance(App.getAppContext()).logTagged("DeviceClassificationAdapter", "Non-Fatal Exception: " + e.getMessage());
            }
          } else {
            String payload = ThingsUtils.buildJsonPayload(node.getIdentifier(), controlStatusList.get("key"), status, info);
            requestData.put(node.getMacId() + "/" + node.getTopics(), payload);
          }
        }
      }
    }

    if (powerDialog != null) {
      powerDialog.dismiss();
    }

    // The dialog is shown even when no request was built.
    powerDialog = DialogHelper.createProgressDialog(context,
        "Turning " + status + " all devices...");

    powerDialog.setCanceledOnTouchOutside(false);
    powerDialog.show();

    // The whole request map, together with the dialog, is passed to publishSequentially.
    MqttThingHandler.publishSequentially(requestData, powerDialog);
  }

  /**
   * Stores the search term and sort order. onCreateViewHolder passes the current values to each
   * new category holder.
   */
  public void setFilter(String searchTerm, String sortingOrder) {
    this.searchText = searchTerm;
    this.sortOrder = sortingOrder;
  }


}
