/*
 * Turns the SDK's payment models into the XML request objects for card, PayPal and SEPA payments.
 * Each public convert method first builds an account holder from CustomerData, with card or SEPA
 * bundle names taking precedence when the bundle has a last name. It then constructs the
 * type-specific XML payment from the cast model and passes it through fillPaymentFields, which
 * copies the fields every payment kind shares: shipping, notifications, IP address and order data.
 * convertAddress and formatDate map nested addresses and dates, each returning null for null
 * input. The class keeps no state, and every method is static.
 */
package de.evlabex.paymentsdk.helpers;

import android.text.TextUtils;

import de.evlabex.paymentsdk.EvlabexException;
import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.api.models.SepaBundle;
import de.evlabex.paymentsdk.api.models.xml.CardPayment;
import de.evlabex.paymentsdk.api.models.xml.PayPalPayment;
import de.evlabex.paymentsdk.api.models.xml.SepaPayment;
import de.evlabex.paymentsdk.api.models.xml.SimplePayment;
import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Address;
import de.evlabex.paymentsdk.api.models.xml.helpers.Card;
import de.evlabex.paymentsdk.api.models.xml.helpers.RequestedAmount;
import de.evlabex.paymentsdk.api.models.xml.helpers.Shipping;
import de.evlabex.paymentsdk.models.CustomerData;
import de.evlabex.paymentsdk.models.Notification;
import de.evlabex.paymentsdk.models.Order;
import de.evlabex.paymentsdk.models.OrderItem;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;
import de.evlabex.paymentsdk.models.EvlabexPayment;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EvlabexPaymentConverter {

    /**
     * Copies the shared fields onto an already constructed XML payment and returns that same
     * object, which is why callers cast the result back to their subtype. A null shipping address,
     * notification list, order or item list is skipped, so this method sets nothing for it. The IP
     * address is copied even when null.
     */
    private static SimplePayment fillPaymentFields(SimplePayment payment, EvlabexPayment evlabexPayment) {
        CustomerData shippingAddress = evlabexPayment.getShippingAddress();
        if (shippingAddress != null) {
            Address shippingAddr = convertAddress(shippingAddress.getAddress());
            payment.setShipping(new Shipping(shippingAddress.getFirstName(),
                    shippingAddress.getLastName(), shippingAddress.getEmail(), shippingAddress.getPhone(),
                    shippingAddress.getGender(), formatDate(shippingAddress.getDateOfBirth()), shippingAddr));
        }

        List<Notification> notifications = evlabexPayment.getNotifications();
        if (notifications != null) {
            ArrayList<de.evlabex.paymentsdk.api.models.xml.helpers.Notification> xmlNotifications = new ArrayList<de.evlabex.paymentsdk.api.models.xml.helpers.Notification>();
            for (Notification currentNotification : notifications) {
                // A notification without a transaction state is still added, with a null state and
                // only its URL.
                String state = null;
                if (currentNotification.getTransactionState() != null)
                    state = currentNotification.getTransactionState().getValue();

                xmlNotifications.add(new de.evlabex.paymentsdk.api.models.xml.helpers.Notification(state, currentNotification.getUrl()));
            }
            payment.setNotifications(xmlNotifications);
        }
        payment.setIpAddress(evlabexPayment.getIpAddress());
        Order order = evlabexPayment.getOrder();
        if (order != null) {
            // Order detail, number and descriptor are copied together whenever an order exists,
            // even if some of them are null.
            payment.setOrderDetail(order.getDetail());
            payment.setOrderNumber(order.getNumber());
            payment.setDescriptor(order.getDescriptor());
            List<OrderItem> orderItems = order.getOrderItems();
            if (orderItems != null) {
                ArrayList<de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem> xmlOrderItems = new ArrayList<de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem>();
                for (OrderItem orderItem : orderItems) {
                    de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem xmlOrderItem = new de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem();
                    xmlOrderItem.setQuantity(orderItem.getQuantity());
                    xmlOrderItem.setDescription(orderItem.getDescription());
                    xmlOrderItem.setArticleNumber(orderItem.getArticleNumber());
                    xmlOrderItem.setName(orderItem.getName());

                    // all following fields may be null
                    if (orderItem.getTaxAmount() != null)
                        xmlOrderItem.setTaxAmount(new RequestedAmount(orderItem.getTaxAmount(), evlabexPayment.getCurrency()));
                    if (orderItem.getTaxRate() != null)
                        xmlOrderItem.setTaxRate(orderItem.getTaxRate());
                    // Model amounts carry no currency of their own, so tax and line amounts both
                    // take the payment's currency. For example, an item amount of 10 in a EUR
                    // payment becomes a RequestedAmount of 10 EUR.
                    if (orderItem.getAmount() != null)
                        xmlOrderItem.setAmount(new RequestedAmount(orderItem.getAmount(), evlabexPayment.getCurrency()));

                    xmlOrderItems.add(xmlOrderItem);
                }
                payment.setOrderItems(xmlOrderItems);
            }
        }

        return payment;
    }

    /**
     * Chooses the holder's names by whether the bundle supplied a last name. With one, the
     * bundle's first and last name win, and CustomerData, if present, adds only email, phone,
     * gender, birth date and address. Without one, the names come from CustomerData. For example,
     * bundle names F1/L1 and CustomerData names F2/L2 give F1 L1 with CustomerData's email. A null
     * firstName is passed through as is when lastName is set.
     */
    private static AccountHolder createAccountHolder(CustomerData accountHolderData, String firstName, String lastName) {
        AccountHolder xmlAccountHolder = null;
        if (accountHolderData == null) {
            // With neither CustomerData nor a bundle last name there is nothing to build, so the
            // result stays null.
            if (lastName != null)
                xmlAccountHolder = new AccountHolder(firstName, lastName);
        } else {
            Address address = convertAddress(accountHolderData.getAddress());

            if (lastName != null) {
                xmlAccountHolder = new AccountHolder(firstName, lastName, accountHolderData.getEmail(),
                        accountHolderData.getPhone(), accountHolderData.getGender(), formatDate(accountHolderData.getDateOfBirth()), address);
            } else {
                xmlAccountHolder = new AccountHolder(accountHolderData.getFirstName(), accountHolderData.getLastName(),
                        accountHolderData.getEmail(), accountHolderData.getPhone(), accountHolderData.getGender(), formatDate(accountHolderData.getDateOfBirth()), address);
            }
        }
        return xmlAccountHolder;
    }

    /**
     * A null address maps to null, so callers can hand an absent address straight to the Shipping
     * and AccountHolder constructors.
     */
    private static Address convertAddress(de.evlabex.paymentsdk.models.Address address) {
        Address result = null;
        if (address != null) {
            result = new Address();
            result.setStreet1(address.getStreet1());
            result.setStreet2(address.getStreet2());
            result.setCity(address.getCity());
            result.setCountry(address.getCountry());
            result.setState(address.getState());
            result.setPostalCode(address.getPostalCode());
        }

        return result;
    }

    /**
     * Builds a Card only when some card data exists: the bundle reports content, or the expiry
     * month or year is non-empty (TextUtils.isEmpty counts both null and "" as empty). Otherwise
     * it returns null and the payment gets no Card. cardBundle must not be null;
     * convertToCardObject checks this before calling.
     */
    private static Card createCard(CardBundle cardBundle, String month, String year) {
        return cardBundle.hasContent() || !TextUtils.isEmpty(month) || !TextUtils.isEmpty(year) ?
                new Card(cardBundle.getCardSecurityCode(), cardBundle.getCardNumber(), month, year, cardBundle.getCardType())
                : null;
    }

    /**
     * Uses a fresh formatter on each call, so no SimpleDateFormat instance is shared between
     * calls. The fixed English locale keeps the pattern's output independent of the device's
     * default locale.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        return date != null ? dateFormat.format(date) : null;
    }

    /**
     * Error code -2 signals a missing card bundle. The payment must be a EvlabexCardPayment, or
     * the cast below throws ClassCastException.
     */
    public static CardPayment convertToCardObject(EvlabexPayment payment, CardBundle cardBundle) throws EvlabexException {
        // This check comes first because both the account holder and the card are read from the
        // bundle.
        if (cardBundle == null)
            throw new EvlabexException(-2, "User's card information not provided!");
        AccountHolder accountHolder = createAccountHolder(payment.getAccountHolder(), cardBundle.getFirstName(), cardBundle.getLastName());
        String month = null;
        String year = null;
        // The card date is split at "/" into month and year, so "MM/YY" yields "MM" and "YY". An
        // empty or null date leaves both null, and createCard may then return null.
        if (!TextUtils.isEmpty(cardBundle.getCardDate())) {
            month = cardBundle.getCardDate().split("/")[0];
            year = cardBundle.getCardDate().split("/")[1];
        }

        // The XML payment is constructed before it is filled, because fillPaymentFields only adds
        // fields to an existing object.
        return (CardPayment) fillPaymentFields(new CardPayment((EvlabexCardPayment) payment, accountHolder,
                createCard(cardBundle, month, year)), payment);
    }

    /**
     * PayPal takes names only from the payment's CustomerData, never from a bundle. With no
     * CustomerData the account holder is null. The payment must be a EvlabexPayPalPayment.
     */
    public static PayPalPayment convertToPayPalObject(EvlabexPayment payment) {
        AccountHolder accountHolder = null;
        CustomerData accountHolderData = payment.getAccountHolder();
        if (accountHolderData != null) {
            Address address = convertAddress(accountHolderData.getAddress());

            // Maps the same fields as createAccountHolder's branch for a missing bundle last name.
            accountHolder = new AccountHolder(accountHolderData.getFirstName(),
                    accountHolderData.getLastName(), accountHolderData.getEmail(),
                    accountHolderData.getPhone(), accountHolderData.getGender(),
                    formatDate(accountHolderData.getDateOfBirth()), address);
        }

        return (PayPalPayment) fillPaymentFields(new PayPalPayment((EvlabexPayPalPayment) payment, accountHolder), payment);
    }

    /**
     * The bundle names override CustomerData names in the same way as for cards. bundle must not
     * be null. The payment must be a EvlabexSepaPayment.
     */
    public static SepaPayment convertToSepaObject(EvlabexPayment payment, SepaBundle bundle) {
        AccountHolder accountHolder = createAccountHolder(payment.getAccountHolder(), bundle.getFirstName(), bundle.getLastName());
        // The whole bundle, not just its names, goes to the SepaPayment constructor.
        return (SepaPayment) fillPaymentFields(new SepaPayment((EvlabexSepaPayment) payment, accountHolder, bundle), payment);
    }
}
