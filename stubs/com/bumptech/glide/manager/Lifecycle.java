// Stand-in for Glide (not served here): the lifecycle a RequestManager belongs to (no lifecycle tracking here).
package com.bumptech.glide.manager;

public interface Lifecycle {
}
