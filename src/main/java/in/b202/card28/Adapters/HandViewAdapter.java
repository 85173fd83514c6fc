/*
 * Holds a player's hand as a sorted list of cards and shows it in a RecyclerView as an
 * overlapping, fanned row. A CardPlay callback answers two questions: with true, whether a card
 * may be enabled when bound; with false, whether a tapped or forced card was actually played, and
 * only then is it removed. A trump card can be held outside the hand and returned later. A hidden
 * hand shows face-down cards until the first tap reveals it.
 */
package in.b202.card28.Adapters;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.b202.card28.Deck.ExCard;
import in.b202.card28.Interfaces.CardClickInterface;
import in.b202.card28.Interfaces.CardPlay;
import in.b202.card28.R;

import java.util.ArrayList;

import lib.deck.Card;

public class HandViewAdapter extends RecyclerView.Adapter<HandViewAdapter.CardViewHolder> {

    private ArrayList<Card> _mCards = new ArrayList<>();
    private final CardPlay _cardPlayedCallBack;
    private Card           mTrumpCard = null;
    private HandViewDecorator  mDecorator;
    private boolean        handEnabled = false;
    private boolean showingHand = false;

    public HandViewAdapter (Context ctx, CardPlay cb, int cardCount){

        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();

        TypedValue outValue = new TypedValue();
        ctx.getResources().getValue(R.integer.handcardwidth, outValue, true);
        float handWidthFraction = outValue.getFloat();
        float handWidth = handWidthFraction * displayMetrics.widthPixels;

        float cardWidth = ctx.getResources().getDimension(R.dimen.cardwidth);
        // For example, with 8 cards, a hand 700px wide and cards 100px wide, the step is 600/7 ≈
        // 85.7px, so the offset is max(-14.3, -66.7), which becomes -14: a negative left offset
        // that makes neighbours overlap.
        float ovrlpWidth = (handWidth - cardWidth)/ (cardCount-1);
        // The second term caps the overlap, so at least a third of each card stays visible however
        // many cards share the width.
        int extraPxToSep = (int) Math.max(ovrlpWidth - cardWidth,
                cardWidth / 3f - cardWidth
        );
        mDecorator = new HandViewDecorator(extraPxToSep);
        _cardPlayedCallBack = cb;
    }

    public HandViewDecorator getDecorator(){
        return mDecorator;
    }

    public void disableHand(){
        handEnabled = false;
        notifyDataSetChanged();
    }
    /**
     * Returns false only when the hand is empty and the kept trump is the only card left.
     */
    public boolean enableHand(){
        // Set ourselves as being the active player
        showingHand = true;
        handEnabled = true;

        // Nothing to play when the hand is empty and only the
        // kept trump remains
        if (_mCards.size()==0 && isTrumpKept() ){
            return false;
        }
        // Unlike the emptyhand here we will auto-play
        // the card that we are forced to play.
        if (_mCards.size()==1 && !isTrumpKept()){
            // Auto-Play only non trumpcard
            Card c = _mCards.get(0);
            // A single remaining card is played at once; it leaves the hand only if the callback
            // accepts it.
            if (_cardPlayedCallBack.playedCard(c,false)){
                _mCards.remove(c);
            }
        }
        notifyDataSetChanged();
        return true;
    }
    public void keepTrump(Card trumpCard){
        mTrumpCard =trumpCard;
        // While kept, the trump is not part of the hand, the item count or the rotation.
        _mCards.remove(mTrumpCard);
    }
    public void removeTrump(){
        // Reinserts the kept card in sorted position; isTrumpKept must be true, because mTrumpCard
        // is dereferenced.
        addCardId(mTrumpCard.getCard());
        mTrumpCard = null;
    }
    public boolean isTrumpKept(){
        return mTrumpCard!=null;
    }
    public int getTrumpSuit(){
        if (isTrumpKept())
            return mTrumpCard.getSuit();
        return -1;
    }
    public int getTrumpCard(){
        if (isTrumpKept())
            return mTrumpCard.getCard();
        return -1;
    }
    public void noShowCard(){
        showingHand = false;
    }
    /**
     * Inserts after every card whose id % 1000 is less than or equal to the new card's. For keys
     * 3, 7 and 12, a new key 7 lands at index 2, after the existing 7 and before 12.
     */
    private void addCardId(int card_id){
        // Insert keeping the hand sorted by card_id % 1000
        int i;
        for ( i=0;
              i< _mCards.size() && _mCards.get(i).getCard()%1000 <= card_id%1000;
              i++);
        Card c = new Card (card_id);
        _mCards.add(i,c);
        notifyDataSetChanged();
    }

