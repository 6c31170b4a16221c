package com.cyrifen.client.sdk.hotspot;

import com.cyrifen.client.sdk.SddCallback;
import com.cyrifen.client.sdk.SddException;
import com.cyrifen.client.sdk.SddProgressMessage;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The outcome of one SDK call, waited for while the main looper runs (so that broadcasts, such as
 * the phone's Wi-Fi changes, reach their receivers). Progress is kept in order.
 */
public class Outcome<T> implements SddCallback<T> {
    public final List<SddProgressMessage> progress = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;
    private volatile Integer errorCode;

    @Override
    public void onSuccess(T value) {
        this.value = value;
        done.countDown();
    }

    @Override
    public void onError(int errorCode) {
        this.errorCode = errorCode;
        done.countDown();
    }

    @Override
    public void onProgress(SddProgressMessage message) {
        progress.add(message);
    }

    /** The result, or the error as an SddException. */
    public T get() throws Exception {
        await();
        if (errorCode != null) {
            throw new SddException(errorCode);
        }
        return value;
    }

    /** The error code, failing if the call succeeded. */
    public int error() throws Exception {
        await();
        if (errorCode == null) {
            throw new AssertionError("succeeded with " + value);
        }
        return errorCode;
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 1500 && !done.await(20, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        if (done.getCount() > 0) {
            throw new AssertionError("no answer");
        }
    }
}
