package de.evlabex.paymentsdk.helpers;

/**
 * Told of delete presses in a CatchDeleteEditText: with nothing before the cursor, or removing
 * text.
 */
public interface DeletePressedListener {
    void onDeletePressed();

    void onDeletePressedNonEmpty();
}
