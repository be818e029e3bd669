/*
 * Checks the SDK's wire formats without any network traffic. requestBody builds the Retrofit call
 * for a payment and reads out its XML body, and assertInOrder checks that expected fragments
 * appear in that body in sequence. read parses a JSON reply through the SDK's own converter. Three
 * tests cover the card, SEPA and PayPal conversion of an SDK payment model into XML. The last two
 * cover reading gateway replies, and reading the results a web view hands back, both the wrapped
 * and the bare form, plus the empty result.
 */
package de.evlabex.paymentsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.evlabex.paymentsdk.EvlabexPaymentResponse;
import de.evlabex.paymentsdk.EvlabexPeriodicType;
import de.evlabex.paymentsdk.EvlabexSequenceType;
import de.evlabex.paymentsdk.EvlabexTransactionState;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.api.models.SepaBundle;
import de.evlabex.paymentsdk.api.models.json.PaymentResponseWrapper;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.helpers.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.helpers.ResponseHelper;
import de.evlabex.paymentsdk.models.Address;
import de.evlabex.paymentsdk.models.CardToken;
import de.evlabex.paymentsdk.models.CustomerData;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.models.Notification;
import de.evlabex.paymentsdk.models.Order;
import de.evlabex.paymentsdk.models.OrderItem;
import de.evlabex.paymentsdk.models.Periodic;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Annotation;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.GregorianCalendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/** What the SDK sends to the gateway (XML) and reads from it (JSON), the formats a gateway must speak. */
@RunWith(RobolectricTestRunner.class)
public class GatewayFormatTest {

    /**
     * A gateway reply with hyphenated JSON keys and list containers such as statuses/status and
     * payment-methods/payment-method; both read tests use it.
     */
    static final String REPLY = "{\"payment\":{\"transaction-id\":\"tx-1\",\"transaction-state\":\"success\","
            + "\"statuses\":{\"status\":[{\"code\":\"201.0000\",\"description\":\"created\"}]},"
            + "\"card-token\":{\"token-id\":\"tok-1\",\"masked-account-number\":\"411111******1111\"},"
            + "\"three-d\":{\"acs-url\":\"https://acs.example/auth\",\"pareq\":\"pareq-1\"},"
            + "\"notifications\":{\"notification\":[{\"url\":\"https://shop.example/term\"}]},"
            + "\"custom-fields\":{\"custom-field\":[{\"field-name\":\"md-key\",\"field-value\":\"md-value\"}]},"
            + "\"payment-methods\":{\"payment-method\":[{\"name\":\"creditcard\"}]}}}";

