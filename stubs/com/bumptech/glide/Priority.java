// Stand-in for Glide (not served here): request priorities.
package com.bumptech.glide;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
}
