package com.mimefen.smartdevices.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.utils.PlaceIconMapper;

import java.util.HashMap;
import java.util.List;

public class PlaceCategoryAdapter extends RecyclerView.Adapter<PlaceCategoryAdapter.PlaceCategoryViewHolder> {
    private List<String> categories;
    private HashMap<String, Boolean> selectedCategories;

    public PlaceCategoryAdapter(List<String> categories, String selectedCategory) {
        // Selection keys are lowercased, so matching ignores case; a null selectedCategory throws
        // here.
        this.categories = categories;
        selectedCategories = new HashMap<>();
        selectedCategories.clear();
        selectedCategories.put(selectedCategory.toLowerCase(), true);
    }

    @Override
    public PlaceCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_recyclerview_image_and_text, parent, false);
        return new PlaceCategoryViewHolder(item);
    }

    @Override
    public void onBindViewHolder(PlaceCategoryViewHolder holder, int position) {
        //get the selected category
        String category = categories.get(position);

        //set the text for the label of the view
        String text = categories.get(position);
        holder.labelText.setText(text);

        //set the icon for the category in the adapter
        holder.categoryIcon.setImageResource(PlaceIconMapper.getPlaceIconBasic(text));

        //more presentation logic choose right layout
        holder.background.setBackgroundResource(R.drawable.bg_place_unselected);
        holder.labelText.setTextColor(App.getContext().getResources().getColor(R.color.tvMyPlaces));

        if (selectedCategories != null) {
            if (selectedCategories.containsKey(category.toLowerCase())) {
                // I am current so mark me
                //set the item to suggest that it is the current selected item
                holder.background.setBackgroundResource(R.drawable.bg_place_selected);
                holder.labelText.setTextColor(App.getContext().getResources().getColor(R.color.placeCategorySelectedColor));

            } else {
                //set the layout to not selected layout
                holder.background.setBackgroundResource(R.drawable.bg_place_unselected);
                holder.labelText.setTextColor(App.getContext().getResources().getColor(R.color.tvMyPlaces));
            }
        }
    }

    //view holder for items in the adapter
    class PlaceCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView labelText;
        ImageView categoryIcon;
        RelativeLayout background;

        PlaceCategoryViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.tvtext);
            categoryIcon = (ImageView) itemView.findViewById(R.id.ivPlaceIcon);
            background = (RelativeLayout) itemView.findViewById(R.id.rlPlace);
        }
    }

    //method to set an item as selected according to its position
    public void selectCategory(int pos) {
        // Clearing first keeps exactly one category selected.
        selectedCategories.clear();
        selectedCategories.put(categories.get(pos).toLowerCase(), true);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Same as the position overload, but the name need not be in the list; then no row shows as
     * selected.
     */
    public void selectCategory(String categoryName) {
        selectedCategories.clear();
        selectedCategories.put(categoryName.toLowerCase(), true);
        notifyDataSetChanged();
    }
}
