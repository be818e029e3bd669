/*
 * Drives EvlabexClient jobs through SdkDriver, which is both the listener and the host that starts
 * the activities the SDK asks for, and checks the first error each listener hears. A job that
 * opens the SDK's screen needs SdkDriver.started before its answer can come. Because answer()
 * returns only the first thing a listener heard, each later job in a test gets its own SdkDriver.
 * Otherwise it would read the earlier job's result.
 */
package de.evlabex.paymentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

import io.card.payment.CreditCard;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The error paths of the SDK's jobs, each ending at the caller's listener (or at the field in error). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.card.payment")
public class SdkErrorsTest {
    /**
     * Built per test instance; its constructor starts PaymentServer, so the gateway is up before
     * any client is made.
     */
    final SdkDriver listener = new SdkDriver();

    /**
     * The cast fails if a success arrived first, which makes a payment that wrongly went through
     * fail the test.
     */
    static EvlabexResponseError error(SdkDriver listener) {
        return (EvlabexResponseError) listener.answer();
    }

    /**
     * Resolves a string resource, so messages are compared with the app's resources rather than
     * with copied text.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The message set on the field by TextView.setError, or null if the field passed.
     */
    static CharSequence error(PaymentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    /** Empty or invalid fields get the style's messages, and nothing is sent. */
    @Test
    public void invalidFields() {
        PaymentPageStyle style = new PaymentPageStyle();
        // Only this message is swapped for another string, which shows that the screen takes it
        // from the style; the other three come from the style's defaults.
        style.errorInvalidLastName = R.string.paymentsdk_cardholder;
        SdkDriver.client("QA").makePayment(SdkDriver.card(), style, listener);
        PaymentActivity screen = SdkDriver.started(PaymentActivity.class, null);
        // Holder and date stay empty; the number differs from a valid test number only in its last
        // digit, and the security code has two digits.
        SdkJobsTest.type(screen, R.id.paymentsdk_card_number, "4111 1111 1111 1112");
        SdkJobsTest.type(screen, R.id.paymentsdk_card_sc, "12");
        screen.findViewById(R.id.paymentsdk_pay).performClick();
        assertEquals(string(R.string.paymentsdk_cardholder), error(screen, R.id.paymentsdk_card_holder));
        assertEquals(string(style.errorInvalidCardNumber), error(screen, R.id.paymentsdk_card_number));
        assertEquals(string(style.errorInvalidCardDate), error(screen, R.id.paymentsdk_card_year));
        assertEquals(string(style.errorInvalidCardSecurityCode), error(screen, R.id.paymentsdk_card_sc));

        // A SEPA payment with no style, to reach the IBAN check on the same screen class.
        SdkDriver.client("QA").makePayment(new EvlabexSepaPayment(null, UUID.randomUUID().toString(), "merchant-1", EvlabexTransactionType.PURCHASE,
                new BigDecimal("23.90"), "EUR", null, null, null, null, "Pizza Star", null), null, listener);
        PaymentActivity sepa = SdkDriver.started(PaymentActivity.class, null);
        SdkJobsTest.type(sepa, R.id.paymentsdk_first_name, "anna");
        SdkJobsTest.type(sepa, R.id.paymentsdk_last_name, "lee");
        SdkJobsTest.type(sepa, R.id.paymentsdk_iban, "DE88 3704 0044 0532 0130 00");
        ((Switch) sepa.findViewById(R.id.paymentsdk_sepa_switch)).setChecked(true);
        sepa.findViewById(R.id.paymentsdk_pay).performClick();
        assertEquals(string(R.string.paymentsdk_enter_iban), error(sepa, R.id.paymentsdk_iban));
        // Validation errors keep both screens open and send nothing to the listener.
        assertFalse(screen.isFinishing() || sepa.isFinishing());
        assertTrue(listener.heard.isEmpty());
    }

    /** An environment the SDK doesn't know: -1, with the screen and without. */
    @Test
    public void unknownEnvironment() {
        EvlabexClient client = SdkDriver.client("MOON");
        client.makePayment(SdkDriver.card(), null, listener);
        // The screen still opens for the unknown environment; the error comes only once it is
        // started.
        SdkDriver.started(PaymentActivity.class, null);
        assertEquals(string(R.string.paymentsdk_msg_environment_error), error(listener).getErrorMessage());
        SdkDriver headless = new SdkDriver();
        client.makePayment(SdkDriver.extended(false), null, headless);
        assertEquals(-1, error(headless).getErrorCode());
        // The first job's entry is still the first thing that listener heard.
        assertEquals(-1, error(listener).getErrorCode());
    }

    /**
     * The user's cancel: -3 from the payment screen and from the 3-D Secure page. A status check of
     * that payment starts its 3-D Secure again; the ACS refuses the spent PaReq and its error body
     * ends the check with -1.
     */
    @Test
    public void cancelThenStatus() {
        EvlabexClient client = SdkDriver.client("INT03");
        client.makePayment(SdkDriver.card(), null, listener);
        SdkDriver.started(PaymentActivity.class, null).onBackPressed();
        assertEquals(-3, error(listener).getErrorCode());

        SdkDriver cancelled = new SdkDriver();
        EvlabexExtendedCardPayment payment = SdkDriver.extended(true);
        client.makePayment(payment, null, cancelled);
        // The back press asks first; the positive button confirms the cancel.
        SdkDriver.started(ACSWebViewActivity.class, null).onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.paymentsdk_msg_user_cancelled), error(cancelled).getErrorMessage());

