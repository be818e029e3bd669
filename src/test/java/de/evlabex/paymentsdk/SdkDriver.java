package de.evlabex.paymentsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;
import de.evlabex.paymentsdk.ui.activity.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.PaymentServer;

/**
 * Shared driving code of the SDK's tests and example: the caller's listener, which keeps what it
 * hears; waiting on the main looper; and the host's part, starting the activities the SDK asks for
 * and doing a browser's part for a page shown in a web view, against the payment stand-in.
 */
public class SdkDriver implements EvlabexResponseListener {
    public final List<Object> heard = new CopyOnWriteArrayList<Object>();

    public SdkDriver() {
        PaymentServer.start();
    }

    @Override
    public void onResponse(EvlabexPaymentResponse response) {
        heard.add(response);
    }

    @Override
    public void onError(EvlabexResponseError error) {
        heard.add(error);
    }

    /** Switches the payment stand-in to approve, or back to unpaid, on the copy that serves. */
    public static void approve(boolean paid) {
        standIn("standin.PaymentServer", "approve", paid);
    }

    /** Sets a stand-in's switch on its copy that serves, the one on the system class path. */
    public static void standIn(String standIn, String field, boolean on) {
        try {
            ClassLoader.getSystemClassLoader().loadClass(standIn).getField(field).setBoolean(null, on);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static EvlabexClient client(String environment) {
        return EvlabexClientBuilder.newInstance(RuntimeEnvironment.getApplication(), environment).build();
    }

    /** A card payment of 23.90 EUR to merchant-1, under a new request id. */
    public static EvlabexCardPayment card() {
        return new EvlabexCardPayment(null, UUID.randomUUID().toString(), "merchant-1", EvlabexTransactionType.PURCHASE, new BigDecimal("23.90"), "EUR", null);
    }

    /** The same without the SDK's screen: a Visa card's data, 3-D Secure attempted or not. */
    public static EvlabexExtendedCardPayment extended(boolean threeD) {
        EvlabexExtendedCardPayment payment = new EvlabexExtendedCardPayment(null, UUID.randomUUID().toString(), "merchant-1", EvlabexTransactionType.PURCHASE, new BigDecimal("23.90"), "EUR", null);
        CardBundle card = new CardBundle();
        card.setLastName("ANNA LEE");
        card.setCardNumber("4111111111111111");
        card.setCardDate("12/2030");
        card.setCardSecurityCode("123");
        card.setCardType("visa");
        payment.setCardBundle(card);
        payment.setAttempt3d(threeD);
        return payment;
    }

    /** What the listener heard first, once it heard it. */
    public Object answer() {
        return await(() -> heard.isEmpty() ? null : heard.get(0));
    }

    /** Idles the main looper until the value is there, for at most 20 seconds. */
    public static <T> T await(Callable<T> value) {
        try {
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
                T t = value.call();
                if (t != null && !Boolean.FALSE.equals(t))
                    return t;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("nothing came");
    }

    /**
     * The activity the SDK starts next, created and resumed as Android would; with a caller, as
     * started by it for a result.
     */
    public static <A extends Activity> A started(Class<A> type, Activity caller) {
        Intent intent = await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null || next.getComponent().getClassName().equals(type.getName()) ? next : null;
        });
        ActivityController<A> controller = Robolectric.buildActivity(type, intent);
        if (caller != null)
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        return controller.setup().get();
    }

    /** Hands a finished activity's result to the activity that started it, as Android would. */
    public static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * The browser's part in a web-view activity: fetches what its web view loaded (a PayPal page by
     * URL; for a 3-D Secure page, the form that page posts at once), and calls the page's bridge
     * with what the result page's script passes.
     */
    public static void browse(WebViewActivity activity) throws Exception {
        WebView view = activity.findViewById(R.id.paymentsdk_a_webview_webview);
        String page = shadowOf(view).getLastLoadedUrl() != null ? fetch(shadowOf(view).getLastLoadedUrl(), null)
                : submit(shadowOf(view).getLastLoadDataWithBaseURL().data);
        Matcher result = Pattern.compile("var result = (.*);\n").matcher(page);
        result.find();
        bridge(activity, "onTransactionChange", result.group(1));
    }

    /** Calls a method of the page's JavaScript bridge, window.mobileTransactionHandler. */
    public static void bridge(WebViewActivity activity, String name, Object... args) throws Exception {
        Object handler = shadowOf((WebView) activity.findViewById(R.id.paymentsdk_a_webview_webview)).getJavascriptInterface("mobileTransactionHandler");
        for (Method m : handler.getClass().getMethods())
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(handler, args);
            }
        ShadowLooper.idleMainLooper();
    }

    /** Posts a page's form with its fields, as the page's script does on loading. */
    static String submit(String html) throws Exception {
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        action.find();
        StringBuilder form = new StringBuilder();
        Matcher input = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (input.find())
            form.append(form.length() == 0 ? "" : "&").append(input.group(1)).append('=')
                    .append(URLEncoder.encode(unescape(input.group(2)), "UTF-8"));
        return fetch(unescape(action.group(1)), form.toString());
    }

    static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&amp;", "&");
    }

    /** GET, or POST of a form when given one; the body, whatever the status. */
    static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int n; (n = in.read()) >= 0;)
            body.write(n);
        return body.toString("UTF-8");
    }
}
