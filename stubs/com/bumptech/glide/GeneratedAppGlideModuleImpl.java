// Stand-in for Glide's annotation-processor output (not run here): makes Glide.with() hand out the app's generated AppRequestManager.
package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.mimefen.smartdevices.utils.AppRequestManager;

final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }
}
