/*
 * Every timed task runs on one main-looper Handler. arm posts a pop for each id and records it in
 * a map, so unscheduleNotification can both remove the posted task and erase its saved line. The
 * poller reposts itself each minute and hands the network read to a new thread. Binder calls may
 * arrive on other threads, but they only post or remove tasks, so pops, polled messages and
 * re-arming all run on the main thread. Saved values use the keys schedule<id>, foreground and
 * poll, and onCreate reads them back in that form.
 */
package com.tencent.pushservice;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.tencent.pushservice.aidl.INotificationService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push service: through its INotificationService binder it schedules notifications and polls the
 * game's push server, and pops what is due unless the process named by setForgroundProcName is in
 * front. Schedules, that name and the poll url are kept in its SharedPreferences and restored when it
 * is created, so that a start after boot re-arms them.
 */
public abstract class QdPushService extends Service {
    private static final String TAG = "QdPushService";
    /**
     * Milliseconds per minute, as a long, so products with the int minutes from the binder are
     * computed in long; for example, 5 minutes gives 300000.
     */
    private static final long MINUTE = 60 * 1000;
    private static final long POLL_INTERVAL = MINUTE;

    /**
     * Binder threads post here too, and a Handler accepts posts from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent because binder threads and the main thread both add and remove entries; it holds
     * at most one pending pop per id, which is the one unscheduleNotification cancels.
     */
    private final Map<Integer, Runnable> schedules = new ConcurrentHashMap<Integer, Runnable>();
    private final NotificationService binder = new NotificationService();
    private SharedPreferences prefs;
    private String foregroundProcName;
    private String pollUrl;

    /**
     * pollUrl is copied before the thread starts, so a url change during a read does not affect
     * that read. The repost happens whether or not the read succeeds, so a failed poll is tried
     * again a minute later. Running this while a post is still pending would start a second chain,
     * which is why setPushPollRequestUrlString removes the pending one first.
     */
    private final Runnable poller = new Runnable() {
        public void run() {
            final String url = pollUrl;
            new Thread(new Runnable() {
                public void run() {
                    poll(url);
                }
            }).start();
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Called on the main thread, and only after popIfBackground finds the named process is not in
     * front.
     */
    protected abstract void popNotificationNow(int id, String title, String content);

    protected NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The file is named by TAG, so the values live in the preferences named "QdPushService".
        prefs = getSharedPreferences(TAG, MODE_PRIVATE);
        foregroundProcName = prefs.getString("foreground", null);
        pollUrl = prefs.getString("poll", null);
        // With no saved url, nothing is polled until setPushPollRequestUrlString is called.
        if (pollUrl != null) {
            poller.run();
        }
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith("schedule")) {
                // due time, period, title, content
                String[] saved = ((String) entry.getValue()).split("\t", 4);
                // For key "schedule7" with value "<due>\t10\tTitle\tContent", substring(8) drops
                // the eight letters of "schedule" to give id 7. The split limit of 4 keeps any
                // tabs inside the content. A due time already past pops at once.
                arm(Integer.parseInt(entry.getKey().substring(8)), Long.parseLong(saved[0]), saved[2], saved[3],
                        Integer.parseInt(saved[1]));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "started");
        // A restart under START_STICKY can deliver a null intent; only a non-null "Name" replaces
        // the saved name.
        String name = intent == null ? null : intent.getStringExtra("Name");
        if (name != null) {
            binder.setForgroundProcName(name);
        }
        // Asks the system to recreate the service after it is killed, and recreating it runs
        // onCreate's restore.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "bound");
        return binder;
    }

