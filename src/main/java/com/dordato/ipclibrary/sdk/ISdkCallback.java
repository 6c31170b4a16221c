package com.dordato.ipclibrary.sdk;

/**
 * The outcome of one asynchronous device command, delivered on the main thread.
 */
public interface ISdkCallback<T> {
    void onSuccess(T result);

    /** The command failed with the SDK's result code. */
    void onError(int errorCode);

    /** The login the command needs failed, with the SDK's login result. */
    void onLoginError(int errorCode);
}
