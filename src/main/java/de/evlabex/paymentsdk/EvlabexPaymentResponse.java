package de.evlabex.paymentsdk;

import com.google.gson.annotations.SerializedName;

import de.evlabex.paymentsdk.api.models.json.helpers.CardToken;
import de.evlabex.paymentsdk.api.models.json.helpers.CustomFields;
import de.evlabex.paymentsdk.api.models.json.helpers.Notifications;
import de.evlabex.paymentsdk.api.models.json.helpers.PaymentMethods;
import de.evlabex.paymentsdk.api.models.json.helpers.Statuses;
import de.evlabex.paymentsdk.api.models.json.helpers.ThreeD;

import java.io.Serializable;

/**
 * The gateway's "payment" object, filled by Gson from the hyphenated JSON keys. A key that is
 * absent leaves its field null. Serializable, not Parcelable, because it travels as an Intent
 * extra.
 */
public class EvlabexPaymentResponse implements Serializable {
    @SerializedName("transaction-id")
    private String transactionId;

    @SerializedName("transaction-state")
    private EvlabexTransactionState transactionState;

    @SerializedName("statuses")
    private Statuses statuses;

    @SerializedName("payment-methods")
    private PaymentMethods paymentMethods;

    @SerializedName("card-token")
    private CardToken cardToken;

    @SerializedName("three-d")
    private ThreeD threeD;

    @SerializedName("notifications")
    private Notifications notifications;

    @SerializedName("custom-fields")
    private CustomFields customFields;

    public CardToken getCardToken() {
        return cardToken;
    }

    public CustomFields getCustomFields() {
        return customFields;
    }

    public Notifications getNotifications() {
        return notifications;
    }

    public PaymentMethods getPaymentMethods() {
        return paymentMethods;
    }

    public Statuses getStatuses() {
        return statuses;
    }

    public ThreeD getThreeD() {
        return threeD;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public EvlabexTransactionState getTransactionState() {
        return transactionState;
    }
}
