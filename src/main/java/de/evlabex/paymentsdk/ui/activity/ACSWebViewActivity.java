/*
 * Shows a 3-D Secure ACS page that arrives as HTML text instead of being fetched, and reports the
 * page's result string back. onCreate reads the HTML from the CONTENT extra and the address from
 * the URL extra, and reload renders the same pair again. deliverResponse returns the result as an
 * activity result and returnResponse as a local broadcast; both mark it as not cancelled and close
 * the screen.
 */
package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Implementation of ACS WebView Activity, which injects given ACS page (in HTML format) to webView.
 */

public class ACSWebViewActivity extends WebViewActivity {

    public static final String CONTENT = "CONTENT";
    private String content;

    @Override
    protected void reload() {
        webView.loadDataWithBaseURL(pageUrl, content, "text/html", "utf-8", "");
    }

    @Override
    protected void deliverResponse(String response) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(PaymentActivity.TAG_BACK_PRESSED, false);
        resultIntent.putExtra(PaymentActivity.TAG_ACS_RESULT_DATA, response);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Broadcasts the result on E_EVLABEX_WEBVIEW_RESPONSE instead of using setResult.
     */
    @Override
    protected void returnResponse(String response) {
        final Intent resultIntent = new Intent(PaymentActivity.E_EVLABEX_WEBVIEW_RESPONSE);
        resultIntent.putExtra(PaymentActivity.TAG_BACK_PRESSED, false);
        resultIntent.putExtra(PaymentActivity.TAG_ACS_RESULT_DATA, response);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        content = getIntent().getStringExtra(CONTENT);
        pageUrl = getIntent().getStringExtra("URL");
        loadingMessage = getIntent().getIntExtra(PaymentActivity.LOADING_MESSAGE, -1);

        // The URL serves as the base URL, so relative links and form targets in the HTML resolve
        // against the ACS address.
        webView.loadDataWithBaseURL(pageUrl, content, "text/html", "utf-8", "");
    }
}
