package de.evlabex.paymentsdk.helpers;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import de.evlabex.paymentsdk.EvlabexPaymentResponse;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.json.helpers.Notifications;

public class ResponseHelper {

    /**
     * Reads the string a 3-D Secure or PayPal page passes to the SDK's JavaScript bridge,
     * window.mobileTransactionHandler.onTransactionChange(transaction). The string is the gateway's
     * payment JSON, in the same keys as a REST reply: either the whole reply {"payment": {...}} or
     * the payment object alone. The empty string that onRequestStateChanged passes, or a string that
     * is no JSON object, gives a payment without values. A payment without payment-methods gets
     * one payment-method named paymentMethodName. The result and its payment are never null.
     */
    public static PaymentResponseWrapper createWebViewResponse(String webViewResult, String paymentMethodName) {
        JsonObject payment = new JsonObject();
        if (!TextUtils.isEmpty(webViewResult)) {
            try {
                JsonObject json = JsonParser.parseString(webViewResult).getAsJsonObject();
                payment = json.has("payment") ? json.getAsJsonObject("payment") : json;
            } catch (JsonParseException | IllegalStateException e) {
                // not a JSON object: the payment stays without values
            }
        }
        if (!payment.has("payment-methods")) {
            JsonObject method = new JsonObject();
            method.addProperty("name", paymentMethodName);
            JsonArray methods = new JsonArray();
            methods.add(method);
            JsonObject paymentMethods = new JsonObject();
            paymentMethods.add("payment-method", methods);
            payment.add("payment-methods", paymentMethods);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("payment", payment);
        return new Gson().fromJson(wrapper, PaymentResponseWrapper.class);
    }

    /**
     * True when the reply asks for 3-D Secure: it holds a PaReq and a first notification URL to
     * return to, the same condition the payment screen applies.
     */
    public static boolean checkIfContinueIn3DSecureFlow(EvlabexPaymentResponse response) {
        Notifications notifications = response.getNotifications();
        return response.getThreeD() != null && response.getThreeD().getPareq() != null
                && notifications != null && notifications.getNotification() != null
                && notifications.getNotification().length > 0 && notifications.getNotification()[0] != null
                && notifications.getNotification()[0].getUrl() != null;
    }
}
