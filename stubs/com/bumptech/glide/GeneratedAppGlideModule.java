// Stand-in for Glide (not served here): base of the class Glide's annotation processor generates from the app's @GlideModule.
package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;

abstract class GeneratedAppGlideModule {
    abstract RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory();
}
