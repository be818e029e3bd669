/*
 * An EditText whose input connection intercepts backspace and reports it to a
 * DeletePressedListener. A delete in an empty field, or with the cursor at the start, calls
 * onDeletePressed and is consumed. Any other delete calls onDeletePressedNonEmpty and then goes on
 * to the field. The start of the latest selection is also kept for callers.
 */
package de.evlabex.paymentsdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import de.evlabex.paymentsdk.helpers.DeletePressedListener;

public class CatchDeleteEditText extends EditText {
    /**
     * Set on every selection change to the selection start, so it holds the cursor position as of
     * the last change.
     */
    private int previousCursorPosition;
    private DeletePressedListener deletePressedListener;

    public CatchDeleteEditText(Context context) {
        super(context);
    }

    public CatchDeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatchDeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getPreviousCursorPosition() {
        return previousCursorPosition;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every connection the keyboard opens is wrapped, so both delete paths below pass through
        // the listener.
        return new DeleteCatchingConnection(super.onCreateInputConnection(outAttrs), true);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        previousCursorPosition = selStart;
    }

    public void setOnCatchDeleteListener(DeletePressedListener deletePressedListener) {
        this.deletePressedListener = deletePressedListener;
    }

    private class DeleteCatchingConnection extends InputConnectionWrapper {
        public DeleteCatchingConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Keyboards may delete through this call rather than through key events, so the same
            // check is made here. Returning false skips the target and leaves the text unchanged.
            // A listener must be set first, as it is called without a null check.
            if (getText().length() == 0 || getSelectionEnd() == 0) {
                deletePressedListener.onDeletePressed();
                return false;
            }

            deletePressedListener.onDeletePressedNonEmpty();
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the key-down of the delete key is inspected; key-up events and all other keys
            // pass straight to the target.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (getText().length() == 0 || getSelectionEnd() == 0) {
                    // Nothing left to delete in this field: consume the key
                    deletePressedListener.onDeletePressed();
                    return false;
                }
                deletePressedListener.onDeletePressedNonEmpty();
            }

            return super.sendKeyEvent(event);
        }
    }
}
