package com.cyrifen.client.sdk.callback;

/**
 * Receives the outcome of one request inside the SDK: its result, its error code, or a progress
 * report (a state code and its data) while it runs.
 *
 * @param <T> The type of the request result
 */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode);

    void onProgress(int state, Object data);
}
