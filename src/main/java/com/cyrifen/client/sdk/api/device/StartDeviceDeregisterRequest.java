/*
 * Sends startDeviceDeregister with the deviceId; with Void as T, the outcome matters only as
 * success or an error code.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.startDeviceDeregister}.
 */
public class StartDeviceDeregisterRequest extends ChannelMessage<Void> {

    public StartDeviceDeregisterRequest(String deviceId) {
        super("startDeviceDeregister", "deviceId", deviceId);
    }
}
