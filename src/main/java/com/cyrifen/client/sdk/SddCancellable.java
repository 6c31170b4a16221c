package com.cyrifen.client.sdk;

/**
 * A handle on a running operation that can be cancelled.
 */
public interface SddCancellable {
    void cancel();
}
