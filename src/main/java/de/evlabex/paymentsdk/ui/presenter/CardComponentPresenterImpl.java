/*
 * Sits between a CardFormComponent and the rest of the SDK; most methods forward straight to the
 * component. onStateChanged instead feeds integer state codes into an internal listener, which
 * rebroadcasts each accepted code as a local broadcast. The listener also keeps flags for card
 * number, expiration month and year validity and for security code focus, and from them derives
 * the cardDataValid value that areCardDataValid reports. In normal mode the data count as valid
 * only when the number, both date parts and a strict expiration date check pass and the security
 * code is focused; code 19 is then also broadcast. In security-code-only mode only codes 3, 7, 17
 * and 18 are processed.
 */
package de.evlabex.paymentsdk.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.evlabex.paymentsdk.EvlabexInputFormsStateChangedListener;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.CardType;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.widgets.CardFormComponent;

import java.io.Serializable;

public class CardComponentPresenterImpl implements CardComponentPresenter, Serializable {

    /**
     * All flags start false and change only when the listener handles a state code, so each code
     * updates one piece of status and the result combines the latest values of the others.
     */
    private boolean securityCodeFocused;
    private boolean cardNumberValid;
    private boolean expirationMonthValid;
    private boolean expirationYearValid;
    private boolean expirationDateValid;
    /**
     * Reported by areCardDataValid and, in normal mode, recomputed at the end of every accepted
     * code.
     */
    private boolean cardDataValid;
    private EvlabexInputFormsStateChangedListener stateListener;
    private CardFormComponent cardFormComponent;

    public CardComponentPresenterImpl(CardFormComponent cardFormComponent) {
        this.cardFormComponent = cardFormComponent;
        initStateListener();
    }

