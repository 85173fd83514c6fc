/*
 * A checked exception carrying no extra fields; every constructor forwards unchanged to the
 * matching Exception constructor, so throwing code must declare or catch it.
 */
package lib;

public class CallCourtException extends Exception {
	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	public static final long serialVersionUID = 1L;

	public CallCourtException() {
        super();
    }

    public CallCourtException(String message) {
        super(message);
    }

    public CallCourtException(Throwable cause) {
        super(cause);
    }

    public CallCourtException(String message, Throwable cause) {
        super(message, cause);
    }

    public CallCourtException(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
