/*
 * Covers connecting while no server listens on the game port. The activity shows its failure
 * dialog, and pressing OK finishes it. A PlayerComm whose first connect failed succeeds on a later
 * try once a socket listens on that port.
 */
package in.b202.card28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import in.b202.card28.Team.PlayerComm;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs in a JVM of its own (see pom.xml), where nothing listens on the game's port. */
@RunWith(RobolectricTestRunner.class)
public class ConnectFailureTest extends TableTest {
    @Test
    public void aFailedConnectionShowsItsDialogWhoseOkEndsTheGame() {
        activity = Robolectric.buildActivity(GamePlay.class).setup().get();
        await(() -> dialogShowing("Unable to connect"));
        assertEquals("Connect to server failed", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aConnectionThatFailedIsTriedAgain() throws Exception {
        PlayerComm comm = new PlayerComm(null);
        assertFalse(comm.connectToServer("localhost", ServerConstants.getServerPort()));
        try (ServerSocket server = new ServerSocket(ServerConstants.getServerPort())) {
            // Bounds accept to five seconds, so a client that never connects makes accept throw
            // instead of hanging the test.
            server.setSoTimeout(5000);
            assertTrue(comm.connectToServer("localhost", ServerConstants.getServerPort()));
            // Accepting completes the connection on the server side before the client disconnects
            // and the try block closes the listening socket.
            server.accept().close();
            comm.disconnect();
        }
    }
}
