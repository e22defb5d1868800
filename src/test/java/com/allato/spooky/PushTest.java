/*
 * Checks the app's push notifications in two ways. The first test finds the messaging service from
 * the manifest by its MESSAGING_EVENT action and drives it with Robolectric's service controller.
 * The second starts a Game and finds the persisted job it schedules under id 1000. It runs the
 * job's service over pushes stored as JSON under PUSH_CONTENT and counts what the shadow
 * NotificationManager shows. That test moves the default time zone so the device clock reads about
 * noon, and restores it in finally so later tests keep the real zone.
 */
package com.allato.spooky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.bradanix.xdsdk.Constants;
import com.bradanix.xdsdk.pull.JobSchedulerManager;
import com.bradanix.xdsdk.utils.SP;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(SpookyTestRunner.class)
public class PushTest {

    @Test
    public void aMessageShowsANotificationOpeningTheGameUnlessSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolveService to this app, so the service class is read from the
        // manifest rather than named in the test.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("message", "The pumpkins are ripe.");
        ServiceInfo service = app.getPackageManager().resolveService(message, 0).serviceInfo;
        Class<? extends Service> firebase = Class.forName(service.name).asSubclass(Service.class);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

        // a notification push while the game is in the background, then a data push to the same service
        Intent notification = new Intent(message).putExtra("gcm.notification.title", "Spooky").putExtra("gcm.notification.body", "Boo!");
        // One service instance gets two start commands, with start ids 1 and 2. The first carries
        // a notification payload; the second carries only the message extra.
        Robolectric.buildService(firebase, notification).create().startCommand(0, 1).withIntent(message).startCommand(0, 2);
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("Boo!", shadowOf(shown.get(0)).getContentText());
        Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The first notification's tap opens the game's MainActivity.
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // each opens the game once
        shown.get(0).contentIntent.send();
        shown.get(1).contentIntent.send();

        SP.putBoolean(app, Constants.FIREBASE_MESSAGE_SWITCH, false);
        Robolectric.buildService(firebase, message).create().startCommand(0, 3);
        // With the switch off the third message shows nothing, so the count stays at 2.
        assertEquals(2, notifications.getAllNotifications().size());
    }

    @Test
    public void theStartSchedulesThePushJobWhichShowsStoredPushesInTheirTimeOnceADay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // a device whose clock shows about noon, whenever the test runs
        int noon = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", noon)));
        // The singleton is cleared so that this Game's start builds a new manager and schedules
        // the job itself.
        ReflectionHelpers.setStaticField(JobSchedulerManager.class, "instance", null);
        try {
            Game game = new Game();
            JobInfo job = game.game().getSystemService(JobScheduler.class).getPendingJob(1000);
            assertTrue(job.isPersisted());
            // The job's service must be declared with BIND_JOB_SERVICE, the permission the
            // platform requires of job services.
            assertEquals("android.permission.BIND_JOB_SERVICE", game.app.getPackageManager().getServiceInfo(job.getService(), 0).permission);
            NotificationManager manager = game.app.getSystemService(NotificationManager.class);
            ShadowNotificationManager notifications = shadowOf(manager);

            LocalDate today = LocalDate.now();
            // Notes 7 and 9 both have windows that contain now, while note 8 starts tomorrow.
            SP.putString(game.app, Constants.PUSH_CONTENT, push(0,
                    note(7, "a1", today.minusDays(1) + " 00:00:00", today.plusDays(1) + " 23:59:59"),
                    note(8, "b2", today.plusDays(1) + " 00:00:00", today.plusDays(2) + " 23:59:59"),
                    note(9, "c3", today.minusDays(1) + " 23:00:00", today.plusDays(1) + " 23:59:59")));
            run(game, job);
            // Only notification 7 is shown; note 9 is not, though its window also contains now.
            assertEquals(1, notifications.getAllNotifications().size());
            Notification shown = notifications.getNotification(7);
            assertEquals("Halloween event", shadowOf(shown).getContentTitle());
            assertEquals("Push 7", shadowOf(shown).getContentText());
            // Tapping the notification opens the note's own url.
            assertEquals("http://127.0.0.1:18080/event/7", shadowOf(shown.contentIntent).getSavedIntent().getDataString());

            manager.cancelAll();
            // A second run on the same day shows nothing, even after cancelAll removed the first
            // notification.
            run(game, job);
            // Truncated JSON must neither show anything nor stop the later runs.
            SP.putString(game.app, Constants.PUSH_CONTENT, "{\"ret\":0,\"data\":{\"notifications\":[");
            run(game, job);
            // ret 1 with a window that contains now still shows nothing.
            SP.putString(game.app, Constants.PUSH_CONTENT, push(1, note(10, "d4", today.minusDays(1) + " 00:00:00", today.plusDays(1) + " 23:59:59")));
            run(game, job);
            assertEquals(0, notifications.getAllNotifications().size());

            // a push in a zone where it is about six, then one in the device's own time
            SP.putString(game.app, Constants.PUSH_CONTENT, push(0,
                    note(11, "e5", today + " 03:00:00", today + " 09:00:00").put("time_zone", String.format("GMT%+03d:00", noon - 6)),
                    note(12, "f6", today + " 10:00:00", today + " 14:00:00")));
            run(game, job);
            assertEquals(2, notifications.getAllNotifications().size());
            // "pool-" is the default name prefix of threads made by Executors' default thread
            // factory. No such thread may be left once the service is destroyed.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                assertFalse("the job's thread ends with its service", thread.getName().startsWith("pool-"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Android runs the scheduled job's service. */
    private static void run(Game game, JobInfo job) throws Exception {
        // The service is built by class name from the JobInfo, as Android would start it.
        Class<? extends JobService> service = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
        ServiceController<? extends JobService> controller = Robolectric.buildService(service).create();
        // onStartJob is called directly with null parameters, so the service must not need them.
        controller.get().onStartJob(null);
        game.settle();
        // Android destroys the service once the job is finished
        controller.destroy();
        game.settle();
    }

    private static String push(int ret, JSONObject... notes) throws Exception {
        // Builds the shape the job reads: {"ret":N,"msg":"","data":{"notifications":[...]}}.
        return new JSONObject().put("ret", ret).put("msg", "")
                .put("data", new JSONObject().put("notifications", new JSONArray(notes))).toString();
    }

    private static JSONObject note(int id, String md5, String start, String stop) throws Exception {
        // Times come out as "yyyy-MM-dd HH:mm:ss", because LocalDate prints ISO dates. Title, body
        // and url follow from the id, so the asserts can predict them.
        return new JSONObject().put("id", id).put("md5", md5).put("title", "Halloween event").put("body", "Push " + id)
                .put("start_time", start).put("stop_time", stop).put("url", "http://127.0.0.1:18080/event/" + id);
    }
}
