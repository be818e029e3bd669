package de.evlabex.paymentsdk.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.evlabex.paymentsdk.ui.activity.PaymentActivity;

/**
* NonUIFragment is used for flows without a visible user interface,
* where the work starts as soon as the fragment view is created
*/
public class NonUIFragment extends BaseFragment {

    /**
     * Subclasses override this to start their work, then call super to show the progress dialog.
     */
    protected void startLoading() {
        showProgress(paymentActivity.getStyle().loadingDialogMessageText);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        paymentActivity = (PaymentActivity) getActivity();
        progressDialog = new ProgressDialog(paymentActivity);

        // Runs only after paymentActivity and progressDialog are set, since startLoading needs
        // both.
        startLoading();

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
