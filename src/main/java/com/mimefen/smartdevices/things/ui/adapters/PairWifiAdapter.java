/*
 * Lists Wi-Fi scan results by SSID, with the "ACMEDEV-" text removed for display. setResults swaps
 * the list and turns null into an empty list, and getResult returns null instead of throwing for
 * out-of-range positions.
 */
package com.mimefen.smartdevices.things.ui.adapters;

import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;

import java.util.ArrayList;

public class PairWifiAdapter extends RecyclerView.Adapter {

    private ArrayList<ScanResult> wifiResults;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindResult((WifiViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PairWifiAdapter(ArrayList<ScanResult> results) {
        this.wifiResults = results;
    }

    public WifiViewHolder createHolder(ViewGroup parent, int viewType){
        // Inflated with the application context rather than the parent's context.
        View view = LayoutInflater.from(App.getAppContext()).inflate(R.layout.device_pair_item, parent, false);
        return new WifiViewHolder(view);
    }

    /**
     * Reads the holder's own adapter position and ignores lastSeenPosition; NO_POSITION binds
     * nothing.
     */
    public void bindResult(WifiViewHolder holder, int lastSeenPosition){
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
            return;
        // replace removes every occurrence, so "ACMEDEV-Lamp01" shows as "Lamp01".
        holder.ssidText.setText(wifiResults.get(holder.getAdapterPosition()).SSID.replace("ACMEDEV-", ""));
    }


    @Override
    public int getItemCount() {
        return wifiResults.size();
    }

    public void setResults(ArrayList<ScanResult> results){
        // Null becomes an empty list, so getItemCount and getResult keep working.
        wifiResults = results == null ? new ArrayList<>() : results;
        notifyDataSetChanged();
    }

    public ScanResult getResult(int position){
        // Returns null for -1 or for an index at or past the end.
        if(wifiResults.size() > position && position != -1) {
            return wifiResults.get(position);
        }
        return null;
    }


    class WifiViewHolder extends RecyclerView.ViewHolder {
        private TextView ssidText;

        public WifiViewHolder(View view) {
            super(view);

            ssidText = view.findViewById(R.id.tvWifiName);
        }

    }
}
