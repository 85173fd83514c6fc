/*
 * Callbacks a user-account form fires with entered names, or with a user name, OTP and password.
 */
package in.b202.card28.Interfaces;

public interface AddUserInterface {
    void onAddUserComplete(String userName, String firstName, String lastName);
    void forgotPassword(String userName);
    void onChangePassword(String userName, String otp, String password);
}
