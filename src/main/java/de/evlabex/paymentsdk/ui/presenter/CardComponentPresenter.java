/*
 * Declares what a card form presenter offers. It has queries about which parts of the card form
 * are shown, and commands that show, hide, focus, select or clear the card number, expiration date
 * and security code fields. It also has an entry point for integer state codes and a query for
 * whether the card data are valid.
 */
package de.evlabex.paymentsdk.ui.presenter;

import android.view.View;

/**
 * This interface is default mask for all CardComponentPresenter implemented methods
 */

public interface CardComponentPresenter {

    boolean isCardSecurityCodeIconHidden();
    boolean isCardSecurityCodeHidden();
    boolean isCardSecurityCodeVisible();

    void onStateChanged(int state);
    boolean isExpirationDateWrapperVisible();
    void hideSecurityCodeIcon();
    void showKeyboard(View view, int delay);

    void changeVisaIntoLongVisa();

    boolean isExpirationMonthShown();

    void hideSecurityCodeForm();
    void showSecurityCodeIcon();
    void securityCodeRequestFocus();
    /**
     * The implementation passes both flags unchanged to the form component.
     */
    void showExpirationDateForm(boolean focus, boolean focusYear);
    void cardNumberRequestFocus();
    void hideExpirationDateForm();
    void showSecurityCodeForm(boolean focus);
    void showCardNumberForm(boolean focus);
    int getCurrentTextColor();
    void enableCardNumberPadding();
    void disableCardNumberPadding();
    /**
     * The shown implementation returns a flag derived from earlier state codes rather than
     * checking the fields.
     */
    boolean areCardDataValid();
    void selectExpirationMonth();
    void clearSecurityCodeForm();
    void prepareSecurityCodeLabel();
    void selectCardSecurityCode();


}
