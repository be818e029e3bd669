package de.evlabex.paymentsdk;

import java.io.Serializable;

/**
 * Error handed to {@link EvlabexResponseListener#onError}. Codes: -1 environment, parsing or gateway
 * error (the message then holds the raw error body), -2 invalid or missing input, -3 cancelled by
 * the user, -5 network failure or timeout. The message may be null. Serializable, not
 * Parcelable, because it travels as an Intent extra.
 */
public class EvlabexResponseError implements Serializable {
    private int errorCode;
    private String errorMessage;

    public EvlabexResponseError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
