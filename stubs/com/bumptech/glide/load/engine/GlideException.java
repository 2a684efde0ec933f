// Stand-in for Glide (not served here): the failure handed to RequestListener.onLoadFailed.
package com.bumptech.glide.load.engine;

public final class GlideException extends Exception {
    public GlideException(String detailMessage) {
        super(detailMessage);
    }

    public GlideException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
