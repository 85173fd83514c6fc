package lib;

import static lib.LibFixture.connect;
import static lib.LibFixture.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import lib.API.APIBuilder;
import lib.deck.Card;
import stub.GameServer;

/** Job 24: a server session and client sessions, framed messages both ways. */
public class TransportTest {
    /** One frame: the payload's length, then the payload APIBuilder wrote. */
    private static byte[] frame(APIBuilder message) {
        ByteBuffer payload = message.build();
        payload.flip();
        ByteBuffer frame = ByteBuffer.allocate(4 + payload.remaining());
        frame.putInt(payload.remaining()).put(payload);
        return frame.array();
    }

    private static byte[] join(String name) {
        return frame(new APIBuilder(5).add(name).add("pw"));
    }

    @Test
    public void everyArgumentTypeGoesBothWays() {
        LibFixture.Client client = new LibFixture.Client();
        GameServer.Client server = connect(client);

        server.myPos(1, 2, 3);
        server.keptTrumpNotify(4, true);
        server.sendBroadcast("Hello, ♠ and ♥");
        server.getGameParams(new ArrayList<>(Arrays.asList(8, 0, 28, 56, 1)));
        server.playerUpdate(new ArrayList<>(Arrays.asList("Ann", "Bob")));
        ArrayList<ArrayList<String>> games = new ArrayList<>();
        games.add(new ArrayList<>(Arrays.asList("7", "today")));
        games.add(new ArrayList<>());
        server.sendGameList(games);
        server.dealHand(new ArrayList<>(Arrays.asList(new Card(1009), new Card(2111), new Card(1313))));
        server.sendCountedCard(2, new Card(1310), 5);

        assertEquals("myPos 1 2 3", client.next());
        assertEquals("keptTrumpNotify 4 true", client.next());
        assertEquals("sendBroadcast Hello, ♠ and ♥", client.next());
        assertEquals("getGameParams [8, 0, 28, 56, 1]", client.next());
        assertEquals("playerUpdate [Ann, Bob]", client.next());
        assertEquals("sendGameList [[7, today], []]", client.next());
        assertEquals("dealHand 9S JH KD", client.next());
        assertEquals("sendCountedCard 2 1310 5", client.next());

        client.joinSession("Ann", "ébc");
        client.keptTrump(true);
        client.quitGame(0);
        assertEquals(LibFixture.connID + " joinSession Ann ébc", serverLog());
        assertEquals(LibFixture.connID + " keptTrump true", serverLog());
        assertEquals(LibFixture.connID + " quitGame 0 ", serverLog());
    }

    @Test
    public void framesJoinedInOneReadOrSplitOverReadsArriveOnceInOrder() throws Exception {
        LibFixture.server();
        try (Socket socket = new Socket("localhost", LibFixture.PORT)) {
            String connected = serverLog();
            String connID = connected.split(" ")[0];
            OutputStream out = socket.getOutputStream();

            byte[] first = join("Ann"), second = join("Bob");
            byte[] both = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, both, first.length, second.length);
            out.write(both);
            out.flush();
            assertEquals(connID + " joinSession Ann pw", serverLog());
            assertEquals(connID + " joinSession Bob pw", serverLog());

            byte[] split = join("Cat");
            out.write(split, 0, 6);
            out.flush();
            Thread.sleep(200);
            out.write(split, 6, split.length - 6);
            out.flush();
            assertEquals(connID + " joinSession Cat pw", serverLog());

            // a negative length drops the connection
            out.write(new byte[] {-1, -1, -1, -2, 0, 0, 0, 0, 0});
            out.flush();
            assertEquals(connID + " closed", serverLog());
        }
    }

    @Test
    public void aClientThatGoesAwayIsReported() throws IOException {
        LibFixture.server();
        new Socket("localhost", LibFixture.PORT).close();
        String connected = serverLog();
        assertEquals(connected.split(" ")[0] + " closed", serverLog());
    }

    @Test
    public void aLinkedUpClientIsToldItsServerDroppedIt() throws Exception {
        LibFixture.Client client = new LibFixture.Client();
        client.linkedUp = true;
        connect(client);
        LibFixture.drop(LibFixture.connID);
        // in the network thread's mode the drop is a quit with id 1 and no name
        assertEquals("quitGame 1 ", client.next());
    }

    @Test
    public void shutdownEndsTheTransport() throws InterruptedException {
        LibFixture.Client client = new LibFixture.Client();
        connect(client);
        client.session.shutdown();
        client.session.join(2000);
        assertFalse(client.session.isAlive());
    }
}
