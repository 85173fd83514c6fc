/*
 * Two argument-less callbacks, one after a trump is shown, one asking for it.
 */
package in.b202.card28.Interfaces;

public interface TrumpMgmtInterface {
    void onCompleteShowTrump();
    void askTrump();
}
