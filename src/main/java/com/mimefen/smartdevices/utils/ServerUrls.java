/*
 * Builds the addresses the app talks to and the web pages it opens. The four server addresses are
 * read from string resources through App's context on every call, so App must be initialized
 * before any of them is used and nothing is cached. The web page links join a fixed base with
 * values from the package name, the stored profile or the caller.
 */
package com.mimefen.smartdevices.utils;

import android.net.Uri;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

public class ServerUrls {
    //get mqtt server address
    public static String getMqttServerAddress()
    {
        return App.getAppContext().getResources().getString(R.string.mqtt_server_address_prod);
    }

    //get api server address
    public static String getApiServerAddress()
    {
        return App.getAppContext().getResources().getString(R.string.api_server_address_prod);
    }

    //get profile pic address
    public static String getProfilePicAddress()
    {
        return App.getAppContext().getResources().getString(R.string.profile_pic_address_prod);
    }

    //get things api server address
    public static String getThingsApiAddress()
    {
        return App.getAppContext().getResources().getString(R.string.api_server_address_things_prod);
    }

    public static String getPlayStoreUrl() {
        // The app's own package name becomes the id query parameter, so the store page always
        // matches the installed build.
        return "https://play.google.com/store/apps/details?id="
                + App.getAppContext().getPackageName() + "&hl=en";
    }

    public static String getFeedbackUrl() {
        // Each profile value is passed through Uri.encode, so spaces, ampersands or other reserved
        // characters in a name or email cannot break the query string.
        return "https://www.vendor.example/feedback/feedback_form.html?email="
                + Uri.encode(ProfileDetailsVM.getProfileDetails().email) + "&name="
                + Uri.encode(ProfileDetailsVM.getProfileDetails().name)
                + "&phone=" + Uri.encode(ProfileDetailsVM.getProfileName());
    }

    public static String getHelpUrl(String page) {
        // The page name is inserted without encoding, so callers must pass a plain path segment;
        // for example "faq" ends in /help/faq.html.
        return "https://www.vendor.example/help/" + page + ".html";
    }

    public static String getPrivacyPolicyUrl() {
        return "https://www.vendor.example/privacy_policy.html";
    }

    public static String getHowToUrl() {
        return "https://www.vendor.example/howto/index.html";
    }

    public static String getWebsiteUrl() {
        return "https://www.vendor.example";
    }
}
