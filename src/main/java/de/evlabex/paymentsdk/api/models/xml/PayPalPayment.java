/*
 * Builds the PayPal variant of the payment XML request on top of SimplePayment. It adds a cancel
 * redirect URL and an optional periodic element.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Periodic;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "payment")
@Namespace(reference = "http://www.elastic-payments.com/schema/payment")
public class PayPalPayment extends SimplePayment {

    /**
     * No setter or constructor argument changes this value, so every request carries the same
     * fixed cancel-redirect-url.
     */
    @Element(name = "cancel-redirect-url", required = false)
    private String cancelRedirectUrl = "https://cancel.mobile.payments.example";

    @Element(name = "periodic", required = false)
    private Periodic periodic;

    public PayPalPayment(EvlabexPayPalPayment evlabexPayPalPayment, AccountHolder accountHolder) {
        super(evlabexPayPalPayment, EvlabexPaymentType.PAYPAL.getValue(), accountHolder);
        // A periodic element is built from the payment's own periodic value only when one is set;
        // otherwise it is omitted.
        this.periodic = evlabexPayPalPayment.getPeriodic() != null ? new Periodic(evlabexPayPalPayment.getPeriodic()) : null;
    }

}
