/*
 * Shows a list of drawable resource ids, one image per item: each holder inflates
 * thing_tutorial_single_item, and binding sets the id at that position into ivTutorial. The item
 * count is the size of the list, and there is only one view type.
 */
package com.mimefen.smartdevices.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimefen.smartdevices.R;

import java.util.ArrayList;

public class TutorialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Kept as the caller passed it, so changes to the list appear only after the adapter is
     * notified.
     */
    private ArrayList<Integer> imageResIds;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TutorialAdapter.TutorialViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class TutorialViewHolder extends RecyclerView.ViewHolder{

        ImageView tutorialImage;

        public TutorialViewHolder(View itemView) {
            super(itemView);
            tutorialImage = (ImageView) itemView.findViewById(R.id.ivTutorial);
        }
    }

    public TutorialAdapter(ArrayList<Integer> imageResIds) {
        this.imageResIds = imageResIds;
    }

    public TutorialViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.thing_tutorial_single_item, parent, false);
        TutorialViewHolder tvh = new TutorialViewHolder(v);
        return tvh;
    }

    /**
     * The position indexes imageResIds directly, and each entry must be a drawable resource id.
     */
    public void bindViewHolder(TutorialViewHolder holder, int position) {
        holder.tutorialImage.setImageResource(imageResIds.get(position));
    }

    @Override
    public int getItemCount() {
        return imageResIds.size();
    }
}
