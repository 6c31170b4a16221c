package com.cyrifen.client.sdk;

/**
 * Receives the outcome of an asynchronous SDK call: one onSuccess or one onError, with any number
 * of onProgress reports before it.
 *
 * @param <T> The type of the result
 */
public interface SddCallback<T> {
    void onSuccess(T value);

    void onError(int errorCode);

    default void onProgress(SddProgressMessage progressMessage) {
    }
}
