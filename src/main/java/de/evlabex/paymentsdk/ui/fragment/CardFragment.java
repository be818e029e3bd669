/*
 * Shows the card entry form for a payment, or skips it, and hands the card to the activity as a
 * transaction. onCreateView reads the payment's token and security-code flag, then builds one of
 * two views. A new card gets the full form; a stored token gets a read-only masked number with
 * only the security code editable. Otherwise it submits at once with an empty card. On pay, the
 * activity's validator checks the fields, applyFormData copies them into a CardBundle, and the
 * converter turns it into the request; style values set hints, texts and colors, with defaults
 * used when NOT_SET.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.EvlabexTransactionType;
import de.evlabex.paymentsdk.api.models.CardBundle;
import de.evlabex.paymentsdk.helpers.CardScannerHelper;
import de.evlabex.paymentsdk.helpers.CardType;
import de.evlabex.paymentsdk.helpers.KeyboardHelper;
import de.evlabex.paymentsdk.helpers.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.models.EvlabexCardPayment;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;
import de.evlabex.paymentsdk.ui.widgets.BetterDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class CardFragment extends UIFragment {

    /**
     * Package-visible; its text is checked for the brand on each edit and read, with whitespace
     * removed, when the card is sent.
     */
    EditText                cardNumberField;
    /**
     * Brand names taken from the style's supportedCardBrands; filled only after the form views are
     * set up, and used by brand detection in the number watcher and in applyFormData.
     */
    Set<String>             supportedBrandNames;
    private EditText        expiryField, cardHolderField;
    private EditText        securityCodeField;
    /**
     * Both come from the payment's card token in onCreateView and stay null when there is no
     * token; a non-null tokenId makes this a prefilled rather than a new card entry.
     */
    private String          maskedAccountNumber, tokenId;
    /**
     * Read from the payment; when true the form is still shown for a stored or referenced card so
     * the code can be typed.
     */
    private boolean         requiresSecurityCode;
    /**
     * Passed to the input validator; true when holder and expiry are hidden and the number field
     * is disabled.
     */
    private boolean         prefilledCardMode;
    /**
     * True only when fillMaskedCardNumber put a masked number in the field; keeps applyFormData
     * from sending that masked text as the card number.
     */
    private boolean         cardNumberPrefilled;
    private View            expiryWrapper, cardSeparator, scanCardWrapper;
    private TextView        cardHolderLabel, cardNumberLabel, expiryLabel, securityCodeLabel, scanCardLabel;
    private ImageView       scanCardIcon;

    //if user clicked pay, apply whole form data to card CardBundle
    private CardBundle applyFormData(CardBundle card) {

        // Only non-empty fields overwrite the bundle, so a hidden or untouched field leaves its
        // value unset; the whole holder name goes into the last name.
        String  formHolderName      = cardHolderField.getText().toString();
        String  formExpiry          = expiryField.getText().toString();
        String  formSecurityCode    = securityCodeField.getText().toString();
        // Whitespace is removed so brand detection and the request see one unbroken string, e.g.
        // "1234 5678" becomes "12345678".
        String  formCardNumber      = cardNumberField.getText().toString().trim().replaceAll("\\s+", "");

        if (!TextUtils.isEmpty(formHolderName)) {
            card.setLastName(formHolderName);
        }
        if (!TextUtils.isEmpty(formExpiry)) {
            card.setCardDate(formExpiry);
        }
        if (!TextUtils.isEmpty(formSecurityCode)) {
            card.setCardSecurityCode(formSecurityCode);
        }
        // Skipped for a prefilled card, where the field only displays a masked number.
        if (!cardNumberPrefilled && !TextUtils.isEmpty(formCardNumber)) {
            card.setCardNumber(formCardNumber);
            // The brand is detected against supportedBrandNames, the same check that picks the
            // field's icon while typing.
            card.setCardType(CardType.detectIfCardSupported(formCardNumber, supportedBrandNames).getName());
        }

        return card;
    }

    //form data is only applied when the form was not skipped
    private void submitPayment(boolean skipFormData) {

        // Called with true from onCreateView when the form is skipped, sending an empty
        // CardBundle, and with false from the pay button after validation passes.
        EvlabexCardPayment payment = (EvlabexCardPayment) paymentActivity.getEvlabexPayment();

        // On the skipped-form path this fragment binds no views, so the button can be null;
        // otherwise disabling it stops a second tap while the request runs.
        if (payButton != null) {
            payButton.setEnabled(false);
        }

        //referenced transactions do not attempt 3D Secure
        if (isReferencedTransaction()) {
            payment.setAttempt3d(false);
        }

        CardBundle card = new CardBundle();

        if (!skipFormData) {
            card = applyFormData(card);
        }

        // The converter merges payment and card into the request object; the activity then
        // performs the transaction with both.
        paymentActivity.makeTransaction(EvlabexPaymentConverter.convertToCardObject(payment, card), payment);
    }

    private void loadSupportedCardBrands() {
        // Runs after the form views are set up; the brand names are first needed when the user
        // edits the number or pays.
        supportedBrandNames = CardType.extractSupportedCardBrandsNames(paymentActivity.getStyle().supportedCardBrands);
    }

    private boolean isNewCardEntry(){
        // A new card needs a non-referenced type, no parent transaction id and no token; if any of
        // these fails, the prefilled or skipped path is taken.
        return  !isReferencedTransaction() && paymentActivity.getParentTransactionId() == null && tokenId == null;
    }

    private void setupNewCardView(View view) {

        // Views must be bound before listeners, watchers and the expiry picker attach to them, so
        // this order matters.
        prefilledCardMode = false;

        bindViews(view);
        setupListeners();
        setupTextWatchers();
        setupExpiryPicker();
    }

    private boolean isReferencedTransaction() {

        // True for referenced purchase, referenced authorization and capture authorization;
        // paymentActivity must already be set before this is called.
        return paymentActivity.getTransactionType().equals(EvlabexTransactionType.REFERENCED_PURCHASE) ||
                paymentActivity.getTransactionType().equals(EvlabexTransactionType.REFERENCED_AUTHORIZATION) ||
                paymentActivity.getTransactionType()
                        .equals(EvlabexTransactionType.CAPTURE_AUTHORIZATION);
    }

    private void setupExpiryPicker() {

        // The picker opens each time the expiry field gains focus, so the date is chosen from the
        // dialog rather than typed.
        expiryField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showExpiryDatePicker();
                }
            }
        });
    }

    private void setupPrefilledCardView(View view) {

        // Holder and expiry are hidden and the number is disabled; only the security code stays
        // editable, and holder and expiry stay empty so applyFormData leaves them unset.
        prefilledCardMode = true;
        bindViews(view);
        disableInputFields(view);

        // With a masked number shown, focus moves to the security code, the one field left to
        // fill.
        if (fillMaskedCardNumber()) {
            cardNumberPrefilled = true;
            securityCodeField.requestFocus();
        }

        securityCodeField.addTextChangedListener(new ErrorClearingWatcher(securityCodeField));

        // Unlike the new-card path, no scan button, number watcher or expiry picker is set up
        // here.
        setupPayButton();
    }

    private void setupListeners() {

        setupPayButton();
        setupScanButton();
    }

    private void bindViews(View view) {

        cardHolderField         = view.findViewById(R.id.paymentsdk_card_holder);
        cardNumberField         = view.findViewById(R.id.paymentsdk_card_number);
        expiryField             = view.findViewById(R.id.paymentsdk_card_year);
        securityCodeField       = view.findViewById(R.id.paymentsdk_card_sc);
        payButton               = view.findViewById(R.id.paymentsdk_pay);
        payButtonWrapper        = view.findViewById(R.id.paymentsdk_pay_wrapper);

        cardHolderLabel         = view.findViewById(R.id.paymentsdk_card_holder_label);
        cardNumberLabel         = view.findViewById(R.id.paymentsdk_card_number_label);
        expiryLabel             = view.findViewById(R.id.paymentsdk_card_year_label);
        securityCodeLabel       = view.findViewById(R.id.paymentsdk_card_sc_label);
        scanCardLabel           = view.findViewById(R.id.paymentsdk_scan_card_label);
        scanCardIcon            = view.findViewById(R.id.paymentsdk_scan_card_icon);
        expiryWrapper           = view.findViewById(R.id.paymentsdk_card_year_wrapper);
        cardSeparator           = view.findViewById(R.id.paymentsdk_card_separator);
        // Typed holder names are forced to upper case.
        cardHolderField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // Bound even when hidden, so setupScanButton can attach its listener to a non-null view.
        scanCardWrapper         = view.findViewById(R.id.paymentsdk_scan_card_wrapper);

        // When the scanner helper says to hide the scan button, its whole wrapper is removed from
        // the layout.
        if (CardScannerHelper.hideScanButton()) {
            view.findViewById(R.id.paymentsdk_scan_card_wrapper).setVisibility(View.GONE);
        }

        initToolbar(view);
        setAmountText(view);
    }

    private void setupScanButton() {

        scanCardWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanned data comes back through onActivityResult under this request code.
                Intent intent = CardScannerHelper.createCardScannerIntent(paymentActivity, paymentActivity.getLocale());
                startActivityForResult(intent, PaymentActivity.RESULT_CODE_A_CARD_SCANNER);
            }
        });
    }

    private void disableInputFields(View view) {

        cardHolderField.setEnabled(false);
        expiryField.setEnabled(false);
        cardNumberField.setEnabled(false);
        cardHolderField.setVisibility(View.GONE);
        cardHolderLabel.setVisibility(View.GONE);
        expiryWrapper.setVisibility(View.GONE);
        cardSeparator.setVisibility(View.GONE);
    }

    private void setupPayButton() {

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The validator gets all four fields plus prefilledCardMode; submission and the
                // progress dialog happen only when it passes, otherwise nothing is sent.
                if (paymentActivity.getInputValidator().validateCardUserInput(paymentActivity, cardHolderField, paymentActivity.getStyle(), cardNumberField, expiryField, securityCodeField, prefilledCardMode)) {
                    submitPayment(false);
                    showProgress(paymentActivity.getStyle().loadingDialogMessageText);
                }
            }
        });
    }

    private void setupTextWatchers() {

        cardHolderField.addTextChangedListener(new ErrorClearingWatcher(cardHolderField));

        cardNumberField.addTextChangedListener(new ErrorClearingWatcher(cardNumberField) {
                @Override
                public void afterTextChanged(Editable s) {

                    // The watcher detaches itself while it swaps the icon and re-attaches
                    // afterwards, so changes made during the update do not re-enter it.
                    cardNumberField.removeTextChangedListener(this);

                    String number = s.toString().trim().replaceAll("\\s+", "");
                    // Detection runs on the number with all whitespace stripped, matching what
                    // applyFormData later sends.
                    CardType cardType = CardType.detectIfCardSupported(number, supportedBrandNames);

                    // A detected, supported brand shows its own icon at the start of the field;
                    // anything else shows the unknown-card icon.
                    if (cardType != CardType.UNKNOWN) {
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(cardType.getIconId()), null, null, null);
                    } else {
                        cardNumberField.setCompoundDrawablesWithIntrinsicBounds(
                                getResources().getDrawable(R.drawable.paymentsdk_ic_unknown_card), null, null, null);
                    }

                    cardNumberField.addTextChangedListener(this);

                    // The base watcher runs last, after the icon is set.
                    super.afterTextChanged(s);
                }
        });

        securityCodeField.addTextChangedListener(new ErrorClearingWatcher(securityCodeField));
    }

    private void showExpiryDatePicker() {

        // An error shown on the expiry field is cleared as soon as the picker opens.
        expiryField.setError(null);
        AlertDialog.Builder datePickerBuilder = new AlertDialog.Builder(this.paymentActivity);
        final BetterDatePicker datePicker = (BetterDatePicker) View.inflate(paymentActivity, R.layout.paymentsdk_date_picker, null);
        Calendar calendar = Calendar.getInstance();

        String typedDate = expiryField.getText().toString();
        // The field is expected as month/year, the same form the pick button writes; any other
        // shape leaves the picker on the current month and year.
        String[] parts = typedDate.split("/");
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        if (parts.length == 2) {
            // Calendar months start at zero, so a typed month 3 becomes index 2; the pick button
            // adds one back.
            month = Integer.parseInt(parts[0]) - 1;
            year = Integer.parseInt(parts[1]);
        }

        // The lower bound is one second before the calendar's current time, and it is set before
        // the picker is moved to the typed or current month.
        final long minimumDate = calendar.getTimeInMillis() - 1000;
        datePicker.setMinimumDate(minimumDate);
        // The day is fixed to the first and its spinner removed, since only month and year are
        // chosen.
        datePicker.updateDate(year, month, 1);
        datePicker.removeDaySpinner();

        datePickerBuilder.setView(datePicker);

        datePickerBuilder.setNegativeButton(paymentActivity.getStyle().dateDialogCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons move the keyboard to the security code, the next field after
                // expiry.
                KeyboardHelper.show(securityCodeField);
            }
        });

        datePickerBuilder.setPositiveButton(paymentActivity.getStyle().dateDialogPick, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Writes month/year with no zero padding, e.g. month index 2 becomes "3/" followed
                // by the year.
                expiryField.setText((datePicker.getMonth() + 1) + "/" + datePicker.getYear());
                KeyboardHelper.show(securityCodeField);
            }
        });

        datePickerBuilder.show();
    }

    private boolean fillMaskedCardNumber() {

        // The token's masked number wins; tokenId is used only when no masked number is given.
        // Returns true when either was shown.
        String accountNumber = tokenId;
        boolean result = false;

        if (!TextUtils.isEmpty(maskedAccountNumber)) {

            cardNumberField.setVisibility(View.VISIBLE);
            cardNumberField.setText(maskedAccountNumber);
            result = true;

        } else if (!TextUtils.isEmpty(accountNumber) && accountNumber.length() >= 4) {

            cardNumberField.setVisibility(View.VISIBLE);
            // Keeps the last four characters and replaces all others with asterisks, e.g. ten
            // characters ending in 1234 become "******1234"; exactly four characters stay as they
            // are.
            String tokenEnd = accountNumber.substring(accountNumber.length() - 4, accountNumber.length());
            String firstPart = accountNumber.replaceAll(".", "*");
            String fixedAccountNumber = firstPart.substring(0, firstPart.length() - 4) + tokenEnd;

            List<String> list = new ArrayList<>();

            // Cuts groups of four while the loop bound shrinks with the string. For "******1234"
            // it takes "****" and "**12", then stops with "34" left.
            for (int i = 0; i < fixedAccountNumber.length(); i++) {
                if (fixedAccountNumber.length() > 3) {
                    list.add(fixedAccountNumber.substring(0, 4));
                    fixedAccountNumber = fixedAccountNumber.substring(4, fixedAccountNumber.length());
                }
            }

            String trimmedCardNumber = "";

            for (int i = 0; i < list.size(); i++) {
                trimmedCardNumber += " " + list.get(i);
            }

            // Whatever was not cut into a group is appended as the last group, giving "**** **12
            // 34" in that example.
            if (fixedAccountNumber.length() > 0) {
                trimmedCardNumber += " " + fixedAccountNumber;
            }

            // Every group was prefixed with a space, so trim drops the leading one.
            cardNumberField.setText(trimmedCardNumber.trim());

            result = true;

        } else {
            // With no masked number and no token of at least four characters, the number field and
            // its label are hidden and false leaves cardNumberPrefilled unset.
            cardNumberField.setVisibility(View.GONE);
            cardNumberLabel.setVisibility(View.GONE);
        }

        return result;
    }

    private void setCardHolderHint() {

        // NOT_SET means no custom hint, so the default first and last name labels are combined.
        if (paymentActivity.getStyle().cardHolderHint == PaymentPageStyle.NOT_SET) {
            String firstName = getResources().getString(paymentActivity.getDefaultStyle().firstNameLabel).toUpperCase();
            String lastName = getResources().getString(paymentActivity.getDefaultStyle().lastNameLabel).toUpperCase();
            cardHolderField.setHint(firstName + "  " + lastName);
        } else {
            setHintFromStyle(cardHolderField, paymentActivity.getStyle().cardHolderHint, R.string.paymentsdk_cardholder);
        }
    }

    private void tintScanButton() {
        int scanButtonTextColor = paymentActivity.getStyle().scanButtonTextColor;

        // NOT_SET means no custom color, so black is used.
        if (scanButtonTextColor == PaymentPageStyle.NOT_SET) {
            scanButtonTextColor = getResources().getColor(R.color.paymentsdk_color_black);
        }

        Drawable background = scanCardIcon.getBackground();

        // Only the icon's background is tinted, and only when it has one; SRC_ATOP recolors the
        // drawn shape.
        if (background != null) {
            background.setColorFilter(scanButtonTextColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    protected void initViews(View view) {

        // Chooses the full form for a new card, otherwise the prefilled layout; labels are styled
        // after either, once the views are bound.
        if (isNewCardEntry()) {
            setupNewCardView(view);
        } else {
            setupPrefilledCardView(view);
        }

        applyLabelStyles(view);
    }

    @Override
    protected boolean isInitialTransaction() {

        // False only for a stored or referenced card that needs no security code; onCreateView
        // then skips the form and submits straight away.
        return isNewCardEntry() || requiresSecurityCode;
    }

    @Override
    protected void applyStyles() {

        tintEditText(cardHolderField);
        tintEditText(cardNumberField);
        tintEditText(expiryField);
        tintEditText(securityCodeField);

        applyToolbarStyle();
        tintScanButton();

        // The style background goes on the root of the form view; the null check guards against an
        // unbound holder field.
        if (cardHolderField != null) {
            setViewBackground(cardHolderField.getRootView(), paymentActivity.getStyle().backgroundResourceId);
        }
        setViewBackground(payButtonWrapper, paymentActivity.getStyle().payButtonBackgroundResourceId);
        setViewBackground(orderTotalWrapper, paymentActivity.getStyle().toolbarResourceId);
    }

    @Override
    protected void applyLabelStyles(View view) {

        // The try also covers applyStyles and applyColorStyles, so a missing resource from a
        // custom style ends the activity with error -1.
        try {
            setHintFromStyle(cardNumberField, paymentActivity.getStyle().cardNumberHint, PaymentPageStyle.NOT_SET);
            setHintFromStyle(expiryField, paymentActivity.getStyle().cardExpiryDateHint, paymentActivity.getDefaultStyle().cardExpiryDateHint);
            setHintFromStyle(securityCodeField, paymentActivity.getStyle().cardSecurityCodeHint, PaymentPageStyle.NOT_SET);
            setTextFromStyle(payButton, paymentActivity.getStyle().payButtonText, paymentActivity.getDefaultStyle().payButtonText);
            setTextFromStyle(scanCardLabel, paymentActivity.getStyle().scanButtonText, paymentActivity.getDefaultStyle().scanButtonText);

            setCardHolderHint();
            setHintFromStyle(cardNumberLabel, paymentActivity.getStyle().cardNumberLabel, paymentActivity.getDefaultStyle().cardNumberLabel);
            setHintFromStyle(cardHolderLabel, paymentActivity.getStyle().cardHolderLabel, paymentActivity.getDefaultStyle().cardHolderLabel);
            setHintFromStyle(expiryLabel, paymentActivity.getStyle().cardExpiryDateLabel, paymentActivity.getDefaultStyle().cardExpiryDateLabel);
            setHintFromStyle(securityCodeLabel, paymentActivity.getStyle().cardSecurityCodeLabel, paymentActivity.getDefaultStyle().cardSecurityCodeLabel);

            applyStyles();
            applyColorStyles(view);
        } catch (Resources.NotFoundException e) {
            paymentActivity.finishActivity(null, new EvlabexResponseError(-1, getString(R.string.paymentsdk_msg_custom_style_error)));
        }
    }

    @Override
    protected void applyColorStyles(View view) {

        applyTextColors(cardHolderField, paymentActivity.getStyle().inputTextColor, paymentActivity.getStyle().inputHintTextColor);
        applyTextColors(securityCodeField, paymentActivity.getStyle().inputTextColor, paymentActivity.getStyle().inputHintTextColor);
        applyTextColors(expiryField, paymentActivity.getStyle().inputTextColor, paymentActivity.getStyle().inputHintTextColor);
        applyTextColors(cardNumberField, paymentActivity.getStyle().inputTextColor, paymentActivity.getStyle().inputHintTextColor);
        applyTextColors(payButton, paymentActivity.getStyle().payButtonTextColor, PaymentPageStyle.NOT_SET);
        // The scan label uses the scan button color for both its text and hint.
        applyTextColors(scanCardLabel, paymentActivity.getStyle().scanButtonTextColor, paymentActivity.getStyle().scanButtonTextColor);
        applyTextColors(orderTotalLabel, paymentActivity.getStyle().toolbarTextColor, PaymentPageStyle.NOT_SET);
        applyTextColors(amountLabel, paymentActivity.getStyle().toolbarTextColor, PaymentPageStyle.NOT_SET);
        applyTextColors(cardHolderLabel, paymentActivity.getStyle().inputLabelTextColor, paymentActivity.getStyle().inputLabelTextColor);
        applyTextColors(cardNumberLabel, paymentActivity.getStyle().inputLabelTextColor, paymentActivity.getStyle().inputLabelTextColor);
        applyTextColors(expiryLabel, paymentActivity.getStyle().inputLabelTextColor, paymentActivity.getStyle().inputLabelTextColor);
        applyTextColors(securityCodeLabel, paymentActivity.getStyle().inputLabelTextColor, paymentActivity.getStyle().inputLabelTextColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Requests other than the card scanner are handed to the parent fragment.
        if (requestCode == PaymentActivity.RESULT_CODE_A_CARD_SCANNER) {
            if (data != null && CardScannerHelper.isCardScannerResult(data)) {

                CardScannerHelper.CardScannerDataBundle scanned = CardScannerHelper.getCardScannerData(data);

                // Expiry is set only when month and year are both non-zero, written as month/year,
                // the form the date picker parses.
                if (scanned.getExpMonth() != 0 && scanned.getExpYear() != 0) {
                    String date = scanned.getExpMonth() + "/" + scanned.getExpYear();
                    if (date.trim().length() > 1) {
                        expiryField.setText(date.trim());
                    }
                }
                String cardNumber = scanned.getCardNumber();
                if (cardNumber != null) {
                    // Spaces are removed and the cursor placed at the end; the number watcher then
                    // updates the brand icon.
                    cardNumberField.setText(cardNumber.replaceAll(" ", ""));
                    cardNumberField.setSelection(cardNumberField.length());
                }
                if (scanned.getCvc() != null) {
                    securityCodeField.setText(scanned.getCvc());
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;

        // Must be set first, since isReferencedTransaction and every later step read from the
        // activity.
        paymentActivity = (PaymentActivity) getActivity();

        // Referenced transactions require a parent transaction id. Without one the activity
        // finishes with error -2, and nothing is sent.
        if(isReferencedTransaction() && paymentActivity.getParentTransactionId() == null) {
            String message = getString(R.string.paymentsdk_msg_error_parameter) +
                    " parentTransactionID " + getString(R.string.paymentsdk_msg_mandatory_param_null);

            paymentActivity.finishActivity(null, new EvlabexResponseError(-2, message));
            return null;
        }

        progressDialog = new ProgressDialog(paymentActivity);

        // Token id and masked number are read before isInitialTransaction, which depends on
        // tokenId through isNewCardEntry.
        requiresSecurityCode = ((EvlabexCardPayment) paymentActivity.getEvlabexPayment()).isRequireSecurityCode();
        if (((EvlabexCardPayment) paymentActivity.getEvlabexPayment()).getCardToken() != null) {
            tokenId = ((EvlabexCardPayment) paymentActivity.getEvlabexPayment()).getCardToken().getTokenId();
            maskedAccountNumber = ((EvlabexCardPayment) paymentActivity.getEvlabexPayment()).getCardToken().getMaskedAccountNumber();
        }

        // Form path: inflate, bind and style the views, then load the brand names used during
        // input.
        if (isInitialTransaction()) {
            v = inflater.inflate(R.layout.paymentsdk_f_card, container, false);
            initViews(v);
            loadSupportedCardBrands();
        } else { //skip form
            // Skip path: sends at once with no card fields and returns the base view while the
            // progress dialog shows.
            submitPayment(true);
            showProgress(paymentActivity.getStyle().loadingDialogMessageText);
            v = super.onCreateView(inflater, container, savedInstanceState);
        }

        return v;
    }
}
