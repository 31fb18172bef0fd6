/*
 * Polls a condition for up to twenty seconds, idling the Robolectric main looper before each check
 * so results posted from background threads are delivered to the UI first.
 */
package com.dorlabex.livetrainstatus.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while background requests finish. */
public final class Wait {
    private Wait() {}

    public static void until(BooleanSupplier condition) {
        // Deadline of 20000 ms; the condition is checked once more after each idle before the
        // deadline is tested, so a result that lands just in time still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // The 20 ms sleep gives background threads time to post results before the next
                // idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure carrying the cause.
                throw new AssertionError(e);
            }
        }
    }
}
