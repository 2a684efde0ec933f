// Stand-in for Google Play services base (not served here): an item that can be copied out of its buffer.
package com.google.android.gms.common.data;

public interface Freezable<T> {
    T freeze();
}
