/*
 * Provides place suggestions for an autocomplete text field. As the user types, the filter from
 * getFilter runs fetchPredictions on the filter's worker thread, which asks the Places geo data
 * client for predictions within the stored bounds and filter and blocks until they arrive.
 * publishResults then swaps in the new prediction list on the UI thread, and getView draws each
 * prediction's primary and secondary text into the two lines of a built-in list item layout. Count
 * and items come from the prediction list, not from the ArrayAdapter's own list.
 */
package com.mimefen.smartdevices.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.utils.AppLogger;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.Places;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Adapter used to show places found from the google places API
 *
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {
    private static String TAG = "PlaceAutoCompleteAdapter";
    /**
     * One shared span instance, passed to getPrimaryText and getSecondaryText so the parts of each
     * suggestion that match the typed text are drawn in bold.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    /**
     * Replaced wholesale by publishResults and left unchanged when a search returns nothing.
     */
    private ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    private LatLngBounds bounds;
    private AutocompleteFilter filter;

    @Override
    public Object getItem(int i) {
        return getPrediction(i);
    }

    /**
     * Contructor for the adapter
     */
    public PlaceAutocompleteAdapter(Context context, com.google.android.gms.common.api.GoogleApiClient apiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        // The built-in layout supplies the text1 and text2 views that getView fills.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    public AutocompletePrediction getPrediction(int i) {
        return predictions.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //get the view from the super view and show texts containing the primary text of the place and secondary text of the place as the address of the place
        view = super.getView(i, view, viewGroup);
        AutocompletePrediction prediction = getPrediction(i);
        TextView textView1 = (TextView) view.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) view.findViewById(android.R.id.text2);
        textView1.setTextColor(App.getContext().getResources().getColor(R.color.black));
        textView2.setTextColor(App.getContext().getResources().getColor(R.color.black));
        if (prediction != null) {
            // Replaces the text the superclass put in text1 from the item's string form.
            textView1.setText(prediction.getPrimaryText(boldStyle));
            textView2.setText(prediction.getSecondaryText(boldStyle));
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence searchText) {
                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> foundPredictions = new ArrayList<>();
                // A null search text yields an empty list and no request is made.
                if (searchText != null) {
                    foundPredictions = fetchPredictions(searchText);
                }
                results.values = foundPredictions;
                // fetchPredictions returns null when the request fails, which is reported as zero
                // results.
                if (foundPredictions != null) {
                    results.count = foundPredictions.size();
                } else {
                    results.count = 0;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // On zero or failed results the previous predictions are kept and observers are
                // told the data is invalid, rather than being given an empty list.
                if (filterResults != null && filterResults.count > 0 && filterResults.values != null) {
                    predictions = (ArrayList<AutocompletePrediction>) filterResults.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Passing null gives the full text with no styling, which is the text placed
                    // in the field when a suggestion is picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    private ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        Task<AutocompletePredictionBufferResponse> predictionsTask = Places.getGeoDataClient(App.getContext()).getAutocompletePredictions(constraint.toString(), bounds, filter);
        AutocompletePredictionBufferResponse predictionsResponse = null;
        try {
            // Tasks.await blocks, so this must run off the main thread; performFiltering meets
            // that because Filter calls it on a worker thread.
            predictionsResponse = Tasks.await(predictionsTask);
        } catch (ExecutionException ex) {
            // Failures are only logged, leaving the response null so the method returns null.
            AppLogger.getInstance(App.getContext()).logTagged(TAG, ex.getMessage());
        } catch (InterruptedException ex) {
            AppLogger.getInstance(App.getContext()).logTagged(TAG, ex.getMessage());
        }
        if (predictionsResponse == null) {
            return null;
        }
        // freezeAndClose copies each prediction into a plain ArrayList and closes the buffer, so
        // the results stay usable after the response is released.
        return (DataBufferUtils.freezeAndClose(predictionsResponse));
    }
}
