/*
 * Starts a transaction status check, then shows the loading progress dialog.
 */
package de.evlabex.paymentsdk.ui.fragment;

public class CheckStatusFragment extends NonUIFragment {

    @Override
    protected void startLoading() {

        paymentActivity.checkTransactionStatus();
        super.startLoading();
    }
}
