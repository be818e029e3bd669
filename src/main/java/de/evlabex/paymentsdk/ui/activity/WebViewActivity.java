/*
 * Shows a payment page in a WebView and reports how it ended to whatever started this screen. The
 * page's JavaScript calls back through the bridge registered as "mobileTransactionHandler". Page
 * responses go to the subclass's returnResponse or deliverResponse. Cancel and timeout outcomes go
 * out either as an activity result or as a local broadcast. The choice depends on whether the
 * activity was started for a result. A timeout armed when processing starts fires unless
 * responseSent is set first. Both outcome paths clear the handler's pending callbacks before
 * finishing. onCreate sets up swipeContainer and webView, which the scroll listener added in
 * onStart relies on.
 */
package de.evlabex.paymentsdk.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.UIHelper;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

public abstract class WebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key under which a page URL can be passed.
     */
    public static final String URL = "URL";

    protected ProgressDialog progressDialog;
    protected WebView webView;
    protected String pageUrl;
    protected Handler handler;
    /**
     * Set by both cancel/timeout outcome paths; the delayed timeout task checks it so it does not
     * report after an outcome was already sent.
     */
    private boolean responseSent;
    /**
     * String resource id for the progress dialog text, read from the "LOADING_MESSAGE" extra with
     * -1 as the default.
     */
    protected int loadingMessage;
    private int customTitle;
    private int toolbarBackground;
    /**
     * Timeout in seconds, converted to milliseconds when the timer is posted; for example, 30
     * gives a 30000 ms delay.
     */
    protected int timeout;
    /**
     * Only the first onPageFinished dismisses the dialog opened at the end of onCreate; later
     * loads only stop the refresh spinner.
     */
    protected boolean initialLoad = true;
    protected SwipeRefreshLayout swipeContainer;
    /**
     * Kept in a field so onStop can remove the same instance that onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    /**
     * Called on pull-to-refresh.
     */
    protected abstract void reload();

    /**
     * Receives page responses when no calling activity exists, i.e. the activity was not started
     * for a result.
     */
    protected abstract void returnResponse(String response);

    /**
     * Receives page responses when the activity was started for a result.
     */
    protected abstract void deliverResponse(String response);

    /**
     * Removing every pending callback also drops any armed timeout task, so no second outcome
     * follows this one.
     */
    protected void sendResultBroadcast(boolean backPressed, boolean timeOutExpired) {
        handler.removeCallbacksAndMessages(null);
        responseSent = true;
        Intent intent = new Intent("E_EVLABEX_WEBVIEW_RESPONSE");
        intent.putExtra("TAG_BACK_PRESSED", backPressed);
        intent.putExtra("TAG_TIMEOUT_EXPIRED", timeOutExpired);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void dispatchResult(boolean backPressed, boolean timeoutExpired) {
        // getCallingActivity is null unless the activity was launched with startActivityForResult,
        // so listeners then learn the outcome by broadcast.
        if (getCallingActivity() == null) {
            sendResultBroadcast(backPressed, timeoutExpired);
        } else {
            setActivityResult(backPressed, timeoutExpired);
        }
    }

    protected void cancelPayment() {
        // A user cancel is reported as backPressed=true and timeoutExpired=false.
        dispatchResult(true, false);
    }

    private void setupToolbar() {
        // the view parts are only shown if we really have a custom title
        if (customTitle != PaymentPageStyle.NOT_SET) {
            // show toolbar custom title and go back pressed
            final View toolbarView = findViewById(R.id.paymentsdk_v_toolbar);
            toolbarView.setVisibility(View.VISIBLE);
            findViewById(R.id.paymentsdk_toolbar_back_wrapper).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((TextView) findViewById(R.id.paymentsdk_toolbar_title)).setText(getText(customTitle));
            // Any failure while applying the background is printed and ignored; the toolbar then
            // stays visible with its layout background.
            try {
                if (toolbarBackground != PaymentPageStyle.NOT_SET) { // received a custom background
                    toolbarView.setBackgroundResource(toolbarBackground);
                    UIHelper.setStatusBarColor(toolbarBackground, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back does not leave directly; it asks for confirmation, and only "yes" reports a cancel. The
     * toolbar back button routes here too.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.paymentsdk_canceling_payment_msg));
        alert.setPositiveButton(getString(R.string.paymentsdk_confirm_dialog_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelPayment();
            }
        });

        alert.setNegativeButton(getString(R.string.paymentsdk_confirm_dialog_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // FLAG_SECURE keeps the payment page out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.paymentsdk_a_webview);
        handler = new Handler();
        swipeContainer = findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Extras fall back to NOT_SET or PaymentActivity.DEFAULT_TIMEOUT when the caller does not
        // supply them.
        loadingMessage = getIntent().getIntExtra("LOADING_MESSAGE", -1);
        customTitle = getIntent().getIntExtra("CUSTOM_TITLE", PaymentPageStyle.NOT_SET);
        toolbarBackground = getIntent().getIntExtra("TOOLBAR_BACKGROUND", PaymentPageStyle.NOT_SET);
        timeout = getIntent().getIntExtra("TIMEOUT", PaymentActivity.DEFAULT_TIMEOUT);
        webView = findViewById(R.id.paymentsdk_a_webview_webview);
        setupToolbar();
        // JavaScript must be on for the page to reach the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the WebView loads mixed HTTP/HTTPS content in compatibility
            // mode.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page scripts call the methods of MyJavaScriptInterface through this name.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "mobileTransactionHandler");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (initialLoad) {
                    progressDialog.dismiss();
                    initialLoad = false;
                }
                // Stops the spinner after a pull-to-refresh reload finishes.
                swipeContainer.setRefreshing(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslErrorHandler, SslError error) {

                //this event is fired by warnings appearing at invalid, self signed or expired SSL certificates
                //the page is not shown, and the user can only cancel

                AlertDialog.Builder dialog = new AlertDialog.Builder(WebViewActivity.this);
                dialog.setTitle(R.string.paymentsdk_msg_security_warning_title);
                dialog.setMessage(R.string.paymentsdk_msg_security_warning);

                dialog.setNegativeButton(R.string.paymentsdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sslErrorHandler.cancel();
                        // A refused certificate ends the screen the same way as a user cancel.
                        dispatchResult(true, false);
                    }
                });
                dialog.create().show();
            }
        });

        // Indeterminate and not cancelable; it stays until the first page load finishes or
        // processing ends.
        progressDialog = ProgressDialog.show(this, null, getResources().getString(loadingMessage), true, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh only works while the page is scrolled to the top. At scrollY 0
                // it is enabled; at 120 a downward drag scrolls the page instead of reloading it.
                swipeContainer.setEnabled(webView.getScrollY() == 0);
            }
        };

        swipeContainer.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    private void dispatchResponse(String response) {
        if (getCallingActivity() == null) {
            returnResponse(response);
        } else {
            deliverResponse(response);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart, which adds a new listener each time, so listeners do not pile up on
        // the tree observer.
        swipeContainer.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
    }

    private void setActivityResult(boolean backPressed, boolean timeOutExpired) {
        handler.removeCallbacksAndMessages(null);
        responseSent = true;
        Intent resultIntent = new Intent();
        resultIntent.putExtra("TAG_BACK_PRESSED", backPressed);
        resultIntent.putExtra("TAG_TIMEOUT_EXPIRED", timeOutExpired);
        // RESULT_OK is used for both cancel and timeout; the two boolean extras tell them apart.
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void onTimeout() {
        progressDialog.dismiss();
        // Reported as timeoutExpired=true and backPressed=false.
        dispatchResult(false, true);
    }

    /**
     * JavascriptInterface methods run on a WebView thread, not the UI thread. UI work here is
     * therefore posted to handler, which was created on the main thread in onCreate.
     */
    class MyJavaScriptInterface {

        @JavascriptInterface
        public void onProcessingStart() {
            // show progress loader
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog = ProgressDialog.show(WebViewActivity.this, null, getResources().getString(loadingMessage), true, false);
                    // Refresh is blocked while a transaction is processing.
                    swipeContainer.setEnabled(false);
                }
            });
            // create timer for timeout
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // report the expired timeout only if no response was sent
                    if (!responseSent) {
                        onTimeout();
                    }
                }
            }, timeout * 1000);
        }

        @JavascriptInterface
        public void onRequestStateChanged(String mrid, String state, String status, String simpleStatus) {
            // the parameters are ignored
            progressDialog.dismiss();
            // Hands on an empty string, so the subclass learns that the request changed but gets
            // no details.
            dispatchResponse("");
        }

        @JavascriptInterface
        public void onTransactionChange(String transaction) {
            progressDialog.dismiss();
            // The transaction string from the page is handed on unchanged.
            dispatchResponse(transaction);
        }
    }
}
