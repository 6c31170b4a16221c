/*
 * Sends getDevices with only the requestId; each element of the result list goes through the
 * Device adapter, picking camera or opener.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.Device;

import java.util.List;

/**
 * The request behind {@code HubConnection.getDevices}.
 */
public class GetDevicesRequest extends ChannelMessage<List<Device>> {

    public GetDevicesRequest() {
        super("getDevices");
    }
}
