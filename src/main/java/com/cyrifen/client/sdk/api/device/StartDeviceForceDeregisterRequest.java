/*
 * Sends startDeviceForceDeregister with the deviceId, the same payload shape as
 * StartDeviceDeregisterRequest but a different command; T is Void.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.startDeviceForceDeregister}.
 */
public class StartDeviceForceDeregisterRequest extends ChannelMessage<Void> {

    public StartDeviceForceDeregisterRequest(String deviceId) {
        super("startDeviceForceDeregister", "deviceId", deviceId);
    }
}
