/*
 * A checked exception type with no state of its own; each constructor hands its arguments straight
 * to Exception, so callers must declare or catch it.
 */
package lib;

public class AskTrumpException extends Exception {
	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	public static final long serialVersionUID = 1L;

	public AskTrumpException() {
        super();
    }

    public AskTrumpException(String message) {
        super(message);
    }

    public AskTrumpException(Throwable cause) {
        super(cause);
    }

    public AskTrumpException(String message, Throwable cause) {
        super(message, cause);
    }

    public AskTrumpException(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
