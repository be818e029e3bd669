package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * The chosen payment method, written as &lt;payment-method name="..."/&gt;.
 */
@Root(name = "payment-methods")
public class PaymentMethods {

    @Path("payment-method")
    @Attribute(name = "name")
    private String name;

    public PaymentMethods(String name) {
        this.name = name;
    }
}
