package de.evlabex.paymentsdk;

/**
 * Card brands a merchant can accept, see PaymentPageStyle.supportedCardBrands. The names are those
 * of the card types the SDK detects from card numbers.
 */
public enum CardBrand {
    VISA("visa"),
    MASTERCARD("mastercard"),
    AMEX("amex"),
    DINERS("diners"),
    DISCOVER("discover"),
    JCB("jcb");

    private String name;

    CardBrand(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
