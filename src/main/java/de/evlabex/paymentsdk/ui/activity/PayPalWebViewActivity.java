/*
 * Opens the PayPal approval page in the inherited web view by loading the address from the URL
 * extra, both in onCreate and again on reload. The result string goes back either as an activity
 * result under TAG_PAYPAL_RESULT_DATA, which PaymentActivity reads for request code 121, or as a
 * local E_EVLABEX_WEBVIEW_RESPONSE broadcast. Both paths mark back as not pressed and close the
 * screen.
 */
package de.evlabex.paymentsdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Implementation of PayPal WebView Activity, which loads page given by the provided URL to webView.
 */

public class PayPalWebViewActivity extends WebViewActivity {

    @Override
    protected void reload() {
        webView.loadUrl(pageUrl);
    }

    @Override
    protected void deliverResponse(String response) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(PaymentActivity.TAG_BACK_PRESSED, false);
        resultIntent.putExtra(PaymentActivity.TAG_PAYPAL_RESULT_DATA, response);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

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

        pageUrl = getIntent().getStringExtra("URL");

        webView.loadUrl(pageUrl);
    }

}
