/*
 * Starts the game for interactive use rather than to check anything; the test never returns and
 * has to be stopped from outside.
 */
package com.tencent.tmgp.lewan.qq;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README), run by its start command only: launches the game as the Android launcher does
 * and runs the main looper in step with the clock until it is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws InterruptedException {
        Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        while (true) {
            // Sleeping 100 ms and then advancing the looper by 100 ms keeps scheduled tasks firing
            // at about wall-clock pace.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
