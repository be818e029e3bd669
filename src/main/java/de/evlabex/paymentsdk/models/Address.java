/*
 * Serializable holder of six address strings. Each setter stores its value unchanged and each
 * getter returns it, with no check or conversion, so empty or blank text passes through as given.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;

/**
 * Postal address of a customer. Every field is optional and null until set.
 */
public class Address implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
     * or renaming a field changes it, and objects serialized before the change can no longer be
     * read back.
     */
    private String street1;
    private String street2;
    private String city;
    private String state;
    private String country;
    private String postalCode;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStreet1() {
        return street1;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }
}