        SdkDriver status = new SdkDriver();
        // The same payment object, so the check carries the request id that was just cancelled.
        client.checkPayment(payment, status);
        SdkDriver.started(PaymentActivity.class, null);
        assertEquals(-1, error(status).getErrorCode());
        assertTrue(error(status).getErrorMessage().contains("The ACS knows no such PaReq"));
    }

    /** No answer: TEST keeps its certificate pins, so the TLS check fails (-5); a 3-D Secure page that starts processing and never answers times out (-5). */
    @Test
    public void noAnswer() throws Exception {
        SdkDriver.client("TEST").makePayment(SdkDriver.extended(false), null, listener);
        assertEquals(-5, error(listener).getErrorCode());
        assertTrue(error(listener).getErrorMessage().startsWith("Certificate pinning failure"));

        SdkDriver waiting = new SdkDriver();
        SdkDriver.client("QA").makePayment(SdkDriver.extended(true), null, waiting);
        SdkDriver.bridge(SdkDriver.started(ACSWebViewActivity.class, null), "onProcessingStart");
        // Moves the main looper's clock ahead by DEFAULT_TIMEOUT, read as seconds, so the pending
        // timeout fires without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PaymentActivity.DEFAULT_TIMEOUT));
        assertEquals(-5, error(waiting).getErrorCode());
        assertEquals(string(R.string.paymentsdk_timeout_error_detail), error(waiting).getErrorMessage());
    }

    /** The gateway's error body reaches the listener as -1: a card number it refuses, the status of a payment it never had. */
    @Test
    public void gatewayErrorBody() {
        EvlabexClient client = SdkDriver.client("STACK03");
        EvlabexExtendedCardPayment refused = SdkDriver.extended(false);
        // Changes only the last digit, so every other field of the payment stays valid.
        refused.getCardBundle().setCardNumber("4111111111111112");
        client.makePayment(refused, null, listener);
        assertEquals(-1, error(listener).getErrorCode());
        assertTrue(error(listener).getErrorMessage().contains("card number 4111111111111112 is invalid"));

        SdkDriver status = new SdkDriver();
        // A new extended payment has a fresh UUID request id that was never sent, so the gateway's
        // message names merchant-1 followed by that id.
        client.checkPayment(SdkDriver.extended(false), status);
        SdkDriver.started(PaymentActivity.class, null);
        assertEquals(-1, error(status).getErrorCode());
        assertTrue(error(status).getErrorMessage().contains("No transaction for merchant-1/"));
    }

    /**
     * One result per payment: a payment call still under way when the user goes back answers no
     * one after the cancel; a referenced payment without its parent's id ends with -2 and sends
     * nothing.
     */
    @Test
    public void oneResultOnly() throws Exception {
        final List<Intent> results = new CopyOnWriteArrayList<Intent>();
        // Counts every response broadcast, including one sent after no listener is waiting any
        // more.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(PaymentActivity.E_EVLABEX_RESPONSE));
        EvlabexClient client = SdkDriver.client("QA");
        EvlabexCardPayment payment = SdkDriver.card();
        // Without 3-D Secure, pressing pay goes straight to the gateway call.
        payment.setAttempt3d(false);
        client.makePayment(payment, null, listener);
        PaymentActivity screen = SdkDriver.started(PaymentActivity.class, null);
        SdkJobsTest.type(screen, R.id.paymentsdk_card_holder, "anna lee");
        screen.findViewById(R.id.paymentsdk_scan_card_wrapper).performClick();
        // Hands back a scan result as the scanner activity would, filling in the card number, date
        // and code that were never typed.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("io.card.payment.scanResult", new CreditCard("4111111111111111", 12, 2030, "123", null, null)));
        // The stand-in answers under its class's lock: held, its answer comes after the user went back.
        synchronized (ClassLoader.getSystemClassLoader().loadClass("standin.PaymentServer")) {
            // The synchronized block holds the class object of the system class loader's copy, the
            // one SdkDriver.standIn names as the copy that serves.
            screen.findViewById(R.id.paymentsdk_pay).performClick();
            screen.onBackPressed();
        }
        // The cancel is the first thing heard; the gateway's later answer must not come before it.
        assertEquals(-3, error(listener).getErrorCode());

        SdkDriver referenced = new SdkDriver();
        // The first constructor argument is null, so no parent id goes with the referenced
        // purchase.
        client.makePayment(new EvlabexCardPayment(null, UUID.randomUUID().toString(), "merchant-1", EvlabexTransactionType.REFERENCED_PURCHASE,
                new BigDecimal("23.90"), "EUR", null), null, referenced);
        SdkDriver.started(PaymentActivity.class, null);
        assertEquals(-2, error(referenced).getErrorCode());
        // Idles the looper for two seconds so that a late broadcast, such as the held gateway
        // answer, would be counted before the check.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10))
            ShadowLooper.idleMainLooper();
        // Two broadcasts are expected, the cancel and the -2; a third would mean the late answer
        // was broadcast after the cancel.
        assertEquals(2, results.size());
    }
}
