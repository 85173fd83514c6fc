package in.b202.card28.Interfaces;

//A call back interface to set user name from the user name fragment
public interface UserNameInterface {
    /**
     * password is the MD5 hex of the typed password.
     */
    void setPlayerName(String userName, String password);
    void createNewUser(boolean newPlayer);
}
