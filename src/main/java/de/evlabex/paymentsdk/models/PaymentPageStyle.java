/*
 * Holds the look of the payment page in public int fields that anyone can write: string resource
 * ids for texts, other resource ids and colors. NOT_SET marks each field left to its default.
 * Because the class is Serializable, the Set assigned to supportedCardBrands must itself be
 * serializable.
 */
package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.CardBrand;
import de.evlabex.paymentsdk.R;

import java.io.Serializable;
import java.util.Set;

public class PaymentPageStyle implements Serializable {

    /* should be used when user does not want a specific style to be used but a default one*/
    public static final int NOT_SET = -999;

    /**
     * Labels default to SDK string resources, so each one shows text even if the caller sets
     * nothing.
     */
    public int cardNumberLabel = R.string.paymentsdk_card_number;
    public int cardSecurityCodeLabel = R.string.paymentsdk_card_security_code_hint;
    public int cardExpiryDateLabel = R.string.paymentsdk_expiry_date;
    public int firstNameLabel = R.string.paymentsdk_first_name;
    public int cardHolderLabel = R.string.paymentsdk_cardholder;
    public int lastNameLabel = R.string.paymentsdk_last_name;
    public int ibanLabel = R.string.paymentsdk_iban_hint;

    /**
     * Among the hints, only the expiry date hint has a built-in string; the others start as
     * NOT_SET.
     */
    public int paypalTitle = NOT_SET;
    public int cardNumberHint = NOT_SET;
    public int ibanHint = NOT_SET;
    public int cardSecurityCodeHint = NOT_SET;
    public int cardExpiryDateHint = R.string.paymentsdk_card_expiry_date_hint;
    public int cardHolderHint = NOT_SET;
    public int payButtonText = R.string.paymentsdk_confirm_the_transaction;
    public int scanButtonText = R.string.paymentsdk_scan;
    public int loadingDialogMessageText = R.string.paymentsdk_processing_title;
    public int dateDialogCancel = R.string.paymentsdk_cancel;
    public int dateDialogPick = R.string.paymentsdk_date_dialog_pick;
    /**
     * Several error messages share one generic string resource, so changing that resource changes
     * all of them.
     */
    public int errorInvalidCardNumber = R.string.paymentsdk_enter_value;
    public int errorInvalidCardSecurityCode = R.string.paymentsdk_enter_cvv;
    public int errorInvalidCardDate = R.string.paymentsdk_enter_value;
    public int errorInvalidIban = R.string.paymentsdk_enter_iban;
    public int errorInvalidFirstName = R.string.paymentsdk_enter_value;
    public int errorInvalidLastName = R.string.paymentsdk_enter_value;

    /**
     * The background, checkbox and toolbar resources, and every color below, default to NOT_SET.
     */
    public int payButtonBackgroundResourceId = NOT_SET;
    public int payButtonDisabledBackgroundResourceId = NOT_SET;
    public int backgroundResourceId = NOT_SET;
    public int agreementCheckboxResourceId = NOT_SET;
    public int toolbarResourceId = NOT_SET;

    public int inputFieldColor = NOT_SET;
    public int inputHintTextColor = NOT_SET;
    public int inputLabelTextColor = NOT_SET;
    public int inputTextColor = NOT_SET;
    public int toolbarTextColor = NOT_SET;
    public int payButtonTextColor = NOT_SET;
    public int payButtonDisabledTextColor = NOT_SET;
    public int scanButtonTextColor = NOT_SET;
    public int agreementTextColor = NOT_SET;

    /**
     * locale and supportedCardBrands have no default and stay null until assigned.
     */
    public String locale;

    public Set<CardBrand> supportedCardBrands;

    public PaymentPageStyle() {}
}
