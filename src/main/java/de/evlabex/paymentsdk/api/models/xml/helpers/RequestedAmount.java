package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.math.BigDecimal;

/**
 * An amount with its currency, written as &lt;... currency="EUR"&gt;12.50&lt;/...&gt;.
 */
@Root(name = "requested-amount")
public class RequestedAmount {

    @Attribute(name = "currency")
    private String currency;

    @Text
    private BigDecimal value;

    public RequestedAmount(BigDecimal value, String currency) {
        this.value = value;
        this.currency = currency;
    }
}
