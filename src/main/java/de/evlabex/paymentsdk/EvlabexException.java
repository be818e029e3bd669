package de.evlabex.paymentsdk;

/**
 * Unchecked, so it can leave methods that declare no throws clause. The code uses the same values
 * as {@link EvlabexResponseError}.
 */
public class EvlabexException extends RuntimeException {
    public EvlabexException() {
        super();
    }

    public EvlabexException(int errorCode, String message) {
        super(message);
    }
}
