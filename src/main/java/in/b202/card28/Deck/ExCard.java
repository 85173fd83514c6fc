/*
 * Renders one playing card inside a view group that has front and back children, and reports long
 * presses to a CardClickInterface. setCard stores the face value and suit, looks up the suit
 * colour, and fills the corner labels and pips. It also inflates a face layout into the centre and
 * leaves both sides hidden. faceUp and faceDown then show one side and turn its long press on or
 * off, and a long press disables the pressed side before calling back.
 */
package in.b202.card28.Deck;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import in.b202.card28.Interfaces.CardClickInterface;
import in.b202.card28.R;

import lib.deck.Card;

public class ExCard implements View.OnLongClickListener {
    private CardClickInterface _mCallBack;
    private int _faceValue = -1;
    private int _suit = -1;
    private int suitColor = -1;
    private boolean cardSet = false;
    private ViewGroup _mFaceUp;
    private ViewGroup _mFaceDown;
    private ViewGroup fullCard;

    /**
     * Indexed by suit 0 to 3; the same index picks the colour in colorArray, so the two arrays
     * keep the same order.
     */
    private int[] suitArray = {R.drawable.cards_spade, R.drawable.cards_heart,
            R.drawable.cards_club, R.drawable.cards_diamond};

    private int[] colorArray = {R.color.suitBlack, R.color.suitRed,
            R.color.suitBlackMinor, R.color.suitRedMinor};

    public ExCard(CardClickInterface callback, ViewGroup parent) {
        fullCard = parent;
        _mFaceUp = parent.findViewById(R.id.card_front);
        _mFaceDown = parent.findViewById(R.id.card_back);
        _mFaceUp.setOnLongClickListener(this);
        _mFaceDown.setOnLongClickListener(this);
        _mCallBack = callback;
        hide();
    }

    int getSuitDrawable() {
        return suitArray[_suit];
    }

    int getSuitColor() {
        return suitColor;
    }

    public void setCard(Card newCard) {
        _faceValue = newCard.getFaceValue();
        _suit = newCard.getSuit();
        cardSet = true;
        // The colour is resolved once here and reused for every label and pip on the card.
        suitColor = fullCard.getResources().getColor(colorArray[_suit], null);
        getDisplayableCard();
        hide();
    }

