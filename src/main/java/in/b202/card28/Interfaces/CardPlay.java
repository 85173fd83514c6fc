package in.b202.card28.Interfaces;

import lib.deck.Card;

/**
 * Returns whether the card play was accepted; trumpCut flags a trump cut.
 */
public interface CardPlay {
    boolean playedCard(Card card, boolean trumpCut);
}
