/*
 * Holds the elements common to every payment XML request and fills the mandatory ones from an
 * EvlabexPayment in its constructor. Subclasses add method-specific elements and pass a
 * payment-method string through to PaymentMethods. Optional data such as order details, shipping,
 * notifications, descriptor and IP address is set afterwards through setters, which must be called
 * before serialization for those elements to appear. Fields marked required=false are left out of
 * the XML while they are null.
 */
package de.evlabex.paymentsdk.api.models.xml;

import de.evlabex.paymentsdk.api.models.xml.helpers.AccountHolder;
import de.evlabex.paymentsdk.api.models.xml.helpers.Notification;
import de.evlabex.paymentsdk.api.models.xml.helpers.OrderItem;
import de.evlabex.paymentsdk.api.models.xml.helpers.PaymentMethods;
import de.evlabex.paymentsdk.api.models.xml.helpers.RequestedAmount;
import de.evlabex.paymentsdk.api.models.xml.helpers.Shipping;
import de.evlabex.paymentsdk.models.EvlabexPayment;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The class is abstract and has no root annotation; each subclass declares the payment root
 * element and its namespace.
 */
public abstract class SimplePayment {

    /**
     * Merchant account id, request id, requested amount, payment methods and transaction type lack
     * required=false. The Simple XML mapping therefore expects all of them to be non-null.
     */
    @Element(name = "merchant-account-id")
    private String merchantAccountId;

    @Element(name = "request-id")
    private String requestId;

    @Element(name = "requested-amount")
    private RequestedAmount requestedAmount;

    @Element(name = "order-number", required = false)
    private String orderNumber;

    @Element(name = "order-detail", required = false)
    private String orderDetail;

    /**
     * Written as a list element named order-items that holds OrderItem entries.
     */
    @ElementList(name = "order-items", required = false, type = OrderItem.class)
    private ArrayList<OrderItem> orderItems;

    @Element(name = "payment-methods")
    private PaymentMethods paymentMethods;

    @Element(name = "transaction-type")
    private String transactionType;

    @Element(name = "ip-address", required = false)
    private String ipAddress;

    @Element(name = "descriptor", required = false)
    private String descriptor;

    @Element(name = "shipping", required = false)
    private Shipping shipping;

    @Element(name = "parent-transaction-id", required = false)
    private String parentTransactionId;

    @Element(name = "account-holder", required = false)
    private AccountHolder accountHolder;

    /**
     * Uses the same list mapping for notifications; the field stays null until setNotifications is
     * called.
     */
    @ElementList(name = "notifications", required = false, type = Notification.class)
    private ArrayList<Notification> notifications;

    @Element(name = "locale", required = false)
    private String locale;

    @Element(name = "merchant-account-resolver-category", required = false)
    private String merchantAccountResolverCategory;

    /**
     * Copies values straight from the payment without validation. getTransactionType() is
     * dereferenced, so a payment without a transaction type fails here with a
     * NullPointerException.
     */
    public SimplePayment(EvlabexPayment payment, String paymentMethod, AccountHolder accountHolder) {
        this.merchantAccountId = payment.getMerchantAccountID();
        this.requestId = payment.getRequestID();
        // Amount and currency are passed through unchanged to RequestedAmount.
        this.requestedAmount = new RequestedAmount(payment.getAmount(), payment.getCurrency());
        this.paymentMethods = new PaymentMethods(paymentMethod);
        this.transactionType = payment.getTransactionType().getValue();
        this.parentTransactionId = payment.getParentTransactionID();
        // accountHolder may be null here, and setAccountHolder can replace it later.
        this.accountHolder = accountHolder;
        this.locale = payment.getLocale();
        this.merchantAccountResolverCategory = payment.getMerchantAccountResolverCategory();
    }

    public void setAccountHolder(AccountHolder accountHolder) {
        this.accountHolder = accountHolder;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public void setOrderDetail(String orderDetail) {
        this.orderDetail = orderDetail;
    }

    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }
}
