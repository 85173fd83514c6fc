/*
 * Shows and controls the trump card view and the trump suit icon for a hand. keepTrump must run
 * first because it creates the ExCard that every other method uses. showTrump then puts the card
 * and its suit image on screen, and enableTrump and disableTrump switch the card's activated state
 * while it is still closed. A click on the card, or a call to removeTrump, sets trumpOpened, after
 * which enable and disable calls do nothing.
 */
package in.b202.card28.Deck;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import in.b202.card28.Interfaces.CardClickInterface;
import in.b202.card28.Interfaces.TrumpMgmtInterface;
import in.b202.card28.R;

import lib.deck.Card;

public class TrumpMgmt implements CardClickInterface {

    /**
     * Set by cardClicked or removeTrump and never cleared here; once true, enableTrump and
     * disableTrump return at once.
     */
    private boolean trumpOpened = false;

    private ViewGroup _mTrumpView;
    private ExCard _mTrumpCard;
    private TrumpMgmtInterface _mCallBack;
    private ImageView _mTrumpSuitView;
    private Animation _mAnim;

    public TrumpMgmt(TrumpMgmtInterface callBack, ImageView trumpSuitView, Animation anim) {
        _mCallBack = callBack;
        _mTrumpSuitView = trumpSuitView;
        _mAnim = anim;
    }

    public void keepTrump(ViewGroup layout) {
        _mTrumpView = layout.findViewById(R.id.trumpCard);
        _mTrumpView.setClickable(false);
        // Passes this object as the CardClickInterface for the new card, together with the trump
        // view looked up above.
        _mTrumpCard = new ExCard(this, _mTrumpView);
        _mTrumpCard.faceDown(false);
        _mTrumpView.setVisibility(View.VISIBLE);
        _mTrumpView.clearAnimation();
    }

    public void showTrump(Card card) {
        _mTrumpCard.setCard(card);
        _mTrumpCard.faceUp(false);
        // Suit image and tint are read from the card just set, so setCard must come before these
        // calls.
        _mTrumpSuitView.setImageResource(_mTrumpCard.getSuitDrawable());
        _mTrumpSuitView.setColorFilter(_mTrumpCard.getSuitColor());
        _mTrumpSuitView.setVisibility(View.VISIBLE);
        _mTrumpView.setVisibility(View.VISIBLE);
    }

    public void enableTrump() {
        if (trumpOpened) return;
        _mTrumpView.setVisibility(View.VISIBLE);
        getTrumpForward();
        _mTrumpCard.faceDown(true);
        _mTrumpView.setActivated(true);
    }

    public void disableTrump() {
        if (trumpOpened) return;
        _mTrumpCard.faceDown(false);
        _mTrumpView.setActivated(false);
    }

    public void removeTrump() {
        _mTrumpCard.faceDown(false);
        _mTrumpView.clearAnimation();
        _mTrumpView.setVisibility(View.INVISIBLE);
        trumpOpened = true;
    }

    public void getTrumpForward() {
    }

    @Override
    public boolean cardClicked(View v) {
        // Marks the trump as opened before asking the host, and always reports the click as
        // handled.
        trumpOpened = true;
        v.setActivated(false);
        _mCallBack.askTrump();
        return true;
    }
}
