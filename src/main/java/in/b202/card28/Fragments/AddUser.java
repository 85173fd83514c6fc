/*
 * Dialog that collects an e-mail user name, a first name and a last name for a new account and
 * hands them to the hosting activity. The host must implement AddUserInterface, and onAttach fails
 * otherwise. After setFragmentManager, showDialogScreen shows the dialog. A valid submit disables
 * both buttons and calls onAddUserComplete. The host then answers either with userAlreadyExists,
 * which sets the error and re-enables the buttons, or with endDisplay, which closes the dialog.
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

public class AddUser extends AppCompatDialogFragment {
    /**
     * Manager passed to show; it must be set before showDialogScreen is called.
     */
    private FragmentManager _fm;
    /**
     * Host callback set in onAttach; it stays null until the fragment is attached.
     */
    private AddUserInterface _mAddUserInterface;
    private EditText _mUserNameField;
    private EditText _mFirstNameField;
    private EditText _mLastNameField;
    private Button _mCreateButton;
    private Button _mCancelButton;

    public void setFragmentManager(FragmentManager fm) {
        _fm = fm;
    }

    public void showDialogScreen() {
        show(_fm, "Hello");
    }

    /**
     * Host's reply to a rejected submit; it re-enables the buttons that the create click disabled,
     * so the user can edit and retry.
     */
    public void userAlreadyExists() {
        _mUserNameField.setError("User already exists");
        _mCreateButton.setEnabled(true);
        _mCancelButton.setEnabled(true);
    }

    public void endDisplay() {
        // Checks for an existing, showing dialog first, so calling this before show, or twice,
        // does nothing.
        if ((getDialog()) != null && (getDialog().isShowing())) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // register the callback
        try {
            // Both onAttach overloads make the same cast, so the callback is set whichever one the
            // platform calls; a host without AddUserInterface gets a ClassCastException that names
            // the context.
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

        View v = inflater.inflate(R.layout.user_add, container, false);
        _mUserNameField = v.findViewById(R.id.uName);
        _mFirstNameField = v.findViewById(R.id.first_name);
        _mLastNameField = v.findViewById(R.id.last_name);
        _mCreateButton = v.findViewById(R.id.unamebutton);
        _mCancelButton = v.findViewById(R.id.cancel);
        TextInputLayout layout = v.findViewById(R.id.uname_layout);
        // Error display is turned on for all three input layouts before any validation runs.
        layout.setErrorEnabled(true);
        layout = v.findViewById(R.id.first_name_layout);
        layout.setErrorEnabled(true);
        layout = v.findViewById(R.id.last_name_layout);
        layout.setErrorEnabled(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        getDialog().setTitle("Register User");
        // Sizes the dialog window to its content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        _mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false); // Avoid double tap
                String uName = _mUserNameField.getText().toString();
                String fName = _mFirstNameField.getText().toString();
                String lName = _mLastNameField.getText().toString();
                // Checks run in order: user name, first name, last name. The first failure sets
                // its error, re-enables the button and stops, so each click adds at most one
                // error. For example, 'a@b' fails the first check because it has no dot.
                if (!isEmailIDValid(uName)) {
                    _mUserNameField.setError("Enter valid e-mail");
                    v.setEnabled(true);
                    return;
                }
                if (fName.length() == 0) {
                    _mFirstNameField.setError("Cannot be blank");
                    v.setEnabled(true);
                    return;
                }
                if (lName.length() == 0) {
                    _mLastNameField.setError("Cannot be blank");
                    v.setEnabled(true);
                    return;
                }
                // Both buttons stay disabled while the host handles the request; in this class
                // only userAlreadyExists turns them back on.
                if (_mAddUserInterface != null) {
                    _mCreateButton.setEnabled(false);
                    _mCancelButton.setEnabled(false);
                    _mAddUserInterface.onAddUserComplete(uName, fName, lName);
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
                // Re-validates on every edit, so the e-mail error shows up while typing.
                String uName = s.toString();
                if(!isEmailIDValid(uName)) {
                    _mUserNameField.setError("Enter valid e-mail");
                }
            }
        });
    }

    private boolean isEmailIDValid(String uName) {
        // Accepts any text that has both an '@' and a '.', in any position: 'x.y@z' passes and
        // 'name@host' fails.
        if(uName.contains("@") && uName.contains(".")) return true;
        return false;
    }
}
