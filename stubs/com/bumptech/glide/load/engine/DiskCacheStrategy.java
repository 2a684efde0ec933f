// Stand-in for Glide (not served here): whether fetched source data is kept in the disk cache.
package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.DataSource;

public final class DiskCacheStrategy {
    /** Caches remote data on disk. */
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy(true, "ALL");
    /** Caches nothing on disk. */
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false, "NONE");
    /** Caches remote data on disk (the default). */
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy(true, "AUTOMATIC");

    private final boolean cachesRemoteData;
    private final String name;

    private DiskCacheStrategy(boolean cachesRemoteData, String name) {
        this.cachesRemoteData = cachesRemoteData;
        this.name = name;
    }

    /**
     * Unlike Glide, nothing here decides on caching transformed resources.
     */
    public boolean isDataCacheable(DataSource dataSource) {
        return cachesRemoteData && dataSource == DataSource.REMOTE;
    }

    @Override
    public String toString() {
        return name;
    }
}
