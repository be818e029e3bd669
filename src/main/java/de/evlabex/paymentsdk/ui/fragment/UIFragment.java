/*
 * Holds the views and styling helpers shared by payment screens. Subclasses bind the fields, call
 * initToolbar and setAmountText, and implement the abstract styling steps. Each helper reads the
 * activity's style, treats NOT_SET as absent, and then either falls back to an SDK resource or
 * leaves the view unchanged. Resource failures either end the activity with an
 * EvlabexResponseError (backgrounds, tinting) or fall back and log (texts, hints).
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlabex.paymentsdk.R;
import de.evlabex.paymentsdk.EvlabexResponseError;
import de.evlabex.paymentsdk.models.PaymentPageStyle;

import java.util.Currency;

/**
 * Shared styling for payment screens. PaymentPageStyle.NOT_SET marks a style entry as unset throughout.
 */
public abstract class UIFragment extends BaseFragment {

    /**
     * Shared views, null until a subclass binds them or initToolbar runs; the helpers below use
     * them directly or take them as arguments.
     */
    protected Button payButton;
    protected View payButtonWrapper;
    protected TextView orderTotalLabel;
    protected View orderTotalWrapper;
    protected TextView amountLabel;
    protected TextView firstNameLabel;
    protected TextView lastNameLabel;
    protected ImageView toolbarBackImage;
    protected View toolbarBackWrapper;

    /**
     * Initialisation of views
     *
     * @param rootView root view
     */
    abstract void initViews(View rootView);

    /**
     * Checks if transaction is initial
     *
     * @return true if so
     */
    abstract boolean isInitialTransaction();

    /**
     * Apply styles on backgrounds and input fields
     */
    abstract void applyStyles();

    /**
     * Apply styles on label views and colors
     * @param rootView root view
     */
    abstract void applyLabelStyles(View rootView);

    /**
     * Apply text colors on views
     * @param rootView root view
     */
    abstract void applyColorStyles(View rootView);

    protected void setViewBackground(View view, int resourceId) {
        // A null view or NOT_SET id is skipped silently. Any other failure ends the activity with
        // error -1 and the failing id appended to the message.
        if (view != null && resourceId != PaymentPageStyle.NOT_SET) {
            try {
                view.setBackgroundResource(resourceId);
            } catch (Exception e) {
                paymentActivity.finishActivity(null, new EvlabexResponseError(-1, getString(R.string.paymentsdk_msg_resource_doesnt_exists) + " " + resourceId + "."));
            }
        }
    }

    protected void tintEditText(EditText editText) {
        int tintColor = paymentActivity.getStyle().inputFieldColor;

        // NOT_SET falls back to the SDK's light grey.
        if (tintColor == PaymentPageStyle.NOT_SET) {
            tintColor = getResources().getColor(R.color.paymentsdk_color_grey_light);
        }

        try {
            // mutate gives this field its own drawable state, so the colour filter doesn't spread
            // to other views sharing the same background drawable.
            editText.getBackground().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        } catch (Resources.NotFoundException e) {
            paymentActivity.finishActivity(null, new EvlabexResponseError(-1, getString(R.string.paymentsdk_msg_custom_style_error)));
        }
    }

    /**
     * There is no NOT_SET check here. An unset or missing style id throws NotFoundException, which
     * falls back to the default text and logs.
     */
    protected void setTextFromStyle(TextView textView, int textIdentifierFromStyle, int textIdentifierForDefaultStyle) {
        try {
          textView.setText(getResources().getString(textIdentifierFromStyle));

        } catch (Resources.NotFoundException e) {
            textView.setText(getResources().getString(textIdentifierForDefaultStyle));
            Log.e("de.evlabex.paymentsdk", getString(R.string.paymentsdk_msg_custom_style_error));
        }
    }

    protected void applyToolbarStyle() {
        int tintColor = paymentActivity.getStyle().toolbarTextColor;

        if (tintColor == PaymentPageStyle.NOT_SET) {
            tintColor = getResources().getColor(R.color.paymentsdk_color_white);
        }

        // The arrow drawable is set fresh before tinting, so the filter lands on the drawable this
        // view now shows. toolbarBackImage must already be bound by initToolbar.
        toolbarBackImage.setImageDrawable(getResources().getDrawable(R.drawable.paymentsdk_arrow_back));

        toolbarBackImage.getDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    protected void setHintFromStyle(TextView textView, int hintIdentifierFromStyle, int hintIdentifierForDefaultStyle) {
        // A NOT_SET style id leaves the hint untouched without trying the default. A failing id
        // falls back to the default unless that is NOT_SET too, and logs either way. Hints are
        // always upper-cased.
        if (hintIdentifierFromStyle != PaymentPageStyle.NOT_SET) {
            try {
                textView.setHint(getResources().getString(hintIdentifierFromStyle).toUpperCase());

            } catch (Resources.NotFoundException e) {
                if (hintIdentifierForDefaultStyle != PaymentPageStyle.NOT_SET) {
                    textView.setHint(getResources().getString(hintIdentifierForDefaultStyle).toUpperCase());
                }
                Log.e("de.evlabex.paymentsdk", getString(R.string.paymentsdk_msg_custom_style_error));
            }
        }
    }

    protected void initToolbar(View view) {
        orderTotalLabel = view.findViewById(R.id.paymentsdk_order_total_label);
        orderTotalWrapper = view.findViewById(R.id.paymentsdk_order_total_wrapper);
        amountLabel = view.findViewById(R.id.paymentsdk_amount_label);
        toolbarBackImage = view.findViewById(R.id.paymentsdk_toolbar_back);
        toolbarBackWrapper = view.findViewById(R.id.paymentsdk_toolbar_back_wrapper);
        // Tapping the back area runs the activity's own back handling.
        toolbarBackWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                paymentActivity.onBackPressed();
            }
        });
    }

    protected void setAmountText(View view) {
        TextView amount = view.findViewById(R.id.paymentsdk_amount_label);

        String currency;
        // Currency.getInstance throws IllegalArgumentException for a code it doesn't know, and
        // then the raw code string is shown instead. Otherwise the symbol follows the default
        // locale.
        try {
            currency = Currency.getInstance(paymentActivity.getEvlabexPayment().getCurrency()).getSymbol();
        } catch (IllegalArgumentException e) {
            currency = paymentActivity.getEvlabexPayment().getCurrency();
        }
        // The result is the amount's toString, a space, then the symbol or code.
        amount.setText(paymentActivity.getEvlabexPayment().getAmount().toString() + " " + currency);
    }
}
