/*
 * Continues a 3-D Secure payment by posting the PaReq, a return URL and an MD form string to the
 * ACS URL, then showing the returned page in ACSWebViewActivity. continueInThreeDTransaction
 * encodes the merchant fields into the MD, builds a handler with its own timed OkHttp client, and
 * calls makeACSRedirect, which posts asynchronously. A network failure or a non-2xx reply is
 * reported through ThreeDSecureResponseListener. A successful page opens the web view for a result
 * when started from PaymentActivity, and as a new task from any other context.
 */
package de.evlabex.paymentsdk.api;

import android.content.Context;
import android.content.Intent;

import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.models.json.helpers.ThreeD;
import de.evlabex.paymentsdk.ui.activity.ACSWebViewActivity;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class ThreeDSecureProcessHandler {

    private OkHttpClient httpClient;
    private ThreeDSecureResponseListener listener;
    private Context context;
    private int loadingMessage;
    private int timeout;


    /**
     * timeout is in seconds and is also passed on to the web view. loadingMessage is a string
     * resource id.
     */
    public ThreeDSecureProcessHandler(Context context, ThreeDSecureResponseListener listener, int loadingMessage, int timeout) {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();
        this.context = context;
        this.listener = listener;
        this.loadingMessage = loadingMessage;
        this.timeout = timeout;
    }

    /**
     * Writes the body into an okio buffer and reads it back as UTF-8. Returns null if writing
     * fails.
     */
    private static String bodyToString(final RequestBody body) {
        String bodyString = null;
        try {
            final Buffer buffer = new Buffer();
            body.writeTo(buffer);
            bodyString = buffer.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bodyString;
    }

    /**
     * Create new form to post to ACS
     */
    private void postToAcs(final String url, String pareq, String termUrl, String md) {
        FormBody formBody = null;
        try {

            formBody = new FormBody.Builder()
                    .add("PaReq", pareq)
                    .add("TermUrl", termUrl)
                    .add("MD", md)
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
        }

        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // The callbacks run asynchronously, so the caller gets no result from makeACSRedirect
        // itself.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onResponse(null, new EvlabexResponseError(-5, e.getMessage()), null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx replies open the web view.
                if (response.isSuccessful()) {

                    String content = response.body().string();
                    Intent intent = new Intent(context, ACSWebViewActivity.class);
                    // The web view receives the ACS page HTML, the ACS URL, the timeout and the
                    // loading message id.
                    intent.putExtra("CONTENT", content);
                    intent.putExtra("URL", url);
                    intent.putExtra("TIMEOUT", timeout);
                    intent.putExtra("LOADING_MESSAGE", loadingMessage);
                    // From PaymentActivity, the result returns to that activity under the
                    // RESULT_CODE_A_ACS request code.
                    if (context instanceof PaymentActivity) {
                        ((PaymentActivity)context).startActivityForResult(intent, PaymentActivity.RESULT_CODE_A_ACS);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else if (listener != null) {
                    // The non-2xx body text is passed as the raw response. EvlabexClientImpl
                    // reports it as error -1.
                    listener.onResponse(null, null, response.body().string());
                }
            }
        });
    }

    /**
     * Static method for continuing in 3DS transaction
     */
    public static void continueInThreeDTransaction(Context context, ThreeDSecureResponseListener listener,
                                                   int timeout, ThreeD threeD, String returnUrl, String fieldName,
                                                   String fieldValue, int loadingDialogMessageText, String merchantAccountId, String transactionType) {


        ThreeDSecureProcessHandler threeDSecureProcessHandler = new ThreeDSecureProcessHandler(context, listener, loadingDialogMessageText, timeout);
        // The form encodes as URL-encoded pairs, for example
        // "f=v&merchant_account_id=m&transaction_type=t", and that string is posted as MD.
        FormBody formBody = new FormBody.Builder()
                .add(fieldName, fieldValue)
                .add("merchant_account_id", merchantAccountId)
                .add("transaction_type", transactionType)
                .build();
        String bodyString = bodyToString(formBody);

        // The ACS URL and PaReq come from the gateway's 3-D data, and returnUrl is posted as
        // TermUrl.
        threeDSecureProcessHandler.makeACSRedirect(threeD.getAcsUrl(), threeD.getPareq(), returnUrl, bodyString);
    }

    /**
     * Rebuild request for ACS redirect and post it
     */
    public void makeACSRedirect(String acsUrl, String pareq, String termUrl, String md) {
        postToAcs(acsUrl, pareq, termUrl, md);
    }
}
