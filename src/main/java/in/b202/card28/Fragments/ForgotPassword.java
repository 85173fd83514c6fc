/*
 * Dialog that asks for the e-mail of an existing account and passes it to the host's
 * forgotPassword callback. The host must implement AddUserInterface, and onAttach checks this.
 * setFragmentManager must come before showDialogScreen. After a valid send both buttons stay
 * disabled until the host calls userNotFound, which sets the error and re-enables them, or
 * endDisplay, which closes the dialog.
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

public class ForgotPassword extends AppCompatDialogFragment {
    /**
     * Manager that showDialogScreen passes to show.
     */
    private FragmentManager _fm;
    private AddUserInterface _mAddUserInterface;
    private EditText _mUserNameField;
    private Button _mSendOTPButton;
    private Button _mCancelButton;
    /**
     * Kept as a field so the send click can set the e-mail error on the layout.
     */
    private TextInputLayout _mUserLayout;

    public void setFragmentManager(FragmentManager fm) {
        _fm = fm;
    }

    public void showDialogScreen() {
        show(_fm, "Hello");
    }

    public void endDisplay() {
        if ((getDialog()) != null && (getDialog().isShowing())) {
            getDialog().dismiss();
        }
    }

    /**
     * Host's reply when the e-mail matches no account; it undoes the button disabling done by the
     * send click.
     */
    public void userNotFound() {
        _mUserNameField.setError("Invalid user");
        _mSendOTPButton.setEnabled(true);
        _mCancelButton.setEnabled(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // register the callback
        try {
            // Both onAttach overloads make the same cast, so the callback is set whichever one the
            // platform calls; any other host gets a ClassCastException.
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

        View v = inflater.inflate(R.layout.forgot_password, container, false);
        _mUserNameField = v.findViewById(R.id.uName);
        _mSendOTPButton = v.findViewById(R.id.sendOTPButton);
        _mCancelButton = v.findViewById(R.id.cancel);
        _mUserLayout = v.findViewById(R.id.uname_layout);
        // Error display is turned on here so that the later setError calls are shown.
        _mUserLayout.setErrorEnabled(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        getDialog().setTitle("Register User");
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        _mSendOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false); // Avoid double tap
                String uName = _mUserNameField.getText().toString();
                // Fails for text that lacks '@' or '.'; the button is re-enabled so the user can
                // correct the address and send again.
                if (!isEmailIDValid(uName)) {
                    _mUserLayout.setError("Enter valid e-mail");
                    v.setEnabled(true);
                    return;
                }
                // If no host is attached, the click does nothing more and the button stays
                // disabled.
                if (_mAddUserInterface != null) {
                    _mSendOTPButton.setEnabled(false);
                    _mCancelButton.setEnabled(false);
                    _mAddUserInterface.forgotPassword(uName);
                }
            }
        });

        _mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDisplay();
            }
        });

        _mUserNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String uName = s.toString();
                // Live check on each edit; here the error goes on the EditText, while the send
                // click puts it on the layout.
                if(!isEmailIDValid(uName)) {
                    _mUserNameField.setError("Enter valid e-mail");
                }
            }
        });
    }

    private boolean isEmailIDValid(String uName) {
        // Same rule as the send check: 'a.b@c' passes and 'abc@def' fails.
        if(uName.contains("@") && uName.contains(".")) return true;
        return false;
    }

}
