package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.math.BigDecimal;
import java.util.Date;

/**
 * SEPA payment model. The mandate, creditor, merchant and due-date fields come from the
 * constructor. periodic is optional and null until set.
 */
public class EvlabexSepaPayment extends EvlabexPayment {
	private String mandateId;
	/**
	 * Date objects are stored by reference, and java.util.Date is mutable, so later changes by the
	 * caller are visible here.
	 */
	private Date mandateSignedDate;
	private String merchantName;
	private String creditorId;
	private Date dueDate;
	private Periodic periodic;

	public String getMandateId() {
		return mandateId;
	}

	public void setMandateId(String mandateId) {
		this.mandateId = mandateId;
	}

	public Date getMandateSignedDate() {
		return mandateSignedDate;
	}

	public void setMandateSignedDate(Date mandateSignedDate) {
		this.mandateSignedDate = mandateSignedDate;
	}

    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Set merchant name
     *
     * @param merchantName merchant name
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCreditorId() {
        return creditorId;
    }

    public void setCreditorId(String creditorId) {
        this.creditorId = creditorId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    /**
     * Set payment's due date
     *
     * @param dueDate due date
     */
    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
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

    /**
     * Constructor for sepa payments
     *
     * @param requestTimeStamp request time stamp
     * @param requestID request ID
     * @param merchantAccountID merchant account ID
     * @param transactionType transaction type {@link EvlabexTransactionType}
     * @param amount payment amount
     * @param currency payment currency
     * @param requestSignature request signature
     * @param creditorId creditor identifier
     * @param mandateId SEPA-Direct mandate reference number
     * @param mandateSignedDate Date of signing of SEPA-Direct mandate
     * @param merchantName merchant of record for the desired payment
     * @param dueDate payment due date
     */
	public EvlabexSepaPayment(String requestTimeStamp, String requestID,
			String merchantAccountID, EvlabexTransactionType transactionType,
			BigDecimal amount, String currency, String requestSignature,
			String creditorId, String mandateId, Date mandateSignedDate,
			String merchantName, Date dueDate) {
		// The fields are assigned as passed, with no checks. A null mandate or creditor ID is
		// stored unchanged.
		super(requestTimeStamp, requestID, merchantAccountID, transactionType,
				amount, currency, requestSignature);
		this.creditorId = creditorId;
		this.mandateId = mandateId;
		this.merchantName = merchantName;
		this.mandateSignedDate = mandateSignedDate;
		this.dueDate = dueDate;
	}
}
