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

    private boolean trumpOpened = false;

    private ViewGroup _mTrumpView;
    private ExCard fCard;
    private TrumpMgmtInterface _mCallBack;
    private ImageView _mTrumpSuitView;
    private Animation _mAnim;

    public TrumpMgmt(TrumpMgmtInterface callBack, ImageView trumpSuitView, Animation anim) {
        _mCallBack = callBack;
        _mTrumpSuitView = trumpSuitView;
        _mAnim = anim;
    }

    public void keepTrump(ViewGroup layout) {
        _mTrumpView = (ViewGroup) layout.findViewById(R.id.trumpCard);
        _mTrumpView.setClickable(false);
        fCard = new ExCard(this, _mTrumpView);
        fCard.faceDown(false);
        _mTrumpView.setVisibility(View.VISIBLE);
        _mTrumpView.clearAnimation();
    }

    public void showTrump(Card card) {
        fCard.setCard(card);
        fCard.faceUp(false);
        _mTrumpSuitView.setImageResource(fCard.getSuitDrawable());
        _mTrumpSuitView.setColorFilter(fCard.getSuitColor());
        _mTrumpSuitView.setVisibility(View.VISIBLE);
        _mTrumpView.setVisibility(View.VISIBLE);
    }

    public void enableTrump() {
        if (trumpOpened) return;
        _mTrumpView.setVisibility(View.VISIBLE);
        getTrumpForward();
        fCard.faceDown(true);
        _mTrumpView.setActivated(true);
    }

    public void disableTrump() {
        if (trumpOpened) return;
        fCard.faceDown(false);
        _mTrumpView.setActivated(false);
    }

    public void removeTrump() {
        fCard.faceDown(false);
        _mTrumpView.clearAnimation();
        _mTrumpView.setVisibility(View.INVISIBLE);
        trumpOpened = true;
    }

    public void getTrumpForward() {
    }

    @Override
    public boolean cardClicked(View v) {
        trumpOpened = true;
        v.setActivated(false);
        _mCallBack.askTrump();
        return true;
    }
}
