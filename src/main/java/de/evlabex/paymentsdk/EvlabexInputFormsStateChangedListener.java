package de.evlabex.paymentsdk;

/**
 * Receives the state codes of the card input widget's forms.
 */
public interface EvlabexInputFormsStateChangedListener {
    void onStateChanged(int state);
}
