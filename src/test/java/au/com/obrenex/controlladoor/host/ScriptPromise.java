/*
 * Records how a module settled a promise and opens a one-count latch, so the caller polls await
 * and then reads value, code and message. Every reject overload funnels into the four-argument
 * form, which takes a missing message from the throwable.
 */
package au.com.obrenex.controlladoor.host;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The JavaScript side of one promise: keeps what it was resolved or rejected with. */
public class ScriptPromise implements Promise {
    /**
     * Counted down by every settle; a later settle overwrites the fields but the count stays at
     * zero.
     */
    private final CountDownLatch settled = new CountDownLatch(1);
    public volatile Object value;
    public volatile String code;
    public volatile String message;

    /**
     * Read from the fields, not the latch, so it has meaning only once await has returned true.
     */
    public boolean isRejected() {
        return code != null || message != null;
    }

    /** Waits for the promise to settle; false when it did not within the time. */
    public boolean await(long seconds) throws InterruptedException {
        return settled.await(seconds, TimeUnit.SECONDS);
    }

    @Override
    public String toString() {
        // The module tests compare against this "pending" text to spot a call that never settled.
        if (settled.getCount() > 0) return "pending";
        return isRejected() ? "reject " + code + " " + message : "resolve " + value;
    }

    @Override
    public void resolve(Object value) {
        // Written before countDown, whose happens-before edge to a returning await lets the
        // waiting thread see it.
        this.value = value;
        settled.countDown();
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        this.code = code;
        // A throwable without a message (a NullPointerException) is named by its class.
        this.message = message != null ? message : throwable != null
                ? (throwable.getMessage() != null ? throwable.getMessage() : throwable.toString()) : null;
        settled.countDown();
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, null, throwable, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message, throwable, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, null, throwable, null);
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(null, null, throwable, userInfo);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        reject(code, null, null, userInfo);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, null, throwable, userInfo);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message, null, userInfo);
    }

    @Override
    public void reject(String message) {
        reject(null, message, null, null);
    }
}
