/*
 * Checks that blocking requests made on the server's handle return the answer the connected
 * LibFixture client sends back. Each override answers from inside its callback, so the server-side
 * call returns only after the full round trip; nextBid answers bid + 1, so 30 must come back as
 * 31. Other tests start requests on threads of their own with waiting, hold the client's answers
 * on a latch, or drop the connection to check that a pending request is released.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import lib.API.APIImpl;
import stub.GameServer;

/** Job 25: the server half's requests wait for the client's answer and return it. */
public class BlockingRequestTest {
    @Test
    public void eachRequestReturnsTheClientsAnswer() throws Exception {
        // Each callback replies at once with a value the assertions below can recognise.
        LibFixture.Client client = new LibFixture.Client() {
            @Override
            protected void onNextBid(int player, int bid, boolean mustBid) {
                gameBid(bid + 1);
            }

            @Override
            protected void onPlayerSelect(int player, int leadSuit, int trumpSuit) {
                playCard(1101);
            }

            @Override
            protected void onAskTrump() {
                showTrump(1310);
            }

            @Override
            protected void onDealerSelect() {
                shuffleDealSelect(1);
            }

            @Override
            protected void onKeepTrump(boolean enableNoTrump) {
                keptTrump(enableNoTrump);
            }
        };
        GameServer.Client server = LibFixture.connect(client);

        assertEquals(31, server.nextBid(2, 30, false));
        assertEquals(1101, server.playerSelect(2, -1, -1));
        assertEquals(1310, server.askTrump());
        assertTrue(server.dealerSelect());
        // keepTrump is reached by reflection and made accessible before it is invoked on the
        // server's handle; the client echoes enableNoTrump, so true must come back.
        Method keepTrump = APIImpl.class.getDeclaredMethod("keepTrump", boolean.class);
        keepTrump.setAccessible(true);
        assertEquals(true, keepTrump.invoke(server, true));
        // each answer released its own request, one after the other
        assertEquals(33, server.nextBid(2, 32, false));
    }

    /** Starts a request on a thread of its own and waits until it blocks. */
    private static FutureTask<Integer> waiting(Callable<Integer> request) throws InterruptedException {
        FutureTask<Integer> task = new FutureTask<>(request);
        Thread thread = new Thread(task);
        thread.start();
        // Only WAITING or BLOCKED count as parked, so the request has reached its wait before the
        // next one starts; TIMED_WAITING would keep the loop polling.
        while (thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.BLOCKED) {
            Thread.sleep(10);
        }
        return task;
    }

    @Test
    public void requestsFromSeveralThreadsEachGetTheirOwnAnswer() throws Exception {
        // The latch holds every client answer until all three requests are pending, so the answers
        // then race and each must still reach its own request: 30, 40 and 50 give 31, 41 and 51.
        CountDownLatch answering = new CountDownLatch(1);
        LibFixture.Client client = new LibFixture.Client() {
            @Override
            protected void onNextBid(int player, int bid, boolean mustBid) {
                try {
                    answering.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                gameBid(bid + 1);
            }
        };
        GameServer.Client server = LibFixture.connect(client);
        FutureTask<Integer> first = waiting(() -> server.nextBid(2, 30, false));
        FutureTask<Integer> second = waiting(() -> server.nextBid(2, 40, false));
        FutureTask<Integer> third = waiting(() -> server.nextBid(2, 50, false));
        answering.countDown();
        assertEquals(31, (int) first.get(5, TimeUnit.SECONDS));
        assertEquals(41, (int) second.get(5, TimeUnit.SECONDS));
        assertEquals(51, (int) third.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void aDroppedConnectionReleasesTheWaitingRequest() throws Exception {
        LibFixture.Client client = new LibFixture.Client();
        // Here the client itself asks the server, which never answers. Dropping the connection
        // must release the request with -3.
        client.linkedUp = true;
        LibFixture.connect(client);
        // the server never answers this client's request
        FutureTask<Integer> bid = waiting(() -> client.nextBid(2, 30, false));
        LibFixture.drop(LibFixture.connID);
        assertEquals(-3, (int) bid.get(5, TimeUnit.SECONDS));
    }
}
