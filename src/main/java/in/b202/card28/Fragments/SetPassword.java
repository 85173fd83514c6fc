/*
 * Dialog for setting a new password with a one-time code, for the user name given by setUserName.
 * When the two password fields match, confirm sends the user name, the code text and the result of
 * EncryptUtils.md5Java on the password to the host's onChangePassword. The host must implement
 * AddUserInterface. It reports a bad code through showError or closes the dialog with endDisplay.
 * showDialogScreen shows the dialog only when it is not already up.
 */
package in.b202.card28.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;

import in.b202.card28.Interfaces.AddUserInterface;
import in.b202.card28.R;

import lib.Util.EncryptUtils;

public class SetPassword extends AppCompatDialogFragment {
    private FragmentManager _mFm;
    private AddUserInterface _mAddUserInterface;
    private EditText _mPasswordField;
    private EditText _mPassConfirmField;
    private EditText _mOTPField;
    private Button _mConfirmButton;
    private Button _mCancelButton;
    private TextInputLayout _mPassConfLayout;
    private TextInputLayout _mOtpLayout;
    /**
     * Account the password is for; it must be set before confirm, because it is sent unchanged.
     */
    private String _mUserName;

    public void setFragmentManager(FragmentManager fm) {
        _mFm = fm;
    }

    public void showDialogScreen() {
        // Because of this guard, repeated calls while the dialog is showing add no second copy.
        if(!isDialogShowing())
            show(_mFm, "Hello");
    }

    public void setUserName(String userName) {
        _mUserName = userName;
    }

    /**
     * The error goes on the code layout; turning error display on again makes sure the message is
     * shown.
     */
    public void showError(String cErrorMessage) {
        _mOtpLayout.setErrorEnabled(true);
        _mOtpLayout.setError(cErrorMessage);
    }

    public void endDisplay() {
        if (isDialogShowing()) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // register the callback
        try {
            // Both onAttach overloads make the same cast, so the callback exists whichever one is
            // called; a host without AddUserInterface gets a ClassCastException.
            _mAddUserInterface = (AddUserInterface) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the interface MyInterface
            throw new ClassCastException(context.toString()
                    + " must implement MyInterface ");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // register the callback
        try {
            _mAddUserInterface = (AddUserInterface) activity;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the interface MyInterface
            throw new ClassCastException(activity.toString()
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

        View v = inflater.inflate(R.layout.set_password, container, false);
        _mConfirmButton = v.findViewById(R.id.confirm_button);
        _mCancelButton = v.findViewById(R.id.cancel);
        _mPasswordField = v.findViewById(R.id.password);
        _mPassConfirmField = v.findViewById(R.id.pass_confirm);
        _mOtpLayout = v.findViewById(R.id.otp_layout);
        // Error display is enabled up front on both the code layout and the confirm layout.
        _mOtpLayout.setErrorEnabled(true);
        _mOTPField = v.findViewById(R.id.otp);
        _mPassConfLayout = v.findViewById(R.id.pass_confirm_layout);
        _mPassConfLayout.setErrorEnabled(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        getDialog().setTitle("Set Password");
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        _mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDisplay();
            }
        });

        _mPassConfirmField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit in the confirm field is compared against the first field's current
                // text; edits in the first field are not checked until confirm is clicked.
                String pass1 = _mPasswordField.getText().toString();
                String pass2 = s.toString();
                if(!isPasswordMatch(pass1, pass2)) {
                    _mPassConfirmField.setError("Passwords don't match");
                }
            }
        });

        _mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pass1 = _mPasswordField.getText().toString();
                String pass2 = _mPassConfirmField.getText().toString();
                // An exact, case-sensitive match is required, so 'Abc' and 'abc' fail; the code
                // field is not checked here and may be empty.
                if(!isPasswordMatch(pass1, pass2)) {
                    _mPassConfirmField.setError("Passwords don't match");
                } else {
                    // Call Interface to send values
                    String otp = _mOTPField.getText().toString();
                    // The password is read again from the field and passed through
                    // EncryptUtils.md5Java; the callback receives that result, not the field text.
                    _mAddUserInterface.onChangePassword(_mUserName, otp, EncryptUtils.md5Java(_mPasswordField.getText().toString()));
                }
            }
        });
    }

    private boolean isPasswordMatch(String p1, String p2) {
        // compareTo returns 0 only for identical strings, so this is plain equality.
        return p1.compareTo(p2) == 0;
    }

    private boolean isDialogShowing () {
        // True only when a dialog exists and is on screen; both showDialogScreen and endDisplay
        // use it.
        return ((getDialog()) != null && (getDialog().isShowing()));
    }
}
