package com.cyrifen.client.sdk.api;

/**
 * Asks the hub to stop the pending request with the given requestId.
 */
public class CancelRequest extends ChannelMessage<Void> {

    public CancelRequest(String cancelRequestId) {
        super("cancel", "cancelRequestId", cancelRequestId);
    }
}
