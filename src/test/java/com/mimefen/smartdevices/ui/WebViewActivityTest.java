/*
 * Opens WebViewActivity under Robolectric with one boolean extra that picks the page, then checks
 * the URL the WebView was last asked to load, the title text and how its WebViewClient routes
 * links. The extra's key is a string resource. setUp stores a signed-in profile before each test
 * and tearDown clears it, because the feedback address is built from that profile's email, name
 * and phone. Both tests go through the helpers open and loadedUrl. Each call to open builds a new
 * activity with its own WebView.
 */
package com.mimefen.smartdevices.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.database.UserDetails;
import com.mimefen.smartdevices.viewmodel.ProfileDetailsVM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The vendor's web pages (not reachable here: the test reads the URL the WebView was asked to load). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        // The signed-in user, stored as LoginUtils stores it.
        ProfileDetailsVM.clearProfileDetails();
        ProfileDetailsVM.setProfileDetails(new UserDetails("Asha Rao", "9876543210", "secret1", "asha@mail.example",
                null, "token-1", true, "91", 0, "", 0));
    }

    @After
    public void tearDown() {
        // The cached profile is static: later tests start from their own stored user.
        ProfileDetailsVM.clearProfileDetails();
    }

    /**
     * The extra's value is true and its key is the text of the given resource id. setup() drives
     * the activity through create, start and resume, so the page load has already been requested
     * when the activity is returned.
     */
    private static WebViewActivity open(int extraKey) {
        Intent intent = new Intent(App.getInstance(), WebViewActivity.class)
                .putExtra(App.getInstance().getString(extraKey), true);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String loadedUrl(WebViewActivity activity) {
        // Reads from the Robolectric shadow of the WebView with id ccWebview, so nothing is
        // fetched and the result is the last address passed to a load call.
        return shadowOf((WebView) activity.findViewById(R.id.ccWebview)).getLastLoadedUrl();
    }

    @Test
    public void eachPageLoadsItsAddress() {
        WebViewActivity activity = open(R.string.intentIsFromPrivacyPolicy);
        assertEquals("https://www.vendor.example/privacy_policy.html", loadedUrl(activity));
        assertEquals(activity.getString(R.string.layoutTextPrivacyPolicy),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());

        assertEquals("https://www.vendor.example/howto/index.html", loadedUrl(open(R.string.intentIsFromHowTo)));
        // The profile's fields become percent-encoded query parameters: the @ in the email becomes
        // %40 and the space in the name becomes %20.
        assertEquals("https://www.vendor.example/feedback/feedback_form.html?email=asha%40mail.example&name=Asha%20Rao&phone=9876543210",
                loadedUrl(open(R.string.intentIsFromFeedback)));
        // Robolectric's maker is none of the listed ones: the stock help page.
        assertEquals("https://www.vendor.example/help/stock.html", loadedUrl(open(R.string.intentIsFromImportantSettings)));
    }

    @Test
    public void linksOnTheVendorSiteStayAndOthersOpenOutside() {
        WebViewActivity activity = open(R.string.intentIsFromHowTo);
        WebView webView = activity.findViewById(R.id.ccWebview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A link on the vendor site returns false, so the WebView keeps it and no other activity
        // is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://www.vendor.example/howto/lights.html"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Any other web address returns true and goes to an ACTION_VIEW intent whose data is the
        // same URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.example.org/place"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://maps.example.org/place", browser.getDataString());

        // A mailto link becomes an ACTION_SENDTO intent, with the subject query value moved into
        // EXTRA_SUBJECT.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@vendor.example?subject=Hi"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
