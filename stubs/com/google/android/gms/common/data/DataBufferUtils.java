// Stand-in for Google Play services base (not served here): copies a buffer's items out and closes it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    /** A null buffer (a request that failed) gives null. */
    public static <T, E extends Freezable<T>> ArrayList<T> freezeAndClose(DataBuffer<E> buffer) {
        if (buffer == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(buffer.getCount());
        try {
            for (E item : buffer) {
                list.add(item.freeze());
            }
        } finally {
            buffer.close();
        }
        return list;
    }
}
