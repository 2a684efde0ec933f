// Stand-in for Glide (not served here): a standalone set of request options.
package com.bumptech.glide.request;

public class RequestOptions extends BaseRequestOptions<RequestOptions> {
}
