/*
 * Card payment model that also carries a CardBundle, which stays null until setCardBundle is
 * called.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.models.CardBundle;

import java.math.BigDecimal;

public class EvlabexExtendedCardPayment extends EvlabexCardPayment {

    private CardBundle cardBundle;

    public EvlabexExtendedCardPayment(String requestTimeStamp, String requestID, String merchantAccountID, EvlabexTransactionType transactionType, BigDecimal amount, String currency, String requestSignature) {
        super(requestTimeStamp, requestID, merchantAccountID, transactionType, amount, currency, requestSignature);
    }

    public CardBundle getCardBundle() {
        return cardBundle;
    }

    /**
     * Set cardBundle information
     *
     * @param cardBundle  {@link CardBundle}
     */
    public void setCardBundle(CardBundle cardBundle) {
        // The setter stores the given reference as is, including null.
        this.cardBundle = cardBundle;
    }
}
