// Stand-in for the device's screen and touch: GamePlay runs under Robolectric, its host here,
// which gives it neither. This console starts GamePlay as the program does, keeps the main looper
// running, prints each toast, dialog and started activity as it appears, and takes typed touches.
// It is not a test: run it with JUnitCore (see the README). A view is named by its R.id name,
// looked up in the open dialogs first, then in the activity; N picks the N-th shown view of that
// name (from 0; the cards of the hand in their order).
//   click ID [N] | long ID [N] | type ID TEXT | text ID [N] (its text, error and state)
// It ends when GamePlay finishes or its input ends.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.b202.card28.GamePlay;
import in.b202.card28.R;
import in.b202.card28.ServerConstants;

@RunWith(RobolectricTestRunner.class)
public class GamePlayConsole {
    private static final String END = "";

    private GamePlay activity;
    private int toastsShown;
    private final Set<Dialog> dialogsShown = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void main(String[] args) {
        JUnitCore.main(GamePlayConsole.class.getName());
    }

    @Test
    public void run() throws InterruptedException {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    input.add(line);
                }
            } catch (IOException e) {
                System.out.println(e);
            }
            input.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        activity = Robolectric.buildActivity(GamePlay.class).setup().get();
        System.out.println("GamePlay started; server " + activity.getString(R.string.server_address)
                + ":" + ServerConstants.getServerPort());
        while (!activity.isFinishing()) {
            report();
            String line = input.poll(100, TimeUnit.MILLISECONDS);
            // the looper's clock goes with the console's, for the game's timers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (line == END) {
                break;
            } else if (line != null && !line.trim().isEmpty()) {
                try {
                    execute(line.trim().split(" ", 3));
                } catch (RuntimeException e) {
                    System.out.println("cannot do " + line + ": " + e);
                }
            }
        }
        report();
        System.out.println("GamePlay " + (activity.isFinishing() ? "finished" : "left running, input ended"));
    }

    private void report() {
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
                started = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("activity started: " + started.getAction());
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                dialogsShown.remove(dialog);
            } else if (dialogsShown.add(dialog)) {
                TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
                TextView message = dialog.findViewById(android.R.id.message);
                System.out.println("dialog: " + (title != null ? title.getText() : shadowOf(dialog).getTitle())
                        + (message != null ? ": " + message.getText() : ""));
            }
        }
    }

    private void execute(String[] words) {
        if (words.length < 2) {
            System.out.println("click ID [N] | long ID [N] | type ID TEXT | text ID [N]");
            return;
        }
        boolean typing = words[0].equals("type");
        int index = words.length > 2 && !typing ? Integer.parseInt(words[2]) : 0;
        List<View> views = find(words[1], words[0].equals("text"));
        if (views.size() <= index) {
            System.out.println("no shown view " + words[1] + (index > 0 ? " " + index : ""));
            return;
        }
        View view = views.get(index);
        if (words[0].equals("text")) {
            String text = "";
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                text = "\"" + textView.getText() + "\"" + (textView.getError() != null ? " error \"" + textView.getError() + "\"" : "");
            }
            System.out.println(words[1] + ": " + text + (view.isShown() ? " shown" : " hidden")
                    + (view.isEnabled() ? " enabled" : " disabled") + (view.isActivated() ? " activated" : ""));
        } else if (!view.isEnabled()) {
            System.out.println(words[1] + " is not enabled");
        } else if (typing) {
            ((TextView) view).setText(words.length > 2 ? words[2] : "");
        } else if (words[0].equals("click")) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (words[0].equals("long")) {
            longClick(view);
        } else {
            System.out.println("unknown touch " + words[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A row of a list takes its long press through the list's listener, as a touch does.
    private static void longClick(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performLongClick();
    }

    // The shown views of that name, then, with hidden ones, the hidden ones too.
    private List<View> find(String name, boolean hidden) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        List<View> found = new ArrayList<>();
        for (boolean shown : hidden ? new boolean[] {true, false} : new boolean[] {true}) {
            for (View root : roots) {
                collect(root, id, shown, found);
            }
        }
        return found;
    }

    private static void collect(View view, int id, boolean shown, List<View> found) {
        if (view.getId() == id && view.isShown() == shown) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            List<View> children = new ArrayList<>();
            for (int i = 0; i < group.getChildCount(); i++) {
                children.add(group.getChildAt(i));
            }
            if (group instanceof RecyclerView) {
                // a list's items in their list order, without those on their way out
                RecyclerView list = (RecyclerView) group;
                children.removeIf(child -> list.getChildAdapterPosition(child) == RecyclerView.NO_POSITION);
                children.sort(Comparator.comparingInt(list::getChildAdapterPosition));
            }
            for (View child : children) {
                collect(child, id, shown, found);
            }
        }
    }
}
