/*
 * Drives each payment path of the SDK end to end under Robolectric. A payment goes to
 * EvlabexClient.makePayment or checkPayment with an SdkDriver as its listener. The test then works
 * the screens the SDK starts (the card form, the ACS page, the PayPal page), or none, and reads
 * the answer the listener recorded. SdkDriver.approve decides whether the gateway's answer is
 * SUCCESS or FAILED, and the after-hook turns it off so no test inherits another's setting. A
 * second payment within one test gets a fresh SdkDriver, so each answer can be checked on its own.
 */
package de.evlabex.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import de.evlabex.paymentsdk.models.CardToken;
import de.evlabex.paymentsdk.models.Cryptogram;
import de.evlabex.paymentsdk.models.EvlabexAndroidPayPayment;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;
import de.evlabex.paymentsdk.ui.activity.PayPalWebViewActivity;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.widgets.CardFormComponent;

import io.card.payment.CreditCard;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;


/** Each job of the payment SDK, from EvlabexClient (G: from the widget) to the caller's listener, against the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class SdkJobsTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with its own listener, which
     * has heard nothing yet.
     */
    final SdkDriver listener = new SdkDriver();
    /**
     * One client per test, built for environment QA; every payment and status check in a test goes
     * through it.
     */
    final EvlabexClient client = SdkDriver.client("QA");

    /**
     * Runs after every test, including failed ones, so approval switched on by one test cannot
     * turn another test's expected FAILED into SUCCESS.
     */
    @After
    public void unpaid() {
        SdkDriver.approve(false);
    }

    /**
     * Reads a field's shown text. EditText extends TextView, so this works for the input fields as
     * well as the labels.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly without key events. Any text watchers on the field still fire, as
     * they do for setText.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /**
     * Casts the listener's answer to a payment response. If the SDK answered through onError
     * instead, the cast throws ClassCastException and the test fails there.
     */
    static EvlabexPaymentResponse response(SdkDriver listener) {
        return (EvlabexPaymentResponse) listener.answer();
    }

    /**
     * Gives access to what the page's WebView was told to load: a URL, or data with a base URL.
     */
    static ShadowWebView webView(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.paymentsdk_a_webview_webview));
    }

    /** A: the card screen, filled by typing, card.io's scan and the date picker; then the saved card, asking only its security code. */
    @Test
    public void cardPaymentOnTheSdkScreen() {
        // Payment without a stored token, so the screen shows the full card form.
        EvlabexCardPayment payment = SdkDriver.card();
        payment.setAttempt3d(false);
        client.makePayment(payment, null, listener);
        // The SDK opens its own payment screen for a card payment; the test takes that activity to
        // fill it in.
        PaymentActivity screen = SdkDriver.started(PaymentActivity.class, null);
        type(screen, R.id.paymentsdk_card_holder, "anna lee");
        // Tapping the scan area must start card.io's activity; the class is checked by name on the
        // next line.
        screen.findViewById(R.id.paymentsdk_scan_card_wrapper).performClick();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("io.card.payment.CardIOActivity", scan.getComponent().getClassName());
        // Plays back card.io's result under its scanResult extra. The @Config on the class
        // instruments io.card.payment, so CreditCard can be built here.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("io.card.payment.scanResult", new CreditCard("4111111111111111", 12, 2030, "123", null, null)));
        EditText number = screen.findViewById(R.id.paymentsdk_card_number);
        assertEquals("4111111111111111", number.getText().toString());
        // Index 0 of the compound drawables is the start-side icon, which shows the brand found
        // from the number.
        assertEquals(R.drawable.paymentsdk_ic_visa, shadowOf(number.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("12/2030", text(screen, R.id.paymentsdk_card_year));
        // Focusing the expiry field opens a date picker dialog, which the next line takes as the
        // latest dialog.
        screen.findViewById(R.id.paymentsdk_card_year).requestFocus();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(2031, 2, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets posted main-thread work finish, so the picker's date reaches the expiry field
        // before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("3/2031", text(screen, R.id.paymentsdk_card_year));
        screen.findViewById(R.id.paymentsdk_pay).performClick();
        EvlabexPaymentResponse paid = response(listener);
        // Approval is off here, so the gateway declines the payment. It still returns a card
        // token, which the second half of the test reuses.
        assertEquals(EvlabexTransactionState.FAILED, paid.getTransactionState());
        assertEquals("411111******1111", paid.getCardToken().getMaskedAccountNumber());

        // The second payment must succeed, to show that a saved token alone carries the payment.
        SdkDriver.approve(true);
        SdkDriver again = new SdkDriver();
        EvlabexCardPayment saved = SdkDriver.card();
        saved.setAttempt3d(false);
        // Rebuilds the token from the first answer. The screen then switches to asking only for
        // the security code.
        saved.setCardToken(new CardToken(paid.getCardToken().getTokenId(), paid.getCardToken().getMaskedAccountNumber()));
        client.makePayment(saved, null, again);
        screen = SdkDriver.started(PaymentActivity.class, null);
        // With a token, the holder name and expiry rows are hidden, and the number field shows the
        // masked number.
        assertEquals(View.GONE, screen.findViewById(R.id.paymentsdk_card_holder).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.paymentsdk_card_year_wrapper).getVisibility());
        assertEquals("411111******1111", text(screen, R.id.paymentsdk_card_number));
        type(screen, R.id.paymentsdk_card_sc, "321");
        screen.findViewById(R.id.paymentsdk_pay).performClick();
        assertEquals(EvlabexTransactionState.SUCCESS, response(again).getTransactionState());
        // The gateway answers with the same token id it issued for the first payment, not a new
        // one.
        assertEquals(paid.getCardToken().getTokenId(), response(again).getCardToken().getTokenId());
    }

    /** B: 3-D Secure on the card screen: the SDK posts to the ACS, shows its page; the page's form and the TermUrl page's bridge call end the payment. */
    @Test
    public void threeDSecureOnTheSdkScreen() throws Exception {
        // SdkDriver.card() without setAttempt3d(false), so the payment asks for 3-D Secure.
        client.makePayment(SdkDriver.card(), null, listener);
        PaymentActivity screen = SdkDriver.started(PaymentActivity.class, null);
        type(screen, R.id.paymentsdk_card_holder, "anna lee");
        // The number is typed with spaces, the way the form groups it.
        type(screen, R.id.paymentsdk_card_number, "5555 5555 5555 4444");
        type(screen, R.id.paymentsdk_card_year, "12/2030");
        type(screen, R.id.paymentsdk_card_sc, "123");
        screen.findViewById(R.id.paymentsdk_pay).performClick();
        // The pay tap must lead from the card screen to the ACS page; the page is taken with the
        // card screen as its starter.
        ACSWebViewActivity acs = SdkDriver.started(ACSWebViewActivity.class, screen);
        assertEquals("https://api-qa.payments.example/acs", webView(acs).getLastLoadDataWithBaseURL().baseUrl);
        // An attribute value in the posted page ends with these query parameters, with & escaped
        // as &amp; as HTML requires.
        assertTrue(webView(acs).getLastLoadDataWithBaseURL().data.contains("&amp;merchant_account_id=merchant-1&amp;transaction_type=purchase\""));
        // Runs the ACS page's form and then the bridge call of the page that follows, which
        // carries the payment's result.
        SdkDriver.browse(acs);
        // Hands the ACS page's result back to the card screen, which only then answers the
        // listener.
        SdkDriver.returnTo(screen, acs);
        EvlabexPaymentResponse paid = response(listener);
        assertEquals(EvlabexTransactionState.FAILED, paid.getTransactionState());
        // The final answer has no three-d block: the 3-D Secure round is over.
        assertNull(paid.getThreeD());
        assertEquals("555555******4444", paid.getCardToken().getMaskedAccountNumber());
    }

    /** B without the screen: the ACS page is started from the caller's context and answers the client by broadcast; the next one is answered once. */
    @Test
    public void threeDSecureWithoutTheScreen() throws Exception {
        // The payment must succeed, so that the success of the flow is proven without the screen.
        SdkDriver.approve(true);
        client.makePayment(SdkDriver.extended(true), null, listener);
        // No parent screen: the ACS page runs on its own and answers the client by broadcast.
        SdkDriver.browse(SdkDriver.started(ACSWebViewActivity.class, null));
        assertEquals(EvlabexTransactionState.SUCCESS, response(listener).getTransactionState());
        SdkDriver next = new SdkDriver();
        client.makePayment(SdkDriver.extended(true), null, next);
        SdkDriver.browse(SdkDriver.started(ACSWebViewActivity.class, null));
        // Waits for the second payment's answer before the counts are checked.
        response(next);
        // The second payment is answered once, and its broadcast does not reach the first
        // payment's listener a second time.
        assertEquals(1, next.heard.size());
        assertEquals(1, listener.heard.size());
    }

    /** C: card payments without the SDK's screen, by card data and as a wallet payment with its cryptogram. */
    @Test
    public void cardPaymentsWithoutTheScreen() {
        // Card data sent directly with 3-D Secure off, so the gateway answers at once with FAILED,
        // as approval is off.
        client.makePayment(SdkDriver.extended(false), null, listener);
        assertEquals(EvlabexTransactionState.FAILED, response(listener).getTransactionState());
        assertEquals("411111******1111", response(listener).getCardToken().getMaskedAccountNumber());

        // The wallet payment must succeed, to show that the cryptogram alone carries the payment.
        SdkDriver.approve(true);
        EvlabexAndroidPayPayment wallet = new EvlabexAndroidPayPayment(null, UUID.randomUUID().toString(), "merchant-1",
                EvlabexTransactionType.PURCHASE, new BigDecimal("23.90"), "EUR", null);
        wallet.setCardBrand(CardBrand.VISA);
        // The wallet payment carries no card number, only a brand and this cryptogram.
        wallet.setCryptogram(new Cryptogram("android-pay", "AgAAAAAABk4DWZ4C28yUQAAAAAA="));
        SdkDriver walletListener = new SdkDriver();
        client.makePayment(wallet, null, walletListener);
        // Answered without any screen, straight from the gateway's reply.
        assertEquals(EvlabexTransactionState.SUCCESS, response(walletListener).getTransactionState());
    }

    /** D: PayPal: the payment screen posts, the PayPal page is loaded by its URL, and its bridge call ends the payment; its status then answers. */
    @Test
    public void payPal() throws Exception {
        EvlabexPayPalPayment payment = new EvlabexPayPalPayment(null, UUID.randomUUID().toString(), "merchant-1",
                EvlabexTransactionType.PURCHASE, new BigDecimal("23.90"), "EUR", null);
        client.makePayment(payment, null, listener);
        PaymentActivity screen = SdkDriver.started(PaymentActivity.class, null);
        // The payment screen starts the PayPal page itself; the test takes it with the payment
        // screen as its starter.
        PayPalWebViewActivity payPal = SdkDriver.started(PayPalWebViewActivity.class, screen);
        // The PayPal page is loaded by URL, with the gateway's id in the query, rather than by
        // posting data as the ACS page is.
        assertTrue(webView(payPal).getLastLoadedUrl().startsWith("https://api-qa.payments.example/paypal?id="));
        // The page's bridge call returns the result that ends the payment.
        SdkDriver.browse(payPal);
        SdkDriver.returnTo(screen, payPal);
        EvlabexPaymentResponse paid = response(listener);
        assertEquals(EvlabexTransactionState.FAILED, paid.getTransactionState());
        assertEquals("paypal", paid.getPaymentMethods().getPaymentMethod()[0].getName());
        SdkDriver status = new SdkDriver();
        // A status check goes through the payment screen too, so the next line must take that
        // screen for the check to run.
        client.checkPayment(payment, status);
        SdkDriver.started(PaymentActivity.class, null);
        // The status names the same transaction and the same FAILED state as the payment's own
        // answer.
        assertEquals(paid.getTransactionId(), response(status).getTransactionId());
        assertEquals(EvlabexTransactionState.FAILED, response(status).getTransactionState());
    }

    /** E: SEPA: names, IBAN, the mandate agreement that enables Pay, today's signed date. */
    @Test
    public void sepa() {
        client.makePayment(new EvlabexSepaPayment(null, UUID.randomUUID().toString(), "merchant-1", EvlabexTransactionType.PURCHASE,
                new BigDecimal("23.90"), "EUR", null, "DE98ZZZ09999999999", "MANDATE-1", null, "Pizza Star", null), null, listener);
        PaymentActivity screen = SdkDriver.started(PaymentActivity.class, null);
        // The signed date is today, in ISO form. Locale.ENGLISH keeps the digits ASCII, whatever
        // the JVM's default locale is.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), text(screen, R.id.paymentsdk_signed_date));
        type(screen, R.id.paymentsdk_first_name, "anna");
        type(screen, R.id.paymentsdk_last_name, "lee");
        // IBAN typed with spaces, grouped in fours.
        type(screen, R.id.paymentsdk_iban, "DE89 3704 0044 0532 0130 00");
        View pay = screen.findViewById(R.id.paymentsdk_pay);
        // With all fields filled, Pay stays disabled until the mandate switch is on.
        assertFalse(pay.isEnabled());
        ((Switch) screen.findViewById(R.id.paymentsdk_sepa_switch)).setChecked(true);
        assertTrue(pay.isEnabled());
        pay.performClick();
        EvlabexPaymentResponse paid = response(listener);
        assertEquals(EvlabexTransactionState.FAILED, paid.getTransactionState());
        // The answer names the payment method as sepadirectdebit.
        assertEquals("sepadirectdebit", paid.getPaymentMethods().getPaymentMethod()[0].getName());
    }

    /** F: the status of a payment, as the gateway keeps it. */
    @Test
    public void status() {
        // The payment succeeds; approval is switched off again before the status check.
        SdkDriver.approve(true);
        EvlabexExtendedCardPayment payment = SdkDriver.extended(false);
        client.makePayment(payment, null, listener);
        EvlabexPaymentResponse paid = response(listener);
        SdkDriver.approve(false);
        SdkDriver status = new SdkDriver();
        client.checkPayment(payment, status);
        // As in payPal, the status check runs through the payment screen.
        SdkDriver.started(PaymentActivity.class, null);
        assertEquals(paid.getTransactionId(), response(status).getTransactionId());
        // Still SUCCESS after approval was switched off: the status reports the state the gateway
        // stored for this transaction, not the current approval setting.
        assertEquals(EvlabexTransactionState.SUCCESS, response(status).getTransactionState());
    }

    /** G: the card widget: brand, number, expiry and security-code checks, reported as state codes; a stored card asks only its code. */
    @Test
    public void cardWidget() {
        // A plain activity, so the widget can be checked outside the SDK's payment screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> states = new ArrayList<Integer>();
        // The widget reports each change as an int extra in a local broadcast; -1 would mean the
        // extra was missing.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getIntExtra("TAG_RESULT", -1));
            }
        }, new IntentFilter("E_FORM_INPUT_STATE_CHANGED"));
        // Built for a new card, with no stored token, number, expiry or brand.
        CardFormComponent widget = new CardFormComponent(host, null, true, null, null, null, null);
        host.setContentView(widget);
        // Each row fills card number, month, year and code in turn; its last state code: unknown brand 8,
        // a Mastercard failing the Luhn check at full length 9, cleared 10, a Visa (11) with month 12
        // (13) and a past year 14, a good year (15) with a partial code 17, a full code (18) with all valid 19.
        String[][] inputs = { { "9999999" }, { "5555555555554445" }, { "" }, { "4111111111111111", "12", "20" }, { null, null, "30", "12" }, { null, null, null, "123" } };
        // One expected last state code per row of inputs, matched by index.
        int[] expected = { 8, 9, 10, 14, 17, 19 };
        // The field order matches the column order of inputs: number, month, year, security code.
        EditText[] fields = { widget.getCardForm().getCardNumberView(), widget.getExpirationDateForm().getCardExpirationMonthView(),
                widget.getExpirationDateForm().getCardExpirationYearView(), widget.getSecurityCodeForm().getCardSecurityCodeView() };
        for (int i = 0; i < inputs.length; i++) {
            // A null entry, or a row that is shorter than the others, leaves that field as it was.
            // For example, the fifth row sets only the year to 30 and the code to 12.
            for (int f = 0; f < inputs[i].length; f++)
                if (inputs[i][f] != null)
                    fields[f].setText(inputs[i][f]);
            // Delivers the broadcasts queued by the setText calls before the last code is read.
            ShadowLooper.idleMainLooper();
            // On a mismatch, the message lists every code received so far.
            assertEquals(states.toString(), expected[i], (int) states.get(states.size() - 1));
        }
        // Codes that are never the last of a row must still have been sent along the way.
        assertTrue(states.containsAll(Arrays.asList(11, 13, 15, 18)));
        assertEquals("visa", widget.getCardType());
        assertTrue(widget.areCardDataValid());
        // The number comes back grouped in fours with spaces, although it was typed without them.
        assertEquals("4111 1111 1111 1111", widget.getCardNumber());

        // The four strings reach the state, in this order, as token, masked number, MMYY expiry and brand.
        CardFormComponent stored = new CardFormComponent(host, null, false, "4000123412341111", "**** 1111", "1230", "visa");
        // A stored card asks only for its security code.
        assertTrue(stored.isSecurityCodeOnly());
        // The month is the first two digits of the MMYY string, here 12 from 1230.
        assertEquals("12", stored.getCardExpirationMonth());
        stored.getSecurityCodeForm().getCardSecurityCodeView().setText("123");
        assertTrue(stored.areCardDataValid());
        stored.getSecurityCodeForm().getCardSecurityCodeView().setText("12");
        // Even for a stored card, a code of two digits is not valid.
        assertFalse(stored.areCardDataValid());

        // Made as from a layout, the widget is an empty form for a new card.
        CardFormComponent plain = new CardFormComponent(host);
        plain.getCardForm().getCardNumberView().setText("4111111111111111");
        // The brand is found from the number alone, with no other field filled in.
        assertEquals("visa", plain.getCardType());
    }
}
