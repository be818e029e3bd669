/*
 * Mutable serializable order line with text fields, three BigDecimal values and an Integer
 * quantity, each stored and returned by its setter and getter as given. Nothing here relates
 * amount, taxAmount, taxRate and quantity: no value is computed from or checked against another.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One line of an order. Amounts are in the payment's currency. Every field is optional and null
 * until set.
 */
public class OrderItem implements Serializable {
    private String name;
    private String description;
    private String articleNumber;
    /**
     * BigDecimal keeps decimal amounts exact, so 0.10 stays 0.10, where a double holds an
     * approximation. Its scale is kept as given, so 1.5 and 1.50 are not equal under equals.
     */
    private BigDecimal amount;
    private BigDecimal taxAmount;
    private BigDecimal taxRate;
    /**
     * Integer rather than int, so an unset quantity reads as null instead of 0.
     */
    private Integer quantity;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
