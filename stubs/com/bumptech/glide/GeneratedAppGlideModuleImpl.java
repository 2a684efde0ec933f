// Stand-in for Glide's generated API (not served here): what Glide's annotation processor would make from the app's @GlideModule, so Glide.with() hands out the app's AppRequestManager.
package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.mimefen.smartdevices.utils.AppRequestManager;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }
}
