/*
 * Shows an upgrade page in a WebView. The title and URL come from intent extras, and a missing or
 * empty extra falls back to a string resource. Creating the activity also sets a process-wide
 * static flag that other code reads through isUpgradeRequired(). The inner WebViewClient keeps
 * only the initial URL inside the WebView and sends any other URL the page navigates to out
 * through an ACTION_VIEW intent. It also shows the progress indicator while pages load, cancels on
 * SSL errors and answers HTTP auth only for the API host.
 */
package au.com.solrevo.framework.activitity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.solrevo.ACApplication;
import au.com.solrevo.framework.R;

/**
 * Activity to show an upgrade page in a web view.
 */
public class UpgradeAppActivity extends Activity {

    public static final String TITLE_EXTRA = "title";
    public static final String URL_EXTRA = "url";

    /**
     * Static, so it outlives this activity instance. onCreate sets it to true and nothing here
     * resets it, so once set it stays true for the rest of the process.
     */
    private static boolean isUpgradeRequired = false;

    public final String CLASS_NAME = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isUpgradeRequired = true;

        setContentView(R.layout.upgrade_app_activity);

        String upgradeTitle = getIntent().getStringExtra(TITLE_EXTRA);

        // An absent or zero-length extra both count as missing. The URL below follows the same
        // fallback rule with its own resource.
        if (upgradeTitle == null || upgradeTitle.length() == 0) upgradeTitle = getString(R.string.title_activity_upgrade_app);
        String upgradeUrl = getIntent().getStringExtra(URL_EXTRA);

        if (upgradeUrl == null || upgradeUrl.length() == 0) upgradeUrl = getString(R.string.default_upgrade_url);

        Log.d(CLASS_NAME, upgradeTitle);
        Log.d(CLASS_NAME, upgradeUrl);

        setTitle(upgradeTitle);

        WebView webView = (WebView) findViewById(R.id.webview);
        // The client gets the resolved URL, after the fallback, so that it compares later
        // navigations against the page actually loaded.
        webView.setWebViewClient(new UpgradeActivityWebViewClient(upgradeUrl));
        webView.loadUrl(upgradeUrl);
    }

    /**
     * Reads the static flag. It is false until an UpgradeAppActivity has run onCreate in this
     * process.
     */
    public static boolean isUpgradeRequired() {
        return isUpgradeRequired;
    }

    /*
     * Shows progress while loading and opens any other URL externally
     */

    private class UpgradeActivityWebViewClient extends WebViewClient {

        /**
         * Only a navigation whose URL equals this string exactly stays in the WebView.
         */
        private String mInitialUrl;

        public UpgradeActivityWebViewClient(String initialUrl) {
            // Runs from onCreate after setContentView, which is what lets findViewById find the
            // indicator here. The indicator is visible before the first page starts.
            findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);
            mInitialUrl = initialUrl;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abort the load on any certificate error instead of
            // proceeding.
            handler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The app's credentials go only to the app's own server (the API base URL's host);
            // any other host's challenge is refused.
            if (host != null && host.equalsIgnoreCase(Uri.parse(getString(R.string.api_base_url)).getHost())) {
                handler.proceed(ACApplication.getAppContext().getString(R.string.auth_username), ACApplication.getAppContext().getString(R.string.auth_password));
            } else {
                handler.cancel();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            findViewById(R.id.progress_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Paired with onPageStarted so the indicator shows only while a page is loading.
            findViewById(R.id.progress_indicator).setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;

            // The comparison is exact string equality, so a URL that differs only by a fragment or
            // a trailing slash counts as another URL and opens externally.
            if (!mInitialUrl.equals(url)) {
                // Open any URL other than the initial one in an external viewer
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                // Returning true stops the WebView from loading the URL itself after handing it
                // off.
                result = true;
            } else {
                result = super.shouldOverrideUrlLoading(view, url);
            }

            return result;
        }

    }
}
