/*
 * Builds the card variant of the payment XML request. SimplePayment fills the shared fields, and
 * the constructor adds card, card-token, three-d, periodic and cryptogram elements from an
 * EvlabexCardPayment. Each of these extra elements is marked not required, so any that the
 * constructor leaves null is omitted from the serialized request.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.EvlabexPaymentType;
import de.evlabex.paymentsdk.EvlabexPeriodicType;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Card;
import de.evlabex.paymentsdk.api.models.xml.helpers.Cryptogram;
import de.evlabex.paymentsdk.api.models.xml.helpers.Periodic;
import de.evlabex.paymentsdk.api.models.xml.helpers.ThreeD;
import de.evlabex.paymentsdk.api.models.xml.helpers.TokenId;
import de.evlabex.paymentsdk.models.EvlabexAndroidPayPayment;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "payment")
@Namespace(reference = "http://www.elastic-payments.com/schema/payment")
public class CardPayment extends SimplePayment {

    @Element(name = "three-d", required = false)
    private ThreeD threeD;

    @Element(name = "card", required = false)
    private Card card;

    @Element(name = "card-token", required = false)
    private TokenId cardToken;

    @Element(name = "periodic", required = false)
    private Periodic periodic;

    @Element(name = "cryptogram", required = false)
    private Cryptogram cryptogram;

    /**
     * card is stored exactly as passed, so the card data and a card token can both appear when the
     * caller supplies both.
     */
    public CardPayment(EvlabexCardPayment payment, AccountHolder accountHolder, Card card) {
        super(payment, EvlabexPaymentType.CARD.getValue(), accountHolder);
        this.card = card;
        // The token is wrapped only when the payment carries one; otherwise no card-token element
        // is written.
        this.cardToken = (payment.getCardToken() != null) ? new TokenId(payment.getCardToken()) : null;
        // The three-d element is added only when attempt3d is set, and then always with true. A
        // false value leaves the element out entirely.
        this.threeD = payment.isAttempt3d() ? new ThreeD(true) : null;
        // Recurring payments get a periodic element with the RECURRING type and a null second
        // argument; other payments send no periodic element.
        this.periodic = payment.isRecurring() ? new Periodic(EvlabexPeriodicType.RECURRING.getValue(), null) : null;

        // Only an EvlabexAndroidPayPayment can set the cryptogram. The model type is written fully
        // qualified because the XML helper Cryptogram is imported under the same simple name.
        if(payment instanceof EvlabexAndroidPayPayment) {
            de.evlabex.paymentsdk.models.Cryptogram paymentCryptogram = ((EvlabexAndroidPayPayment) payment).getCryptogram();
            this.cryptogram = (paymentCryptogram != null) ? new Cryptogram(paymentCryptogram) : null;
        }
    }
}
