/*
 * Shows one of several help or policy web pages, chosen by boolean intent extras, with JavaScript
 * enabled and pull-to-refresh. LinkWebViewClient keeps only pages on one fixed host inside the
 * WebView. It hands mailto: links to an e-mail app and every other link to an external viewer. A
 * progress overlay is shown in onCreate until onPageFinished hides it. Back navigation walks the
 * WebView history before closing the screen.
 */
package com.mimefen.smartdevices.ui;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.mimefen.smartdevices.App;
import com.mimefen.smartdevices.R;
import com.mimefen.smartdevices.utils.AppLogger;
import com.mimefen.smartdevices.utils.ServerUrls;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    ImageView backButton;
    private boolean isFromPrivacyPolicy, isFromHowTo, isFromFeedback, isFromImportantSettings;

    private TextView titleView;

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout progressLayout;

    String logTag = WebViewActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_web_view);
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeContainer);
        webView = (WebView) findViewById(R.id.ccWebview);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        progressLayout = (RelativeLayout)findViewById(R.id.rlProgressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView)findViewById(R.id.tvTitle);

        isFromPrivacyPolicy = getIntent().getBooleanExtra(getString(R.string.intentIsFromPrivacyPolicy), false);
        isFromHowTo = getIntent().getBooleanExtra(getString(R.string.intentIsFromHowTo), false);
        isFromFeedback = getIntent().getBooleanExtra(getString(R.string.intentIsFromFeedback), false);
        isFromImportantSettings = getIntent().getBooleanExtra(App.getInstance().getResources().getString(R.string.intentIsFromImportantSettings), false);

        // The extras are checked in a fixed order and the first true one wins. If none is set, no
        // URL is loaded and no client is attached.
        if(isFromPrivacyPolicy)
        {
            webView.loadUrl(ServerUrls.getPrivacyPolicyUrl());
            titleView.setText(getString(R.string.layoutTextPrivacyPolicy));
            webView.setWebViewClient(new LinkWebViewClient());
        }

        else if(isFromHowTo)
        {
            webView.loadUrl(ServerUrls.getHowToUrl());
            webView.setWebViewClient(new LinkWebViewClient());
            titleView.setText(getString(R.string.layoutTextHowTo));

        }

        else if(isFromFeedback)
        {
            webView.loadUrl(ServerUrls.getFeedbackUrl());
            webView.setWebViewClient(new LinkWebViewClient());
            titleView.setText(getString(R.string.layoutTextContactus));
        }

        else if(isFromImportantSettings)
        {
            // A manufacturer that does not match any case below keeps the "stock" key. Matching
            // ignores case, and two names share the "emui" key.
            String manufacturer = "stock";
            if(Build.MANUFACTURER.equalsIgnoreCase("samsung"))
                manufacturer = "samsung";
            else if(Build.MANUFACTURER.equalsIgnoreCase("oppo"))
                manufacturer = "oppo";
            else if(Build.MANUFACTURER.equalsIgnoreCase("xiaomi"))
                manufacturer = "redmi";
            else if(Build.MANUFACTURER.equalsIgnoreCase("honor") || Build.MANUFACTURER.equalsIgnoreCase("huawei"))
                manufacturer = "emui";

            webView.loadUrl(ServerUrls.getHelpUrl(manufacturer));
            webView.setWebViewClient(new LinkWebViewClient());
            titleView.setText(App.getInstance().getResources().getString(R.string.layoutTextImportantSettings));
        }

        // This stays visible until LinkWebViewClient.onPageFinished hides it.
        progressLayout.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this::onBackClick);
        swipeRefresh.setOnRefreshListener(this::refreshPage);

    }


    private void onBackClick(View view) {
        // The toolbar back button and the system back key share the same rule: step back in page
        // history first, and leave only when there is none.
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    private void refreshPage() {
        // Passing true also clears disk-cached files, so the reload fetches the page fresh. The
        // refresh spinner is stopped in onPageFinished.
        webView.clearCache(true);
        webView.reload();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    // Sends mailto: links to an e-mail app and links to other sites to the browser
    private class LinkWebViewClient extends android.webkit.WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url){
            /** Return true if this is handled **/
            AppLogger.getInstance(App.getInstance()).logError(logTag, "Url " + url);

            // Returning true means the WebView does not load the URL itself.
            if(url.startsWith("mailto:"))
            {
                MailTo mailTo = MailTo.parse(url);
                Intent i = createEmailIntent(mailTo.getTo(), mailTo.getSubject(),mailTo.getBody(), mailTo.getCc());
                // setData replaces the message/rfc822 type set in createEmailIntent, so the intent
                // resolves as SENDTO with the mailto URI.
                i.setData(Uri.parse(url));
                startActivity(i);
                // The current page is reloaded after handing off the mail link.
                view.reload();
                return true;
            } else if("www.vendor.example".equals(Uri.parse(url).getHost())) {
                /** This is my web site, so do not override and let my WebView to load the page **/
                return false;
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

        }


        @Override
        public void onPageFinished(WebView view, String url) {

            // The page's own title overrides the fixed title set in onCreate.
            titleView.setText(view.getTitle());
            swipeRefresh.setRefreshing(false);
            progressLayout.setVisibility(View.GONE);
        }

        private Intent createEmailIntent(String to, String subject, String body, String cc)
        {
            Intent i = new Intent(Intent.ACTION_SENDTO);

            // The recipient is wrapped in a one-element array because EXTRA_EMAIL expects a String
            // array, while CC is passed as a single string.
            i.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
            i.putExtra(Intent.EXTRA_TEXT   , body);
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_CC, cc);
            i.setType("message/rfc822");

            return i;
        }
    }



}
