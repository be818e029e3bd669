package com.braratro.pizzastar;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The shop's payment page for an order (extra "id"), started by cart for a result: PayPal here,
 * Sofortüberweisung in PaymentActivityS. When the page leads to the shop's return address it
 * finishes with RESULT_OK for status=success, else (another status, or Back) RESULT_CANCELED;
 * MainActivity hands that on to cart.resultPP.
 */
public class PaymentActivity extends Activity {

	static final String RETURN = "https://shop.example/app/return.php";

	/** The payment page's address, to which the order number is added. */
	String page() {
		return "https://shop.example/app/paypal.php?id=";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(RETURN))
					return false;
				setResult("success".equals(Uri.parse(url).getQueryParameter("status")) ? RESULT_OK : RESULT_CANCELED);
				finish();
				return true;
			}
		});
		setContentView(web);
		web.loadUrl(page() + getIntent().getStringExtra("id").trim());
	}
}
