package de.evlabex.paymentsdk;

/**
 * Public environments. Each value is the name of the gateway environment the client connects to.
 */
public enum EvlabexEnvironment {
    PROD("PROD"),
    TEST("TEST");

    private String value;

    EvlabexEnvironment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
