/*
 * Exercises InputValidator in two stages. validate checks a payment's mandatory values and length
 * limits, and names the failing parameter and a message resource. validateCardUserInput and
 * validateSepaUserInput check the payer's EditText fields and set each bad field's error to the
 * text the PaymentPageStyle names. Robolectric supplies the application Context needed to create
 * EditText views and resolve string resources. Each case starts from one payment that passes and
 * changes a single value.
 */
package de.evlabex.paymentsdk.helpers;

import static de.evlabex.paymentsdk.EvlabexPaymentType.CARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import de.evlabex.paymentsdk.CardBrand;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.Order;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

import java.math.BigDecimal;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The checks a payment and the payer's input pass before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final InputValidator validator = new InputValidator();
    /**
     * JUnit builds a new test instance for each method, so the brand restriction set on this style
     * in one test does not reach another.
     */
    private final PaymentPageStyle style = new PaymentPageStyle();

    /**
     * Builds a payment that validate accepts, as the first assertion of missingValuesAreNamed
     * shows; each failing case takes a fresh copy and breaks one value.
     */
    private static EvlabexCardPayment payment() {
        return new EvlabexCardPayment(null, "req-1", "merchant-1", EvlabexTransactionType.PURCHASE, new BigDecimal("9.99"), "EUR", null);
    }

    private EditText field(String text) {
        EditText field = new EditText(context);
        field.setText(text);
        return field;
    }

    private static void assertFails(InputValidator.InputValidatorResult result, int messageId, String name) {
        assertFalse(result.isValid());
        assertEquals(messageId, result.getErrorMessageId());
        assertEquals(name, result.getExceededParameterName());
    }

    /**
     * getError returns a CharSequence or null; String.valueOf turns it into comparable text, so a
     * missing error fails as the string null.
     */
    private void assertError(int styleErrorId, EditText field) {
        assertEquals(context.getString(styleErrorId), String.valueOf(field.getError()));
    }

    @Test
    public void missingValuesAreNamed() {
        assertTrue(validator.validate(CARD, payment()).isValid());
        assertFails(validator.validate(null, payment()), R.string.paymentsdk_msg_mandatory_param_null, "paymentType");
        EvlabexCardPayment payment = payment();
        // An empty request ID is reported the same way as a null one, as a missing mandatory
        // parameter.
        payment.setRequestID("");
        assertFails(validator.validate(CARD, payment), R.string.paymentsdk_msg_mandatory_param_null, "requestID");
        payment = payment();
        payment.setAmount(null);
        assertFails(validator.validate(CARD, payment), R.string.paymentsdk_msg_mandatory_param_null, "amount");
        payment = payment();
        payment.setTransactionType(null);
        assertFails(validator.validate(CARD, payment), R.string.paymentsdk_msg_mandatory_param_null, "transactionType");
    }

    @Test
    public void overlongValuesAreNamed() {
        EvlabexCardPayment payment = payment();
        // Four letters exceed the currency limit that the three-letter EUR passes.
        payment.setCurrency("EURO");
        assertFails(validator.validate(CARD, payment), R.string.paymentsdk_msg_length_exceeded, "currency");
        payment = payment();
        // Fills a 37-character string with m; the order number below is built the same way with 65
        // digits.
        payment.setMerchantAccountID(new String(new char[37]).replace('\0', 'm'));
        assertFails(validator.validate(CARD, payment), R.string.paymentsdk_msg_length_exceeded, "merchantAccountID");
        payment = payment();
        Order order = new Order();
        order.setNumber(new String(new char[65]).replace('\0', '1'));
        payment.setOrder(order);
        assertFails(validator.validate(CARD, payment), R.string.paymentsdk_msg_length_exceeded, "orderNumber");
    }

    @Test
    public void cardInputIsCheckedFieldByField() {
        EditText holder = field("ANNA LEE");
        EditText number = field("4111 1111 1111 1111");
        EditText expiry = field("12/2099");
        EditText code = field("123");
        assertTrue(validator.validateCardUserInput(context, holder, style, number, expiry, code, false));

        // One call with both the number and the expiry wrong must mark both fields, so checking
        // goes on after the first failure; the untouched holder keeps no error.
        number.setText("4111 1111 1111 1112");
        expiry.setText("1/2000");
        assertFalse(validator.validateCardUserInput(context, holder, style, number, expiry, code, false));
        assertError(style.errorInvalidCardNumber, number);
        assertError(style.errorInvalidCardDate, expiry);
        assertNull(holder.getError());

        // an Amex takes a four-digit code
        number.setText("378282246310005");
        expiry.setText("12/2099");
        assertFalse(validator.validateCardUserInput(context, holder, style, number, expiry, code, false));
        assertError(style.errorInvalidCardSecurityCode, code);
        code.setText("1234");
        assertTrue(validator.validateCardUserInput(context, holder, style, number, expiry, code, false));

        // With only Visa supported, the valid Amex number is rejected with the invalid-number
        // error; clearing the field's error first shows that this call sets it.
        style.supportedCardBrands = EnumSet.of(CardBrand.VISA);
        number.setError(null);
        assertFalse(validator.validateCardUserInput(context, holder, style, number, expiry, code, false));
        assertError(style.errorInvalidCardNumber, number);
        // A holder of a single space, under a fresh style, is expected to fail as well.
        assertFalse(validator.validateCardUserInput(context, field(" "), new PaymentPageStyle(), number, expiry, code, false));

        // a stored card needs only its security code
        assertTrue(validator.validateCardUserInput(context, field(""), style, field("**** 1111"), field(""), field("123"), true));
        // With the stored-card flag set, empty holder and expiry fields pass, but a two-digit code
        // does not.
        assertFalse(validator.validateCardUserInput(context, field(""), style, field("**** 1111"), field(""), field("12"), true));
    }

    @Test
    public void sepaInputNeedsNamesAndAValidIban() {
        assertTrue(validator.validateSepaUserInput(context, field("ANNA"), field("LEE"), field("DE89 3704 0044 0532 0130 00"), style));
        EditText lastName = field("");
        // This IBAN differs from the accepted one above only in its check digits, which makes it
        // invalid; the empty last name and the IBAN are both flagged in the same call.
        EditText iban = field("DE88 3704 0044 0532 0130 00");
        assertFalse(validator.validateSepaUserInput(context, field("ANNA"), lastName, iban, style));
        assertError(style.errorInvalidLastName, lastName);
        assertError(style.errorInvalidIban, iban);
    }
}
