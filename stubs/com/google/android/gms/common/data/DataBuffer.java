// Stand-in for Google Play services base (not served here): a releasable list of results.
package com.google.android.gms.common.data;

public interface DataBuffer<T> extends Iterable<T> {
    int getCount();

    T get(int position);

    void release();

    void close();
}
