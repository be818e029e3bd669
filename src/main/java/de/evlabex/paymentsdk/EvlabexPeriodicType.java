package de.evlabex.paymentsdk;

/**
 * Kind of periodic payment. The value is sent as periodic-type.
 */
public enum EvlabexPeriodicType {
    RECURRING("recurring");

    private String value;

    EvlabexPeriodicType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
