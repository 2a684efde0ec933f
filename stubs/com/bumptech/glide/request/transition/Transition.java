// Stand-in for Glide (not served here): the animation between placeholder and resource (none here; always null).
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
