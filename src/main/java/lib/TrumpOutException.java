/*
 * A checked exception with no fields of its own; each of its constructors forwards to the same
 * Exception constructor, so throwing methods must declare or catch it.
 */
package lib;

public class TrumpOutException extends Exception {
    /**
     * Fixed serial version so serialized instances stay compatible.
     */
    public static final long serialVersionUID = 1L;

    public TrumpOutException() {
        super();
    }

    public TrumpOutException(String message) {
        super(message);
    }

    public TrumpOutException(Throwable cause) {
        super(cause);
    }

    public TrumpOutException(String message, Throwable cause) {
        super(message, cause);
    }

    public TrumpOutException(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
