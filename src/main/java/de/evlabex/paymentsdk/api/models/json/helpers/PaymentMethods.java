package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wraps the JSON "payment-method" array. It stays null when the key is absent.
 */
public class PaymentMethods implements Serializable {
    @SerializedName("payment-method")
    private PaymentMethod[] paymentMethod;

    public PaymentMethod[] getPaymentMethod() {
        return paymentMethod;
    }
}
