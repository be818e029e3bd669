package de.evlabex.paymentsdk;

/**
 * Receives the outcome of {@link EvlabexClient#makePayment} and {@link EvlabexClient#checkPayment}.
 */
public interface EvlabexResponseListener {
    void onResponse(EvlabexPaymentResponse response);

    void onError(EvlabexResponseError error);
}
