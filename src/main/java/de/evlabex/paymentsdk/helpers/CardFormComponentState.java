/*
 * Keeps the mutable state of a card entry form in one Serializable object. This covers the card
 * type and its text, a masked number, token and expiry date, validity and input flags, and UI
 * options such as focus, animation and a default color resource. The constructor takes the values
 * known at creation time, and every other field starts at its default until a setter changes it.
 */
package de.evlabex.paymentsdk.helpers;

import de.evlabex.paymentsdk.R;

import java.io.Serializable;
import java.util.Set;

/**
 * Because the class is Serializable, every field value must itself be serializable for the state
 * to be written out. That includes cardType and the runtime class of the supportedCardBrands set.
 */
public class CardFormComponentState implements Serializable {

    private CardType cardType;
    private boolean cardNumberValid;
    private boolean spaceDeleted;
    private boolean maxLengthReached;
    private String cardTypeAsText;
    private String maskedNumber;
    private boolean securityCodeOnly;
    private String token;
    /**
     * Holds an Android color resource id, not a color value, and starts as the SDK's black color
     * resource.
     */
    private int defaultColorID = R.color.paymentsdk_color_black;
    /**
     * canJumpToExpirationDateField and animateViews start true. cardNumberValid, spaceDeleted and
     * maxLengthReached start false, and cardType starts null, because the constructor does not set
     * them.
     */
    private boolean canJumpToExpirationDateField = true;
    private boolean requestFocus;
    private boolean animateViews = true;
    private String expDate;
    private Set<String> supportedCardBrands;

    /**
     * Stores every argument as given. supportedCardBrands is kept by reference, so later changes
     * to the caller's set are visible through getSupportedCardBrands.
     */
    public CardFormComponentState(boolean requestFocus, String cardTypeAsText, String maskedNumber,
                                  String token, String expDate, boolean securityCodeOnly,
                                  Set<String> supportedCardBrands) {
        this.requestFocus = requestFocus;
        this.cardTypeAsText = cardTypeAsText;
        this.maskedNumber = maskedNumber;
        this.token = token;
        this.expDate = expDate;
        this.securityCodeOnly = securityCodeOnly;
        this.supportedCardBrands = supportedCardBrands;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getCardTypeAsText() {
        return cardTypeAsText;
    }

    public int getDefaultColorID() {
        return defaultColorID;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    /**
     * Returns the stored set itself rather than a copy, so callers can change this state's brands
     * through it.
     */
    public Set<String> getSupportedCardBrands() {
        return supportedCardBrands;
    }

    public String getToken() {
        return token;
    }

    public boolean isAnimateViews() {
        return animateViews;
    }

    public boolean isCanJumpToExpirationDateField() {
        return canJumpToExpirationDateField;
    }

    public boolean isCardNumberValid() {
        return cardNumberValid;
    }

    public boolean isMaxLengthReached() {
        return maxLengthReached;
    }

    public boolean isRequestFocus() {
        return requestFocus;
    }

    public boolean isSecurityCodeOnly() {
        return securityCodeOnly;
    }

    public boolean isSpaceDeleted() {
        return spaceDeleted;
    }

    public void setAnimateViews(boolean animateViews) {
        this.animateViews = animateViews;
    }

    public void setCanJumpToExpirationDateField(boolean canJumpToExpirationDateField) {
        this.canJumpToExpirationDateField = canJumpToExpirationDateField;
    }

    public void setCardNumberValid(boolean cardNumberValid) {
        this.cardNumberValid = cardNumberValid;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setCardTypeAsText(String cardTypeAsText) {
        this.cardTypeAsText = cardTypeAsText;
    }

    /**
     * Expects a color resource id from the generated R class, matching the initial value, rather
     * than a resolved color.
     */
    public void setDefaultColorID(int defaultColorID) {
        this.defaultColorID = defaultColorID;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setMaskedNumber(String maskedNumber) {
        this.maskedNumber = maskedNumber;
    }

    public void setMaxLengthReached(boolean maxLengthReached) {
        this.maxLengthReached = maxLengthReached;
    }

    public void setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
    }

    public void setSecurityCodeOnly(boolean securityCodeOnly) {
        this.securityCodeOnly = securityCodeOnly;
    }

    public void setSpaceDeleted(boolean spaceDeleted) {
        this.spaceDeleted = spaceDeleted;
    }

    public void setSupportedCardBrands(Set<String> supportedCardBrands) {
        this.supportedCardBrands = supportedCardBrands;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
