/*
 * Test helpers shared through static fields. launch wires a PushService built by Robolectric into
 * the app so that the game's bindService and startService reach it. The other helpers set which
 * process the service sees, advance the main looper's clock and search the captured log.
 */
package com.tencent.tmgp.lewan.qq;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.pushservice.aidl.INotificationService;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Android system's part that Robolectric leaves out: the push service that the game starts
 * and binds is created, started and bound.
 */
final class Host {
    static ServiceController<PushService> pushService;
    static INotificationService push;

    static ActivityController<ShushanMainActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The service is created before the activity so that its binder can be registered for
        // bindService; onBind ignores its intent, so null is enough.
        pushService = Robolectric.buildService(PushService.class).create();
        push = INotificationService.Stub.asInterface(pushService.get().onBind(null));
        // After this, Robolectric answers a bindService for the PushService component with this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PushService.class), push.asBinder());
        ActivityController<ShushanMainActivity> game = Robolectric.buildActivity(ShushanMainActivity.class, intent).setup();
        // Robolectric records startService without running it, so the start intent is delivered by
        // hand; with no start, onStartCommand is never called.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            pushService.withIntent(started).startCommand(0, 1);
        }
        // Runs the tasks posted during the launch before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    static void setGameProcess(int importance) {
        // A single process under the game's package name, which matches the foreground name the
        // launch saves. IMPORTANCE_FOREGROUND hides pops, and any other importance lets them show.
        RunningAppProcessInfo game = new RunningAppProcessInfo("com.tencent.tmgp.lewan.qq", 1, null);
        game.importance = importance;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(game));
    }

    static void idleMinutes(int minutes) {
        // Advances the paused main looper's clock and runs every task due by then, so minutes pass
        // in no real time; 0 runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    static boolean logged(String msg) {
        // Matches a prefix of the message, whatever its tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(msg)) {
                return true;
            }
        }
        return false;
    }
}
