/*
 * Shows onboarding cards in a RecyclerView: each position takes its title, description and image
 * resource from three parallel lists given at construction, and each inflated card keeps its three
 * views in a holder so binding only sets values.
 */
package com.mimefen.smartdevices.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.smartdevices.R;

import java.util.ArrayList;

public class OnBoardingAdapter extends RecyclerView.Adapter<OnBoardingAdapter.OnBoardingViewHolder> {
    /**
     * Stored by reference as given; position i in all three lists belongs to the same card.
     */
    private ArrayList<String> titles;
    private ArrayList<String> descriptions;
    private ArrayList<Integer> images;

    public OnBoardingAdapter(ArrayList<String> titles, ArrayList<String> descriptions, ArrayList<Integer> images) {
        this.titles = titles;
        this.descriptions = descriptions;
        this.images = images;
    }

    @Override
    public OnBoardingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.on_boarding_screen, parent, false);
        return new OnBoardingViewHolder(item);
    }

    @Override
    public void onBindViewHolder(OnBoardingViewHolder holder, int position) {
        holder.titleText.setText(titles.get(position));
        holder.descriptionText.setText(descriptions.get(position));
        holder.cardImage.setImageResource(images.get(position));
    }

    @Override
    public int getItemCount() {
        // The item count comes from images alone, so titles and descriptions must hold at least as
        // many entries or binding throws IndexOutOfBoundsException.
        return images.size();
    }

    //class for all views in the recycler view item
    public class OnBoardingViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descriptionText;
        ImageView cardImage;

        public OnBoardingViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in the on_boarding_screen layout; the lookups run once per
            // holder, not on every bind.
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            descriptionText = (TextView) itemView.findViewById(R.id.tvDescription);
            cardImage = (ImageView) itemView.findViewById(R.id.ivFriendCard);
        }
    }
}