    /**
     * Builds the listener behind onStateChanged; it reads cardFormComponent on every call, so the
     * mode check uses the component's current state, not the one at construction.
     */
    private void initStateListener() {
        stateListener = new EvlabexInputFormsStateChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // in security-code-only mode only a few states are handled
                if (!cardFormComponent.getState().isSecurityCodeOnly()
                        || state == 3
                        || state == 7
                        || state == 17
                        || state == 18) {

                    // Every accepted code is rebroadcast first, including codes the switch below
                    // ignores, such as 3 and 7.
                    broadcastStateChanged(state);

                    // 11 marks the number valid and 8, 9 and 10 clear it; 13 and 12 set and clear
                    // the month, 15 and 14 the year, 18 and 17 the security code focus; other
                    // codes change no flag but still run the recomputation below.
                    switch (state) {
                        case 11:
                            cardNumberValid = true;
                            break;

                        case 8:
                            cardNumberValid = false;
                            break;

                        case 9:
                            cardNumberValid = false;
                            break;

                        case 10:
                            cardNumberValid = false;
                            break;

                        case 13:
                            expirationMonthValid = true;
                            break;

                        case 12:
                            expirationMonthValid = false;
                            break;

                        case 15:
                            expirationYearValid = true;
                            break;

                        case 14:
                            expirationYearValid = false;
                            break;

                        case 18:
                            securityCodeFocused = true;
                            // In normal mode this value is overwritten by the check below, so it
                            // only survives in security-code-only mode, where focusing the
                            // security code alone makes the data valid.
                            cardDataValid = cardFormComponent.getState().isSecurityCodeOnly();
                            break;

                        case 17:
                            securityCodeFocused = false;
                            cardDataValid = false;
                            break;
                    }

                    // Because of short-circuiting, the strict check through the expiration date
                    // form runs only when both month and year flags are set, and it is repeated on
                    // every accepted code rather than cached.
                    expirationDateValid = expirationMonthValid && expirationYearValid
                            && checkExpirationDate(true);

                    // In security-code-only mode only codes 18 and 17 set cardDataValid, so it
                    // follows the security code.
                    if (!cardFormComponent.getState().isSecurityCodeOnly()) {
                        // Example: after codes 11, 13 and 15 with a passing date check, code 18
                        // sets the focus flag, so 19 is broadcast and cardDataValid becomes true;
                        // a later 8 clears the number flag and cardDataValid drops to false. Code
                        // 19 goes straight to the broadcast, not back through this listener, and
                        // is resent on each accepted code while all conditions hold.
                        if (cardNumberValid && expirationDateValid && securityCodeFocused) {
                            broadcastStateChanged(19);
                            cardDataValid = true;
                        } else {
                            cardDataValid = false;
                        }
                    }
                }
            }
        };
    }

    /**
     * Delivers the state only inside the app's process through LocalBroadcastManager, using the
     * component's context; receivers must register for the action string below.
     */
    private void broadcastStateChanged(int state) {
        Intent intent = new Intent("E_FORM_INPUT_STATE_CHANGED");
        intent.putExtra("TAG_RESULT", state);
        // The result code is always RESULT_OK; receivers read the state from TAG_RESULT.
        intent.putExtra("TAG_RESULT_CODE", PaymentActivity.RESULT_OK);
        LocalBroadcastManager.getInstance(cardFormComponent.getContext()).sendBroadcast(intent);
    }

    /**
     * Only ever called with strict mode on; the result comes entirely from the expiration date
     * form.
     */
    private boolean checkExpirationDate(boolean strictMode) {
        return cardFormComponent.getExpirationDateForm().checkExpirationDateValidity(strictMode);
    }

    @Override
    public boolean isCardSecurityCodeIconHidden() {
        return cardFormComponent.isCardSecurityCodeIconHidden();
    }

    @Override
    public boolean isCardSecurityCodeHidden() {
        return cardFormComponent.isCardSecurityCodeHidden();
    }

    @Override
    public boolean isCardSecurityCodeVisible() {
        return cardFormComponent.isCardSecurityCodeVisible();
    }

    @Override
    public void onStateChanged(int state) {
        // Public entry point for state codes; all filtering and flag updates happen in the
        // listener built by initStateListener.
        stateListener.onStateChanged(state);
    }

    @Override
    public boolean isExpirationDateWrapperVisible() {
        return cardFormComponent.isExpirationDateWrapperVisible();
    }

    @Override
    public void hideSecurityCodeIcon() {
        cardFormComponent.hideSecurityCodeIcon();
    }

    @Override
    public void showKeyboard(final View view, final int delayInMillis) {
        // Posts to the view's message queue so the soft keyboard is requested only after the given
        // delay in milliseconds; the input method service is looked up when the task runs, not
        // when it is posted.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) cardFormComponent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
            }
        }, delayInMillis);
    }

    /**
     * A VISA card is switched to VISA_LONG: the jump to the expiration date field is blocked, the
     * max-length flag is reset and CardType's static long-VISA pattern method is called. The type
     * is then set, and the number field is refreshed only after that. An existing VISA_LONG only
     * blocks the jump again; a null or other type leaves the state untouched.
     */
    @Override
    public void changeVisaIntoLongVisa() {
        CardFormComponentState formState = cardFormComponent.getState();

        if (formState.getCardType() != null) {
            if (formState.getCardType().equals(CardType.VISA)) {
                formState.setCanJumpToExpirationDateField(false);
                formState.setMaxLengthReached(false);
                CardType.setNewDetectPatternForLongVisa();
                formState.setCardType(CardType.VISA_LONG);
                cardFormComponent.getCardForm().refreshCardNumberField();
            } else if (formState.getCardType().equals(CardType.VISA_LONG)) {
                formState.setCanJumpToExpirationDateField(false);
            }
        }
    }

    @Override
    public boolean isExpirationMonthShown() {
        return cardFormComponent.isExpirationMonthShown();
    }

    @Override
    public void hideSecurityCodeForm() {
        cardFormComponent.hideSecurityCodeForm();
    }

    @Override
    public void showSecurityCodeIcon() {
        cardFormComponent.showSecurityCodeIcon();
    }

    @Override
    public void securityCodeRequestFocus() {
        cardFormComponent.securityCodeRequestFocus();
    }

    @Override
    public void showExpirationDateForm(boolean focus, boolean focusYear) {
        cardFormComponent.showExpirationDateForm(focus, focusYear);
    }

    @Override
    public void cardNumberRequestFocus() {
        cardFormComponent.cardNumberRequestFocus();
    }

    @Override
    public void hideExpirationDateForm() {
        cardFormComponent.hideExpirationDateForm();
    }

    @Override
    public void showSecurityCodeForm(boolean focus) {
        cardFormComponent.showSecurityCodeForm(focus);
    }

    @Override
    public void showCardNumberForm(boolean focus) {
        cardFormComponent.showCardNumberForm(focus);
    }

    @Override
    public int getCurrentTextColor() {
        return cardFormComponent.getCurrentTextColor();
    }

    @Override
    public void enableCardNumberPadding() {
        cardFormComponent.enableCardNumberPadding();
    }

    @Override
    public void disableCardNumberPadding() {
        cardFormComponent.disableCardNumberPadding();
    }

    /**
     * Returns the flag as left by the last accepted state code; it stays false until codes arrive
     * and is not checked against the fields here.
     */
    @Override
    public boolean areCardDataValid() {
        return cardDataValid;
    }

    @Override
    public void selectExpirationMonth() {
        cardFormComponent.selectExpirationMonth();
    }

    @Override
    public void clearSecurityCodeForm() {
        cardFormComponent.clearSecurityCodeForm();
    }

    @Override
    public void prepareSecurityCodeLabel() {
        cardFormComponent.prepareSecurityCodeLabel();
    }

    @Override
    public void selectCardSecurityCode() {
        cardFormComponent.selectCardSecurityCode();
    }
}
