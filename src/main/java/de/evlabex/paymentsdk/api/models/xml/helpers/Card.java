package de.evlabex.paymentsdk.api.models.xml.helpers;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Written as account-number, expiration-month, expiration-year, card-type and card-security-code,
 * each as given. Null values are left out.
 */
@Root(name = "card")
public class Card {

    @Element(name = "account-number", required = false)
    private String accountNumber;

    @Element(name = "expiration-month", required = false)
    private String expirationMonth;

    @Element(name = "expiration-year", required = false)
    private String expirationYear;

    @Element(name = "card-type", required = false)
    private String cardType;

    @Element(name = "card-security-code", required = false)
    private String cardSecurityCode;

    public Card(String cardSecurityCode, String accountNumber, String expirationMonth, String expirationYear, String cardType) {
        this.cardSecurityCode = cardSecurityCode;
        this.accountNumber = accountNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cardType = cardType;
    }
}
