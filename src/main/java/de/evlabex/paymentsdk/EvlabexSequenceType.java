package de.evlabex.paymentsdk;

/**
 * Place of a payment in a series of periodic payments. The value is sent as sequence-type.
 */
public enum EvlabexSequenceType {
    FIRST("first");

    private String value;

    EvlabexSequenceType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
