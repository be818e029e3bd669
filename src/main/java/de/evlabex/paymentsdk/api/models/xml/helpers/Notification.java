package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One entry of notifications: &lt;notification transaction-state="success" url="..."/&gt;. Without
 * a state the attribute is left out.
 */
@Root(name = "notification")
public class Notification {

    @Attribute(name = "transaction-state", required = false)
    private String transactionState;

    @Attribute(name = "url")
    private String url;

    public Notification(String transactionState, String url) {
        this.transactionState = transactionState;
        this.url = url;
    }
}
