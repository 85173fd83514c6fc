/*
 * Dialog that lists per-game stats for both teams and has back and share buttons. The creator must
 * call setAdapter and setTeamPlayers before the dialog's view is built, because onViewCreated
 * reads those fields once to fill the list and the two player labels. Share captures the dialog
 * view as a bitmap through Utils, opens a chooser, and then closes the dialog by clicking back.
 */
package in.b202.card28.Fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;

import in.b202.card28.Adapters.GameStatAdapter;
import in.b202.card28.R;
import in.b202.card28.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class GameStatFragment extends AppCompatDialogFragment {

    /**
     * Supplied by setAdapter and attached to the list in onViewCreated.
     */
    private ArrayAdapter _mAdapter;
    private String _mMyTeamPlayers;
    private String _mOppTeamPlayers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the NoActionBar variant of the Material dialog theme.
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Material_Dialog_NoActionBar;
        setStyle(style, theme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_stats, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        getDialog().setTitle("Game Stats");
        ImageButton backButton = view.findViewById(R.id.back_button);
        ImageButton shareButton = view.findViewById(R.id.share_button);
        TextView textView = view.findViewById(R.id.myTeamPlayers);
        textView.setText(_mMyTeamPlayers);
        textView = view.findViewById(R.id.oppTeamPlayers);
        textView.setText(_mOppTeamPlayers);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                // The screenshot covers the whole dialog view passed to onViewCreated, as it looks
                // when the button is clicked.
                startActivity(Intent.createChooser(Utils.share_bitMap_to_Apps(getActivity(), Utils.screenShot(view)), "Choose a program"));
                v.setEnabled(true);
                // Reuses the back button's handler, so sharing also dismisses the dialog.
                backButton.performClick();
            }
        });
        ListView gameList = view.findViewById(R.id.gameStatList);
        gameList.setAdapter(_mAdapter);
    }

    public Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Saves the bitmap through MediaStore and parses the returned path string as a Uri.
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public void setAdapter(GameStatAdapter adapter) {
        _mAdapter = adapter;
    }

    /**
     * Team 0 fills the own-team label and any other ID fills the opponent label. For example, ID 1
     * with [A, B] sets the opponent text to 'A, B'.
     */
    public void setTeamPlayers(int nTeamID, ArrayList<String> nTeamPlayers) {
        String players = TextUtils.join(", ", nTeamPlayers);
        if(nTeamID == 0)
            _mMyTeamPlayers = players;
        else
            _mOppTeamPlayers = players;
    }
}