    /**
     * An empty hand returns true.
     */
    public boolean onlyTrumps(){
        int trump = getTrumpSuit();
        for (int i=0; i< _mCards.size();i++){
            if (_mCards.get(i).getSuit() != trump )
                return false;
        }
        return true;
    }

    public Card getCard(int i){
        return _mCards.get(i);
    }

    public void addCards(ArrayList<Card> adds){
        for (int i=0;i<adds.size();i++){
            addCardId(adds.get(i).getCard());
        }
    }

    public void clearHand(){
        _mCards.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_layout_new, viewGroup, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder cardViewHolder, int i) {
        // Each card is checked with the callback's true flag on every bind, so enabled states
        // follow game state after each notifyDataSetChanged.
        boolean enable = this.handEnabled &&
                _cardPlayedCallBack.playedCard(_mCards.get(i),true);
        cardViewHolder.setCard(i,enable);
    }
    @Override
    public int getItemCount() {
        return _mCards == null ? 0 : _mCards.size();
    }


    public class HandViewDecorator extends RecyclerView.ItemDecoration {
        private final int mSpace;

        HandViewDecorator(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every card except the first is offset by mSpace on its left
            int pos = parent.getChildAdapterPosition(view);
            // The first card has no left offset; every other card is shifted by the negative gap
            // so it overlaps its neighbour.
            if (pos != 0) {
                outRect.left = mSpace;
            }
            else {
                outRect.left = 0;
            }

            outRect.bottom = 0;
            outRect.top = 0;
            outRect.right = 0;
            // Now lets rotate the way we like
            int total = _mCards.size();
            float pivot = (1f + total) / 2f;
            // Rotates cards around the middle in 5° steps: for 5 cards the pivot is 3 and
            // positions 0 to 4 get -10, -5, 0, 5 and 10 degrees.
            view.setRotation((pos + 1 - pivot) * 5);
        }
    }

    public class CardViewHolder extends RecyclerView.ViewHolder implements CardClickInterface {
        private ExCard _mCard = null;
        private int cardPosition = -1;

        CardViewHolder(View cv) {
            super(cv);
            // Each holder starts face down until setCard decides how to show it.
            _mCard = new ExCard(this, (ViewGroup) cv);
            _mCard.faceDown(true);
        }

        void setCard(int pos, boolean enableCard) {
            _mCard.setCard(_mCards.get(pos));

            // Is this available to play (if hand is enabled)
            if (showingHand) {
                // The enable flag from onBindViewHolder decides whether the face-up card is
                // playable.
                _mCard.faceUp(enableCard);
            }
            else {
                // A hidden hand stays clickable so a tap can reveal it.
                _mCard.faceDown(true /*enableClick*/);
            }
            cardPosition = pos;
        }

        @Override
        public boolean cardClicked(View view) {
            /**
             * If the hand is not being shown by the player
             * then show it now, otherwise play the card
             */
            if (showingHand) {
                // cardPosition is -1 until setCard runs, so a tap on an unbound holder is ignored
                // and returns false.
                if (cardPosition != -1) {
                    Card playedCard = _mCards.get(cardPosition);
                    if (_cardPlayedCallBack.playedCard(playedCard, false)) {
                        _mCards.remove(playedCard);
                    }
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
            else {
                // The first tap on a hidden hand only reveals it; it plays no card.
                showingHand = true;
                HandViewAdapter.this.notifyDataSetChanged();
                return true;
            }
        }
    }
}
