package in.b202.card28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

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
}
