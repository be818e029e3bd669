package de.evlabex.paymentsdk;

/**
 * Payment methods. The value is the method name sent in the request's payment-methods element
 * and read back from the reply's payment-method name.
 */
public enum EvlabexPaymentType {
    CARD("creditcard"),
    PAYPAL("paypal"),
    SEPA("sepadirectdebit");

    private String value;

    EvlabexPaymentType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
