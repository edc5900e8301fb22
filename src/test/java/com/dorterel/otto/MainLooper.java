/*
 * Runs the main looper's queued work in passes until a condition holds, so tests can wait for
 * answers that background threads post back.
 */
package com.dorterel.otto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run what the app's background threads hand it, until a condition holds. */
public final class MainLooper {

    private MainLooper() {
    }

    public static void idleUntil(BooleanSupplier condition) {
        // The condition is checked after every idle pass, so it can still succeed on the last pass
        // before the 15 s deadline fails the test.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("the app did not get there in 15 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the method returns without the condition
                // having held, leaving the caller's next assertion to decide.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
