package in.b202.card28.Interfaces;

//A call back interface to set user name from the user name fragment
public interface UserNameInterface {
    /**
     * logInID is passed along with the chosen name.
     */
    void setPlayerName(String userName, String logInID);
    void createNewUser(boolean newPlayer);
}
