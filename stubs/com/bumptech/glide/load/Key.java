// Stand-in for Glide (not served here): a cache key part (models, signatures).
package com.bumptech.glide.load;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
    Charset CHARSET = Charset.forName("UTF-8");

    /** Adds this key's identity to the disk cache key. */
    void updateDiskCacheKey(MessageDigest messageDigest);
}
