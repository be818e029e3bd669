/*
 * Base for the SDK's payment fragments. It shows a shared progress dialog, applies optional text
 * and hint colors, and clears EditText errors as the user types. On destroy it dismisses the
 * dialog and cancels the owning PaymentActivity's pending call. progressDialog and paymentActivity
 * are not assigned here. showProgress needs the dialog to exist, and onDestroy needs
 * paymentActivity.
 */
package de.evlabex.paymentsdk.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import de.evlabex.paymentsdk.models.PaymentPageStyle;
import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

abstract public class BaseFragment extends Fragment {

    protected ProgressDialog progressDialog;
    protected PaymentActivity paymentActivity;

    /**
     * The dialog shows the given string resource, spins indefinitely and cannot be dismissed by
     * the user.
     */
    protected void showProgress(int strId) {
        progressDialog.setMessage(getResources().getString(strId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * A null view is ignored. Each color is applied only when it differs from
     * PaymentPageStyle.NOT_SET, so an unset color keeps the view's own.
     */
    protected void applyTextColors(TextView textView, int textColor, int hintColor) {
        if (textView != null) {
            if (textColor != PaymentPageStyle.NOT_SET) {
                textView.setTextColor(textColor);
            }
            if (hintColor != PaymentPageStyle.NOT_SET) {
                textView.setHintTextColor(hintColor);
            }
        }
    }

    /**
     * Once any edit completes, the EditText's error marker is cleared, so an error disappears when
     * the user starts correcting it.
     */
    class ErrorClearingWatcher implements TextWatcher {

        private EditText editText;

        public ErrorClearingWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            editText.setError(null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Cancels only when a call exists and is not already canceled, so an in-flight request
        // does not outlive the fragment.
        if (paymentActivity.getCall() != null && !paymentActivity.getCall().isCanceled()) {
            paymentActivity.getCall().cancel();
        }
        super.onDestroy();
    }
}
