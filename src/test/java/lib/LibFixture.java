/*
 * A shared fixture for the lib tests. It holds one GameServer on GAME504_PORT, created once per
 * JVM, whose printed lines go to a queue, and an APIImpl client that connects through a
 * ClientSession and records each callback as a text line. connect clears the server log, connects
 * and registers the client, then reads the server's "N connected" line to learn the connection
 * number and return the server's handle for it. Tests compare lines taken with a five-second
 * timeout from either queue; connID is overwritten by each connect.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lib.API.APIImpl;
import lib.Communication.ClientSession;
import lib.Communication.ServerSession;
import lib.Constants.GameConstants;
import lib.deck.Card;
import stub.GameServer;

/**
 * lib's server half (as the stand-in server joins it) on a port of its own, bound once per test
 * JVM, and a client that records what reaches it and answers the blocking requests.
 */
public class LibFixture {
    static final int PORT = GameConstants.GAME504_PORT;
    /**
     * Holds every line the server prints, for all tests, and is cleared by each connect.
     */
    private static final BlockingQueue<String> SERVER_LOG = new LinkedBlockingQueue<>();
    private static GameServer server;
    /** The server's number for the newest connected client. */
    static int connID;

    /**
     * Synchronized so the port is bound by only one server; a failed listen fails the test.
     */
    static synchronized GameServer server() {
        if (server == null) {
            server = new GameServer(SERVER_LOG::add);
            assertTrue(server.listen(PORT));
        }
        return server;
    }

    /**
     * A null poll means five seconds passed with nothing, which fails the test; an interrupt is
     * rethrown unchecked.
     */
    static String take(BlockingQueue<String> queue) {
        try {
            String line = queue.poll(5, TimeUnit.SECONDS);
            if (line == null) {
                fail("nothing arrived");
            }
            return line;
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next line the server printed. */
    static String serverLog() {
        return take(SERVER_LOG);
    }

    /** Connects a client and returns the server's side of that connection. */
    static GameServer.Client connect(Client client) {
        server();
        // The log is cleared first so the next line read is this connection's "connected".
        SERVER_LOG.clear();
        assertTrue(client.session.connect("localhost", PORT, client));
        client.register(client.session);
        String connected = serverLog();
        // The connection number is the first word of "N connected", checked again against the
        // whole line.
        connID = Integer.parseInt(connected.split(" ")[0]);
        assertEquals(connID + " connected", connected);
        return server.getClient(connID);
    }

    /** The server drops that connection. */
    static void drop(int connID) throws ReflectiveOperationException {
        // The server's private _mSession field is read reflectively so the connection can be
        // closed from the server side.
        Field session = GameServer.class.getDeclaredField("_mSession");
        session.setAccessible(true);
        ((ServerSession) session.get(server())).closeClientConnection(connID);
    }

    /**
     * Each override appends a line named after the server call that caused it, for next() to read
     * in arrival order.
     */
    static class Client extends APIImpl {
        final ClientSession session = new ClientSession();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        /**
         * Returned by isLinkedUp and false unless a test sets it before connecting.
         */
        boolean linkedUp;

        String next() {
            return take(received);
        }

        @Override
        protected void notifyRequestPending() {
        }

        @Override
        public boolean isLinkedUp() {
            return linkedUp;
        }

        @Override
        protected void onMyPos(int team, int player, int seat) {
            received.add("myPos " + team + " " + player + " " + seat);
        }

        @Override
        protected void onKeptTrumpNotify(int player, boolean indi) {
            received.add("keptTrumpNotify " + player + " " + indi);
        }

        @Override
        protected void onSendBroadcast(String str) {
            received.add("sendBroadcast " + str);
        }

        @Override
        protected void onGetGameParams(ArrayList<Integer> params) {
            received.add("getGameParams " + params);
        }

        @Override
        protected void onPlayerUpdate(ArrayList<String> playerNames) {
            received.add("playerUpdate " + playerNames);
        }

        @Override
        protected void onSendGameList(ArrayList<ArrayList<String>> games) {
            received.add("sendGameList " + games);
        }

        @Override
        protected void onDealHand(ArrayList<Card> cards) {
            // Each card's printable form is trimmed and joined with spaces, so ids 1009, 2111 and
            // 1313 become "dealHand 9S JH KD".
            StringBuilder line = new StringBuilder("dealHand");
            for (Card card : cards) {
                line.append(' ').append(card.getPrintable().trim());
            }
            received.add(line.toString());
        }

        @Override
        protected void onCountedCard(int position, Card card, int remaining) {
            received.add("sendCountedCard " + position + " " + card.getCard() + " " + remaining);
        }

        @Override
        protected void onBroadcastChat(int player, int nID) {
            received.add("broadcastChat " + player + " " + nID);
        }

        @Override
        protected void onQuitGame(int nPlayerID, String strPlayer) {
            received.add("quitGame " + nPlayerID + " " + strPlayer);
        }
    }
}
