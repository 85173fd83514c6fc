package in.b202.card28.Interfaces;

/**
 * Callbacks for the add user, forgot password and change password forms.
 */
public interface AddUserInterface {
    void onAddUserComplete(String name, String mob, String email);
    void forgotPassword(String usrName);
    void onChangePassword(String usrName, String oldPassword, String newPassword);
}
