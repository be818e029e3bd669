/*
 * Carries the values for a SEPA payment request as plain strings, with no checks in any setter.
 * SepaPayment reads them to build the bank-account, mandate, creditor-id and due-date XML
 * elements.
 */
package de.evlabex.paymentsdk.api.models;

/**
 * Unlike CardBundle this class is not Serializable. A null IBAN, or a null mandate id together
 * with a null signed date, makes SepaPayment leave the matching element out.
 */
public class SepaBundle {
    private String firstName;
    private String lastName;
    private String iban;
    private String creditorId;
    private String mandateId;
    private String signedDate;
    private String dueDate;

    public String getCreditorId() {
        return creditorId;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getIban() {
        return iban;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMandateId() {
        return mandateId;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setCreditorId(String creditorId) {
        this.creditorId = creditorId;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }
}
