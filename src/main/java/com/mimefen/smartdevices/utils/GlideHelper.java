/*
 * Fetches Glide's request manager for a context as AppRequestManager; other types fail the cast.
 */
package com.mimefen.smartdevices.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

final public class GlideHelper {

  public static AppRequestManager getGlideRequestManager(Context context) {
    return (AppRequestManager) Glide.with(context);
  }

}
