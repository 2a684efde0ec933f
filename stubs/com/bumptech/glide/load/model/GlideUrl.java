// Stand-in for Glide (not served here): an http(s) URL plus the headers to send; the cache key is the URL alone.
package com.bumptech.glide.load.model;

import com.bumptech.glide.load.Key;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

public class GlideUrl implements Key {
    private final String stringUrl;
    private final Headers headers;

    public GlideUrl(URL url) {
        this(url.toString(), Headers.NONE);
    }

    public GlideUrl(String url) {
        this(url, Headers.NONE);
    }

    public GlideUrl(String url, Headers headers) {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        if (headers == null) {
            throw new NullPointerException("headers must not be null");
        }
        this.stringUrl = url;
        this.headers = headers;
    }

    public URL toURL() throws MalformedURLException {
        // The string is used as given, unlike Glide, which first escapes characters that are not
        // allowed in a URL.
        return new URL(stringUrl);
    }

    public String toStringUrl() {
        return stringUrl;
    }

    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    public String getCacheKey() {
        return stringUrl;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(getCacheKey().getBytes(CHARSET));
    }

    @Override
    public String toString() {
        return getCacheKey();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideUrl && getCacheKey().equals(((GlideUrl) o).getCacheKey())
                && headers.equals(((GlideUrl) o).headers);
    }

    @Override
    public int hashCode() {
        return 31 * getCacheKey().hashCode() + headers.hashCode();
    }
}
