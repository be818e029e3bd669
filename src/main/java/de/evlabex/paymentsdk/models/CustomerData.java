/*
 * Mutable serializable holder of a person's name, contact, gender, birth date and address. Setters
 * store each value as given and getters return it unchanged. The Address is kept by reference, so
 * changing it after setAddress also changes what getAddress returns here.
 */
package de.evlabex.paymentsdk.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Account holder or shipping data of a payment. Every field is optional and null until set.
 */
public class CustomerData implements Serializable {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    /**
     * Sent as given, e.g. "m" or "f".
     */
    private String gender;
    /**
     * Date is mutable and is stored and returned by reference, so a caller that changes it after
     * setDateOfBirth or getDateOfBirth changes this field too.
     */
    private Date dateOfBirth;
    /**
     * Serialized along with this object, which works because Address implements Serializable; a
     * field type that did not would make serialization fail.
     */
    private Address address;

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
