// Stand-in for Glide (not served here): base class of the app's @GlideModule; nothing here is configured by it.
package com.bumptech.glide.module;

public abstract class AppGlideModule {
}
