package de.evlabex.paymentsdk;

import com.google.gson.annotations.SerializedName;

/**
 * Transaction states, as sent in notifications and read from the reply's transaction-state. Gson
 * maps the wire values through the annotations.
 */
public enum EvlabexTransactionState {
    @SerializedName("success")
    SUCCESS("success"),
    @SerializedName("failed")
    FAILED("failed");

    private String value;

    EvlabexTransactionState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
