package lib.Util;

/**
 * Suit of a card to the text Card.getPrintable prints, in the order spade, heart, club, diamond.
 */
public class SuitMapping {
    private static final String[] SUITS = {"S", "H", "C", "D"};

    public static String getSuit(int suit) {
        // Only 0 to 3 are valid; any other suit throws ArrayIndexOutOfBoundsException.
        return SUITS[suit];
    }
}
