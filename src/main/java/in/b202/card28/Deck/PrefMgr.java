/*
 * Keeps the user's login name and password in the app's private SharedPreferences through one
 * lazily created instance. initPrefs must run before getLoginDetails; until then saveLoginDetails
 * does nothing.
 */
package in.b202.card28.Deck;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class PrefMgr {
    private static PrefMgr _mPrefMgr = null;
    private PrefMgr() {
        uNameKey = "in.b202.28.userName";
        passKey = "in.b202.28.password";
    }
    private SharedPreferences prefs;

    private String uNameKey;
    private String  passKey;

    /**
     * Creates the instance on the first call and returns the same object on later calls.
     */
    public static PrefMgr getInstance() {
        if(_mPrefMgr == null)
            _mPrefMgr = new PrefMgr();

        return _mPrefMgr;
    }

    public void initPrefs(Context context) {
        prefs = context.getSharedPreferences("in.b202.card28", Context.MODE_PRIVATE);
    }

    public void saveLoginDetails(String uname, String upass) {
        if(prefs != null) {
            prefs.edit().putString(uNameKey, uname).apply();
            prefs.edit().putString(passKey, upass).apply();
        }
    }

    /**
     * Clearing writes empty strings rather than removing the keys; getLoginDetails also returns
     * empty strings for absent keys.
     */
    public void clearLoginDetails() {
        saveLoginDetails("", "");
    }

    /**
     * Returns a two-item list with the name first and the password second.
     */
    public ArrayList<String> getLoginDetails() {
        ArrayList<String> ret = new ArrayList<String>();
        ret.add(prefs.getString(uNameKey, ""));
        ret.add(prefs.getString(passKey, ""));
        return ret;
    }
}
