/*
 * Dialog fragment with no members of its own; all of its behaviour comes from
 * AppCompatDialogFragment.
 */
package in.b202.card28.Fragments;

import androidx.appcompat.app.AppCompatDialogFragment;

public class UserMgmtFragment extends AppCompatDialogFragment {
}