    /** The body the app's own API client would POST, with its content type. */
    static String requestBody(SimplePayment payment, EvlabexPayment evlabexPayment) throws Exception {
        // Call.request() builds the OkHttp request without executing it, so only the serialized
        // body and its content type are checked.
        RequestBody body = ElasticApiFactory.newInstance("TEST", "0", 30)
                .makeTransaction(payment, evlabexPayment.getRequestTimeStamp(), evlabexPayment.getRequestSignature())
                .request().body();
        // The body must be labelled XML with UTF-8, not only contain XML.
        assertEquals("application/xml; charset=UTF-8", String.valueOf(body.contentType()));
        Buffer buffer = new Buffer();
        // Writes the body out fully into the buffer, so it can be read back as one UTF-8 string.
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    /**
     * Order is checked, but any text may lie between the parts. Example: in <a><b>, the part <b>
     * is found at 3 and the next search starts at 6; a later <a> would then not be found, and the
     * test fails.
     */
    static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue("missing in order: " + part + "\n" + text, at >= 0);
            // The next search starts after the end of this match, so two equal parts must occur
            // twice.
            from = at + part.length();
        }
    }

    static PaymentResponseWrapper read(String json) throws Exception {
        // Runs the SDK's converter as the client does, fed with a JSON body. No Retrofit instance
        // is passed.
        return (PaymentResponseWrapper) CustomConverter.create(GsonConverterFactory.create(), SimpleXmlConverterFactory.create())
                .responseBodyConverter(PaymentResponseWrapper.class, new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.parse("application/json"), json));
    }

    @Test
    public void cardPaymentXml() throws Exception {
        EvlabexCardPayment payment = new EvlabexCardPayment("ts", "req-1", "merchant-1",
                EvlabexTransactionType.PURCHASE, new BigDecimal("12.50"), "EUR", "sig");
        payment.setNotifications(Collections.singletonList(new Notification(EvlabexTransactionState.SUCCESS, "https://shop.example/ok")));
        payment.setCardToken(new CardToken("tok-1", "411111******1111"));
        // Makes the converter add a periodic block whose type is recurring.
        payment.setRecurring(true);
        CardBundle card = new CardBundle();
        card.setLastName("ANNA LEE");
        card.setCardNumber("4111111111111111");
        // A one-digit month is written as is: 3/2030 becomes expiration-month 3 and
        // expiration-year 2030.
        card.setCardDate("3/2030");
        card.setCardSecurityCode("123");
        card.setCardType("visa");
        // payments travel as Intent extras
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(payment);

        // The card data and the token are both sent, and three-d attempt is true although the test
        // never set it.
        assertInOrder(requestBody(EvlabexPaymentConverter.convertToCardObject(payment, card), payment),
                "<payment xmlns=\"http://www.elastic-payments.com/schema/payment\">",
                "<merchant-account-id>merchant-1</merchant-account-id>", "<request-id>req-1</request-id>",
                "<requested-amount currency=\"EUR\">12.50</requested-amount>",
                "<payment-methods>", "<payment-method name=\"creditcard\"/>", "</payment-methods>",
                "<transaction-type>purchase</transaction-type>",
                "<account-holder>", "<last-name>ANNA LEE</last-name>", "</account-holder>",
                "<notifications>", "<notification transaction-state=\"success\" url=\"https://shop.example/ok\"/>", "</notifications>",
                "<three-d attempt-three-d=\"true\"/>",
                "<card>", "<account-number>4111111111111111</account-number>", "<expiration-month>3</expiration-month>",
                "<expiration-year>2030</expiration-year>", "<card-type>visa</card-type>",
                "<card-security-code>123</card-security-code>", "</card>",
                "<card-token>", "<token-id>tok-1</token-id>", "<masked-account-number>411111******1111</masked-account-number>", "</card-token>",
                "<periodic>", "<periodic-type>recurring</periodic-type>", "</periodic>", "</payment>");
    }

    @Test
    public void sepaPaymentXml() throws Exception {
        EvlabexSepaPayment payment = new EvlabexSepaPayment("ts", "req-2", "merchant-2", EvlabexTransactionType.PURCHASE,
                new BigDecimal("5"), "EUR", "sig", "CREDITOR-1", "MANDATE-1", null, "Pizza Star", null);
        // Carries a sequence type, unlike the card payment, so sequence-type first must follow
        // periodic-type.
        payment.setPeriodic(new Periodic(EvlabexPeriodicType.RECURRING, EvlabexSequenceType.FIRST));
        SepaBundle bundle = new SepaBundle();
        bundle.setFirstName("ANNA");
        bundle.setLastName("LEE");
        bundle.setIban("DE89370400440532013000");
        bundle.setMandateId("MANDATE-1");
        bundle.setSignedDate("2024-05-17");
        bundle.setCreditorId("CREDITOR-1");

        // The amount 5 has scale zero, and BigDecimal writes it as 5, not 5.00.
        assertInOrder(requestBody(EvlabexPaymentConverter.convertToSepaObject(payment, bundle), payment),
                "<payment xmlns=\"http://www.elastic-payments.com/schema/payment\">",
                "<requested-amount currency=\"EUR\">5</requested-amount>",
                "<payment-method name=\"sepadirectdebit\"/>",
                "<account-holder>", "<first-name>ANNA</first-name>", "<last-name>LEE</last-name>", "</account-holder>",
                "<bank-account>", "<iban>DE89370400440532013000</iban>", "</bank-account>",
                "<mandate>", "<mandate-id>MANDATE-1</mandate-id>", "<signed-date>2024-05-17</signed-date>", "</mandate>",
                "<creditor-id>CREDITOR-1</creditor-id>",
                "<periodic>", "<periodic-type>recurring</periodic-type>", "<sequence-type>first</sequence-type>", "</periodic>");
    }

    @Test
    public void payPalPaymentXml() throws Exception {
        EvlabexPayPalPayment payment = new EvlabexPayPalPayment("ts", "req-3", "merchant-3",
                EvlabexTransactionType.PURCHASE, new BigDecimal("20.00"), "EUR", "sig");
        CustomerData customer = new CustomerData();
        customer.setFirstName("ANNA");
        customer.setLastName("LEE");
        customer.setEmail("anna@example.org");
        // GregorianCalendar months start at zero, so month 4 is written as month 05.
        customer.setDateOfBirth(new GregorianCalendar(1990, 4, 17).getTime());
        Address address = new Address();
        address.setCity("Berlin");
        address.setCountry("DE");
        customer.setAddress(address);
        payment.setAccountHolder(customer);
        OrderItem item = new OrderItem();
        item.setName("Pizza");
        item.setAmount(new BigDecimal("20.00"));
        item.setQuantity(1);
        Order order = new Order();
        order.setNumber("order-3");
        order.setOrderItems(Collections.singletonList(item));
        payment.setOrder(order);

        // The cancel-redirect-url is never set by the test: the PayPal conversion supplies it.
        assertInOrder(requestBody(EvlabexPaymentConverter.convertToPayPalObject(payment), payment),
                "<payment xmlns=\"http://www.elastic-payments.com/schema/payment\">",
                "<order-number>order-3</order-number>",
                "<order-items>", "<order-item>", "<name>Pizza</name>", "<amount currency=\"EUR\">20.00</amount>",
                "<quantity>1</quantity>", "</order-item>", "</order-items>",
                "<payment-method name=\"paypal\"/>",
                "<account-holder>", "<first-name>ANNA</first-name>", "<email>anna@example.org</email>",
                "<date-of-birth>1990-05-17</date-of-birth>", "<address>", "<city>Berlin</city>", "<country>DE</country>",
                "</address>", "</account-holder>",
                "<cancel-redirect-url>https://cancel.mobile.payments.example</cancel-redirect-url>");
    }

    @Test
    public void gatewayReplyIsRead() throws Exception {
        // The wrapper's payment key holds the reply; the hyphenated keys map onto the response's
        // getters.
        EvlabexPaymentResponse payment = read(REPLY).getPayment();

        assertEquals(EvlabexTransactionState.SUCCESS, payment.getTransactionState());
        assertEquals("tx-1", payment.getTransactionId());
        assertEquals(1, payment.getStatuses().getStatus().length);
        assertEquals("tok-1", payment.getCardToken().getTokenId());
        assertEquals("411111******1111", payment.getCardToken().getMaskedAccountNumber());
        assertEquals("https://acs.example/auth", payment.getThreeD().getAcsUrl());
        assertEquals("pareq-1", payment.getThreeD().getPareq());
        assertEquals("https://shop.example/term", payment.getNotifications().getNotification()[0].getUrl());
        assertEquals("md-value", payment.getCustomFields().getCustomField()[0].getFieldValue());
        assertEquals("creditcard", payment.getPaymentMethods().getPaymentMethod()[0].getName());
        // The success state with an ACS URL and a pareq is what sends the flow on to 3-D Secure.
        assertTrue(ResponseHelper.checkIfContinueIn3DSecureFlow(payment));

        EvlabexPaymentResponse failed = read("{\"payment\":{\"transaction-state\":\"failed\"}}").getPayment();
        assertEquals("failed", failed.getTransactionState().getValue());
        // A failed reply without a three-d block does not continue into 3-D Secure.
        assertTrue(!ResponseHelper.checkIfContinueIn3DSecureFlow(failed));
        // A reply without a payment key reads as a wrapper whose payment is null, not as an error.
        assertNull(read("{}").getPayment());
    }

    @Test
    public void webViewResultIsReadInBothFormsAndWhenEmpty() {
        // Drops the outer {"payment": and the final closing brace, leaving only the inner object.
        String bare = REPLY.substring("{\"payment\":".length(), REPLY.length() - 1);
        for (String result : new String[]{REPLY, bare}) {
            // Both the wrapped and the bare form must parse to the same payment. The passed name
            // paypal does not replace the method named in the reply.
            EvlabexPaymentResponse payment = ResponseHelper.createWebViewResponse(result, "paypal").getPayment();
            assertEquals("tx-1", payment.getTransactionId());
            assertEquals("creditcard", payment.getPaymentMethods().getPaymentMethod()[0].getName());
        }
        // An empty result still gives a payment object, with no state and with the passed method
        // name as its only payment method.
        EvlabexPaymentResponse empty = ResponseHelper.createWebViewResponse("", "paypal").getPayment();
        assertNotNull(empty);
        assertNull(empty.getTransactionState());
        assertEquals("paypal", empty.getPaymentMethods().getPaymentMethod()[0].getName());
    }
}
