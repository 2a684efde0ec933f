// Stand-in for Google Play services base (not served here): a DataBuffer over a list.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Reading after release() fails, as with the real buffers. */
public abstract class AbstractDataBuffer<T> implements DataBuffer<T> {
    private List<T> items;

    protected AbstractDataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    private List<T> items() {
        if (items == null) {
            throw new IllegalStateException("DataBuffer was released");
        }
        return items;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public T get(int position) {
        return items().get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return items().iterator();
    }

    @Override
    public void release() {
        items = null;
    }

    @Override
    public void close() {
        release();
    }
}
