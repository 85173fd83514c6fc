package in.b202.card28;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import in.b202.card28.Adapters.HandViewAdapter;
import lib.deck.Card;

/**
 * GamePlay seated at a table of eight: this player is Cat (index 2) at seat 0, so player i sits
 * at seat (i + 6) % 8, and the even seats are this player's team.
 */
public abstract class SeatedTest extends TableTest {
    /**
     * Indexes here are player numbers; ME, player 2, is Cat.
     */
    protected static final ArrayList<String> NAMES =
            new ArrayList<>(Arrays.asList("Ann", "Bob", "Cat", "Dan", "Eve", "Fay", "Gus", "Hal"));
    protected static final int ME = 2;
    // spade 9, spade jack of the second deck, heart ace, heart 9, club queen, diamond 10
    protected static final int S9 = 1009, SJ = 2011, HA = 1101, H9 = 2109, CQ = 1212, D10 = 1310;

    protected static int seat(int player) {
        // For example, Cat (2) sits at seat 0, Bob (1) at seat 7 and Eve (4) at seat 2.
        return ServerConstants.getPlayerIDs()[(player + 6) % 8];
    }

    protected void seat() {
        start();
        client.sendEmojiList(new ArrayList<>(Arrays.asList(":)", ":(")));
        client.playerUpdate(NAMES);
        client.teamBroadcast(NAMES);
        client.myPos(ME, 0, 0);
        // The first value must be the table's 8 seats, or the game ends.
        client.getGameParams(new ArrayList<>(Arrays.asList(8, 0, 28, 56, 1)));
        // The save button turns active once seating has finished.
        await(() -> activity.findViewById(R.id.save_button).isActivated());
    }

    protected void deal(int... ids) {
        ArrayList<Card> cards = new ArrayList<>();
        for (int id : ids) {
            cards.add(new Card(id));
        }
        client.dealHand(cards);
        // Waits until every dealt card has a view in the hand.
        await(() -> handView().getChildCount() == ids.length);
    }

    protected RecyclerView handView() {
        return activity.findViewById(R.id.handCard);
    }

    protected HandViewAdapter hand() {
        return (HandViewAdapter) handView().getAdapter();
    }

    /** The ids of the cards in the hand, in its order. */
    protected ArrayList<Integer> handIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < hand().getItemCount(); i++) {
            ids.add(hand().getCard(i).getCard());
        }
        return ids;
    }

    /** The card view at that place in the hand, once laid out. */
    protected ViewGroup handCard(int position) {
        // Running pending work lets the RecyclerView lay out; a position not laid out has no view
        // holder and gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) handView().findViewHolderForAdapterPosition(position).itemView;
    }

    protected boolean playable(int position) {
        View front = handCard(position).findViewById(R.id.card_front);
        return front.getVisibility() == View.VISIBLE && front.isEnabled();
    }

    /** A long press on a card of the hand, as a person plays or keeps it. */
    protected void press(ViewGroup card) {
        View face = card.findViewById(R.id.card_front);
        (face.getVisibility() == View.VISIBLE ? face : card.findViewById(R.id.card_back)).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void passTime(long millis) {
        // Moves the main looper's clock forward, running the delayed work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
