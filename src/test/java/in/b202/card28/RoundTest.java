/*
 * Plays one player's part in a round at a table of eight by calling the client's server callbacks
 * directly and checking the views and the messages sent back. Callbacks that wait for the player's
 * choice, such as dealerSelect, nextBid, keepTrump and playerSelect, run through ask and return
 * Futures; the test then acts on the screen and reads the answer. The tests cover seating,
 * dealing, bidding, keeping and asking trump, the rules that decide which cards are playable,
 * court, and the end of a round.
 */
package in.b202.card28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lib.API.APIImpl;
import lib.deck.Card;

/** A round at the table, driven by the server's messages: jobs 7 to 15. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest extends SeatedTest {
    /**
     * Reaches the private keepTrump through reflection and runs it through ask, since it returns
     * only once the player has kept a card or chosen no trump; the argument decides whether the
     * no-trump button is offered.
     */
    private Future<Boolean> keepTrump(boolean enableNoTrump) {
        return ask(() -> {
            Method keepTrump = APIImpl.class.getDeclaredMethod("keepTrump", boolean.class);
            keepTrump.setAccessible(true);
            return (Boolean) keepTrump.invoke(client, enableNoTrump);
        });
    }

    /** Deals the hand and keeps the heart ace as this player's trump. */
    private void keepHeartAce() throws Exception {
        // Sorted, this hand reads S9, SJ, HA, H9, CQ, D10, so position 2 is the heart ace pressed
        // below.
        deal(S9, SJ, HA, H9, CQ, D10);
        Future<Boolean> noTrump = keepTrump(true);
        await(() -> activity.findViewById(R.id.noTrumpButton).getVisibility() == View.VISIBLE);
        press(handCard(2));
        expect("keptTrump false");
        assertFalse(answer(noTrump));
        // The kept card shows at a seat only after the server's notify, here for this player at
        // seat 0.
        client.keptTrumpNotify(ME, false);
        await(() -> view(R.id.player0, R.id.trumpCard).getVisibility() == View.VISIBLE);
    }

    /**
     * The lead suit is -1 while this player leads, and the trump suit stays -1 until trump has
     * been asked; suits count from 0 in the order spade, heart, club, diamond.
     */
    private Future<Integer> select(int leadSuit, int trumpSuit) {
        return ask(() -> client.playerSelect(ME, leadSuit, trumpSuit));
    }

    /**
     * A card counts as playable when its face is shown and enabled, so a face-down or locked hand
     * yields an empty list.
     */
    private ArrayList<Integer> playableIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < hand().getItemCount(); i++) {
            if (playable(i)) {
                ids.add(hand().getCard(i).getCard());
            }
        }
        return ids;
    }

    @Test
    public void seatingNamesTurnsAndColoursTheSeats() {
        start();
        // Before this player's position is known, names fill the seats in list order, and seats
        // without a name are blank and disabled.
        client.playerUpdate(new ArrayList<>(Arrays.asList("Ann", "Bob")));
        await(() -> text(R.id.player1, R.id.pName).equals("Bob"));
        assertEquals("Ann", text(R.id.player0, R.id.pName));
        assertEquals("", text(R.id.player2, R.id.pName));
        assertFalse(view(R.id.player2, R.id.pName).isEnabled());

        client.teamBroadcast(NAMES);
        // Once the position is known the table turns: with this player at index 2, player 3 sits
        // at seat 1 and player 1 at seat (1 + 6) % 8 = 7.
        client.myPos(ME, 0, 0);
        await(() -> activity.findViewById(R.id.save_button).isActivated());
        assertEquals("Cat", text(R.id.player0, R.id.pName));
        assertEquals("Dan", text(R.id.player1, R.id.pName));
        assertEquals("Bob", text(R.id.player7, R.id.pName));
        assertTrue(activity.findViewById(R.id.info_button).isEnabled());
        // alternate seats are the two teams, this player's first
        assertEquals(Color.parseColor("#1565C0"), ((TextView) view(R.id.player0, R.id.bidVal)).getCurrentTextColor());
        assertEquals(Color.parseColor("#AD1457"), ((TextView) view(R.id.player1, R.id.bidVal)).getCurrentTextColor());
        assertEquals(Color.parseColor("#1565C0"), ((TextView) view(R.id.player6, R.id.bidVal)).getCurrentTextColor());
    }

    @Test
    public void aWrongPlayerCountEndsTheGame() {
        start();
        // The same parameters seat() sends, but with 6 in the first place instead of the table's
        // 8, which finishes the activity.
        client.getGameParams(new ArrayList<>(Arrays.asList(6, 0, 28, 56, 1)));
        await(activity::isFinishing);
    }

    @Test
    public void theDealerShufflesOrDealsAndSeatsAreHighlighted() throws Exception {
        seat();
        // dealerSelect waits for the dealer's choice: shuffle sends 0 and answers false, so the
        // call comes again, while deal sends 1, answers true and hides the shuffle button.
        Future<Boolean> dealt = ask(client::dealerSelect);
        await(() -> activity.findViewById(R.id.shuffle).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.shuffle).performClick();
        expect("shuffleDealSelect 0");
        assertFalse(answer(dealt));

        dealt = ask(client::dealerSelect);
        await(() -> activity.findViewById(R.id.deal).isEnabled());
        activity.findViewById(R.id.deal).performClick();
        expect("shuffleDealSelect 1");
        assertTrue(answer(dealt));
        assertEquals(View.GONE, activity.findViewById(R.id.shuffle).getVisibility());

        // Player 4 sits at seat (4 + 6) % 8 = 2, and only there are the name and bid value
        // highlighted; activating the next player moves the highlight off the dealer.
        client.setDealer(4);
        await(() -> view(seat(4), R.id.pName).isActivated());
        assertTrue(view(seat(4), R.id.bidVal).isActivated());
        assertFalse(view(seat(3), R.id.pName).isActivated());
        client.activatePlayer(5);
        await(() -> view(seat(5), R.id.pName).isActivated());
        assertFalse(view(seat(4), R.id.pName).isActivated());
    }

    @Test
    public void theHandIsSortedAndALongPressShowsItFaceUp() {
        seat();
        // The dealt order is replaced by a sorted one, spades, hearts, clubs, then diamonds, as
        // the expected list shows, and every card starts face down until one long press turns the
        // whole hand up.
        deal(D10, HA, S9, CQ, H9, SJ);
        assertEquals(Arrays.asList(S9, SJ, HA, H9, CQ, D10), handIds());
        assertEquals(View.VISIBLE, handCard(0).findViewById(R.id.card_back).getVisibility());
        assertEquals(View.INVISIBLE, handCard(0).findViewById(R.id.card_front).getVisibility());

        press(handCard(0));
        for (int i = 0; i < 6; i++) {
            assertEquals(View.VISIBLE, handCard(i).findViewById(R.id.card_front).getVisibility());
        }
        // Position 4 holds the club queen after sorting, printed as Q.
        assertEquals("Q", ((TextView) handCard(4).findViewById(R.id.lhs_cno)).getText().toString());
    }

    @Test
    public void bidsAreSentAndShownAtTheirSeats() throws Exception {
        seat();
        // The panel opens at the offered minimum of 30; one increment makes 31, which is both sent
        // and returned, while passing sends and returns 0.
        Future<Integer> bid = ask(() -> client.nextBid(ME, 30, false));
        await(() -> activity.findViewById(R.id.bidLayout).getVisibility() == View.VISIBLE);
        TextView bidButton = activity.findViewById(R.id.bidButton);
        assertEquals("30", bidButton.getText().toString());
        activity.findViewById(R.id.increment).performClick();
        bidButton.performClick();
        expect("gameBid 31");
        assertEquals(31, (int) answer(bid));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bidLayout).getVisibility());

        bid = ask(() -> client.nextBid(ME, 32, false));
        await(() -> activity.findViewById(R.id.bidLayout).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.passButton).performClick();
        expect("gameBid 0");
        assertEquals(0, (int) answer(bid));

        // A bid of 0 shows as Pass; player 3's bid shows at seat 1 and player 4's at seat 2, and
        // the final bid clears every seat but the winner's.
        client.bidMade(3, 0);
        client.bidMade(4, 35);
        await(() -> text(seat(4), R.id.bidVal).equals("35"));
        assertEquals("Pass", text(seat(3), R.id.bidVal));
        client.finalBidComm(4, 35);
        await(() -> text(seat(3), R.id.bidVal).isEmpty());
        assertEquals("35", text(seat(4), R.id.bidVal));
    }

    @Test
    public void noBidPassesEveryLaterTurnAndAMustBidTurnHidesPassing() throws Exception {
        seat();
        // The true flag makes this a must-bid turn: both passing buttons are hidden, so the bid
        // button can only send the offered 28.
        Future<Integer> bid = ask(() -> client.nextBid(ME, 28, true));
        await(() -> activity.findViewById(R.id.bidLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.passButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noBid).getVisibility());
        activity.findViewById(R.id.bidButton).performClick();
        assertEquals(28, (int) answer(bid));
        expect("gameBid 28");

        bid = ask(() -> client.nextBid(ME, 30, false));
        await(() -> activity.findViewById(R.id.noBid).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.noBid).performClick();
        assertEquals(0, (int) answer(bid));
        expect("gameBid 0");

        // After No bid, this later turn is answered 0 without showing the panel or waiting for a
        // press, so answer returns at once.
        bid = ask(() -> client.nextBid(ME, 32, false));
        assertEquals(0, (int) answer(bid));
        expect("gameBid 0");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bidLayout).getVisibility());
    }

    @Test
    public void theBidPanelStaysInsideTheRangeAndAboveThisTurnsBid() throws Exception {
        seat();
        // Offered 55, the panel can rise one step to 56 and no further and cannot drop below 55,
        // so after going up and back the bid sent is still 55.
        ask(() -> client.nextBid(ME, 55, false));
        await(() -> activity.findViewById(R.id.bidLayout).getVisibility() == View.VISIBLE);
        View plus = activity.findViewById(R.id.increment), minus = activity.findViewById(R.id.decrement);
        assertFalse(minus.isEnabled());
        assertTrue(plus.isEnabled());
        plus.performClick();
        assertEquals("56", ((TextView) activity.findViewById(R.id.bidButton)).getText().toString());
        assertFalse(plus.isEnabled());
        assertTrue(minus.isEnabled());
        minus.performClick();
        assertFalse(minus.isEnabled());
        activity.findViewById(R.id.bidButton).performClick();
        expect("gameBid 55");
    }

    @Test
    public void aKeptTrumpLeavesTheHandAndShowsFaceDownAtTheBiddersSeat() throws Exception {
        seat();
        keepHeartAce();
        assertTrue(ShadowToast.showedToast("Long press on the card to keep as trump"));
        // Keeping removes the card from the hand and hides the no-trump button, and the card stays
        // face down at seat 0.
        assertFalse(handIds().contains(HA));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.noTrumpButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.player0, R.id.trumpCard).findViewById(R.id.card_back).getVisibility());
    }

    @Test
    public void noTrumpIsSentAndAnnounced() throws Exception {
        seat();
        deal(S9, SJ, HA, H9, CQ, D10);
        Future<Boolean> noTrump = keepTrump(true);
        await(() -> activity.findViewById(R.id.noTrumpButton).getVisibility() == View.VISIBLE);
        // The no-trump button answers true, and the server's notify then announces the bidder by
        // name in a dialog.
        activity.findViewById(R.id.noTrumpButton).performClick();
        expect("keptTrump true");
        assertTrue(answer(noTrump));

        client.keptTrumpNotify(ME, true);
        await(() -> dialogShowing("No Trump"));
        assertEquals("Cat has bid a NoTrump game and will lead", dialogMessage());
    }

    @Test
    public void aPlayedCardIsSentAndTheTrickIsCounted() throws Exception {
        seat();
        deal(S9, SJ, HA, H9, CQ, D10);
        // Hearts are led with no trump asked, so only the two hearts may be played; once one is
        // played the rest of the hand is locked.
        Future<Integer> played = select(1, -1);
        await(() -> playable(2));
        assertEquals(Arrays.asList(HA, H9), playableIds());
        press(handCard(2));
        expect("playCard " + HA);
        assertEquals(HA, (int) answer(played));
        assertEquals(Arrays.asList(S9, SJ, H9, CQ, D10), handIds());
        assertEquals(Arrays.asList(), playableIds());

        // Player 3's card appears at seat 1 only after a delay, so each check of the await
        // advances the clock by 500 ms.
        client.playedCard(3, D10, false);
        View playedCard = view(seat(3), R.id.played_card);
        await(() -> {
            passTime(500);
            return playedCard.getVisibility() == View.VISIBLE;
        });
        assertEquals("10", ((TextView) playedCard.findViewById(R.id.lhs_cno)).getText().toString());

        // Player 4 is named as the winner in a toast, the trick count in myBlackTrick reads 1, and
        // the played cards are cleared.
        client.trickComplete(4);
        await(() -> ShadowToast.showedToast("Eve has won the trick"));
        assertEquals("1", ((TextView) activity.findViewById(R.id.myBlackTrick).findViewById(R.id.myTrick)).getText().toString());
        assertEquals(View.INVISIBLE, playedCard.getVisibility());
    }

    @Test
    public void followSuitAndLeadRules() throws Exception {
        seat();
        keepHeartAce();
        // leading: the kept trump's suit is refused while other suits remain
        Future<Integer> played = select(-1, -1);
        await(() -> playable(0));
        // With the heart ace kept, H9 is the only heart left and is refused, while every card of
        // the other suits may lead.
        assertEquals(Arrays.asList(S9, SJ, CQ, D10), playableIds());
        press(handCard(0));
        assertEquals(S9, (int) answer(played));
        expect("playCard " + S9);

        // following: a card of the lead suit must be played
        played = select(0, -1);
        await(() -> playable(0));
        // SJ is the only spade left after S9 was played.
        assertEquals(Arrays.asList(SJ), playableIds());
        // No card is played here, so the waiting call is cancelled and interrupted.
        played.cancel(true);
    }

    @Test
    public void aKeptTrumpMayLeadOnceOnlyTrumpsAreLeft() throws Exception {
        seat();
        // A hand of hearts only: once the ace is kept, H9 is the one card left, and it may lead
        // from the trump suit because no other suit remains.
        deal(HA, H9);
        Future<Boolean> noTrump = keepTrump(false);
        await(() -> ShadowToast.showedToast("Long press on the card to keep as trump"));
        press(handCard(0));
        expect("keptTrump false");
        answer(noTrump);
        Future<Integer> played = select(-1, -1);
        await(() -> playable(0));
        press(handCard(0));
        expect("playCard " + H9);
        assertEquals(H9, (int) answer(played));
    }

    @Test
    public void askTrumpIsOfferedWithoutTheLeadSuitAndThenTrumpMustBePlayed() throws Exception {
        seat();
        deal(S9, SJ, HA, H9, D10);
        // Player 5 keeps a trump, shown at seat (5 + 6) % 8 = 3; this is the card this player may
        // later ask for.
        client.keptTrumpNotify(5, false);
        View trump = view(seat(5), R.id.trumpCard);
        await(() -> trump.getVisibility() == View.VISIBLE);

        // leading with cards in hand, or holding the lead suit: not offered
        Future<Integer> played = select(-1, -1);
        await(() -> playable(0));
        assertFalse(trump.isActivated());
        press(handCard(0));
        answer(played);
        expect("playCard " + S9);
        played = select(0, -1);
        await(() -> playable(0));
        assertFalse(trump.isActivated());
        press(handCard(0));
        answer(played);
        expect("playCard " + SJ);

        // Clubs are led and the hand, down to HA, H9 and D10, holds none, so the trump card is
        // activated and every card is playable.
        played = select(2, -1);
        await(trump::isActivated);
        assertEquals(Arrays.asList(HA, H9, D10), playableIds());
        // Asking for trump is a long press on the face-down trump card, sent and returned as card
        // 0.
        trump.findViewById(R.id.card_back).performLongClick();
        expect("playCard 0");
        assertEquals(0, (int) answer(played));
        assertTrue(ShadowToast.showedToast("Ask Trump pressed. Please wait"));

        // once trump was asked in this trick, a trump in hand must be played
        played = select(2, 1);
        // With hearts known as trump (suit 1), only HA and H9 stay playable.
        await(() -> playableIds().equals(Arrays.asList(HA, H9)));
        played.cancel(true);
    }

    @Test
    public void withNothingElseToPlayTrumpIsAskedAndALastCardIsPlayedByItself() throws Exception {
        seat();
        deal(S9);
        // A hand of a single card is played without any press.
        Future<Integer> played = select(-1, -1);
        expect("playCard " + S9);
        assertEquals(S9, (int) answer(played));

        // a single card left is kept as the trump by itself too
        deal(HA);
        Future<Boolean> noTrump = keepTrump(false);
        expect("keptTrump false");
        assertFalse(answer(noTrump));
        // Spades are led and the hand is empty once HA is kept, so trump is asked by itself and
        // sent as card 0.
        played = select(0, -1);
        expect("playCard 0");
        assertEquals(0, (int) answer(played));
    }

    @Test
    public void theTrumpHolderShowsTheTrumpWhenAsked() throws Exception {
        seat();
        keepHeartAce();
        // askTrump answers with the kept card and puts it back into the hand.
        Future<Integer> shown = ask(client::askTrump);
        assertEquals(HA, (int) answer(shown));
        assertTrue(handIds().contains(HA));

        // The shown trump turns face up and its suit is displayed; after five seconds the card at
        // the seat is hidden.
        client.showTrumpNotify(HA);
        await(() -> activity.findViewById(R.id.trumpSuit).getVisibility() == View.VISIBLE);
        View trump = view(R.id.player0, R.id.trumpCard);
        assertEquals(View.VISIBLE, trump.findViewById(R.id.card_front).getVisibility());
        passTime(5000);
        assertEquals(View.INVISIBLE, trump.getVisibility());
    }

    @Test
    public void aTrumpRemovedWithinItsFiveSecondsStaysRemoved() {
        seat();
        client.keptTrumpNotify(3, false);
        View trump = view(seat(3), R.id.trumpCard);
        await(() -> trump.getVisibility() == View.VISIBLE);
        client.showTrumpNotify(D10);
        await(() -> trump.findViewById(R.id.card_front).getVisibility() == View.VISIBLE);
        // Player 3 sits at seat 1; removing the trump while it is still shown hides it at once,
        // and the five-second timer does not show it again.
        client.removeTrump(3);
        await(() -> trump.getVisibility() == View.INVISIBLE);
        passTime(5000);
        assertEquals(View.INVISIBLE, trump.getVisibility());
    }

    @Test
    public void removeTrumpReturnsItToTheHoldersHand() throws Exception {
        seat();
        keepHeartAce();
        // Removing this player's own trump puts the heart ace back into the hand and hides the
        // card at seat 0.
        client.removeTrump(ME);
        await(() -> handIds().contains(HA));
        assertEquals(View.INVISIBLE, view(R.id.player0, R.id.trumpCard).getVisibility());
    }

    @Test
    public void courtIsOfferedToTheLeadingTrumpHolderAndAnnounced() throws Exception {
        seat();
        keepHeartAce();
        // Leading with a kept trump and five cards still in hand, the court button is offered;
        // confirming its dialog sends and returns -1.
        Future<Integer> played = select(-1, -1);
        View court = activity.findViewById(R.id.courtButton);
        await(() -> court.getVisibility() == View.VISIBLE);
        court.performClick();
        await(() -> dialogShowing("Court Called"));
        press(DialogInterface.BUTTON_POSITIVE);
        expect("playCard -1");
        assertEquals(-1, (int) answer(played));

        client.callCourt("Cat");
        await(() -> dialogShowing("Court called"));
        assertEquals("Cat has called court and should win all the remaining tricks", dialogMessage());
    }

    @Test
    public void theRoundEndsWithBlacksScoresAndResults() {
        seat();
        deal(S9, SJ, HA, H9, CQ, D10);
        client.bidMade(3, 30);
        // The blacks count of 2 shows only on this player's side, the bid values are cleared and
        // the hand is hidden.
        client.announceBlacks(0, 2);
        TextView myBlack = activity.findViewById(R.id.myBlackTrick).findViewById(R.id.myBlack);
        await(() -> myBlack.getVisibility() == View.VISIBLE);
        assertEquals("2", myBlack.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.oppBlackTrick).findViewById(R.id.myBlack).getVisibility());
        assertEquals("", text(seat(3), R.id.bidVal));
        assertEquals(View.INVISIBLE, handView().getVisibility());

        // The score shows at seat view player1, not at seat(1), and seat 0 stays blank.
        client.sendGameScore(1, 40);
        await(() -> text(R.id.player1, R.id.bidVal).equals("40"));
        assertEquals("", text(R.id.player0, R.id.bidVal));
        client.sendGameResult("Ann's team wins");
        await(() -> dialogShowing("Game Result"));

        client.trumpOut();
        await(() -> dialogShowing("Trump out"));
        assertEquals(0, hand().getItemCount());

        client.getKodiMessage(4, HA);
        await(() -> dialogShowing("Kodi Kodi Kodi"));
        // Player 4's counted card and its count of 3 show at seat 2.
        client.sendCountedCard(4, new Card(D10), 3);
        await(() -> text(seat(4), R.id.bidVal).equals("3"));
        assertEquals(View.VISIBLE, view(seat(4), R.id.played_card).getVisibility());
    }
}
