package com.cyrifen.client.sdk;

import java.util.concurrent.CountDownLatch;

/**
 * The callback behind each blocking call: getOrThrow waits for the outcome and returns the result
 * or throws the error as an SddException.
 *
 * @param <T> The type of the result
 */
public class SddFutureCallback<T> implements SddCallback<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private T value;
    private Integer errorCode;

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

    public T getOrThrow() throws SddException {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SddException(1);
        }
        if (errorCode != null) {
            throw new SddException(errorCode);
        }
        return value;
    }
}
