package in.b202.card28.Interfaces;

import lib.deck.Card;

/**
 * Returns whether the card play was accepted; isLong, a long press, only asks whether the card
 * may be played.
 */
public interface CardPlay {
    boolean playedCard(Card card, boolean isLong);
}
