/*
 * Shows and submits a SEPA direct-debit form, or submits at once without a form when the payment
 * has a parent transaction id. onCreateView first reads the mandate, creditor and date values from
 * the activity's payment. It then either inflates the layout and runs initViews (bindViews, then
 * label, colour and pay-button styling) or calls submitPayment with no form data. On the form path
 * the pay button starts disabled and is enabled only while the agreement switch is on. A click
 * validates the three fields, builds a SepaBundle from them plus the loaded values, and hands it
 * to the activity's makeTransaction.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.EvlabexSequenceType;
import de.evlabex.paymentsdk.api.models.SepaBundle;
import de.evlabex.paymentsdk.helpers.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.models.Periodic;
import de.evlabex.paymentsdk.models.EvlabexSepaPayment;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SepaFragment extends UIFragment {

    EditText firstNameField;
    EditText lastNameField;
    private EditText ibanField;
    TextView accountHolderLabel;
    private TextView ibanLabel;
    /**
     * Filled by loadPaymentData as yyyy-MM-dd strings or raw ids, and copied as they are by
     * fillBundle; any of them may stay null, e.g. dueDate when the payment has none.
     */
    private String signedDate, dueDate, mandateId, creditorId;

    /**
     * Names go in as typed, already upper-cased by the AllCaps filter. The IBAN has every space
     * removed, e.g. "AB12 3456" becomes "AB123456". The other four values come from
     * loadPaymentData, and the same bundle object is returned.
     */
    private SepaBundle fillBundle(SepaBundle bundle) {
        bundle.setFirstName(firstNameField.getText().toString());
        bundle.setLastName(lastNameField.getText().toString());
        bundle.setCreditorId(creditorId);
        bundle.setDueDate(dueDate);
        bundle.setIban(ibanField.getText().toString().replaceAll(" ", ""));
        bundle.setMandateId(mandateId);
        bundle.setSignedDate(signedDate);
        return bundle;
    }

    private void setupListeners(final Switch sepaSwitch) {
        firstNameField.addTextChangedListener(new ErrorClearingWatcher(firstNameField) {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Rebuilds the holder line from the new first name and the current last name; with
                // the last name still empty, typing "X" shows "X " with a trailing space.
                accountHolderLabel.setText(charSequence + " " + lastNameField.getText().toString());
            }
        });

        lastNameField.addTextChangedListener(new ErrorClearingWatcher(lastNameField) {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Mirror of the first-name watcher, with this field's new text placed after the
                // current first name.
                accountHolderLabel.setText(firstNameField.getText().toString() + " " + charSequence);
            }
        });

        ibanField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ibanField.removeTextChangedListener(this);
                ibanField.addTextChangedListener(this);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a passing validation submits. The progress dialog opens after submitPayment
                // has already disabled the button and handed the transaction to the activity.
                if (paymentActivity.getInputValidator().validateSepaUserInput(paymentActivity, firstNameField, lastNameField, ibanField, paymentActivity.getStyle())) {
                    submitPayment(false);
                    showProgress(paymentActivity.getStyle().loadingDialogMessageText);
                }
            }
        });
        // The form opens with the button off, and it stays off until the agreement switch is
        // checked.
        disablePayButton();

        sepaSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecking turns the button off again, so a payment can only be started while
                // the switch is on.
                if (isChecked) {
                    enablePayButton();
                } else {
                    disablePayButton();
                }
            }
        });
    }

    /**
     * With skipFormData true the bundle stays empty and no field is read. That path runs without
     * inflated views, so payButton may be null there.
     */
    private void submitPayment(boolean skipFormData) {
        if (payButton != null) {
            disablePayButton();  //to prevent multiple API calls
        }
        // A fresh bundle on every call; on the skip path it reaches the converter with none of its
        // setters called.
        SepaBundle bundle = new SepaBundle();

        if (!skipFormData) {
            bundle = fillBundle(bundle);
        }

        // The cast requires the activity to hold a SEPA payment. The converter gets both the
        // payment and the bundle, and makeTransaction gets the converted object plus the payment
        // itself.
        EvlabexSepaPayment payment = (EvlabexSepaPayment) paymentActivity.getEvlabexPayment();

        paymentActivity.makeTransaction(EvlabexPaymentConverter.convertToSepaObject(payment, bundle), payment);
    }

    /**
     * Must run before bindViews, which shows signedDate in the form. Every value comes from the
     * activity's payment, which must be a EvlabexSepaPayment.
     */
    private void loadPaymentData() {
        // Each value is read through the same cast of the activity's payment rather than a cached
        // reference.
        mandateId = ((EvlabexSepaPayment) paymentActivity.getEvlabexPayment()).getMandateId();
        creditorId = ((EvlabexSepaPayment) paymentActivity.getEvlabexPayment()).getCreditorId();

        Periodic periodic = ((EvlabexSepaPayment) paymentActivity.getEvlabexPayment()).getPeriodic();
        EvlabexSequenceType sequenceType = periodic != null ? periodic.getSequenceType() : null;

        // The fixed locale keeps the formatted date independent of the device's locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date mandateSignedDate = ((EvlabexSepaPayment) paymentActivity.getEvlabexPayment()).getMandateSignedDate();

        // A stored mandate date wins. Without one, today's date is used when there is no periodic
        // data or sequence type, or when the sequence type is FIRST. For any other sequence type
        // signedDate stays null, and bindViews then shows no date.
        if (mandateSignedDate != null) {
            this.signedDate = sdf.format(mandateSignedDate);
        } else {
            if (sequenceType != null) {
                if (sequenceType.equals(EvlabexSequenceType.FIRST)) {
                    this.signedDate = sdf.format(new Date());
                }
            } else {
                this.signedDate = sdf.format(new Date());
            }
        }

        // No default is filled in; dueDate stays null when the payment has none.
        if (((EvlabexSepaPayment) paymentActivity.getEvlabexPayment()).getDueDate() != null) {
            this.dueDate = sdf.format(((EvlabexSepaPayment) paymentActivity.getEvlabexPayment()).getDueDate());
        }
    }

    /**
     * Enabled state and look always change together, here through the disabled style with its grey
     * fallbacks.
     */
    private void disablePayButton() {
        payButton.setEnabled(false);
        applyDisabledPayStyle();
    }

    private void enablePayButton() {
        payButton.setEnabled(true);
        applyEnabledPayStyle();
    }

    /**
     * Assigns every view the form uses, including the inherited payButton, payButtonWrapper and
     * name labels, before initToolbar, the filters and the listeners touch them.
     */
    private void bindViews(View view) {
        firstNameField = view.findViewById(R.id.paymentsdk_first_name);
        lastNameField = view.findViewById(R.id.paymentsdk_last_name);
        ibanField = view.findViewById(R.id.paymentsdk_iban);
        payButton = view.findViewById(R.id.paymentsdk_pay);
        payButtonWrapper = view.findViewById(R.id.paymentsdk_pay_wrapper);
        accountHolderLabel = view.findViewById(R.id.paymentsdk_lbl_name);
        Switch sepaSwitch = view.findViewById(R.id.paymentsdk_sepa_switch);
        firstNameLabel = view.findViewById(R.id.paymentsdk_first_name_label);
        lastNameLabel = view.findViewById(R.id.paymentsdk_last_name_label);
        ibanLabel = view.findViewById(R.id.paymentsdk_iban_label);

        String merchantName = ((EvlabexSepaPayment) paymentActivity.getEvlabexPayment()).getMerchantName();

        // A missing merchant name ends the activity with error -2. The rest of this method still
        // runs; only the agreement text is skipped.
        if (merchantName == null) {
            paymentActivity.finishActivity(null, new EvlabexResponseError(-2, getString(R.string.paymentsdk_msg_sepa_merchant_name_null)));
        } else {
            String agreementText = getString(R.string.paymentsdk_sepa_legal_info_text);
            // String.replace swaps every "{0}" placeholder in the legal text for the merchant
            // name.
            agreementText = agreementText.replace("{0}", merchantName);

            TextView agreement = view.findViewById(R.id.paymentsdk_agreement);
            agreement.setText(agreementText);
        }
        ((TextView) view.findViewById(R.id.paymentsdk_signed_date)).setText(signedDate);

        initToolbar(view);

        // setFilters replaces each field's existing filter array, so upper-casing is the only
        // filter left. Names and IBAN therefore reach fillBundle in capitals.
        firstNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        lastNameField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        ibanField.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        // Runs last among the bindings, since setupListeners disables the pay button, which needs
        // payButton and payButtonWrapper already bound.
        setupListeners(sepaSwitch);
        setAmountText(view);
    }

    /**
     * Uses the style's disabled background and text colour, falling back to SDK grey tones when
     * either is NOT_SET. The background goes straight to setBackgroundResource, so the wrapper
     * must already be bound.
     */
    private void applyDisabledPayStyle() {
        // NOT_SET means the style leaves the value unset, so the SDK colours are used instead.
        if (paymentActivity.getStyle().payButtonDisabledBackgroundResourceId != PaymentPageStyle.NOT_SET) {
            payButtonWrapper.setBackgroundResource(paymentActivity.getStyle().payButtonDisabledBackgroundResourceId);
        } else {
            payButtonWrapper.setBackgroundResource(R.color.paymentsdk_color_grey_dark);
        }

        if (paymentActivity.getStyle().payButtonDisabledTextColor != PaymentPageStyle.NOT_SET) {
            applyTextColors(payButton, paymentActivity.getStyle().payButtonDisabledTextColor, PaymentPageStyle.NOT_SET);
        } else {
            applyTextColors(payButton, getResources().getColor(R.color.paymentsdk_color_grey_medium), PaymentPageStyle.NOT_SET);
        }
    }

    /**
     * Enabled look, with primary colour and white as fallbacks. setViewBackground skips a null
     * wrapper and turns a failing resource into an activity error.
     */
    private void applyEnabledPayStyle() {
        if (paymentActivity.getStyle().payButtonBackgroundResourceId != PaymentPageStyle.NOT_SET) {
            setViewBackground(payButtonWrapper, paymentActivity.getStyle().payButtonBackgroundResourceId);
        } else {
            setViewBackground(payButtonWrapper, R.color.paymentsdk_color_primary);
        }

        if (paymentActivity.getStyle().payButtonTextColor != PaymentPageStyle.NOT_SET) {
            applyTextColors(payButton, paymentActivity.getStyle().payButtonTextColor, PaymentPageStyle.NOT_SET);
        } else {
            applyTextColors(payButton, getResources().getColor(R.color.paymentsdk_color_white), PaymentPageStyle.NOT_SET);
        }
    }

    @Override
    protected void initViews(View rootView) {
        // Views must be bound before any styling step reads them.
        bindViews(rootView);
        applyLabelStyles(rootView);
    }

    @Override
    protected boolean isInitialTransaction() {
        // A null or empty parent transaction id counts as initial. Only that case shows the form;
        // any other id triggers an immediate submit without a form.
        return TextUtils.isEmpty(paymentActivity.getEvlabexPayment().getParentTransactionID());
    }

    @Override
    protected void applyStyles() {
        // Only the background step is null-guarded. The first-name field's root view takes the
        // page background, which setViewBackground skips when the id is NOT_SET.
        if (firstNameField != null) {
            setViewBackground(firstNameField.getRootView(), paymentActivity.getStyle().backgroundResourceId);
        }
        tintEditText(firstNameField);
        tintEditText(lastNameField);
        tintEditText(ibanField);

        // The order-total wrapper, bound in initToolbar, takes the toolbar background.
        setViewBackground(orderTotalWrapper, paymentActivity.getStyle().toolbarResourceId);
    }

    @Override
    protected void applyLabelStyles(View rootView) {
        // A NotFoundException from any step below ends the activity with error -1, and the steps
        // after it don't run.
        try {
            setHintFromStyle(firstNameField, paymentActivity.getStyle().firstNameLabel, paymentActivity.getDefaultStyle().firstNameLabel);
            setHintFromStyle(lastNameField, paymentActivity.getStyle().lastNameLabel, paymentActivity.getDefaultStyle().lastNameLabel);
            // The IBAN hint has no default, so an unset or failing style id leaves the layout's
            // hint in place.
            setHintFromStyle(ibanField, paymentActivity.getStyle().ibanHint, PaymentPageStyle.NOT_SET);

            // The labels above the fields reuse the same string ids as the field hints and are set
            // as upper-cased hints.
            setHintFromStyle(firstNameLabel, paymentActivity.getStyle().firstNameLabel, paymentActivity.getDefaultStyle().firstNameLabel);
            setHintFromStyle(lastNameLabel, paymentActivity.getStyle().lastNameLabel, paymentActivity.getDefaultStyle().lastNameLabel);
            setHintFromStyle(ibanLabel, paymentActivity.getStyle().ibanLabel, paymentActivity.getDefaultStyle().ibanLabel);

            setTextFromStyle(payButton, paymentActivity.getStyle().payButtonText, paymentActivity.getDefaultStyle().payButtonText);

            applyToolbarStyle();
            applyStyles();
            applyColorStyles(rootView);

            // Runs after the general colour pass, so the pay button ends in the disabled look that
            // matches its state from setupListeners.
            applyDisabledPayStyle();

        } catch (Resources.NotFoundException e) {
            paymentActivity.finishActivity(null, new EvlabexResponseError(-1, getString(R.string.paymentsdk_msg_custom_style_error)));
        }
    }

    @Override
    protected void applyColorStyles(View rootView) {
        applyTextColors(orderTotalLabel, paymentActivity.getStyle().toolbarTextColor, PaymentPageStyle.NOT_SET);
        applyTextColors(amountLabel, paymentActivity.getStyle().toolbarTextColor, PaymentPageStyle.NOT_SET);

        applyTextColors(ibanField, paymentActivity.getStyle().inputTextColor, paymentActivity.getStyle().inputHintTextColor);
        applyTextColors(firstNameField, paymentActivity.getStyle().inputTextColor, paymentActivity.getStyle().inputHintTextColor);
        applyTextColors(lastNameField, paymentActivity.getStyle().inputTextColor, paymentActivity.getStyle().inputHintTextColor);
        applyTextColors(accountHolderLabel, paymentActivity.getStyle().agreementTextColor, paymentActivity.getStyle().inputHintTextColor);

        // The switch, signed date and agreement views are looked up again from rootView, because
        // no field holds them.
        Switch sepaSwitch = rootView.findViewById(R.id.paymentsdk_sepa_switch);
        applyTextColors(sepaSwitch, paymentActivity.getStyle().agreementTextColor, paymentActivity.getStyle().agreementCheckboxResourceId);

        TextView signedDateLabel = rootView.findViewById(R.id.paymentsdk_signed_date);
        applyTextColors(signedDateLabel, paymentActivity.getStyle().agreementTextColor, paymentActivity.getStyle().inputHintTextColor);

        TextView agreement = rootView.findViewById(R.id.paymentsdk_agreement);
        applyTextColors(agreement, paymentActivity.getStyle().agreementTextColor, paymentActivity.getStyle().inputHintTextColor);

        applyTextColors(firstNameLabel, paymentActivity.getStyle().inputLabelTextColor, paymentActivity.getStyle().inputLabelTextColor);
        applyTextColors(lastNameLabel, paymentActivity.getStyle().inputLabelTextColor, paymentActivity.getStyle().inputLabelTextColor);
        applyTextColors(ibanLabel, paymentActivity.getStyle().inputLabelTextColor, paymentActivity.getStyle().inputLabelTextColor);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a PaymentActivity. paymentActivity and the progress dialog are set
        // before anything below uses them.
        paymentActivity = (PaymentActivity) getActivity();
        progressDialog = new ProgressDialog(paymentActivity);

        // Must run before either branch, since bindViews shows signedDate and a form submit copies
        // the loaded values.
        loadPaymentData();

        View rootView;
        if (isInitialTransaction()) {
            rootView = inflater.inflate(R.layout.paymentsdk_f_sepa, container, false);
            initViews(rootView);
        } else {
            // No layout is inflated on this path, so payButton stays null. submitPayment(true)
            // sends an empty bundle, then the progress dialog is shown.
            submitPayment(true);
            showProgress(paymentActivity.getStyle().loadingDialogMessageText);
            rootView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }
}
