/*
 * Tests the framed transport between lib's ServerSession and ClientSession. It covers every
 * argument type in both directions, ordering under asynchronous writes and under a slow reader, a
 * port added later, and raw frames that arrive joined, split or malformed. Most tests connect a
 * LibFixture.Client and compare its recorded lines with what the server sent, or the server log
 * with what the client sent. Raw tests write frames built by frame straight to the server's port.
 */
package lib;

import static lib.LibFixture.connect;
import static lib.LibFixture.serverLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import lib.API.APIBuilder;
import lib.deck.Card;
import stub.GameServer;

/** Job 24: a server session and client sessions, framed messages both ways. */
public class TransportTest {
    /** One frame: the payload's length, then the payload APIBuilder wrote. */
    private static byte[] frame(APIBuilder message) {
        ByteBuffer payload = message.build();
        // flip makes the written bytes the readable range, so remaining is the payload's length.
        payload.flip();
        // The length goes first as a four-byte int in ByteBuffer's default big-endian order; the
        // buffer is sized exactly, so the whole array is the frame.
        ByteBuffer frame = ByteBuffer.allocate(4 + payload.remaining());
        frame.putInt(payload.remaining()).put(payload);
        return frame.array();
    }

    private static byte[] join(String name) {
        // A message with id 5, a name and "pw", which the server logs as "joinSession <name> pw".
        return frame(new APIBuilder(5).add(name).add("pw"));
    }

    @Test
    public void everyArgumentTypeGoesBothWays() {
        LibFixture.Client client = new LibFixture.Client();
        GameServer.Client server = connect(client);

        server.myPos(1, 2, 3);
        server.keptTrumpNotify(4, true);
        // Non-ASCII symbols check that strings keep their characters through encoding.
        server.sendBroadcast("Hello, ♠ and ♥");
        server.getGameParams(new ArrayList<>(Arrays.asList(8, 0, 28, 56, 1)));
        server.playerUpdate(new ArrayList<>(Arrays.asList("Ann", "Bob")));
        ArrayList<ArrayList<String>> games = new ArrayList<>();
        games.add(new ArrayList<>(Arrays.asList("7", "today")));
        // An empty inner list must arrive as [].
        games.add(new ArrayList<>());
        server.sendGameList(games);
        server.dealHand(new ArrayList<>(Arrays.asList(new Card(1009), new Card(2111), new Card(1313))));
        server.sendCountedCard(2, new Card(1310), 5);
        server.broadcastChat(3, 7);
        // a message of more than 1024 bytes, up to the builder's 2048
        String longText = "x".repeat(1000);
        server.sendBroadcast(longText);

        assertEquals("myPos 1 2 3", client.next());
        assertEquals("keptTrumpNotify 4 true", client.next());
        assertEquals("sendBroadcast Hello, ♠ and ♥", client.next());
        assertEquals("getGameParams [8, 0, 28, 56, 1]", client.next());
        assertEquals("playerUpdate [Ann, Bob]", client.next());
        assertEquals("sendGameList [[7, today], []]", client.next());
        assertEquals("dealHand 9S JH KD", client.next());
        assertEquals("sendCountedCard 2 1310 5", client.next());
        assertEquals("broadcastChat 3 7", client.next());
        assertEquals("sendBroadcast " + longText, client.next());

        client.joinSession("Ann", "ébc");
        client.keptTrump(true);
        client.quitGame(0);
        client.requestChat();
        assertEquals(LibFixture.connID + " joinSession Ann ébc", serverLog());
        assertEquals(LibFixture.connID + " keptTrump true", serverLog());
        // The client's quit is logged with a trailing space, an empty name field after the 0.
        assertEquals(LibFixture.connID + " quitGame 0 ", serverLog());
        assertEquals(LibFixture.connID + " requestChat", serverLog());
    }

    @Test
    public void asynchronousWritesSentAtOnceAllArriveInOrder() {
        LibFixture.Client client = new LibFixture.Client();
        connect(client);
        // With asynchronous writes, three joins sent back to back must still be logged in the
        // order sent.
        client.session.setAsynchronousWrite();
        client.joinSession("Ann", "a");
        client.joinSession("Bob", "b");
        client.joinSession("Cat", "c");
        assertEquals(LibFixture.connID + " joinSession Ann a", serverLog());
        assertEquals(LibFixture.connID + " joinSession Bob b", serverLog());
        assertEquals(LibFixture.connID + " joinSession Cat c", serverLog());
    }

