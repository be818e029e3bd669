/*
 * Sends the PayPal payment as a transaction as soon as the fragment's view is created, then shows
 * the shared loading progress dialog.
 */
package de.evlabex.paymentsdk.ui.fragment;

import de.evlabex.paymentsdk.helpers.EvlabexPaymentConverter;
import de.evlabex.paymentsdk.models.EvlabexPayPalPayment;

public class PayPalFragment extends NonUIFragment {

    private void makePayPalTransaction() {

        // The cast expects the activity to hold a PayPal payment.
        EvlabexPayPalPayment payment = (EvlabexPayPalPayment) paymentActivity.getEvlabexPayment();
        paymentActivity.makeTransaction(EvlabexPaymentConverter.convertToPayPalObject(payment), payment);
    }

    @Override
    protected void startLoading() {

        makePayPalTransaction();
        super.startLoading();
    }
}
