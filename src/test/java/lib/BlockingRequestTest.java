package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import lib.API.APIImpl;
import stub.GameServer;

/** Job 25: the server half's requests wait for the client's answer and return it. */
public class BlockingRequestTest {
    @Test
    public void eachRequestReturnsTheClientsAnswer() throws Exception {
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
        Method keepTrump = APIImpl.class.getDeclaredMethod("keepTrump", boolean.class);
        keepTrump.setAccessible(true);
        assertEquals(true, keepTrump.invoke(server, true));
        // each answer released its own request, one after the other
        assertEquals(33, server.nextBid(2, 32, false));
    }
}
