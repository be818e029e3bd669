package de.evlabex.paymentsdk.models;

import java.io.Serializable;

/**
 * A card token from an earlier payment, sent instead of the card number. The masked number is
 * only shown to the payer.
 */
public class CardToken implements Serializable {
    private String tokenId;
    private String maskedAccountNumber;

    public CardToken(String tokenId, String maskedAccountNumber) {
        this.tokenId = tokenId;
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public String getTokenId() {
        return tokenId;
    }
}
