/*
 * Robolectric tests for the game table's features besides card play. Each test starts GamePlay
 * against a game server, drives it through calls on the server's handle for the connection and
 * through long presses and dialog buttons, then checks the results. Outgoing messages are checked
 * in order with expect. UI changes are polled with await, because the server's messages reach the
 * main looper asynchronously. The update test builds its own activities after setting a static
 * update flag, which noUpdate clears after every test.
 */
package in.b202.card28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import lib.API.APIBuilder;

/** The table besides play: jobs 16 to 23. */
@RunWith(RobolectricTestRunner.class)
public class TableExtrasTest extends SeatedTest {
    /**
     * The update availability is static and outlives a test, so it is reset here; otherwise later
     * tests in the same JVM would start the update flow instead of connecting.
     */
    @After
    public void noUpdate() {
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_NOT_AVAILABLE);
    }

    /**
     * Reads the next activity GamePlay started, which must be a chooser wrapping an ACTION_SEND
     * intent with a non-null stream extra. getNextStartedActivity consumes that entry, so each
     * share is checked only once.
     */
    private void assertSharedImage() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Returns a mutable ArrayList, because the client calls used here take ArrayList arguments.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void holdTableCountsDownAndALongPressAsksToHold() {
        start();
        TextView hold = activity.findViewById(R.id.holdButton);
        // The notification shows the hold button with the count padded to "  5" and toasts the
        // player's name.
        client.holdTableNotification(5, "Ann");
        await(() -> hold.getVisibility() == View.VISIBLE);
        assertTrue(ShadowToast.showedToast("Ann wants to see the trick"));
        assertEquals("  5", hold.getText().toString());
        // After 2100 ms the count has moved on from 5.
        passTime(2100);
        assertNotEquals("  5", hold.getText().toString());
        // A long press on the hold button sends holdTableRequest, and 3000 ms later the button is
        // hidden again.
        hold.performLongClick();
        expect("holdTableRequest");
        passTime(3000);
        assertEquals(View.INVISIBLE, hold.getVisibility());

        // without a name, nobody is named
        int toasts = ShadowToast.shownToastCount();
        // With an empty name the button still shows, but the toast count must stay the same.
        client.holdTableNotification(3, "");
        await(() -> hold.getVisibility() == View.VISIBLE);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void anEmojiIsSentToASeatAndFliesBetweenSeats() {
        seat();
        // Long-pressing seat 3's name opens the emoji list. passTime is advanced inside the poll
        // so the list can lay out its two items.
        view(seat(3), R.id.pName).performLongClick();
        RecyclerView emojis = activity.findViewById(R.id.emojiList);
        await(() -> {
            passTime(20);
            return emojis.isShown() && emojis.getChildCount() == 2;
        });
        // Clicking the item at index 1 sends the seat and then the index, "sendEmoji 3 1", and
        // hides the list.
        emojis.getChildAt(1).performClick();
        expect("sendEmoji 3 1");
        assertEquals(View.INVISIBLE, emojis.getVisibility());

        // An incoming emoji with index 1 for seat 3 shows ":(" in that seat's emoji view.
        client.sendEmojiNotif(3, 4, 1);
        await(() -> text(seat(3), R.id.emojiView).equals(":("));
    }

    @Test
    public void recordsLongPressTurnsEmojiOffAndOn() {
        seat();
        View record = activity.findViewById(R.id.recordAudio);
        // The long press deactivates the record button and disables the name views, so emoji can
        // neither be sent nor shown.
        record.performLongClick();
        assertFalse(record.isActivated());
        assertFalse(view(seat(3), R.id.pName).isEnabled());
        client.sendEmojiNotif(4, 3, 0);
        // The broadcast is sent after the emoji notification, so once its toast shows the emoji
        // has had its turn, and the empty emoji view proves it was ignored.
        client.sendBroadcast("after");
        await(() -> ShadowToast.showedToast("after"));
        assertEquals("", text(seat(4), R.id.emojiView));

        // A second long press restores both the activated state and the name views.
        record.performLongClick();
        assertTrue(record.isActivated());
        assertTrue(view(seat(3), R.id.pName).isEnabled());
    }

    @Test
    public void theStatsDialogShowsEachTeamsColumnAndSharesItsScreenshot() {
        seat();
        // Each stats list starts with the team index, followed by one value per header. Team 0
        // thus has 3 for "Bids won" and 40 for "Points", and team 1 has 2 and 16.
        client.sendGameStatsHeaders(list("Bids won", "Points"));
        client.sendGameStatsPlayers(0, list("Cat", "Eve"));
        client.sendGameStatsPlayers(1, list("Dan", "Fay"));
        client.sendGameStats(new ArrayList<>(Arrays.asList(0, 3, 40)));
        client.sendGameStats(new ArrayList<>(Arrays.asList(1, 2, 16)));
        await(() -> activity.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);

        // A long press on the info button opens the Game Stats dialog once the stats have made the
        // info layout visible.
        activity.findViewById(R.id.info_button).performLongClick();
        await(() -> dialogShowing("Game Stats"));
        ListView rows = inDialog(R.id.gameStatList);
        await(() -> {
            passTime(20);
            return rows.getChildCount() == 2;
        });
        // Row 1 is "Points". The mine column holds team 0's 40 and the opp column holds team 1's
        // 16.
        View points = rows.getChildAt(1);
        assertEquals("Points", ((TextView) points.findViewById(R.id.game_row_title)).getText().toString());
        assertEquals("40", ((TextView) points.findViewById(R.id.game_row_mine)).getText().toString());
        assertEquals("16", ((TextView) points.findViewById(R.id.game_row_opp)).getText().toString());
        // Each team's player names are joined with ", ".
        assertEquals("Cat, Eve", ((TextView) inDialog(R.id.myTeamPlayers)).getText().toString());
        assertEquals("Dan, Fay", ((TextView) inDialog(R.id.oppTeamPlayers)).getText().toString());

        // Sharing launches the chooser and closes the dialog.
        inDialog(R.id.share_button).performClick();
        assertSharedImage();
        await(() -> !latestDialog().isShowing());
    }

    @Test
    public void savedGamesAreListedAndLoadedThenTheSeatedGameIsSaved() {
        start();
        // Before the game is seated, the save button's long press asks the server for the saved
        // game list.
        activity.findViewById(R.id.save_button).performLongClick();
        expect("getGameList");

        ArrayList<ArrayList<String>> games = new ArrayList<>();
        // Each row holds an id, a timestamp, the two team lineups and a signed black difference.
        games.add(list("7", "2026-12-01 20:00", "Ann, Cat", "Bob, Dan", "-2"));
        games.add(list("8", "2026-12-02 21:00", "Ann, Cat", "Bob, Dan", "3"));
        client.sendGameList(games);
        ListView rows = activity.findViewById(R.id.game_load_list);
        await(() -> {
            passTime(20);
            return rows.isShown() && rows.getChildCount() == 2;
        });
        // the black difference goes to the team that earned it
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.team0Blacks)).getText().toString());
        // A difference of -2 shows as 2 under team 0 and leaves team 1 blank, while 3 shows only
        // under team 1.
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.team1Blacks)).getText().toString());
        assertEquals("", ((TextView) rows.getChildAt(1).findViewById(R.id.team0Blacks)).getText().toString());
        assertEquals("3", ((TextView) rows.getChildAt(1).findViewById(R.id.team1Blacks)).getText().toString());

        // The long-click listener is called directly on the first row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        await(() -> dialogShowing("Confirm"));
        assertEquals("Load game with timestamp 2026-12-01 20:00 ?", dialogMessage());
        // OK sends loadGame with the row's first field, 7, and hides the save layout.
        press(DialogInterface.BUTTON_POSITIVE);
        expect("loadGame 7");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.save_game_layout).getVisibility());

        // After the team broadcast and the player's position arrive, the save button becomes
        // activated, and the same long press now sends saveGame instead of asking for the list.
        client.teamBroadcast(NAMES);
        client.myPos(ME, 0, 0);
        await(() -> activity.findViewById(R.id.save_button).isActivated());
        activity.findViewById(R.id.save_button).performLongClick();
        expect("saveGame");
    }

    @Test
    public void aCapturedHandIsSharedWhenTheBlacksAreAnnounced() {
        seat();
        deal(S9, SJ, HA);
        // The long press marks the hand for sharing, shows a toast and disables the dummy view.
        activity.findViewById(R.id.table_dummy).performLongClick();
        assertTrue(ShadowToast.showedToast("Your hand will be shared at the end of the game"));
        assertFalse(activity.findViewById(R.id.table_dummy).isEnabled());

        // Announcing the blacks triggers the share of the marked hand.
        client.announceBlacks(1, 1);
        await(() -> ShadowToast.showedToast("Sharing your hand with others"));
        assertSharedImage();
    }

    @Test
    public void thePredictorTurnsTheNeedleAndHidesAfterFiveSeconds() {
        start();
        View predictor = activity.findViewById(R.id.predict_layout);
        View needle = activity.findViewById(R.id.winpredictor);
        View rating = activity.findViewById(R.id.playerrating);
        // Both expected angles equal 180 minus 1.8 times the first value: 75 gives 45 degrees and
        // 25 gives 135 degrees.
        client.gamePredictor("", new ArrayList<>(Arrays.asList(75, 60)));
        await(() -> predictor.getVisibility() == View.VISIBLE);
        assertEquals(45f, needle.getRotation(), 0.01f);
        assertEquals(View.VISIBLE, rating.getVisibility());

        // a rating of -1 is none
        client.gamePredictor("", new ArrayList<>(Arrays.asList(25, -1)));
        // With -1 as the rating, the rating view is hidden while the needle still turns.
        await(() -> rating.getVisibility() == View.INVISIBLE);
        assertEquals(135f, needle.getRotation(), 0.01f);
        // The predictor hides 5000 ms after it was shown.
        passTime(5000);
        assertEquals(View.INVISIBLE, predictor.getVisibility());
    }

    @Test
    public void broadcastsAndQuitsAreShownAndAQuitEndsTheGame() {
        start();
        client.sendBroadcast("Welcome");
        // A quit with 0 as its first argument only toasts the name, while 1 opens the exit dialog
        // naming the player; OK then finishes the activity.
        client.quitGame(0, "Bob");
        await(() -> ShadowToast.showedToast("Bob has left the game"));
        assertTrue(ShadowToast.showedToast("Welcome"));

        client.quitGame(1, "Ann");
        await(() -> dialogShowing("Exiting game"));
        assertEquals("Ann has quit. Press OK to exit game", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDroppedConnectionShowsTheQuitDialog() throws Exception {
        start();
        // Closing the connection from the server side gives the same exit dialog, without a name.
        session().closeClientConnection(connID);
        await(() -> dialogShowing("Exiting game"));
        assertEquals("One player has quit. Press OK to exit game", dialogMessage());
    }

    @Test
    public void aPanicShowsItsDialogAndEndsTheGame() throws Exception {
        start();
        // A raw message with id 899 and one string opens the panic dialog with that string as its
        // message, and OK finishes the activity.
        session().call(connID, new APIBuilder(899).add("stack trace"));
        await(() -> dialogShowing("Panic. Panic"));
        assertEquals("stack trace", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAvailableUpdateStartsTheFlowInsteadOfConnectingAndItsResultEndsTheGame() {
        // The flag is set before the activity is built, so setup already sees the update. GamePlay
        // then starts the update flow for a result with request code 85 and hides the login button
        // instead of connecting.
        AppUpdateManager.setUpdateAvailability(UpdateAvailability.UPDATE_AVAILABLE);
        activity = Robolectric.buildActivity(GamePlay.class).setup().get();
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(85, flow.requestCode);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginButton).getVisibility());

        // RESULT_OK shows "Update success", and its OK button finishes the activity.
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_OK, null);
        await(() -> dialogShowing("Update success"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // A fresh activity whose flow is cancelled shows "Update failed".
        activity = Robolectric.buildActivity(GamePlay.class).setup().get();
        flow = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        await(() -> dialogShowing("Update failed"));
    }
}
