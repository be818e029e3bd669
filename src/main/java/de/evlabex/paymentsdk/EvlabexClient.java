package de.evlabex.paymentsdk;

import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

/**
 * Entry point of the SDK. Instances come from {@link EvlabexClientBuilder}; every outcome reaches
 * the given listener.
 */
public interface EvlabexClient {

    /**
     * Makes a payment. Card, SEPA and PayPal payments open the SDK's payment screen styled by
     * paymentStyle (null for the default style); extended card and Android Pay payments run
     * without a screen.
     */
    void makePayment(EvlabexPayment payment, PaymentPageStyle paymentStyle, EvlabexResponseListener listener) throws EvlabexException;

    /**
     * Looks up the state of the payment's request id at the gateway.
     */
    void checkPayment(EvlabexPayment payment, EvlabexResponseListener listener);
}
