/*
 * A composite card-entry widget that inflates its layout and builds three sub-forms: card number,
 * expiration date and security code. All three share one CardFormComponentState and one
 * CardComponentPresenter, which must exist before the sub-forms are created. The sub-forms are
 * stacked in a parent LinearLayout, their listeners are wired, and the widget switches to a
 * reduced layout when the state is in security-code-only mode. Delete events from the sub-forms'
 * fields come back here, and this class moves focus to the previous form. Most public methods
 * delegate to one sub-form or to the presenter. The shared animate flag in the state is cleared
 * around bulk changes and set again afterwards.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.AnimationHelper;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.CardType;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenterImpl;

import java.util.Locale;
import java.util.Set;

/**
 * Acts as the DeletePressedListener for the fields of all three sub-forms, so backspace in one
 * form can move focus into another.
 */
public class CardFormComponent extends RelativeLayout implements DeletePressedListener {
    private CardForm cardForm;
    private ExpirationDateForm expirationDateForm;
    private SecurityCodeForm securityCodeForm;
    private LinearLayout parentLayout;
    private CardFormComponentState formState;
    private CardComponentPresenter presenter;
    /**
     * Holds the last icon flip that was started, so that a flip still running can be finished
     * before a new one is started on the same icons wrapper.
     */
    private FlipAnimation flipAnimation;
    /**
     * Wrapper inside the card form that takes focus at start-up when the state does not ask for
     * focus, so that no input field gets it.
     */
    private View ccWrapper;

    public CardFormComponent(Context context) {
        super(context);
        initView(null);
    }

