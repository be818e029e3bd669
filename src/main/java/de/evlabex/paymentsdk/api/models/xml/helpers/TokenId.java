package de.evlabex.paymentsdk.api.models.xml.helpers;

import de.evlabex.paymentsdk.models.CardToken;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A stored card token, written as token-id and masked-account-number.
 */
@Root(name = "card-token")
public class TokenId {

    @Element(name = "token-id", required = false)
    private String tokenId;

    @Element(name = "masked-account-number", required = false)
    private String maskedAccountNumber;

    public TokenId(CardToken cardToken) {
        this.tokenId = cardToken.getTokenId();
        this.maskedAccountNumber = cardToken.getMaskedAccountNumber();
    }
}
