package lib.Util;

/**
 * Console log shared by the client and the server half of lib.
 */
public class Logger {
    public static void log(String message) {
        System.out.println(message);
    }

    public static void log(Throwable ex) {
        // The trace goes to standard error, not to standard output as log(String) does.
        ex.printStackTrace();
    }
}
