package de.evlabex.paymentsdk.models;

import java.io.Serializable;

/**
 * Payment cryptogram of a wallet payment, sent as given with its type.
 */
public class Cryptogram implements Serializable {
    private String cryptogramType;
    private String cryptogramValue;

    public Cryptogram(String cryptogramType, String cryptogramValue) {
        this.cryptogramType = cryptogramType;
        this.cryptogramValue = cryptogramValue;
    }

    public String getCryptogramType() {
        return cryptogramType;
    }

    public String getCryptogramValue() {
        return cryptogramValue;
    }
}
