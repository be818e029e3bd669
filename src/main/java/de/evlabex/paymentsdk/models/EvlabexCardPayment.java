package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

/**
 * Card payment model. By default it is not recurring, has no token, and requires both the security
 * code and a 3-D Secure attempt. The card converter casts its input to this type.
 */
public class EvlabexCardPayment extends EvlabexPayment {
    private CardToken cardToken;
    private boolean recurring;
    /**
     * These default to true, so callers must turn them off explicitly.
     */
    private boolean requireSecurityCode = true;
    private boolean attempt3d = true;

    /**
     * Constructor for credit card payment information
     *
     * @param requestTimeStamp request time stamp
     * @param requestID        request ID
     * @param merchantAccountID merchant account ID
     * @param transactionType  transaction type {@link EvlabexTransactionType}
     * @param amount           payment amount
     * @param currency         payment currency
     * @param requestSignature request signature
     */
    public EvlabexCardPayment(String requestTimeStamp, String requestID, String merchantAccountID,
                               EvlabexTransactionType transactionType, BigDecimal amount,
                               String currency, String requestSignature) {
        super(requestTimeStamp, requestID, merchantAccountID, transactionType, amount, currency, requestSignature);
    }

    public CardToken getCardToken() {
        return cardToken;
    }

    /**
     * Set card token
     *
     * @param cardToken card token
     */
    public void setCardToken(CardToken cardToken) {
        // The token is null unless set.
        this.cardToken = cardToken;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public boolean isRequireSecurityCode() {
        return requireSecurityCode;
    }

    /**
     * Set requirement for security code
     *
     * @param requireSecurityCode <b>true</b> if security code is required <b>false</b> otherwise
     */
    public void setRequireSecurityCode(boolean requireSecurityCode) {
        this.requireSecurityCode = requireSecurityCode;
    }

    public boolean isAttempt3d() {
        return attempt3d;
    }

    /**
     * Set 3D secure processing
     *
     * @param attempt3d <b>true</b> for 3D secure <b>false</b> otherwise
     */
    public void setAttempt3d(boolean attempt3d) {
        this.attempt3d = attempt3d;
    }
}
