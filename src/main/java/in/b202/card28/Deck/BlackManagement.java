/*
 * Shows a count of blacks in a TextView and hides it when the count is zero or less; hideBlacks
 * hides it without changing the text.
 */
package in.b202.card28.Deck;

import android.view.View;
import android.widget.TextView;

public class BlackManagement {
    private TextView _mView;
    public BlackManagement(TextView view) {
        _mView = view;
    }
    public void setBlacks(int noBlacks) {
        _mView.setText(String.valueOf(noBlacks));
        _mView.setVisibility((noBlacks > 0)?View.VISIBLE:View.INVISIBLE);
    }
    public void hideBlacks() {
        _mView.setVisibility(View.INVISIBLE);
    }
}
