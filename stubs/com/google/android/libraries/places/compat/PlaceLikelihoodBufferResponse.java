// Stand-in for the Places SDK compatibility library (not served here): a buffer of PlaceLikelihood results.
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class PlaceLikelihoodBufferResponse extends AbstractDataBuffer<PlaceLikelihood> {
    PlaceLikelihoodBufferResponse(List<PlaceLikelihood> items) {
        super(items);
    }
}
