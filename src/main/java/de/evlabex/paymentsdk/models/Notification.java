package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionState;

import java.io.Serializable;

/**
 * URL the gateway notifies when a transaction reaches the given state. A null state means every
 * state.
 */
public class Notification implements Serializable {
    private EvlabexTransactionState transactionState;
    private String url;

    public Notification(EvlabexTransactionState transactionState, String url) {
        this.transactionState = transactionState;
        this.url = url;
    }

    public EvlabexTransactionState getTransactionState() {
        return transactionState;
    }

    public String getUrl() {
        return url;
    }
}
