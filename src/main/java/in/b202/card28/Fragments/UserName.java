/*
 * Login dialog that collects a user name and password and forwards them to the host's
 * setPlayerName, with the password passed through EncryptUtils.md5Java. The host must implement
 * UserNameInterface. It answers with saveAndFinish, which records a logged-in state and closes the
 * dialog, or with showErrorMessage, which shows the dialog again and re-enables join. The register
 * and forgot-password links both call createNewUser. setFM must be called before displayScreen.
 */
package in.b202.card28.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import in.b202.card28.Interfaces.UserNameInterface;
import in.b202.card28.R;

import lib.Util.EncryptUtils;

public class UserName extends AppCompatDialogFragment {

    private UserNameInterface _mUserNameInterface = null;
    private EditText _mUserNameField;
    private EditText _mPasswordField;
    private Button _mJoinButton;
    private Button _mCancelButton;
    private FragmentManager _mFm;
    /**
     * Set by saveAndFinish, cleared by userLogout and read through getLoginState; closing the
     * dialog any other way leaves it unchanged.
     */
    private boolean _mLoginState = false;

    public void setFM(FragmentManager fm) {
        _mFm = fm;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // register the callback
        try {
            _mUserNameInterface = (UserNameInterface) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the interface MyInterface
            throw new ClassCastException(context.toString()
                    + " must implement MyInterface ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Material_Dialog;
        setStyle(style, theme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.usernamelayout, container, false);
        _mUserNameField = v.findViewById(R.id.nameinput);
        _mPasswordField = v.findViewById(R.id.password_text);
        _mJoinButton = v.findViewById(R.id.unamebutton);
        _mCancelButton = v.findViewById(R.id.cancel);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View.OnClickListener transferActivity = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both links; the flag tells the host which was tapped, true
                // for register and false for forgot password.
                _mUserNameInterface.createNewUser(v.getId() == R.id.register);
            }
        };
        view.findViewById(R.id.register).setOnClickListener(transferActivity);
        view.findViewById(R.id.forgotpassword).setOnClickListener(transferActivity);

        getDialog().setTitle("User Name");
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        _mJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false); // Avoid double tap
                String uName = _mUserNameField.getText().toString();
                String uPassword = _mPasswordField.getText().toString();
                // Both fields must be non-empty; if one is empty the button is simply re-enabled
                // and no message is shown.
                if (uName.length() == 0 || uPassword.length() == 0) {
                    v.setEnabled(true);
                    return;
                }
                uPassword = EncryptUtils.md5Java(uPassword);
                sendUNamePasswordToActivity(uName, uPassword);
                // Join stays disabled after sending; showErrorMessage is what turns it back on.
                v.setEnabled(false);
            }
        });

        _mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    private void sendUNamePasswordToActivity(String cName, String cPassword) {
        if (_mUserNameInterface != null) {
            _mUserNameInterface.setPlayerName(cName, cPassword);
        }
    }

    public boolean getLoginState() {
        return _mLoginState;
    }

    /**
     * Calls displayScreen first, so the dialog is back on screen before the error is set.
     */
    public void showErrorMessage(String message) {
        displayScreen();
        _mJoinButton.setEnabled(true);
        _mPasswordField.setError(message);
    }

    public void  saveAndFinish() {
        _mLoginState = true;
        endDisplay();
    }

    public void endDisplay() {
        if ((getDialog()) != null && (getDialog().isShowing())) {
            getDialog().dismiss();
        }
    }

    public void userLogout() {
        _mLoginState = false;
    }

    public void displayScreen() {
        // The dialog cannot be cancelled by the back key or an outside touch, so it closes only
        // through its buttons or the host.
        setCancelable(false);
        // Shows the dialog only when none is showing, so repeated calls add no copies; it uses the
        // manager stored by setFM.
        if ((getDialog()) == null || !getDialog().isShowing())
            show(_mFm, "Dialog");
    }
}
