package com.allato.spooky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import gameserver.GameServer;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays Android's and Unity's part around the game, for the tests and the start (UnityHost): the game's activity,
 * the activities it starts, and the player's touches on what is in front.
 */
public class Game {
    public final GameServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /** The intents started for other apps (store page, browser, sign-in screens), in order. */
    public final List<Intent> others = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Settle advances the main looper by the real time passed since this instant.
     */
    private Instant last = Instant.now();
    /**
     * EPOCH, so the first tap never waits.
     */
    private Instant lastTap = Instant.EPOCH;

    public Game() throws Exception {
        this(GameServer.start());
    }

    /** The game started against a server a test has prepared. */
    public Game(GameServer server) throws Exception {
        this.server = server;
        // the device's browser
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        // A browser activity for http and https VIEW intents, so intents meant to open a page
        // resolve to an app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // an installed app is signed
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082016a30820113a003020102")};
        // the device's ANDROID_ID, which Android's Settings.System also gives (it hands the name on to Secure)
        ContentResolver settings = app.getContentResolver();
        // Set only when absent, so a value a test put in first is kept.
        if (Settings.Secure.getString(settings, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(settings, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        }
        Settings.System.putString(settings, Settings.Secure.ANDROID_ID, Settings.Secure.getString(settings, Settings.Secure.ANDROID_ID));
        // setup() takes the activity through create, start and resume. Settle then lets the
        // start-up work finish.
        activities.add(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
    }

    public MainActivity game() {
        // Index 0 is always the game's MainActivity, because finishActivities never removes it.
        return (MainActivity) activities.get(0).get();
    }

    public Activity front() {
        return activities.get(activities.size() - 1).get();
    }

    /**
     * Scans from the newest dialog down, skipping dismissed ones. Returns null when none is
     * showing.
     */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** A touch, at least half a second after the last one, as a player's are (the SDK ignores double clicks). */
    public void tap(String name) throws Exception {
        // For example, if the last tap was 200 ms ago, this sleeps 310 ms.
        long wait = 510 - Duration.between(lastTap, Instant.now()).toMillis();
        if (wait > 0) Thread.sleep(wait);
        lastTap = Instant.now();
        find(name).performClick();
        settle();
    }

    public void type(String name, String text) {
        ((EditText) find(name)).setText(text);
    }

    public void back() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else front().onBackPressed();
        settle();
    }

    /** The last shown view with that id name in the dialog or activity in front. */
    public View find(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // Falls back to platform ids, such as button1 of an AlertDialog.
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        Dialog dialog = dialog();
        View found = find(dialog != null ? dialog.getWindow().getDecorView() : front().getWindow().getDecorView(), id);
        if (found == null) throw new IllegalArgumentException("no view " + name + " in front");
        return found;
    }

    private static View find(View view, int id) {
        // Only shown views match. In depth-first order a later match replaces an earlier one, so
        // the last one wins.
        View found = view.getId() == id && view.isShown() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = find(((ViewGroup) view).getChildAt(i), id);
                if (child != null) found = child;
            }
        }
        return found;
    }

    /** Real time passes on the app's clock until its threads and main looper have nothing left to do. */
    public void settle() throws InterruptedException {
        // Four quiet rounds in a row are needed. After 400 rounds it stops without failing,
        // whatever is still running.
        for (int quiet = 0, round = 0; quiet < 4 && round < 400; round++) {
            Instant now = Instant.now();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.between(last, now));
            last = now;
            // The non-short-circuit | makes both run every round.
            boolean busy = startActivities() | finishActivities();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                String name = thread.getName();
                Thread.State state = thread.getState();
                // Only threads with the default "Thread-" and "pool-" names count. Waiting or
                // sleeping threads count as idle.
                busy |= (name.startsWith("Thread-") || name.startsWith("pool-"))
                        && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(25);
        }
    }

    /** Own activities are created, as Android would; others' intents are printed. */
    private boolean startActivities() {
        boolean started = false;
        // started becomes true once any intent has been taken.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; started = true) {
            ComponentName component = intent.getComponent();
            // Only components of this package become activities. Intents with no component, and
            // those for other packages, go to others.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                try {
                    activities.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                System.out.println("started " + component.getClassName() + " " + intent.getExtras());
            } else {
                others.add(intent);
                System.out.println("intent for another app: " + intent + " " + intent.getExtras());
            }
        }
        return started;
    }

    private boolean finishActivities() {
        boolean finished = false;
        // Walking backwards lets removal leave the indices still to visit unchanged. The walk
        // stops before 0, so the game itself stays.
        for (int i = activities.size() - 1; i > 0; i--) {
            if (activities.get(i).get().isFinishing()) {
                System.out.println("finished " + activities.get(i).get().getClass().getName());
                activities.remove(i).pause().stop().destroy();
                finished = true;
            }
        }
        return finished;
    }
}
