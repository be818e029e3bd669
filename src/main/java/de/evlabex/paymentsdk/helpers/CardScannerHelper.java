/*
 * Wraps the card.io scanner. It builds the Intent that opens the scan screen and turns the
 * scan-result extra of a returned Intent into a CardScannerDataBundle. Callers should check
 * isCardScannerResult before calling getCardScannerData, because the latter reads the result extra
 * without a null check.
 */
package de.evlabex.paymentsdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class CardScannerHelper {

    public static Intent createCardScannerIntent(Context context, String languageOrLocale) {
        final Intent scanIntent = new Intent(context, CardIOActivity.class);
        // Hides the card.io logo, skips the confirmation step and disables manual entry, so the
        // screen only scans and then returns.
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON, false);

        // language shown on the scanner screen
        scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, languageOrLocale);

        // color of the scan guide
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.WHITE);
        return scanIntent;
    }

    public static CardScannerDataBundle getCardScannerData(Intent scannerIntent) {
        // getParcelableExtra yields null when the extra is missing, and the lines below would then
        // throw a NullPointerException.
        final CreditCard card = scannerIntent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
        final CardScannerDataBundle bundle = new CardScannerDataBundle();

        bundle.setExpMonth(card.expiryMonth);
        bundle.setExpYear(card.expiryYear);
        // Stores the library's formatted form of the number rather than the raw cardNumber field.
        bundle.setCardNumber(card.getFormattedCardNumber());
        bundle.setCvc(card.cvv);
        return bundle;
    }

    /**
     * Always returns false, so this helper never asks for the scan button to be hidden.
     */
    public static boolean hideScanButton() {
        return false;
    }

    public static boolean isCardScannerResult(Intent scannerIntent) {
        return scannerIntent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT);
    }

    /**
     * Plain holder for the scanned expiry month and year, card number and security code, filled by
     * getCardScannerData.
     */
    public static class CardScannerDataBundle {
        int expMonth;
        int expYear;
        String cardNumber;
        String cvc;

        public String getCardNumber() {
            return cardNumber;
        }

        public String getCvc() {
            return cvc;
        }

        public int getExpMonth() {
            return expMonth;
        }

        public int getExpYear() {
            return expYear;
        }

        public void setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public void setCvc(String cvc) {
            this.cvc = cvc;
        }

        public void setExpMonth(int expMonth) {
            this.expMonth = expMonth;
        }

        public void setExpYear(int expYear) {
            this.expYear = expYear;
        }
    }
}
