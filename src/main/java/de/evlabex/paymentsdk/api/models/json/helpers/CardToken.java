package de.evlabex.paymentsdk.api.models.json.helpers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Token the gateway issues for a card, to be sent again instead of the card number. The setters
 * let a stored token be rebuilt.
 */
public class CardToken implements Serializable {
    @SerializedName("token-id")
    private String tokenId;

    @SerializedName("masked-account-number")
    private String maskedAccountNumber;

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