    public CardFormComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public CardFormComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardFormComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(attrs);
    }

    /**
     * This constructor builds the state and presenter before initView runs, because every sub-form
     * receives both when it is created. Whether a token was given is passed to the state as its
     * own flag, the security-code-only mode.
     */
    public CardFormComponent(Context context, Set<String> supportedCardTypesSet, boolean focusCardNumberFirst, String token, String maskedNumber, String expDate, String cardType) {
        super(context);
        formState = new CardFormComponentState(focusCardNumberFirst, cardType, maskedNumber, token, expDate, token != null, supportedCardTypesSet);
        presenter = new CardComponentPresenterImpl(this);
        initView(null);
    }

    /**
     * Registers this component on every sub-form, which is what makes onDeletePressed and
     * onDeletePressedNonEmpty receive events.
     */
    private void setupDeleteListeners() {
        cardForm.setCatchDeleteListener(this);
        expirationDateForm.setCatchDeleteListeners(this);
        securityCodeForm.setCatchDeleteListener(this);
    }

    /**
     * Refreshes localized text in the card-number and expiration-date forms from the given
     * resources; setLocale calls it while its temporary locale is active.
     */
    private void updateLocales(Resources resources) {
        cardForm.updateLocales(resources);
        expirationDateForm.updateLocales(resources);
    }

    /**
     * Inflation comes first because initParentLayout looks up the parent view inside the inflated
     * layout. The sub-forms are created next, then added, focused and wired with listeners, and
     * the security-code-only layout is applied last, once every form is in the parent.
     */
    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.paymentsdk_widget_card_form_component, this);
        // Made from a layout or without values, the widget starts as an empty form for a new card.
        if (formState == null) {
            formState = new CardFormComponentState(false, null, null, null, null, false, null);
            presenter = new CardComponentPresenterImpl(this);
        }
        initParentLayout();
        this.cardForm = new CardForm(getContext(), formState, presenter, parentLayout);
        // Looked up inside the card form's own views, not in this component's layout.
        this.ccWrapper = cardForm.findViewById(R.id.paymentsdk_cc_form_cc_wrapper);
        this.expirationDateForm = new ExpirationDateForm(getContext(), formState, presenter);
        this.securityCodeForm = new SecurityCodeForm(getContext(), formState, presenter);

        cardForm.setLayoutTransition(AnimationHelper.getLayoutTransition());
        expirationDateForm.setLayoutTransition(AnimationHelper.getLayoutTransition());

        // The security code form uses a transition whose appearing part is slower than the default
        // transition used by the other two forms.
        securityCodeForm.setLayoutTransition(AnimationHelper.getLayoutTransitionWithSlowerAppearing());

        // The forms sit in the parent layout in the order they are added here: card number, then
        // expiration date, then security code.
        parentLayout.addView(cardForm);
        parentLayout.addView(expirationDateForm);
        parentLayout.addView(securityCodeForm);

        // When the state's request-focus flag is off, focus is parked on a non-input view. In
        // security-code-only mode that is the security code wrapper; otherwise it is ccWrapper,
        // which first has to be made focusable. Focus is then cleared from the expiration and
        // security code fields.
        if (!formState.isRequestFocus()) {
            if (formState.isSecurityCodeOnly()) {
                securityCodeForm.securityCodeWrapperRequestFocus();
            } else {
                ccWrapper.setFocusableInTouchMode(true);
                ccWrapper.setFocusable(true);
                ccWrapper.requestFocus();
            }
            expirationDateForm.clearFocus();
            securityCodeForm.securityCodeClearFocus();
        }

        setupFocusListeners();
        setupTouchListeners();
        setupEditorActionListeners();
        // In security-code-only mode only the security code field gets a text-changed listener;
        // the card number and expiration listeners are set up only for a full card entry.
        setupTextChangedListeners(formState.isSecurityCodeOnly());
        setupDeleteListeners();

        if (formState.isSecurityCodeOnly()) {
            applySecurityCodeOnlyLayout();
        }
    }

    private void setExpirationDateColor(boolean applyColor, int colorResId) {
        expirationDateForm.setExpirationDateCustomColor(applyColor, colorResId);
    }

    private void initParentLayout() {
        parentLayout = findViewById(R.id.paymentsdk_cc_form_parent);
        parentLayout.setLayoutTransition(AnimationHelper.getLayoutTransition());
    }

    /**
     * The animate flag in the shared state is off while the masked card, the reduced expiration UI
     * and all fields are shown, and it is set again afterwards. Because every sub-form holds the
     * same state object, they all see the flag off during these steps.
     */
    private void applySecurityCodeOnlyLayout() {
        formState.setAnimateViews(false);
        cardForm.showMaskedCard();
        expirationDateForm.setupSecurityCodeOnlyUI();
        prepareSecurityCodeLabel();
        showAllForms();
        formState.setAnimateViews(true);
    }

    private void showAllForms() {
        cardForm.showAllFields();
        expirationDateForm.showAllFields();
        securityCodeForm.showAllFields();
    }

    /**
     * One listener instance is shared by the expiration and security code fields. On finger-up,
     * the card number form is collapsed if the state says the number is valid. The listener
     * returns false, so the touched view still handles the event itself.
     */
    private void setupTouchListeners() {
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (formState.isCardNumberValid()) {
                        hideCardNumber();
                    }
                }
                return false;
            }
        };
        expirationDateForm.setupOnTouchListeners(touchListener);
        securityCodeForm.setupOnTouchListener(touchListener);
    }

    private void setupFocusListeners() {
        cardForm.setupFocusListener();
        expirationDateForm.setupFocusListeners();
        securityCodeForm.setupFocusListener();
    }

    private void setupEditorActionListeners() {
        cardForm.setupEditorActionListener();
        expirationDateForm.setupEditorActionListeners();
    }

    private void hideCardNumber() {
        cardForm.hideCardNumberForm();
    }

    private void setupTextChangedListeners(boolean isSecurityCodeOnly) {
        if (!isSecurityCodeOnly) {
            cardForm.setupTextChangedListener();
            expirationDateForm.setupTextChangedListeners();
        }
        securityCodeForm.setupTextChangedListener();
    }

    public boolean areCardDataValid() {
        return presenter.areCardDataValid();
    }

    public void cardNumberRequestFocus() {
        cardForm.cardNumberRequestFocus();
    }

    /**
     * The animate flag is cleared while all three forms are emptied and the card number form is
     * shown again with focus, and it is restored at the end.
     */
    public void clearAllFields() {
        formState.setAnimateViews(false);

        cardForm.clearAllFields();
        expirationDateForm.clearAllFields();
        securityCodeForm.clearAllFields();

        showCardNumberForm(true);
        formState.setAnimateViews(true);
    }

    public void clearSecurityCodeForm() {
        securityCodeForm.clearSecurityCodeForm();
    }

    public void disableCardNumberPadding() {
        cardForm.disableCardNumberPadding();
    }

    public void enableCardNumberPadding() {
        cardForm.enableCardNumberPadding();
    }

    public String getCardExpirationMonth() {
        return expirationDateForm.getCardExpirationMonth();
    }

    public String getCardExpirationYear() {
        return expirationDateForm.getCardExpirationYear();
    }

    public CardForm getCardForm() {
        return cardForm;
    }

    public String getCardNumber() {
        return cardForm.getCardNumber();
    }

    public String getCardSecurityCode() {
        return securityCodeForm.getCardSecurityCode();
    }

    /**
     * Returns null while the state holds no card type, and otherwise returns that type's name.
     */
    public String getCardType() {
        return formState.getCardType() != null ? formState.getCardType().getName() : null;
    }

    public int getCurrentTextColor() {
        return cardForm.getCurrentTextColor();
    }

    public ExpirationDateForm getExpirationDateForm() {
        return expirationDateForm;
    }

    public SecurityCodeForm getSecurityCodeForm() {
        return securityCodeForm;
    }

    public CardFormComponentState getState() {
        return formState;
    }

    public void hideExpirationDateForm() {
        expirationDateForm.hideExpirationDateForm();
    }

    public void hideSecurityCodeForm() {
        securityCodeForm.hideSecurityCodeForm();
    }

    /**
     * A flip that is still running and did not start from the security icon is finished first, so
     * two flips never run on the icons wrapper at once. The card icon is then restored only if the
     * security icon is visible: through a flip when animation is on, or by swapping visibility
     * directly.
     */
    public void hideSecurityCodeIcon() {
        final ImageView secCodeIcon = cardForm.getSecurityCodeIcon();

        if (formState.isAnimateViews() && (flipAnimation != null) && !flipAnimation.hasEnded() && !flipAnimation.getFromView().equals(secCodeIcon)) {
            flipAnimation.finish();
        }

        if (secCodeIcon.getVisibility() == VISIBLE) {
            if (formState.isAnimateViews()) {
                flipAnimation = new FlipAnimation(secCodeIcon, cardForm.getCardIcon());
                cardForm.getIconsWrapper().startAnimation(flipAnimation);
            } else {
                cardForm.getCardIcon().setVisibility(VISIBLE);
                secCodeIcon.setVisibility(GONE);
            }
        }
    }

    public boolean isCardSecurityCodeHidden() {
        return securityCodeForm.isCardSecurityCodeHidden();
    }

    public boolean isCardSecurityCodeIconHidden() {
        return cardForm.isCardSecurityCodeIconHidden();
    }

    public boolean isCardSecurityCodeVisible() {
        return securityCodeForm.isCardSecurityCodeVisible();
    }

    public boolean isExpirationDateWrapperVisible() {
        return expirationDateForm.isExpirationDateWrapperVisible();
    }

    public boolean isExpirationMonthShown() {
        return expirationDateForm.isExpirationMonthShown();
    }

    public boolean isSecurityCodeOnly() {
        return formState.isSecurityCodeOnly();
    }

    /**
     * Called when delete is pressed in an empty field or with the cursor at the start. From the
     * year field, focus moves to the month with the cursor at the end. From the month field, the
     * presenter's changeVisaIntoLongVisa runs first, then the card number form is shown with the
     * cursor after the last character. From the security code field, the expiration form is shown
     * with the year focused, except in security-code-only mode, where nothing happens.
     */
    @Override
    public void onDeletePressed() {
        if (expirationDateForm.getCardExpirationYearView().hasFocus()) {
            expirationDateForm.getCardExpirationMonthView().requestFocus();
            expirationDateForm.getCardExpirationMonthView().setSelection(expirationDateForm.getCardExpirationMonthView().length());
        } else if (expirationDateForm.getCardExpirationMonthView().hasFocus()) {
            presenter.changeVisaIntoLongVisa();
            showCardNumberForm(true);
            cardForm.getCardNumberView().setSelection(cardForm.getCardNumberView().length());
        } else if (securityCodeForm.getCardSecurityCodeView().hasFocus() && !formState.isSecurityCodeOnly()) {
            showExpirationDateForm(true, true);
        }
    }

    /**
     * Flags a deleted separator for the card number field. It is set only when the cursor sits at
     * the very end and the text ends in a space. For example, with "4111 1111 " (length 10) and
     * the selection end at 10, spaceDeleted becomes true; with the cursor at 5 it stays unchanged.
     */
    @Override
    public void onDeletePressedNonEmpty() {
        if (cardForm.getCardNumberView().hasFocus()) {
            String cardNumberFieldText = cardForm.getCardNumberView().getText().toString();
            if (cardNumberFieldText.endsWith(" ") && cardNumberFieldText.length() == cardForm.getCardNumberView().getSelectionEnd()) {
                formState.setSpaceDeleted(true);
            }
        }
    }

    public void prepareSecurityCodeLabel() {
        securityCodeForm.prepareSecurityCodeLabel();
    }

    public void securityCodeRequestFocus() {
        securityCodeForm.securityCodeRequestFocus();
    }

    public void selectCardSecurityCode() {
        securityCodeForm.selectCardSecurityCode();
    }

    public void selectExpirationMonth() {
        expirationDateForm.selectExpirationMonth();
    }

    /**
     * The argument is a color resource id, resolved through getResources here. The expiration date
     * gets the hint color only in security-code-only mode, which is the opposite condition to the
     * one setCustomTextColor uses.
     */
    public void setCustomHintColor(int color) {
        cardForm.setCustomHintColor(color);
        expirationDateForm.setCustomHintColor(color);
        securityCodeForm.setCustomHintColor(color);
        ((TextView) findViewById(R.id.paymentsdk_cc_form_cc_number_full)).setHintTextColor(getResources().getColor(color));

        setExpirationDateColor(formState.isSecurityCodeOnly(), color);
    }

    /**
     * Stores the resource id in the state as the default color before it is applied to the card
     * form, the security code form and the full-number view.
     */
    public void setCustomTextColor(int color) {
        formState.setDefaultColorID(color);
        cardForm.setCustomTextColor(color);
        securityCodeForm.setCustomTextColor(color);
        ((TextView) findViewById(R.id.paymentsdk_cc_form_cc_number_full)).setTextColor(getResources().getColor(color));

        setExpirationDateColor(!formState.isSecurityCodeOnly(), color);
    }

    /**
     * The size is read in scaled pixels (sp) for the full-number view.
     */
    public void setCustomTextSize(int size) {
        cardForm.setCustomTextSize(size);
        expirationDateForm.setCustomTextSize(size);
        securityCodeForm.setCustomTextSize(size);
        ((TextView) findViewById(R.id.paymentsdk_cc_form_cc_number_full)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * The shared configuration is switched to the given language code (for example "de") only long
     * enough to refresh the sub-forms' texts, then the previous locale is written back. Resources
     * read after this method returns use the old locale again.
     */
    public void setLocale(String locale) {
        Resources rs = getResources();
        Configuration config = rs.getConfiguration();
        Locale backupLocale = config.locale;
        config.locale = new Locale(locale);
        rs.updateConfiguration(config, null);
        updateLocales(rs);
        config.locale = backupLocale;
        rs.updateConfiguration(config, null);
    }

    public void showCardNumberForm(boolean requestFocus) {
        cardForm.showCardNumberForm(requestFocus);
    }

    public void showExpirationDateForm(boolean requestFocus, boolean focusYear) {
        expirationDateForm.showExpirationDateForm(requestFocus, focusYear);
    }

    public void showSecurityCodeForm(boolean requestFocus) {
        securityCodeForm.showSecurityCodeForm(requestFocus);
    }

    /**
     * Mirrors hideSecurityCodeIcon: a running flip that started from the security icon is finished
     * first. The state must hold a card type here, because its name is read to pick the icon. The
     * icon's resource id is also stored as the view tag.
     */
    public void showSecurityCodeIcon() {
        final ImageView secCodeIcon = cardForm.getSecurityCodeIcon();

        if (formState.isAnimateViews() && (flipAnimation != null) && !flipAnimation.hasEnded() && flipAnimation.getFromView().equals(secCodeIcon)) {
            flipAnimation.finish();
        }

        if (secCodeIcon.getVisibility() == GONE) {
            secCodeIcon.setImageResource(CardType.getSecurityCodeIcon(formState.getCardType().getName()));
            secCodeIcon.setTag(CardType.getSecurityCodeIcon(formState.getCardType().getName()));
            if (formState.isAnimateViews()) {
                flipAnimation = new FlipAnimation(cardForm.getCardIcon(), secCodeIcon);
                cardForm.getIconsWrapper().startAnimation(flipAnimation);
            } else {
                cardForm.getCardIcon().setVisibility(GONE);
                secCodeIcon.setVisibility(VISIBLE);
            }
        }
    }
}
