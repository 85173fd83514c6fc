package lib.Util;

/**
 * Face value of a card (1 to 13) to the text Card.getPrintable prints.
 */
public class CardMapping {
    /**
     * Index 0 is empty so a face value indexes directly, ace being 1; values outside 0 to 13
     * throw.
     */
    private static final String[] FACES = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

    public static String getCard(int faceValue) {
        return FACES[faceValue];
    }
}
