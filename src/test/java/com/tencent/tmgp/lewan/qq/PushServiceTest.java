/*
 * Drives the push service through the binder that Host.launch obtains, as the game would, with the
 * game's process marked cached so pops are not hidden. Time moves only when idleMinutes or the
 * looper's idle runs. Polling is the exception: its network read runs on a real thread and needs
 * real waiting. Notifications are read back from Robolectric's NotificationManager shadow.
 */
package com.tencent.tmgp.lewan.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.sun.net.httpserver.HttpServer;
import com.tencent.pushservice.aidl.INotificationService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ActivityController<ShushanMainActivity> game;
    private INotificationService push;

    @Before
    public void launchGameAndLeaveIt() {
        game = Host.launch(new Intent(Intent.ACTION_MAIN));
        push = Host.push;
        // A cached importance is not IMPORTANCE_FOREGROUND, so popIfBackground shows each
        // notification.
        Host.setGameProcess(RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    @After
    public void destroyGame() {
        game.pause().stop().destroy();
    }

    private List<Notification> shown() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void scheduledNotificationPopsAfterDelayAndPeriodically() throws RemoteException {
        // Scheduling id 7 again replaces this call, so the one-minute "Early" pop never shows; the
        // second schedule is due at minute 5 and repeats every 10 minutes.
        assertTrue(push.scheduleNotification(7, 1, "Early", "Replaced", 0));
        push.scheduleNotification(7, 5, "Title", "Content", 10);
        // At minute 4 nothing is due yet; one more minute reaches minute 5.
        Host.idleMinutes(4);
        assertEquals(0, shown().size());
        Host.idleMinutes(1);
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Title", shadowOf(notification).getContentTitle());
        assertEquals("Content", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.icon);
        assertEquals(Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL, notification.flags);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShushanMainActivity.class.getName(), tap.getComponent().getClassName());
        // Clearing the shown list means the count after ten more minutes, at minute 15, is exactly
        // the one periodic re-pop.
        notifications.cancelAll();
        Host.idleMinutes(10);
        assertEquals(1, shown().size());
    }

    @Test
    public void unscheduleOneOrAll() throws RemoteException {
        push.scheduleNotification(1, 1, "One", "", 0);
        push.scheduleNotification(2, 1, "Two", "", 0);
        // True only while a pop is pending; the repeated call finds none and gives false.
        assertTrue(push.unscheduleNotification(1));
        assertFalse(push.unscheduleNotification(1));
        Host.idleMinutes(1);
        assertEquals(1, shown().size());
        assertEquals("Two", shadowOf(shown().get(0)).getContentTitle());
        // Schedules 3 and 4 are cancelled together before their due times, so after ten minutes
        // only "Two", shown earlier, remains.
        push.scheduleNotification(3, 1, "Three", "", 5);
        push.scheduleNotification(4, 2, "Four", "", 0);
        assertTrue(push.unscheduleAllNotifications());
        Host.idleMinutes(10);
        assertEquals(1, shown().size());
    }

    @Test
    public void nothingPopsWhileTheForegroundProcessIsInFront() throws RemoteException {
        Host.setGameProcess(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // A delay of 0 makes the pop due at once, and idleMinutes(0) runs it. The foreground name
        // saved at launch matches the process Host sets, so while it is in front nothing shows,
        // and once it is cached the pop does.
        push.scheduleNotification(1, 0, "Hidden", "", 0);
        Host.idleMinutes(0);
        assertEquals(0, shown().size());
        Host.setGameProcess(RunningAppProcessInfo.IMPORTANCE_CACHED);
        push.scheduleNotification(2, 0, "Shown", "", 0);
        Host.idleMinutes(0);
        assertEquals(1, shown().size());
    }

    @Test
    public void pollPopsTheServersMessagesAndGoesOnAfterAFailure() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer server = PushServer.start(0);
        int port = server.getAddress().getPort();
        // The POST body is one line in the form that poll parses: id 9, title "News" and the
        // content.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/?deviceid=dev").openConnection();
        post.setDoOutput(true);
        try (OutputStream body = post.getOutputStream()) {
            body.write("9\tNews\tFrom the server".getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());
        // The service polls at once on this call, against the test server.
        assertTrue(push.setPushPollRequestUrlString("dev", "127.0.0.1", port, 1, 2, 3));
        // The read and parse happen on the poller's own thread, so the loop waits real time, up to
        // 100 × 50 ms, and idles the looper to run the pop that the thread posts.
        for (int i = 0; i < 100 && shown().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("From the server", shadowOf(shadowOf(notifications).getNotification(9)).getContentText());
        // With the server stopped, the reposted poller runs a minute later and its connection is
        // refused. The warning is logged from the worker thread, hence the second wait.
        server.stop(0);
        Host.idleMinutes(1);
        String failure = "poll of http://127.0.0.1:" + port + "/?deviceid=dev&sid=1&pid=2&rid=3 failed: java.net.ConnectException";
        for (int i = 0; i < 100 && !Host.logged(failure); i++) {
            Thread.sleep(50);
        }
        assertTrue(Host.logged(failure));
        // The failed poll adds no notification.
        assertEquals(1, shown().size());
    }

    @Test
    public void stopCancelsWhatIsPendingAndStopsTheService() throws RemoteException {
        push.scheduleNotification(1, 1, "Stopped", "", 0);
        // Stopping cancels the pending one-minute pop, so nothing shows two minutes later.
        push.stopNotificationService();
        assertTrue(shadowOf(Host.pushService.get()).isStoppedBySelf());
        Host.idleMinutes(2);
        assertEquals(0, shown().size());
    }

    @Test
    public void bootStartsTheServiceWhichRestoresItsSchedules() throws RemoteException {
        // Due at minute 10 of the test clock. Stopping at minute 4 cancels the pending pop but
        // keeps the saved line.
        push.scheduleNotification(5, 10, "Boot", "Restored", 0);
        Host.idleMinutes(4);
        push.stopNotificationService();
        // The broadcast leads to a start of PushService, which Robolectric records without
        // running.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // A new service instance restores schedule 5 in onCreate with its saved absolute due time,
        // so minute 9 shows nothing and minute 10 pops it.
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        Host.idleMinutes(5);
        assertEquals(0, shown().size());
        Host.idleMinutes(1);
        assertEquals("Restored", shadowOf(shadowOf(notifications).getNotification(5)).getContentText());
    }

    @Test
    public void proxyCarriesEachCallToTheService() throws RemoteException {
        final IBinder local = push.asBinder();
        // A plain Binder has no local interface, so asInterface returns a proxy. Every call is
        // then written to Parcels and read back by the stub's onTransact, which checks the AIDL
        // codes and the argument order.
        INotificationService remote = INotificationService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
        assertTrue(remote.scheduleNotification(3, 0, "Remote", "Call", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Call", shadowOf(shadowOf(notifications).getNotification(3)).getContentText());
        // Id 4 is pending once scheduled, so the first unschedule gives true and the second gives
        // false.
        assertTrue(remote.scheduleNotification(4, 1, "", "", 0));
        assertTrue(remote.unscheduleNotification(4));
        assertFalse(remote.unscheduleNotification(4));
        assertTrue(remote.unscheduleAllNotifications());
        assertTrue(remote.setForgroundProcName("remote"));
        assertTrue(remote.setPushPollRequestUrlString("dev", "127.0.0.1", 1, 2, 3, 4));
        // Both setters are checked through the values they write to the service's preferences.
        assertEquals("remote", app.getSharedPreferences("QdPushService", 0).getString("foreground", null));
        assertEquals("http://127.0.0.1:1/?deviceid=dev&sid=2&pid=3&rid=4",
                app.getSharedPreferences("QdPushService", 0).getString("poll", null));
        remote.stopNotificationService();
        assertTrue(shadowOf(Host.pushService.get()).isStoppedBySelf());
    }
}
