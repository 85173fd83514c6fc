/*
 * Receives connection add and remove events by connection ID, plus panic errors.
 */
package lib;

public interface UnhandledDataInterface {
    void newConnection(int connID, int handle);
    void deleteConnection(int connID);
    void onPanicException(Throwable e);
}
