package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;

/**
 * PayPal payment model. The PayPal converter casts its input to this type.
 */
public class EvlabexPayPalPayment extends EvlabexPayment {
	/**
	 * Optional. It stays null unless linked payments are described.
	 */
	private Periodic periodic;

	/**
	 * Constructor for PayPal payment information
	 *
	 * @param requestTimeStamp
	 *            request time stamp
	 * @param requestID
	 *            request ID
	 * @param merchantAccountID
	 *            merchant account ID
	 * @param transactionType
	 *            transaction type {@link EvlabexTransactionType}
	 * @param amount
	 *            payment amount
	 * @param currency
	 *            payment currency
	 * @param requestSignature
	 *            request signature
	 */
	public EvlabexPayPalPayment(String requestTimeStamp, String requestID, String merchantAccountID, EvlabexTransactionType transactionType, BigDecimal amount, String currency, String requestSignature) {
		super(requestTimeStamp, requestID, merchantAccountID, transactionType, amount, currency, requestSignature);
	}

    public Periodic getPeriodic() {
        return periodic;
    }

    /**
     * Set information when going to use periodic transactions.
     *
     * @param periodic details about the linked payments to this transaction
     */
    public void setPeriodic(Periodic periodic) {
        this.periodic = periodic;
    }
}
