/*
 * Card payment model extended with a card brand and a cryptogram. Both are plain mutable fields
 * that stay null until their setters are called.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.CardBrand;
import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

public class EvlabexAndroidPayPayment extends EvlabexCardPayment {
    private CardBrand cardBrand;
    private Cryptogram cryptogram;

    public EvlabexAndroidPayPayment(String requestTimeStamp, String requestID, String merchantAccountID,
                                     EvlabexTransactionType transactionType, BigDecimal amount,
                                     String currency, String requestSignature) {
        // All seven constructor values go unchanged to the card payment constructor. Brand and
        // cryptogram are not constructor arguments.
        super(requestTimeStamp, requestID, merchantAccountID, transactionType, amount, currency, requestSignature);
    }

    public CardBrand getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(CardBrand cardBrand) {
        this.cardBrand = cardBrand;
    }

    public Cryptogram getCryptogram() {
        return cryptogram;
    }

    public void setCryptogram(Cryptogram cryptogram) {
        this.cryptogram = cryptogram;
    }
}
