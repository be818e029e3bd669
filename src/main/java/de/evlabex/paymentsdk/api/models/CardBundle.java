/*
 * Holds the cardholder name and raw card fields as plain strings, with getters and setters, and
 * can be written with Java serialization. hasContent reports whether any of them was filled in.
 */
package de.evlabex.paymentsdk.api.models;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The fields are package-private, so classes in this package can assign them directly and bypass
 * the setters. No field is validated or normalized.
 */
public class CardBundle implements Serializable {
    String firstName;
    String lastName;
    String cardNumber;
    String cardDate;
    String cardSecurityCode;
    String cardType;

    public String getCardDate() {
        return cardDate;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardSecurityCode() {
        return cardSecurityCode;
    }

    public String getCardType() {
        return cardType;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Returns true when at least one of the six fields is non-empty, because the negated AND is
     * false only if every field is null or empty. For example, a bundle with only cardType set
     * gives true, and a fresh bundle gives false.
     */
    public boolean hasContent() {
        return !(TextUtils.isEmpty(firstName)
                && TextUtils.isEmpty(lastName)
                && TextUtils.isEmpty(cardNumber)
                && TextUtils.isEmpty(cardDate)
                && TextUtils.isEmpty(cardSecurityCode)
                && TextUtils.isEmpty(cardType));
    }

    public void setCardDate(String cardDate) {
        this.cardDate = cardDate;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardSecurityCode(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }


}
