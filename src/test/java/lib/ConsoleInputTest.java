/*
 * Tests APIImpl's console bid prompt, its parsing of card ids into a list, and Card's id encoding
 * and printed form, using an APIImpl whose notifyRequestPending does nothing.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import lib.API.APIImpl;
import lib.deck.Card;

/** Job 26: console input for a bid, cards from their ids and their printed form. */
public class ConsoleInputTest {
    private final APIImpl api = new APIImpl() {
        @Override
        protected void notifyRequestPending() {
        }
    };

    @Test
    public void makeBidAsksAgainUntilThePassOrABidNotBelowTheCurrentOne() {
        // makeBid reads System.in and prints to System.out, so both are swapped and restored in
        // finally even when an assertion fails.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The first call rejects 25 against a current bid of 28, printing the message, then
        // accepts 28 as equal to it. The second call reads 0, a pass, which is accepted although
        // the current bid is 30.
        System.setIn(new ByteArrayInputStream("25\n28\n0\n".getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(28, api.makeBid("28"));
            assertEquals(0, api.makeBid("30"));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("25 is not a valid bid. Current bid is 28"));
    }

    @Test
    public void getCardsInsertsEachIdInOrder() {
        // Adding 1005 and 1010 to the list 1009, 1002 yields 1010, 1009, 1005, 1002, highest id
        // first.
        ArrayList<Card> cards = api.getCards("1005,1010", new ArrayList<>(Arrays.asList(new Card(1009), new Card(1002))));
        ArrayList<Integer> ids = new ArrayList<>();
        for (Card card : cards) {
            ids.add(card.getCard());
        }
        assertEquals(Arrays.asList(1010, 1009, 1005, 1002), ids);
        assertThrows(NumberFormatException.class, () -> api.getCards("10x", new ArrayList<>()));
    }

    @Test
    public void aCardDecodesItsIdAndPrintsFaceAndSuit() {
        // The five-argument constructor yields id 2312, and decoding 2312 gives face 12, suit 3
        // and "QD ". Every printable form ends with a space.
        Card queen = new Card(2, 12, 3, 2, 5);
        assertEquals(2312, queen.getCard());
        Card decoded = new Card(2312);
        assertEquals(12, decoded.getFaceValue());
        assertEquals(3, decoded.getSuit());
        assertEquals("QD ", decoded.getPrintable());
        assertEquals("AS 10H JC KD ", new Card(1001).getPrintable() + new Card(1110).getPrintable()
                + new Card(1211).getPrintable() + new Card(2313).getPrintable());
    }
}
