/*
 * Receives a 3-D Secure outcome from the handler: a wrapper, an error or raw body text, any of
 * which may be null.
 */
package de.evlabex.paymentsdk.api;

import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;

public interface ThreeDSecureResponseListener {
    void onResponse(PaymentResponseWrapper paymentResponse, EvlabexResponseError responseError, String rawResponse);
}
