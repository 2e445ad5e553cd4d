/*
 * Opens the URL from the launching intent's data in a full-screen WebView built in code, with no
 * layout file.
 */
package biz.ixrefen.artwidget.library;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the link that it is started with (the intent's data) inside the app.
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // links followed on the page stay in this view
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The artwork screen's linked-text clicks start this screen with the link as the intent
        // data, as the tests check.
        webView.loadUrl(getIntent().getDataString());
    }
}
