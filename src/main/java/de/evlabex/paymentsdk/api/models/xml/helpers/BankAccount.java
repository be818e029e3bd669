package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The payer's account, written as iban.
 */
@Root(name = "bank-account")
public class BankAccount {

    @Element(name = "iban")
    private String iban;

    public BankAccount(String iban) {
        this.iban = iban;
    }
}
