package de.evlabex.paymentsdk;

/**
 * Transaction types. The value is sent as the request's transaction-type. The referenced types
 * need the payment's parent transaction id.
 */
public enum EvlabexTransactionType {
    PURCHASE("purchase"),
    REFERENCED_PURCHASE("referenced-purchase"),
    REFERENCED_AUTHORIZATION("referenced-authorization"),
    CAPTURE_AUTHORIZATION("capture-authorization");

    private String value;

    EvlabexTransactionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
