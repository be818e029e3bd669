package de.evlabex.paymentsdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Builds card.io scan intents and unpacks their results.
 */
public class CardScannerHelper {

    public static Intent createCardScannerIntent(Context context, String languageOrLocale) {
        final Intent scanIntent = new Intent(context, CardIOActivity.class);
        // card.io extras are keyed by literal strings. A misspelled key has no effect on the
        // scanner.
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        // Confirmation and manual entry are suppressed, so the scanner returns straight after a
        // scan and offers no typing fallback.
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

        // language shown on the scanner screen
        scanIntent.putExtra("io.card.payment.languageOrLocale", languageOrLocale);

        // color of the scan guide
        scanIntent.putExtra("io.card.payment.guideColor", Color.WHITE);
        return scanIntent;
    }

    public static CardScannerDataBundle getCardScannerData(Intent scannerIntent) {
        // The intent must hold a scan result, which isCardScannerResult checks. Otherwise card is
        // null and the next lines throw NullPointerException.
        final CreditCard card = scannerIntent.getParcelableExtra("io.card.payment.scanResult");
        final CardScannerHelper.CardScannerDataBundle bundle = new CardScannerHelper.CardScannerDataBundle();

        bundle.setExpMonth(card.expiryMonth);
        bundle.setExpYear(card.expiryYear);
        // The formatted number includes spacing, so it is not digits only.
        bundle.setCardNumber(card.getFormattedCardNumber());
        bundle.setCvc(card.cvv);
        return bundle;
    }

    public static boolean hideScanButton() {
        return false;
    }

    public static boolean isCardScannerResult(Intent scannerIntent) {
        return scannerIntent.hasExtra("io.card.payment.scanResult");
    }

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