    private void getDisplayableCard() {
        // Indexed directly by face value 1 to 13; slot 0 is filler, and 11, 12 and 13 share the
        // court layout.
        int[] faceDrawable = {R.layout.card1_layout, R.layout.card1_layout, R.layout.card2_layout, R.layout.card3_layout, R.layout.card4_layout, R.layout.card5_layout, R.layout.card6_layout, R.layout.card7_layout, R.layout.card8_layout, R.layout.card9_layout, R.layout.card10_layout, R.layout.cardkqj_layout, R.layout.cardkqj_layout, R.layout.cardkqj_layout};
        // Nothing is drawn before setCard has stored a card.
        if (!cardSet) return;
        TextView lhsNo = fullCard.findViewById(R.id.lhs_cno);
        TextView rhsNo = fullCard.findViewById(R.id.rhs_cno);

        String cNo = null;
        // Corner label: 1, 11, 12 and 13 show A, J, Q and K, and 2 to 10 show the number.
        switch (_faceValue) {
            case 1:
                cNo = "A";
                break;
            case 11:
                cNo = "J";
                break;
            case 12:
                cNo = "Q";
                break;
            case 13:
                cNo = "K";
                break;
            default:
                cNo = String.valueOf(_faceValue);
                break;
        }
        lhsNo.setText(cNo);
        rhsNo.setText(cNo);
        lhsNo.setTextColor(getSuitColor());
        rhsNo.setTextColor(getSuitColor());
        ImageView lhsImage = fullCard.findViewById(R.id.lhs_suit);
        ImageView rhsImage = fullCard.findViewById(R.id.rhs_suit);

        lhsImage.setImageResource(getSuitDrawable());
        lhsImage.setColorFilter(getSuitColor());
        rhsImage.setImageResource(getSuitDrawable());
        rhsImage.setColorFilter(getSuitColor());

        ConstraintLayout cardSuit = fullCard.findViewById(R.id.cardSuit);
        // Views without a centre area get only the corner labels and pips.
        if(cardSuit == null)
            return;
        LayoutInflater cardInflater = LayoutInflater.from(cardSuit.getContext());
        // Inflated without attaching, so the old centre can be removed first and this frame added
        // in its place.
        ConstraintLayout suitFrame = (ConstraintLayout)cardInflater.inflate(faceDrawable[_faceValue], cardSuit, false);

        // For number cards every child of the layout is treated as a pip and drawn in the suit's
        // image and colour.
        if(_faceValue >= 2 && _faceValue <= 10) {
            int numChild = suitFrame.getChildCount();
            for (int i = 0; i < numChild; ++i) {
                ImageView img = (ImageView) suitFrame.getChildAt(i);
                img.setImageResource(suitArray[_suit]);
                img.setColorFilter(getSuitColor());
            }
        }
        else {
            ImageView cenCard = suitFrame.findViewById(R.id.imageView);
            ImageView cenSmall1 = suitFrame.findViewById(R.id.kqj_topRight);
            ImageView cenSmall2 = suitFrame.findViewById(R.id.kqj_bottomLeft);
            switch (_faceValue) {
                case 1:
                    cenCard.setImageResource(suitArray[_suit]);
                    cenCard.setColorFilter(getSuitColor());
                    break;
                case 11:
                    // Court figures are black for even suits (spade, club) and red for odd suits
                    // (heart, diamond).
                    cenCard.setImageResource(((_suit % 2) == 0)?R.drawable.jack_black:R.drawable.jack_red);
                    break;
                case 12:
                    cenCard.setImageResource(((_suit % 2) == 0)?R.drawable.queen_black:R.drawable.queen_red);
                    break;
                case 13:
                    cenCard.setImageResource(((_suit % 2) == 0)?R.drawable.king_black:R.drawable.king_red);
                    break;
            }
            // The small corner pips exist only in layouts that define them, hence the null checks,
            // and they are raised above the figure.
            if(cenSmall1 != null) {
                cenSmall1.setImageResource(suitArray[_suit]);
                cenSmall1.setColorFilter(getSuitColor());
                cenSmall1.bringToFront();
            }
            if(cenSmall2 != null) {
                cenSmall2.setImageResource(suitArray[_suit]);
                cenSmall2.setColorFilter(getSuitColor());
                cenSmall2.bringToFront();
            }
        }
        // Clears the previous centre so a card set more than once doesn't stack layouts.
        cardSuit.removeAllViews();
        cardSuit.addView(suitFrame);
        cardSuit.invalidate();
    }

    private void faceUp() {
        _mFaceDown.setVisibility(View.INVISIBLE);
        _mFaceUp.setVisibility(View.VISIBLE);
        _mFaceUp.bringToFront();
    }

    private void faceDown() {
        _mFaceDown.setVisibility(View.VISIBLE);
        _mFaceUp.setVisibility(View.INVISIBLE);
    }

    public void faceDown(boolean callback) {
        faceDown();
        // Enabling the view and attaching the listener together make the back respond to a long
        // press only when callback is true.
        _mFaceDown.setEnabled(callback);
        if (callback)
            _mFaceDown.setOnLongClickListener(this);
        else
            _mFaceDown.setOnLongClickListener(null);
    }

    public void faceUp(boolean callBack) {
        faceUp();
        _mFaceUp.setEnabled(callBack);
        if(callBack)
            _mFaceUp.setOnLongClickListener(this);
        else
            _mFaceUp.setOnLongClickListener(null);
    }

    public void hide() {
        _mFaceUp.setVisibility(View.INVISIBLE);
        _mFaceDown.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onLongClick(View view) {
        // Disabling first blocks a second long press on the same side until faceUp or faceDown
        // with true re-enables it; the callback's result tells Android whether the press was
        // consumed.
        view.setEnabled(false);
        return _mCallBack.cardClicked(view);
    }
}
