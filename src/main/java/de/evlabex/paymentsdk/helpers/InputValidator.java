package de.evlabex.paymentsdk.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

import java.util.Calendar;

/**
 * Checks a payment before it is sent, and the payer's input on the card and SEPA screens.
 */
public class InputValidator {

    /**
     * Outcome of {@link #validate}. When invalid, the message id is paymentsdk_msg_mandatory_param_null
     * or paymentsdk_msg_length_exceeded and the parameter name tells which value failed.
     */
    public static class InputValidatorResult {
        private boolean valid;
        private int errorMessageId;
        private String exceededParameterName;

        InputValidatorResult(boolean valid, int errorMessageId, String exceededParameterName) {
            this.valid = valid;
            this.errorMessageId = errorMessageId;
            this.exceededParameterName = exceededParameterName;
        }

        public boolean isValid() {
            return valid;
        }

        public int getErrorMessageId() {
            return errorMessageId;
        }

        public String getExceededParameterName() {
            return exceededParameterName;
        }
    }

    private static InputValidatorResult mandatoryParamNull(String name) {
        return new InputValidatorResult(false, R.string.paymentsdk_msg_mandatory_param_null, name);
    }

    private static InputValidatorResult lengthExceeded(String name) {
        return new InputValidatorResult(false, R.string.paymentsdk_msg_length_exceeded, name);
    }

    private static boolean tooLong(String value, int maxLength) {
        return value != null && value.length() > maxLength;
    }

    /**
     * The values every request needs come first, then the length limits, in this order. A null
     * payment type (a payment class the SDK does not know) counts as missing.
     */
    public InputValidatorResult validate(EvlabexPaymentType paymentType, EvlabexPayment payment) {
        if (paymentType == null) {
            return mandatoryParamNull("paymentType");
        } else if (TextUtils.isEmpty(payment.getMerchantAccountID())) {
            return mandatoryParamNull("merchantAccountID");
        } else if (TextUtils.isEmpty(payment.getRequestID())) {
            return mandatoryParamNull("requestID");
        } else if (payment.getAmount() == null) {
            return mandatoryParamNull("amount");
        } else if (TextUtils.isEmpty(payment.getCurrency())) {
            return mandatoryParamNull("currency");
        } else if (payment.getTransactionType() == null) {
            return mandatoryParamNull("transactionType");
        } else if (tooLong(payment.getMerchantAccountID(), 36)) {
            return lengthExceeded("merchantAccountID");
        } else if (tooLong(payment.getRequestID(), 64)) {
            return lengthExceeded("requestID");
        } else if (tooLong(payment.getCurrency(), 3)) {
            return lengthExceeded("currency");
        } else if (tooLong(payment.getParentTransactionID(), 36)) {
            return lengthExceeded("parentTransactionID");
        } else if (payment.getOrder() != null && tooLong(payment.getOrder().getNumber(), 64)) {
            return lengthExceeded("orderNumber");
        } else if (payment.getOrder() != null && tooLong(payment.getOrder().getDescriptor(), 64)) {
            return lengthExceeded("descriptor");
        }
        return new InputValidatorResult(true, 0, null);
    }

    /**
     * Shows the style's error text on the field when it is not valid.
     */
    private static boolean check(Context context, EditText field, boolean valid, int errorId) {
        if (!valid) {
            field.setError(context.getString(errorId));
        }
        return valid;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * "M/YYYY" (or "MM/YY") of this month or later.
     */
    private static boolean isExpiryValid(String expiry) {
        if (!expiry.matches("(0?[1-9]|1[0-2])/(\\d{2}|\\d{4})")) {
            return false;
        }
        String[] parts = expiry.split("/");
        int month = Integer.parseInt(parts[0]);
        int year = Integer.parseInt(parts[1]) + (parts[1].length() == 2 ? 2000 : 0);
        Calendar now = Calendar.getInstance();
        return year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }

    /**
     * ISO 13616: country code, check digits and up to 30 letters or digits, whose number modulo 97
     * is 1 once the first four characters are moved to the end.
     */
    private static boolean isIbanValid(String iban) {
        if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        String rearranged = iban.substring(4) + iban.substring(0, 4);
        int remainder = 0;
        for (int i = 0; i < rearranged.length(); i++) {
            int value = Character.getNumericValue(rearranged.charAt(i));
            remainder = (remainder * (value > 9 ? 100 : 10) + value) % 97;
        }
        return remainder == 1;
    }

    /**
     * Checks the card screen's fields and marks each invalid one with the style's error text. A new
     * card needs a holder, a number of a supported brand that passes {@link CardType#isValid}, an
     * expiry date not in the past and a security code of the brand's length. A stored card
     * (prefilledMode) needs only a security code of 3 or 4 digits.
     */
    public boolean validateCardUserInput(Context context, EditText cardHolder, PaymentPageStyle style, EditText cardNumber,
                                         EditText expiryDate, EditText securityCode, boolean prefilledMode) {
        if (prefilledMode) {
            return check(context, securityCode, text(securityCode).matches("\\d{3,4}"), style.errorInvalidCardSecurityCode);
        }
        String number = text(cardNumber).replaceAll("\\s+", "");
        CardType type = CardType.detectIfCardSupported(number, CardType.extractSupportedCardBrandsNames(style.supportedCardBrands));

        boolean valid = check(context, cardHolder, !TextUtils.isEmpty(text(cardHolder)), style.errorInvalidLastName);
        valid &= check(context, cardNumber, type != CardType.UNKNOWN && CardType.isValid(number), style.errorInvalidCardNumber);
        valid &= check(context, expiryDate, isExpiryValid(text(expiryDate)), style.errorInvalidCardDate);
        valid &= check(context, securityCode, text(securityCode).matches("\\d{" + type.getSecurityCodeLength() + "}"), style.errorInvalidCardSecurityCode);
        return valid;
    }

    /**
     * Checks the SEPA screen's fields: both names given and a valid IBAN (spaces ignored). Each
     * invalid field gets the style's error text.
     */
    public boolean validateSepaUserInput(Context context, EditText firstName, EditText lastName, EditText iban, PaymentPageStyle style) {
        boolean valid = check(context, firstName, !TextUtils.isEmpty(text(firstName)), style.errorInvalidFirstName);
        valid &= check(context, lastName, !TextUtils.isEmpty(text(lastName)), style.errorInvalidLastName);
        valid &= check(context, iban, isIbanValid(text(iban).replaceAll(" ", "").toUpperCase()), style.errorInvalidIban);
        return valid;
    }
}
