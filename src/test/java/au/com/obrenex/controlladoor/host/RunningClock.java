package au.com.obrenex.controlladoor.host;

import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Robolectric holds the app's clock (SystemClock) until told; the host's waits move it on by the
 * wall-clock time that passed, so that the app sees time pass as it does on a phone.
 */
public class RunningClock {
    private final long wallStart = System.nanoTime();
    private final long clockStart = SystemClock.uptimeMillis();

    /** Moves the clock on to the wall-clock time and runs the main looper's due tasks. */
    public void idle() {
        long behind = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - wallStart) - (SystemClock.uptimeMillis() - clockStart);
        ShadowLooper.idleMainLooper(Math.max(0, behind), TimeUnit.MILLISECONDS);
    }

    /** Waits this long while the clock runs and the main looper with it. */
    public void sleep(long millis) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(millis);
        do {
            idle();
            Thread.sleep(10);
        } while (System.nanoTime() < end);
    }
}