    /**
     * Unscheduling first replaces any pending or saved schedule with the same id, so at most one
     * exists per id. The saved due time is absolute, so a restore keeps the original moment rather
     * than restarting the delay.
     */
    private void arm(final int id, long due, final String title, final String content, final int periodMinutes) {
        binder.unscheduleNotification(id);
        prefs.edit().putString("schedule" + id, due + "\t" + periodMinutes + "\t" + title + "\t" + content).apply();
        Runnable pop = new Runnable() {
            public void run() {
                // The pop removes its own map entry and saved line before showing, so a one-shot
                // schedule is not restored once it has popped.
                binder.unscheduleNotification(id);
                popIfBackground(id, title, content);
                // A periodic schedule is re-armed from the moment it pops; period 10 popping at
                // minute 5 next pops at minute 15. Zero or a negative period means once.
                if (periodMinutes > 0) {
                    arm(id, System.currentTimeMillis() + periodMinutes * MINUTE, title, content, periodMinutes);
                }
            }
        };
        schedules.put(id, pop);
        // A due time already past gives delay 0, so the pop runs at the next turn of the looper.
        handler.postDelayed(pop, Math.max(0, due - System.currentTimeMillis()));
    }

    private void popIfBackground(int id, String title, String content) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // With foregroundProcName null no name matches, so the notification always pops. Only the
        // named process at IMPORTANCE_FOREGROUND hides it, and a hidden pop is dropped, not
        // retried.
        for (RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.processName.equals(foregroundProcName)
                    && process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return;
            }
        }
        popNotificationNow(id, title, content);
    }

    /** The answer holds one message a line: id, title and content, split by tabs. */
    private void poll(String url) {
        // Runs on the poller's worker thread. Any exception, such as a refused connection or a
        // non-numeric id, ends this poll with the warning below, and the next poll still comes a
        // minute later.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The line "9\tNews\tFrom the server" gives id 9, title "News" and content "From
                // the server"; the limit of 3 keeps tabs inside the content.
                final String[] message = line.split("\t", 3);
                final int id = Integer.parseInt(message[0]);
                // Posted so that the process check and the pop run on the main thread, not on the
                // network thread.
                handler.post(new Runnable() {
                    public void run() {
                        popIfBackground(id, message[1], message[2]);
                    }
                });
            }
            reader.close();
        } catch (Exception e) {
            Log.w(TAG, "poll of " + url + " failed: " + e);
        }
    }

    /**
     * The same instance is returned to every bind, so every client shares one set of schedules.
     */
    private class NotificationService extends INotificationService.Stub {
        public boolean scheduleNotification(int id, int delayMinutes, String title, String content, int periodMinutes) {
            // A delay of 0 pops at the next looper turn.
            arm(id, System.currentTimeMillis() + delayMinutes * MINUTE, title, content, periodMinutes);
            return true;
        }

        /**
         * The saved line is removed in every case; the result is true only when a pop was pending
         * for the id.
         */
        public boolean unscheduleNotification(int id) {
            prefs.edit().remove("schedule" + id).apply();
            Runnable pop = schedules.remove(id);
            handler.removeCallbacks(pop);
            return pop != null;
        }

        public boolean unscheduleAllNotifications() {
            // Iterating a ConcurrentHashMap key set while its entries are removed does not throw.
            for (int id : schedules.keySet()) {
                unscheduleNotification(id);
            }
            return true;
        }

        /**
         * Saved so that a recreated service keeps hiding pops while this process is in front.
         */
        public boolean setForgroundProcName(String procName) {
            Log.d(TAG, "foreground process name set to " + procName);
            foregroundProcName = procName;
            prefs.edit().putString("foreground", procName).apply();
            return true;
        }

        public boolean setPushPollRequestUrlString(String deviceId, String url, int port, int sid, int pid, int rid) {
            pollUrl = "http://" + url + ":" + port + "/?deviceid=" + deviceId + "&sid=" + sid + "&pid=" + pid + "&rid=" + rid;
            prefs.edit().putString("poll", pollUrl).apply();
            // Removes the pending poll so that only one repost chain runs, and it polls the new
            // url at once.
            handler.removeCallbacks(poller);
            poller.run();
            return true;
        }

        /** Pending work is cancelled; what is saved stays for the next start. */
        public void stopNotificationService() {
            // Removing every callback cancels each pending pop and the poller's next run. The map
            // is cleared directly, not through unscheduleNotification, so no saved line is erased.
            handler.removeCallbacksAndMessages(null);
            schedules.clear();
            stopSelf();
        }
    }
}
