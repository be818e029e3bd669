/*
 * Wraps one security code field whose length limit and hint follow the card type in the shared
 * CardFormComponentState, and reports its focus and text changes to a CardComponentPresenter. Only
 * the constructor that takes state and presenter sets those fields, and the setup, prepare, show
 * and hide methods dereference them. Other components query its visibility: hidden means GONE and
 * visible means VISIBLE, so an INVISIBLE field counts as neither. Showing the form disables card
 * number padding, and hiding it enables padding again.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.AnimationHelper;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.CardType;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;

public class SecurityCodeForm extends RelativeLayout {

    private CatchDeleteEditText securityCodeField;
    private ViewGroup securityCodeWrapper;
    private CardFormComponentState cardFormState;
    private CardComponentPresenter presenter;

    public SecurityCodeForm(Context context) {
        super(context);
        init(null);
    }

    public SecurityCodeForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SecurityCodeForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SecurityCodeForm(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public SecurityCodeForm(Context context, CardFormComponentState cardFormState,
            CardComponentPresenter presenter) {
        super(context);
        this.cardFormState = cardFormState;
        this.presenter = presenter;
        init(null);
    }

    /**
     * Runs right after inflate, because findViewById only sees the inflated children.
     */
    private void bindViews() {
        securityCodeField = findViewById(R.id.paymentsdk_cc_form_sec_code);
        securityCodeWrapper =
                findViewById(R.id.paymentsdk_cc_form_sec_code_wrapper);
        securityCodeWrapper.setLayoutTransition(AnimationHelper.getLayoutTransitionWithSlowerAppearing());
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.paymentsdk_widget_security_code_form, this);
        bindViews();
    }

    /**
     * Limit the field to the security code length of the current card type
     */
    private void applyLengthFilter() {
        // Replaces all existing filters with a single LengthFilter, so a card type whose code
        // length is 4 stops input after the fourth character. The card type must be set before
        // this runs.
        InputFilter[] secCodeFilterArray = new InputFilter[1];
        secCodeFilterArray[0] =
                new InputFilter.LengthFilter(cardFormState.getCardType().getSecurityCodeLength());
        securityCodeField.setFilters(secCodeFilterArray);
    }

    /**
     * Hiding first keeps the watcher quiet on the clear, because its empty-field branch reports
     * only for a visible field.
     */
    public void clearAllFields() {
        if (securityCodeField != null) {
            securityCodeField.setVisibility(View.GONE);
        }

        if (securityCodeField != null) {
            securityCodeField.setText("");
        }
    }

    public void clearSecurityCodeForm() {
        // An empty field is left alone, so no text callback or state report happens.
        if (securityCodeField.length() > 0) {
            securityCodeField.setText("");
            if (securityCodeField.getVisibility() == VISIBLE) {
                presenter.onStateChanged(17);

            }
        }
    }

    public String getCardSecurityCode() {
        return securityCodeField.getText().toString();
    }

    public CatchDeleteEditText getCardSecurityCodeView() {
        return securityCodeField;
    }

    public void hideSecurityCodeForm() {
        // Clearing happens while the field may still be visible, so the watcher can report the
        // empty state before the field is hidden; the wrapper is left visible.
        presenter.enableCardNumberPadding();
        if (securityCodeField.length() > 0) {
            securityCodeField.setText("");
        }
        securityCodeField.setVisibility(View.GONE);
    }

    public boolean isCardSecurityCodeHidden() {
        return securityCodeField.getVisibility() == View.GONE;
    }

    /**
     * Checks visibility state of the Card security code field.
     *
     * @return visibility state of the Security code field
     * <ul>
     * <li>either true if security code number field is visible or </li>
     * <li> false if it's not</li>
     * </ul>
     */
    public boolean isCardSecurityCodeVisible() {
        return securityCodeField.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills up the hints regarding to the type of the security code field label
     */
    public void prepareSecurityCodeLabel() {
        // Call after the card type is set or changes, because the length limit and the hint both
        // come from the current type.
        applyLengthFilter();
        securityCodeField
                .setHint(CardType.getHintForSecurityCodeLabel(cardFormState.getCardType().getName())
                );
    }

    public void securityCodeClearFocus() {
        securityCodeField.clearFocus();
    }

    public void securityCodeRequestFocus() {
        securityCodeField.requestFocus();
    }

    public void securityCodeWrapperRequestFocus() {
        // Makes the wrapper focusable, also in touch mode, where requestFocus otherwise fails for
        // views that are not focusable in touch mode. The flags stay set afterwards.
        securityCodeWrapper.setFocusable(true);
        securityCodeWrapper.setFocusableInTouchMode(true);
        securityCodeWrapper.requestFocus();
    }

    public void selectCardSecurityCode() {
        securityCodeField.requestFocus();
        // Selecting the whole code lets the next input replace it.
        securityCodeField.setSelection(0, securityCodeField.length());
    }

    public void setCatchDeleteListener(DeletePressedListener deletePressedListener) {
        securityCodeField.setOnCatchDeleteListener(deletePressedListener);
    }

    /**
     * Change hint color of the security code form
     *
     * @param color color which we want to set for a hint color
     */
    public void setCustomHintColor(int color) {
        // The argument is a color resource id, resolved here; setCustomTextColor treats its
        // argument the same way.
        securityCodeField.setHintTextColor(getResources().getColor(color));
    }

    /**
     * Change text color of the security code form
     *
     * @param color color which we want to set as a text color
     */
    public void setCustomTextColor(int color) {
        securityCodeField.setTextColor(getResources().getColor(color));
    }

    /**
     * Change text size of the security code form
     *
     * @param textSize new text size in sp
     */
    public void setCustomTextSize(int textSize) {
        securityCodeField.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Sets a focus change listener for the Security code field
     */
    public void setupFocusListener() {
        securityCodeField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field is not VISIBLE, any focus change sends focus to the card number.
                // Gaining focus shows the code icon and keyboard, losing it hides the icon, and
                // each reports its own state to the presenter.
                if (securityCodeField.getVisibility() == View.VISIBLE) {
                    if (hasFocus) {
                        presenter.showSecurityCodeIcon();
                        presenter
                                .showKeyboard(securityCodeField, 0);
                        presenter
                                .onStateChanged(3);
                    } else {
                        presenter.hideSecurityCodeIcon();
                        presenter.onStateChanged(7);
                    }
                } else {
                    presenter.cardNumberRequestFocus();
                }
            }
        });
    }

    public void setupOnTouchListener(OnTouchListener touchListener) {
        securityCodeField.setOnTouchListener(touchListener);
    }

    /**
     * Sets a text change listener for a Security code field
     */
    public void setupTextChangedListener() {
        securityCodeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Text arriving in a non-visible field, for example set from code, makes the form
                // visible without taking focus.
                if (s.length() > 0) {
                    if (securityCodeField.getVisibility() != View.VISIBLE) {
                        showSecurityCodeForm(false);
                    }
                }

                // There are three cases by length. Exactly the card type's code length, e.g. 3 of
                // 3, reports one state and hides the icon. Zero reports only while the field is
                // visible. Any other length, such as 2 of 3, shows the icon if hidden and reports.
                // Without a card type, the first case never applies.
                int currentSecurityCodeLength = s.length();
                if (cardFormState.getCardType() != null
                        && currentSecurityCodeLength == cardFormState.getCardType()
                        .getSecurityCodeLength()) {
                    presenter.onStateChanged(18);
                    presenter.hideSecurityCodeIcon();
                } else if (currentSecurityCodeLength == 0) {
                    if (securityCodeField.getVisibility() == VISIBLE) {
                        presenter.onStateChanged(17);
                    }
                } else {
                    if (presenter.isCardSecurityCodeIconHidden()) {
                        presenter.showSecurityCodeIcon();
                    }
                    presenter
                            .onStateChanged(17);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public void showAllFields() {
        securityCodeField.setVisibility(VISIBLE);
    }

    public void showSecurityCodeForm(boolean isRequestFocus) {
        presenter.disableCardNumberPadding();
        // The date form is revealed without focus when the presenter's wrapper check returns true.
        // The field and wrapper are then both made visible, and the field takes focus only when
        // asked.
        if (presenter.isExpirationDateWrapperVisible()) {
            presenter.showExpirationDateForm(false, false);
        }
        securityCodeField.setVisibility(View.VISIBLE);
        securityCodeWrapper.setVisibility(View.VISIBLE);

        if (isRequestFocus) {
            securityCodeField.requestFocus();
        }
    }
}
