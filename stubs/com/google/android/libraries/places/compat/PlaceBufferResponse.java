// Stand-in for the Places SDK compatibility library (not served here): a buffer of Place results.
package com.google.android.libraries.places.compat;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class PlaceBufferResponse extends AbstractDataBuffer<Place> {
    PlaceBufferResponse(List<Place> items) {
        super(items);
    }
}
