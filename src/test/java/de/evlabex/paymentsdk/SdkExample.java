package de.evlabex.paymentsdk;

import com.google.gson.Gson;

import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.models.EvlabexExtendedCardPayment;

import java.math.BigDecimal;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentServer;

/**
 * The SDK's example (README.md): a caller pays 23.90 EUR by card through EvlabexClient, without the
 * SDK's screen and without 3-D Secure, against the payment gateway's stand-in (environment QA), and
 * prints what its listener receives. Run as root from the project's root:
 * mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    boolean answered;

    @Test
    public void payByCard() {
        PaymentServer.start();
        EvlabexClient client = EvlabexClientBuilder.newInstance(RuntimeEnvironment.getApplication(), "QA").build();
        EvlabexExtendedCardPayment payment = new EvlabexExtendedCardPayment(null, UUID.randomUUID().toString(), "merchant-1",
                EvlabexTransactionType.PURCHASE, new BigDecimal("23.90"), "EUR", null);
        CardBundle card = new CardBundle();
        card.setLastName("ANNA LEE");
        card.setCardNumber("4111111111111111");
        card.setCardDate("12/2030");
        card.setCardSecurityCode("123");
        card.setCardType("visa");
        payment.setCardBundle(card);
        payment.setAttempt3d(false);
        client.makePayment(payment, null, new EvlabexResponseListener() {
            @Override
            public void onResponse(EvlabexPaymentResponse response) {
                System.out.println("onResponse: transaction " + response.getTransactionId() + " " + response.getTransactionState().getValue()
                        + ", card token " + response.getCardToken().getTokenId() + " (" + response.getCardToken().getMaskedAccountNumber() + ")");
                System.out.println(new Gson().toJson(response));
                answered = true;
            }

            @Override
            public void onError(EvlabexResponseError error) {
                System.out.println("onError: " + error.getErrorCode() + " " + error.getErrorMessage());
                answered = true;
            }
        });
        SdkDriver.await(() -> answered);
    }
}
