/*
 * Counts tricks taken and shows the count in a TextView, hiding it while the count is zero.
 * setTextView must be called before incrementTrick or resetTricks, since both redraw the view.
 */
package in.b202.card28.Deck;

import android.view.View;
import android.widget.TextView;

public class TrickManagement {
    private TextView _mView;
    private int _mNoTricks = 0;
    public void setTextView(TextView view) {
        _mView = view;
    }
    private void showTrickBlackCount() {
        _mView.setText(String.valueOf(_mNoTricks));
        _mView.setVisibility((_mNoTricks > 0)?View.VISIBLE:View.INVISIBLE);
    }
    public void incrementTrick() {
        ++_mNoTricks;
        showTrickBlackCount();
    }
    public void resetTricks() {
        _mNoTricks = 0;
        showTrickBlackCount();
    }
}
