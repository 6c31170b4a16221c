package com.cyrifen.client.sdk;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.function.ThrowingRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Shared set-up of the demo hub tests. Each test enters demo mode, so it starts from fresh demo
 * hubs (a demo hub starts connected and logged in), and leaves it again, since SddSdk outlives
 * the test.
 */
public abstract class DemoHubTestBase {
    protected SddSdk sdk;
    /** The "Home" demo hub, demo001. */
    protected HubConnection hub;

    @Before
    public void enterDemoMode() throws SddException {
        sdk = SddSdk.getInstance();
        sdk.setDemo(true);
        hub = sdk.getHubConnection("demo001");
    }

    @After
    public void leaveDemoMode() {
        SddSdk.getInstance().setDemo(false);
    }

    /** The callback form of one hub operation. */
    protected interface Call<T> {
        void start(SddCallback<T> callback);
    }

    /** Runs a callback-form operation and waits for its result. */
    protected static <T> T call(Call<T> call) throws SddException {
        SddFutureCallback<T> callback = new SddFutureCallback<>();
        call.start(callback);
        return callback.getOrThrow();
    }

    /** The error code a blocking call fails with. */
    protected static int errorOf(ThrowingRunnable call) {
        return assertThrows(SddException.class, call).getErrorCode();
    }

    /**
     * Starts the calls together, so their answers overlap, and returns their error codes in order,
     * 0 for a call that succeeded.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static List<Integer> errorsOf(Call... calls) {
        List<SddFutureCallback> started = new ArrayList<>();
        for (Call call : calls) {
            SddFutureCallback callback = new SddFutureCallback();
            call.start(callback);
            started.add(callback);
        }
        List<Integer> codes = new ArrayList<>();
        for (SddFutureCallback callback : started) {
            try {
                callback.getOrThrow();
                codes.add(0);
            } catch (SddException e) {
                codes.add(e.getErrorCode());
            }
        }
        return codes;
    }

    protected static HashSet<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /** Waits up to five seconds for a listener to report a value that passes the test. */
    protected static <T> T awaitValue(BlockingQueue<T> reported, Predicate<T> test) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        for (T value; (value = reported.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
            if (test.test(value)) {
                return value;
            }
        }
        fail("no such value reported within 5 s");
        return null;
    }
}
