package de.evlabex.paymentsdk.api.models.json;

import com.google.gson.annotations.SerializedName;

import de.evlabex.paymentsdk.EvlabexPaymentResponse;

/**
 * The gateway's JSON reply, {"payment": {...}}. The payment is null when the key is absent.
 */
public class PaymentResponseWrapper {
    @SerializedName("payment")
    private EvlabexPaymentResponse payment;

    public PaymentResponseWrapper() {}

    public EvlabexPaymentResponse getPayment() {
        return payment;
    }
}
