/*
 * Feeds a spinner with one bold text row per state string, using the location spinner item layout.
 * A null entry leaves its row's text as the layout default. getCount logs the current count at
 * error level on every call.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.utils.AppLogger;

import java.util.ArrayList;

public class StatesSpinnerAdapter extends BaseAdapter {
    /**
     * Tag for the error-level log line written by getCount.
     */
    String logTag = "ThingsStatesSpinnerAdapter";
    private LayoutInflater inflater;
    private ArrayList<String> states;
    private Context context;



    public StatesSpinnerAdapter( ArrayList<String> states, Context context) {
        this.states = states;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        AppLogger.getInstance(App.getInstance()).logError(logTag, "Count " + states.size());
        return states.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i,

                        View view, ViewGroup viewGroup) {
        // A new view is inflated on every call; convertView is never reused.
        View v = inflater.inflate(R.layout.layout_things_location_spinner_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tvLocationName);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
            if (states.get(i) != null) {
                tv.setText(states.get(i));
            }
        tv.setSelected(true);
        return v;
    }




}
