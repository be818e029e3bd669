/*
 * Builds the two-digit month and year inputs of a card form, checks each edit against the month
 * and year captured at creation, and passes focus and state changes to a CardComponentPresenter.
 * Every constructor runs init, which inflates the layout, binds the views and caches the hints and
 * the current date values. The setup methods install listeners that read presenter and
 * cardFormState, and only the constructor that takes those two sets them. The text watchers pad,
 * trim or reject digits and move focus forward, while monthCleared and yearCleared turn two
 * empty-text callbacks in a row into a move back.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.helpers.AnimationHelper;
import de.evlabex.paymentsdk.helpers.CardFormComponentState;
import de.evlabex.paymentsdk.helpers.DeletePressedListener;
import de.evlabex.paymentsdk.ui.presenter.CardComponentPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExpirationDateForm extends RelativeLayout {

    private CatchDeleteEditText monthEditText;
    private CatchDeleteEditText yearEditText;
    private ViewGroup expirationWrapper;
    private TextView separator;
    /**
     * Month and two-digit year at creation, parsed from zero-padded text such as "04" to 4; they
     * are not refreshed while the view lives.
     */
    private int currentYear;
    private int currentMonth;
    private String monthHint;
    private String yearHint;
    /**
     * Each is set by the first empty-text callback of its field and cleared by any non-empty one,
     * so only a second empty callback in a row triggers the backward focus move.
     */
    private boolean monthCleared;
    private boolean yearCleared;
    /**
     * These stay null when a layout-inflation constructor is used, yet the listeners,
     * goToSecurityCode and setupSecurityCodeOnlyUI dereference them.
     */
    private CardFormComponentState cardFormState;
    private CardComponentPresenter presenter;

    public ExpirationDateForm(Context context) {
        super(context);
        init(null);
    }

    public ExpirationDateForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExpirationDateForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpirationDateForm(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public ExpirationDateForm(Context context, CardFormComponentState cardFormState,
            CardComponentPresenter cardComponentPresenter) {
        super(context);
        this.cardFormState = cardFormState;
        this.presenter = cardComponentPresenter;
        init(null);
    }

    /**
     * Runs after inflate, because findViewById only finds the inflated children; the wrapper's
     * layout transition animates later visibility changes of the fields and separator.
     */
    private void bindViews() {
        monthEditText = findViewById(R.id.paymentsdk_cc_form_mm);
        yearEditText = findViewById(R.id.paymentsdk_cc_form_yy);
        expirationWrapper =
                findViewById(R.id.paymentsdk_cc_exp_date_wrapper);
        separator = findViewById(R.id.paymentsdk_cc_form_separator);
        expirationWrapper.setLayoutTransition(AnimationHelper.getLayoutTransition());
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.paymentsdk_widget_exp_date_form, this);

        bindViews();

        // Formatting with fixed patterns gives zero-padded digits that Integer.valueOf parses,
        // e.g. "04" becomes 4 and a yy of "09" becomes 9.
        currentMonth = Integer.valueOf(
                new SimpleDateFormat("MM", Locale.GERMANY).format(new Date()));
        currentYear = Integer.valueOf(
                new SimpleDateFormat("yy", Locale.GERMANY).format(new Date()));
        // Hints are cached so showExpirationDateForm can reapply them; updateLocales replaces
        // them.
        monthHint = getResources().getString(R.string.paymentsdk_date_mm);
        yearHint = getResources().getString(R.string.paymentsdk_date_yy);
    }

    /**
     * Opens the security code form only once the shared state reports a valid card number;
     * otherwise nothing happens.
     */
    private void goToSecurityCode(boolean requestFocus) {
        if (cardFormState.isCardNumberValid()) {
            presenter.showSecurityCodeForm(requestFocus);
        }
    }

    /**
     * Checks only the text lengths, not whether the values form a valid date.
     */
    private boolean isExpirationComplete() {
        return monthEditText.length() == 2 && yearEditText.length() == 2;
    }

    /**
     * Selecting the whole text lets the next typed digit replace the year.
     */
    private void selectYearField() {
        yearEditText.requestFocus();
        yearEditText.setSelection(0, yearEditText.length());
    }

    /**
     * Adjust month value input: a single digit 1 is padded to 01, a single digit 0 is removed.
     */
    public void adjustExpirationMonth() {
        // A lone "1" becomes "01" and a lone "0" becomes empty; the month watcher, when installed,
        // pads or removes digits 2 to 9 itself. The setText re-enters that watcher, which
        // validates "01" and may move focus onward.
        if (monthEditText.length() == 1) {
            if (monthEditText.getText().toString().equals("1")) {
                monthEditText.setText("01");
            } else if (monthEditText.getText().toString().equals("0")) {
                monthEditText.setText("");
            }
        }
    }

    /**
     * Adjust year value input, year can not contain only one digit. If user inserted only
     * one digit for year remove it.
     */
    public void adjustExpirationYear() {
        // The emptied text reaches the year watcher, which sets yearCleared.
        if (yearEditText.length() == 1) {
            yearEditText.setText("");
        }
    }

    /**
     * Check Expiration Date validity.
     *
     * @param strictMode check the date even if month or year field is empty
     * @return true if date is valid, false otherwise
     */
    public boolean checkExpirationDateValidity(boolean strictMode) {
        // With strictMode false and either field empty, the date counts as valid. Only the same
        // year with an earlier month is rejected here. Years before the current one are rejected
        // by the year watcher.
        if (strictMode
                || (yearEditText.getText().toString().length() != 0
                && monthEditText.getText().toString().length() != 0)) {
            // In strict mode an empty field reaches Integer.valueOf and throws
            // NumberFormatException, so callers must make sure both fields hold digits.
            int year = Integer.valueOf(yearEditText.getText().toString());
            int month = Integer.valueOf(monthEditText.getText().toString());
            // With currentYear 27 and currentMonth 6: year 27 with month 5 gives false, while year
            // 27 with month 6 or year 28 with month 1 gives true.
            return !(currentYear == year && currentMonth > month);
        }
        return true;
    }

    /**
     * Clear all card fields
     */
    public void clearAllFields() {
        // Hides the whole wrapper, unlike hideExpirationDateForm, which hides the fields; each
        // setText re-enters the text watchers if they are installed.
        if (expirationWrapper != null) {
            expirationWrapper.setVisibility(View.GONE);
        }
        if (monthEditText != null) {
            monthEditText.setText("");
        }
        if (yearEditText != null) {
            yearEditText.setText("");
        }
    }

    /**
     * Clears a focus from all from the fields in this form
     */
    @Override
    public void clearFocus() {
        monthEditText.clearFocus();
        yearEditText.clearFocus();
    }

    public String getCardExpirationMonth() {
        return monthEditText.getText().toString();
    }

    public CatchDeleteEditText getCardExpirationMonthView() {
        return monthEditText;
    }

    public String getCardExpirationYear() {
        return yearEditText.getText().toString();
    }

    public CatchDeleteEditText getCardExpirationYearView() {
        return yearEditText;
    }

    /**
     * Clear and hide the month and year fields and the separator.
     */
    public void hideExpirationDateForm() {
        // Only non-empty text is cleared, so an already empty field fires no watcher callback that
        // could count as a second empty one.
        if (monthEditText.length() > 0) {
            monthEditText.setText("");
        }

        if (yearEditText.length() > 0) {
            yearEditText.setText("");
        }

        // Reset after the clears, because each clearing setText arms its flag through the watcher.
        monthCleared = false;
        yearCleared = false;
        // The wrapper's own visibility is left as it was.
        monthEditText.setVisibility(GONE);
        yearEditText.setVisibility(GONE);
        separator.setVisibility(GONE);
    }

    public boolean isExpirationDateWrapperVisible() {
        // Returns true when the wrapper is GONE or INVISIBLE and false when it is VISIBLE.
        return expirationWrapper.getVisibility() != View.VISIBLE;
    }

    /**
     * Check visibility of month field
     *
     * @return true if month field is visible false otherwise
     */
    public boolean isExpirationMonthShown() {
        // isShown is false if this field or any ancestor is not visible.
        return monthEditText.isShown();
    }

    public void selectExpirationMonth() {
        monthEditText.requestFocus();
        // Selecting the whole month lets typing replace it.
        monthEditText.setSelection(0, monthEditText.length());
    }

    /**
     * Add delete button listener to all from the fields in this form
     *
     * @param listener which should be attached
     */
    public void setCatchDeleteListeners(DeletePressedListener listener) {
        monthEditText.setOnCatchDeleteListener(listener);
        yearEditText.setOnCatchDeleteListener(listener);
    }

    /**
     * Set custom hint color to all from the fields in this form
     *
     * @param color color which should be set
     */
    public void setCustomHintColor(int color) {
        // The argument is a color resource id, resolved here for both fields.
        monthEditText.setHintTextColor(getResources().getColor(color));
        yearEditText.setHintTextColor(getResources().getColor(color));
    }

    /**
     * Set custom text size to all from the fields in this form
     *
     * @param textSize new text size in sp
     */
    public void setCustomTextSize(int textSize) {
        // Sizes are in scaled pixels, so they follow the user's font scale.
        monthEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        yearEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        separator.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Set custom text color to all from the fields in this form
     *
     * @param color new text color
     */
    public void setExpirationDateCustomColor(boolean applyColor, int color) {
        // Nothing changes when applyColor is false; color is a resource id, resolved for both
        // fields and the separator.
        if (applyColor) {
            monthEditText.setTextColor(getResources().getColor(color));
            yearEditText.setTextColor(getResources().getColor(color));
            separator.setTextColor(getResources().getColor(color));
        }
    }

    public void setupEditorActionListeners() {
        monthEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Next moves to the year with its text selected. Returning true for every action
                // consumes them all, so other actions such as Done do nothing here.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    selectYearField();
                }
                return true;
            }
        });

        yearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only Next is consumed, and it moves to the security code when that field is
                // visible; other actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (presenter.isCardSecurityCodeVisible()) {
                        presenter.selectCardSecurityCode();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setupFocusListeners() {
        monthEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the month is not shown, any focus change passes focus to the card number
                // instead. Gaining focus reports a state, opens the keyboard and hides the
                // security code icon; with both fields complete it also opens the security code
                // form without taking focus. Losing focus reports another state and pads or clears
                // a single digit.
                if (monthEditText.isShown()) {
                    if (hasFocus) {
                        presenter.onStateChanged(1);
                        presenter.showKeyboard(monthEditText, 0);
                        presenter.hideSecurityCodeIcon();
                        if (isExpirationComplete()) {
                            goToSecurityCode(false);
                        }
                    } else {
                        presenter.onStateChanged(5);
                        adjustExpirationMonth();
                    }
                } else {
                    presenter.cardNumberRequestFocus();
                }
            }
        });

        yearEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the month listener; losing focus here drops a single year digit.
                if (yearEditText.isShown()) {
                    if (hasFocus) {
                        presenter.onStateChanged(2);
                        presenter.showKeyboard(yearEditText, 0);
                        presenter.hideSecurityCodeIcon();
                        if (isExpirationComplete()) {
                            goToSecurityCode(false);
                        }
                    } else {
                        presenter.onStateChanged(6);
                        adjustExpirationYear();
                    }
                } else {
                    presenter.cardNumberRequestFocus();
                }
            }
        });
    }

    public void setupOnTouchListeners(OnTouchListener touchListener) {
        yearEditText.setOnTouchListener(touchListener);
        monthEditText.setOnTouchListener(touchListener);
    }

    public void setupSecurityCodeOnlyUI() {
        // The stored expiry must hold at least four characters, month then year, e.g. "1230" gives
        // "12" and "30"; shorter text makes substring throw. With no stored date, the fields are
        // hidden.
        if (!TextUtils.isEmpty(cardFormState.getExpDate())) {
            monthEditText.setText(cardFormState.getExpDate().substring(0, 2));
            yearEditText.setText(cardFormState.getExpDate().substring(2, 4));
        } else {
            hideExpirationDateForm();
        }

        // The fields become display-only by removing click and focus, and take the presenter's
        // current text color.
        monthEditText.setClickable(false);
        monthEditText.setFocusable(false);
        monthEditText.setTextColor(presenter.getCurrentTextColor());

        yearEditText.setClickable(false);
        yearEditText.setFocusable(false);
        yearEditText.setTextColor(presenter.getCurrentTextColor());
        separator.setTextColor(presenter.getCurrentTextColor());
    }

    /**
     * Each call adds another pair of watchers, so it should run once per view.
     */
    public void setupTextChangedListeners() {
        monthEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                int mm;
                String mmString;
                // Typing into the month while the security code is visible re-shows a hidden date
                // form without moving focus.
                if (presenter.isCardSecurityCodeVisible()) {
                    if (expirationWrapper.getVisibility() != View.VISIBLE) {
                        showExpirationDateForm(false, false);
                    }
                }

                // The first empty callback only arms monthCleared; a second one in a row, such as
                // setText("") on an empty field, returns to the card number form with focus. The
                // early return works because the watcher has not been detached yet.
                if (s.length() == 0) {
                    if (monthCleared) {
                        presenter.showCardNumberForm(true);
                        monthCleared = false;
                    } else {
                        monthCleared = true;
                    }

                    if (monthEditText.isShown()) {
                        presenter.onStateChanged(12);
                    }
                    return;
                } else {
                    // The watcher detaches itself while it edits s or calls setText, so those
                    // edits do not re-enter it, and it reattaches at the end of this branch.
                    monthEditText.removeTextChangedListener(this);
                    monthCleared = false;

                    mmString = s.toString();
                    if (s.length() == 2) {
                        mm = Integer.parseInt(mmString);
                        // An out-of-range month loses its second digit with the cursor after the
                        // first: "13" becomes "1" and "00" becomes "0". A month already past in
                        // the current year also loses it; otherwise focus moves on.
                        if (mm > 12 || mm <= 0) {
                            s.delete(1, 2);
                            monthEditText.setSelection(1);
                            presenter.onStateChanged(12);
                        } else if (!checkExpirationDateValidity(false)) {
                            s.delete(1, 2);
                            presenter.onStateChanged(12);
                        } else {
                            // With the year full, a hidden security code form is opened (when the
                            // card number is valid) and a shown one just gets focus; with the year
                            // incomplete, focus moves to the year.
                            if (yearEditText.length() == 2) {
                                if (presenter.isCardSecurityCodeHidden()) {
                                    goToSecurityCode(true);
                                } else {
                                    presenter.securityCodeRequestFocus();
                                }
                            } else {
                                yearEditText.requestFocus();
                            }
                            presenter.onStateChanged(13);
                        }
                    } else if (s.length() == 1) {
                        // A first digit of 2 to 9 can only be a one-digit month, so "5" becomes
                        // "05" at once and focus moves on. If that month is already past in the
                        // current year, the digit is deleted instead. A 0 or 1 waits for a second
                        // digit.
                        mm = Integer.parseInt(mmString);
                        if (mm > 1) {
                            if (!checkExpirationDateValidity(false)) {
                                s.delete(0, 1);
                            } else {
                                monthEditText.setText("0" + monthEditText.getText().toString());
                                presenter.onStateChanged(13);

                                if (yearEditText.length() == 2) {
                                    if (presenter.isCardSecurityCodeHidden()) {
                                        goToSecurityCode(true);
                                    } else {
                                        presenter.securityCodeRequestFocus();
                                    }
                                } else {
                                    yearEditText.requestFocus();
                                }
                            }
                        } else {
                            presenter.onStateChanged(12);
                        }
                    }
                    monthEditText.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        yearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int yy;
                String yyString;

                // Same two-step pattern as the month: a second empty callback in a row moves focus
                // back to the month, with the cursor after its last digit.
                if (s.length() == 0) {
                    if (yearCleared) {
                        monthEditText.requestFocus();
                        monthEditText.setSelection(monthEditText.length());
                        yearCleared = false;
                    } else {
                        yearCleared = true;
                    }
                    if (yearEditText.isShown()) {
                        presenter.onStateChanged(14);
                    }
                    return;
                } else {
                    // Detached during its own edits, as in the month watcher.
                    yearEditText.removeTextChangedListener(this);
                    yearCleared = false;

                    yyString = s.toString();
                    if (s.length() == 2) {
                        yy = Integer.parseInt(yyString);

                        // With currentYear 27, "26" loses its second digit with the cursor after
                        // the first, as does "27" when the month is already past. "28", or "27"
                        // with a valid month, opens the security code form with focus once the
                        // month is full and the card number is valid.
                        if (yy >= currentYear) {
                            if (!checkExpirationDateValidity(false)) {
                                s.delete(1, 2);
                                yearEditText.setSelection(1);
                                presenter.onStateChanged(14);
                            } else {
                                if (monthEditText.length() == 2) {
                                    goToSecurityCode(true);
                                }
                                presenter.onStateChanged(15);
                            }
                        } else {
                            s.delete(1, 2);
                            yearEditText.setSelection(1);
                            presenter.onStateChanged(14);
                        }
                    } else if (s.length() == 1) {
                        yy = Integer.parseInt(yyString);
                        // A lone 0 is removed, so a year can only start with 1 to 9; the state is
                        // reported either way.
                        if (yy < 1) {
                            s.delete(0, 1);
                            yearEditText.setSelection(0);
                        }
                        presenter.onStateChanged(14);
                    }
                    yearEditText.addTextChangedListener(this);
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
        // Shows only the wrapper and leaves each field's own visibility as set.
        expirationWrapper.setVisibility(VISIBLE);
    }

    /**
     * Show expiration date card form elements. Request focus on month or year edit text field if isRequestFocus is true.
     * @param isRequestFocus set focus to a field if true
     * @param focusYear request for focus on month or year. If this value is true focus is on year field, on month field if it is false.
     */
    public void showExpirationDateForm(boolean isRequestFocus, boolean focusYear) {
        monthEditText.setVisibility(View.VISIBLE);
        monthEditText.setHint(monthHint);
        yearEditText.setVisibility(View.VISIBLE);
        yearEditText.setHint(yearHint);
        expirationWrapper.setVisibility(View.VISIBLE);
        separator.setVisibility(View.VISIBLE);

        // Without isRequestFocus only visibility and hints change, which is how the month watcher
        // re-shows the form while the user types.
        if (isRequestFocus) {
            if (focusYear) {
                yearEditText.requestFocus();
            } else {
                monthEditText.requestFocus();
            }
        }
    }

    public void updateLocales(Resources resources) {
        // The strings come from the given Resources, which can hold a different locale than the
        // view's own. They are cached so that later showExpirationDateForm calls keep them.
        monthHint = resources.getString(R.string.paymentsdk_date_mm);
        yearHint = resources.getString(R.string.paymentsdk_date_yy);
        monthEditText.setHint(monthHint);
        yearEditText.setHint(yearHint);
    }
}
