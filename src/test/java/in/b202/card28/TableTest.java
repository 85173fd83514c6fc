package in.b202.card28;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lib.Communication.ServerSession;
import lib.Constants.GameConstants;
import stub.GameServer;

/**
 * GamePlay started as the program starts it, against a game server on its port inside the test.
 * The port is bound once per test JVM; each test talks to its own, newest connection.
 */
public abstract class TableTest {
    /**
     * Shared by every test in the JVM, so start() clears it before a new connection.
     */
    private static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();
    private static GameServer server;

    protected ActivityController<GamePlay> controller;
    protected GamePlay activity;
    protected GameServer.Client client;
    protected int connID;

    /**
     * The port can be bound only once per JVM, so the server is created lazily and kept. A taken
     * port fails loudly instead of tests talking to another process.
     */
    protected static synchronized GameServer server() {
        if (server == null) {
            server = new GameServer(RECEIVED::add);
            if (!server.listen(GameConstants.GAME56_PORT)) {
                throw new IllegalStateException("port " + GameConstants.GAME56_PORT + " is taken");
            }
        }
        return server;
    }

    /** Starts GamePlay and waits until it has connected. */
    protected void start() {
        server();
        // Lines left over from an earlier test would otherwise be read as this test's connection.
        RECEIVED.clear();
        // setup() takes the activity through create, start and resume, which is where it connects.
        controller = Robolectric.buildActivity(GamePlay.class).setup();
        activity = controller.get();
        String connected = next();
        // The server prints "<id> connected"; the id picks out this test's client.
        connID = Integer.parseInt(connected.split(" ")[0]);
        assertEquals(connID + " connected", connected);
        client = server.getClient(connID);
    }

    /** The server's own session, to drop a client or send what the server half cannot. */
    protected static ServerSession session() throws ReflectiveOperationException {
        // The field is read by name, so renaming it breaks this with NoSuchFieldException.
        Field field = GameServer.class.getDeclaredField("_mSession");
        field.setAccessible(true);
        return (ServerSession) field.get(server());
    }

    /** The next message the server printed, running the main looper while it waits. */
    protected static String next() {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] line = new String[1];
        await(() -> (line[0] = RECEIVED.poll()) != null);
        return line[0];
    }

    /** Asserts the next message this test's client sent, without its connection number. */
    protected void expect(String message) {
        assertEquals(connID + " " + message, next());
    }

    protected static void assertNothingSent() throws InterruptedException {
        // Waits 200 ms; anything arriving later is not caught.
        assertEquals(null, RECEIVED.poll(200, TimeUnit.MILLISECONDS));
    }

    /** Runs the main looper until the condition holds, as the server's messages arrive. */
    protected static void await(BooleanSupplier condition) {
        // 5 seconds of wall-clock time, since messages arrive on network threads, not on the
        // paused clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs the tasks that the network threads have posted to the main thread before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // Lets the network threads deliver between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Finds the seat's container first, because each seat repeats the same child ids.
     */
    protected <T extends View> T view(int seatOrId, int id) {
        return activity.findViewById(seatOrId).findViewById(id);
    }

    protected String text(int seat, int id) {
        return ((TextView) view(seat, id)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static <T extends View> T inDialog(int id) {
        return latestDialog().findViewById(id);
    }

    /** Whether the newest dialog is showing with that title (an alert's, or a dialog fragment's). */
    protected static boolean dialogShowing(String title) {
        Dialog dialog = latestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        // Alert dialogs have a title view; for other dialogs the title comes from the shadow.
        TextView alertTitle = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.equals(String.valueOf(alertTitle != null ? alertTitle.getText() : shadowOf(dialog).getTitle()));
    }

    protected static String dialogMessage() {
        return ((TextView) inDialog(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the newest dialog: BUTTON_POSITIVE (OK) or BUTTON_NEGATIVE. */
    protected static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) latestDialog()).getButton(button).performClick();
        // The button's handler may post work to the main thread; idling runs it before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs a request that waits for the client's answer, while the test runs the main looper. */
    protected static <T> Future<T> ask(Callable<T> request) {
        // The request blocks until the client answers, and the answer needs the main looper, so
        // the request runs on its own thread while answer() keeps the looper going.
        FutureTask<T> task = new FutureTask<>(request);
        new Thread(task).start();
        return task;
    }

    protected static <T> T answer(Future<T> request) throws Exception {
        // get() is called only after the task is done, so it never blocks the looper.
        await(request::isDone);
        return request.get();
    }
}