    @Test
    public void framesFromTwoSendersToASlowReaderArriveWhole() throws Exception {
        CountDownLatch reading = new CountDownLatch(1);
        // The first broadcast callback blocks on the latch, so the client stops reading and the
        // server's writes back up.
        LibFixture.Client client = new LibFixture.Client() {
            @Override
            protected void onSendBroadcast(String str) {
                try {
                    reading.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.onSendBroadcast(str);
            }
        };
        GameServer.Client server = connect(client);
        // more than the socket buffers hold while the client does not read
        int perSender = 2000;
        // Two senders of 2000 messages of about 1000 characters each, roughly 4 MB, while nothing
        // is read.
        String text = "x".repeat(1000);
        Thread[] senders = new Thread[2];
        for (int s = 0; s < senders.length; s++) {
            String prefix = "ab".substring(s, s + 1);
            senders[s] = new Thread(() -> {
                for (int i = 0; i < perSender; i++) {
                    server.sendBroadcast(prefix + text);
                }
            });
            senders[s].start();
        }
        // The pause lets both senders fill the buffers before reading resumes.
        Thread.sleep(500);
        reading.countDown();
        int[] counts = new int[2];
        for (int i = 0; i < 2 * perSender; i++) {
            String message = client.next();
            // "sendBroadcast " is 14 characters, the sender's letter sits at index 14 and the text
            // starts at 15, so a torn or interleaved frame fails here; 'a' counts to sender 0 and
            // 'b' to sender 1.
            assertEquals("sendBroadcast ", message.substring(0, 14));
            assertEquals(text, message.substring(15));
            counts["ab".indexOf(message.charAt(14))]++;
        }
        assertEquals(perSender, counts[0]);
        assertEquals(perSender, counts[1]);
    }

    @Test
    public void aPortRegisteredLaterIsServedAtOnce() throws IOException {
        int port;
        // Port 0 lets the system choose a free port, which is released before listen binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The already-running server must accept on the new port too, reporting connected and then
        // closed.
        assertTrue(LibFixture.server().listen(port));
        new Socket("localhost", port).close();
        String connected = serverLog();
        String connID = connected.split(" ")[0];
        assertEquals(connID + " connected", connected);
        assertEquals(connID + " closed", serverLog());
    }

    @Test
    public void framesJoinedInOneReadOrSplitOverReadsArriveOnceInOrder() throws Exception {
        LibFixture.server();
        try (Socket socket = new Socket("localhost", LibFixture.PORT)) {
            String connected = serverLog();
            String connID = connected.split(" ")[0];
            OutputStream out = socket.getOutputStream();

            // Two frames in a single write must be logged as two messages, in order.
            byte[] first = join("Ann"), second = join("Bob");
            byte[] both = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, both, first.length, second.length);
            out.write(both);
            out.flush();
            assertEquals(connID + " joinSession Ann pw", serverLog());
            assertEquals(connID + " joinSession Bob pw", serverLog());

            byte[] split = join("Cat");
            // The first 6 bytes are the four-byte length plus 2 payload bytes; after the pause,
            // the rest completes the frame, which is logged once.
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
        // A connection closed at once is logged as connected and then closed, under the same
        // number.
        new Socket("localhost", LibFixture.PORT).close();
        String connected = serverLog();
        assertEquals(connected.split(" ")[0] + " closed", serverLog());
    }

    @Test
    public void aLinkedUpClientIsToldItsServerDroppedIt() throws Exception {
        LibFixture.Client client = new LibFixture.Client();
        client.linkedUp = true;
        connect(client);
        // The drop happens on the server side; the linked-up client must record it as a quit.
        LibFixture.drop(LibFixture.connID);
        // in the network thread's mode the drop is a quit with id 1 and no name
        assertEquals("quitGame 1 ", client.next());
    }

    @Test
    public void shutdownEndsTheTransport() throws InterruptedException {
        LibFixture.Client client = new LibFixture.Client();
        connect(client);
        // After shutdown, the session must have ended within the 2000 ms join.
        client.session.shutdown();
        client.session.join(2000);
        assertFalse(client.session.isAlive());
    }
}
