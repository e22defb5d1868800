// The Unity stand-in's host part (the start, not a test): it starts the game-server stand-in, creates the game's
// activity under Robolectric the way Unity would, and passes each line typed on standard input to it:
//   login | logout | prices A|B | buy PRODUCT SERVER INFO LEVEL | review      (Unity's calls)
//   tap ID-NAME | type ID-NAME TEXT | back                                  (the player's touches)
//   answer ok|cancel [EXTRA=VALUE ...]       (the other app's screen started last answers the activity in front)
// After each line it lets the app's clock catch up with real time, lets the app's threads and main looper finish,
// and prints Unity's messages, toasts, intents started for other apps, jobs scheduled and what is in front.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.Toast;

import com.allato.spooky.Game;
import com.allato.spooky.MainActivity;
import com.allato.spooky.SpookyTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the game's activity as a JUnit test so that SpookyTestRunner can set up Robolectric before
 * any command is read.
 */
public class UnityHost {

    public static void main(String[] args) {
        // JUnitCore runs Session outside a build tool. Each failure's stack trace is printed, and
        // the exit code is 0 only on success.
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * A static nested class, so JUnit can build it without a UnityHost instance.
     */
    @RunWith(SpookyTestRunner.class)
    public static class Session {
        private Game game;
        /**
         * The number of toasts already printed, so each report prints only new ones.
         */
        private int toasts;
        /**
         * Job ids already printed, so each job is reported once even while it stays pending.
         */
        private final Set<Integer> jobs = new HashSet<>();

        @Test
        public void run() throws Exception {
            game = new Game();
            // Reports once before any input, to show what the app's start left in front.
            report();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // End of standard input ends the test and so the session.
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                try {
                    perform(line.trim());
                } catch (Exception e) {
                    // A failing command is printed with "! " and the session goes on with the next
                    // line.
                    System.out.println("! " + e);
                }
                // Settles even after a failure, so the report shows what the command left behind.
                game.settle();
                report();
            }
        }

        private void perform(String line) throws Exception {
            // The limit of 3 keeps the rest of the line in word[2], so "type ID a b" types "a b".
            String[] word = line.split(" ", 3);
            MainActivity activity = game.game();
            switch (word[0]) {
                case "login": activity.onPlayerLogin(); break;
                case "logout": activity.onPlayerLogout(); break;
                // Only word[1] is passed, so a price list with spaces is cut at the first space.
                case "prices": activity.onRequestZeusPrice(word[1]); break;
                case "buy":
                    // buy splits on every space and needs four values; fewer throw
                    // ArrayIndexOutOfBoundsException, which run() prints. INFO cannot hold a
                    // space.
                    String[] buy = line.split(" ");
                    activity.onPlayerZeus(buy[1], buy[2], buy[3], buy[4]);
                    break;
                case "review": activity.onStoreReview(); break;
                case "tap": game.tap(word[1]); break;
                // A type line with no text types the empty string, clearing the field.
                case "type": game.type(word[1], word.length > 2 ? word[2] : ""); break;
                case "back": game.back(); break;
                case "answer":
                    Intent data = new Intent();
                    for (String extra : line.split(" ")) {
                        // Each word is split at its first "=" only, so "code=a=b" gives the extra
                        // code the value "a=b". Words without "=" are skipped, including "ok" or
                        // "cancel".
                        if (extra.contains("=")) data.putExtra(extra.split("=", 2)[0], extra.split("=", 2)[1]);
                    }
                    shadowOf(game.front()).receiveResult(game.others.get(game.others.size() - 1),
                            "ok".equals(word[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                    break;
                default: System.out.println("? commands: login, logout, prices A|B, buy PRODUCT SERVER INFO LEVEL, review, tap ID, type ID TEXT, back, answer ok|cancel [EXTRA=VALUE ...]");
            }
        }

        private void report() {
            List<Toast> shown = shadowOf(game.app).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                // The toast's text is read from its shadow's text field by reflection.
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            // Pending jobs are read from the game activity's JobScheduler.
            for (JobInfo job : game.game().getSystemService(JobScheduler.class).getAllPendingJobs()) {
                if (jobs.add(job.getId())) {
                    System.out.println("job scheduled: " + job.getId() + " " + job.getService().getClassName() + (job.isPersisted() ? " persisted" : ""));
                }
            }
            StringBuilder front = new StringBuilder("front: " + game.front().getClass().getName());
            if (game.front() instanceof FragmentActivity) {
                // Fragments are listed in the fragment manager's order, each after " > ".
                for (Fragment fragment : ((FragmentActivity) game.front()).getSupportFragmentManager().getFragments()) {
                    front.append(" > ").append(fragment.getClass().getSimpleName());
                }
            }
            Dialog dialog = Game.dialog();
            if (dialog != null) {
                front.append(" | dialog ").append(dialog.getClass().getSimpleName());
                if (dialog instanceof AlertDialog) {
                    front.append(" \"").append(shadowOf((AlertDialog) dialog).getMessage()).append("\"");
                    // Buttons are checked in positive, neutral and negative order. Only those that
                    // exist and are shown are printed, each with its resource entry name and text.
                    for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                        Button button = ((AlertDialog) dialog).getButton(which);
                        if (button != null && button.isShown()) {
                            front.append(" [").append(game.app.getResources().getResourceEntryName(button.getId()))
                                    .append(": ").append(button.getText()).append("]");
                        }
                    }
                }
            }
            System.out.println(front);
        }
    }
}
