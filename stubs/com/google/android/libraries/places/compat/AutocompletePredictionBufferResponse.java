// Stand-in for the Places SDK compatibility library (not served here): a buffer of AutocompletePrediction results.
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AutocompletePredictionBufferResponse extends AbstractDataBuffer<AutocompletePrediction> {
    AutocompletePredictionBufferResponse(List<AutocompletePrediction> items) {
        super(items);
    }
}
