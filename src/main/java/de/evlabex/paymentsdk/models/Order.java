package de.evlabex.paymentsdk.models;

import java.io.Serializable;
import java.util.List;

/**
 * Order data sent with a payment. Every field is optional and null until set; the list is stored
 * as given.
 */
public class Order implements Serializable {
    private String number;
    private String detail;
    private String descriptor;
    private List<OrderItem> orderItems;

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }
}
