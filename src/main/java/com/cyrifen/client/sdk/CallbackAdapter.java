package com.cyrifen.client.sdk;

import com.cyrifen.client.sdk.callback.RequestCallback;

/**
 * Hands a request's outcome to the caller's SddCallback, which may be null. Progress reports
 * become SddProgressMessages.
 *
 * @param <T> The type of the result
 */
public class CallbackAdapter<T> implements RequestCallback<T> {
    private final SddCallback<T> callback;

    public CallbackAdapter(SddCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(int errorCode) {
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    @Override
    public void onProgress(int state, Object data) {
        if (callback != null) {
            callback.onProgress(new SddProgressMessage(state, data));
        }
    }
}
