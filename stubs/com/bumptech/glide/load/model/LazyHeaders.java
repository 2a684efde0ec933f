// Stand-in for Glide (not served here): a fixed set of HTTP headers built with LazyHeaders.Builder.
package com.bumptech.glide.load.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LazyHeaders implements Headers {
    private final Map<String, String> headers;

    LazyHeaders(Map<String, String> headers) {
        this.headers = Collections.unmodifiableMap(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LazyHeaders && headers.equals(((LazyHeaders) o).headers);
    }

    @Override
    public int hashCode() {
        return headers.hashCode();
    }

    @Override
    public String toString() {
        return "LazyHeaders{headers=" + headers.keySet() + "}";
    }

    public static final class Builder {
        /**
         * Starts empty, while Glide's Builder starts with a default User-Agent header.
         */
        private final Map<String, String> headers = new LinkedHashMap<>();

        /** Adds a header; a second value for the same key is joined with a comma. */
        public Builder addHeader(String key, String value) {
            if (key == null || value == null) {
                throw new NullPointerException("header key and value must not be null");
            }
            String old = headers.get(key);
            headers.put(key, old == null ? value : old + "," + value);
            return this;
        }

        public LazyHeaders build() {
            return new LazyHeaders(new LinkedHashMap<>(headers));
        }
    }
}
