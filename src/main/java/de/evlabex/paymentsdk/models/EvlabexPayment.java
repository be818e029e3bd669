package de.evlabex.paymentsdk.models;

import de.evlabex.paymentsdk.EvlabexTransactionType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Abstract base for all payment models. As it is Serializable, every non-null field value,
 * including CustomerData, Order and Notification, must be serializable too.
 */
public abstract class EvlabexPayment implements Serializable {
    private String requestTimeStamp;
    private String requestID;
    private String merchantAccountID;
    /**
     * This field and those from ipAddress onward are not set by the constructor and stay null
     * until their setters run.
     */
    private String merchantAccountResolverCategory;
    private BigDecimal amount;
    private String currency;
    private String requestSignature;
    /**
     * The list reference is stored as given and not copied, so changes the caller makes later are
     * seen here.
     */
    private List<Notification> notifications;
    private CustomerData accountHolder;
    private CustomerData shippingAddress;
    private Order order;
    private EvlabexTransactionType transactionType;
    private String ipAddress;
    private String parentTransactionID;
    private String locale;

    /**
     * Stores the values as given without any checks, so nulls are accepted.
     */
    protected EvlabexPayment(String requestTimeStamp, String requestID, String merchantAccountID, EvlabexTransactionType transactionType,
                              BigDecimal amount, String currency, String requestSignature) {
        this.requestTimeStamp = requestTimeStamp;
        this.requestID = requestID;
        this.merchantAccountID = merchantAccountID;
        this.transactionType = transactionType;
        this.amount = amount;
        this.currency = currency;
        this.requestSignature = requestSignature;
    }

    /**
     * May be null. The converters then build the account holder from bundle names only, or leave
     * it out.
     */
    public CustomerData getAccountHolder() {
        return accountHolder;
    }

    /**
     * Set account holder information
     *
     * @param accountHolder account holder information {@link CustomerData}
     */
    public void setAccountHolder(CustomerData accountHolder) {
        this.accountHolder = accountHolder;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Set transaction amount
     *
     * @param amount transaction amount
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * The converter also uses this currency for every order item amount.
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * Set transaction currency
     *
     * @param currency transaction currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Set ip address of the payment
     *
     * @param ipAddress payer's IP address
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Set default locale in which messages will be returned.
     *
     * @param locale locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getMerchantAccountID() {
        return merchantAccountID;
    }

    /**
     * Set merchant account identifier
     *
     * @param merchantAccountID merchant account identifier
     */
    public void setMerchantAccountID(String merchantAccountID) {
        this.merchantAccountID = merchantAccountID;
    }

    public String getMerchantAccountResolverCategory() {
        return merchantAccountResolverCategory;
    }

    /**
     * Set merchant account resolver category
     *
     * @param merchantAccountResolverCategory merchant account resolver category
     */
    public void setMerchantAccountResolverCategory(String merchantAccountResolverCategory) {
        this.merchantAccountResolverCategory = merchantAccountResolverCategory;
    }

    /**
     * When null, no notifications are copied into the request.
     */
    public List<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Set information about notifications
     *
     * @param notifications list of {@link Notification}
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    /**
     * When null, order detail, number, descriptor and items are all left out of the request.
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Set order information
     *
     * @param order {@link Order}
     */
    public void setOrder(Order order) {
        this.order = order;
    }

    public String getParentTransactionID() {
        return parentTransactionID;
    }

    /**
     * Set parent transaction ID
     *
     * @param parentTransactionID parent transaction ID
     */
    public void setParentTransactionID(String parentTransactionID) {
        this.parentTransactionID = parentTransactionID;
    }

    public String getRequestID() {
        return requestID;
    }

    /**
     * Set request identifier
     *
     * @param requestID request identifier
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequestSignature() {
        return requestSignature;
    }

    /**
     * Set request signature
     *
     * @param requestSignature request signature
     */
    public void setRequestSignature(String requestSignature) {
        this.requestSignature = requestSignature;
    }

    public String getRequestTimeStamp() {
        return requestTimeStamp;
    }

    /**
     * Set request time stamp
     *
     * @param requestTimeStamp request time stamp
     */
    public void setRequestTimeStamp(String requestTimeStamp) {
        this.requestTimeStamp = requestTimeStamp;
    }

    /**
     * When null, no shipping element is built.
     */
    public CustomerData getShippingAddress() {
        return shippingAddress;
    }

    /**
     * Set shipping address information
     *
     * @param shippingAddress {@link CustomerData}
     */
    public void setShippingAddress(CustomerData shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public EvlabexTransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Set transaction type
     *
     * @param transactionType {@link EvlabexTransactionType}
     */
    public void setTransactionType(EvlabexTransactionType transactionType) {
        this.transactionType = transactionType;
    }
}
