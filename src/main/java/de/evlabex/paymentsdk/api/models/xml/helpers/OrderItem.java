package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.math.BigDecimal;

/**
 * One entry of order-items, written as name, description, article-number, amount, tax-amount,
 * tax-rate and quantity. Null values are left out.
 */
@Root(name = "order-item")
public class OrderItem {

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "description", required = false)
    private String description;

    @Element(name = "article-number", required = false)
    private String articleNumber;

    @Element(name = "amount", required = false)
    private RequestedAmount amount;

    @Element(name = "tax-amount", required = false)
    private RequestedAmount taxAmount;

    @Element(name = "tax-rate", required = false)
    private BigDecimal taxRate;

    @Element(name = "quantity", required = false)
    private Integer quantity;

    public void setAmount(RequestedAmount amount) {
        this.amount = amount;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public void setTaxAmount(RequestedAmount taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
