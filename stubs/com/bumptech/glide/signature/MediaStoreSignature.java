// Stand-in for Glide (not served here): a signature key from a mime type, a modified date and an orientation.
package com.bumptech.glide.signature;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class MediaStoreSignature implements Key {
    private final String mimeType;
    private final long dateModified;
    private final int orientation;

    public MediaStoreSignature(String mimeType, long dateModified, int orientation) {
        this.mimeType = mimeType == null ? "" : mimeType;
        this.dateModified = dateModified;
        this.orientation = orientation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ByteBuffer.allocate(12).putLong(dateModified).putInt(orientation).array());
        messageDigest.update(mimeType.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaStoreSignature)) {
            return false;
        }
        MediaStoreSignature that = (MediaStoreSignature) o;
        return dateModified == that.dateModified && orientation == that.orientation && mimeType.equals(that.mimeType);
    }

    @Override
    public int hashCode() {
        return (mimeType.hashCode() * 31 + Long.hashCode(dateModified)) * 31 + orientation;
    }

    @Override
    public String toString() {
        return "MediaStoreSignature{" + mimeType + "," + dateModified + "," + orientation + "}";
    }
}
