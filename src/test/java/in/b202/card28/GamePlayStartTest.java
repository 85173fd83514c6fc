/*
 * Starts the table and checks its opening state: eight seats turned in 45-degree steps, the update
 * toast, a visible login button, and the user name dialog once the server asks the player to
 * identify.
 */
package in.b202.card28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamePlayStartTest extends TableTest {
    @Test
    public void startsWithEightSeatsAndConnectsToTheServer() {
        start();

        int[] seats = ServerConstants.getPlayerIDs();
        assertEquals(8, seats.length);
        for (int i = 0; i < seats.length; i++) {
            // Seat i is turned 45 * i degrees, so seat 7 ends at 315; the zero delta demands exact
            // values.
            assertEquals(45f * i, view(seats[i], R.id.playerRot).getRotation(), 0f);
        }
        assertTrue(ShadowToast.showedToast("Checking for updates"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginButton).getVisibility());

        client.idenifyPlayer();
        await(() -> dialogShowing("User Name"));
    }
}
