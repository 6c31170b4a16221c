/*
 * Sends setMyDeviceOrder with pin and the deviceIds list as a JSON array in the given order, and
 * reads the result back as a list of strings.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;

import java.util.List;

/**
 * The request behind {@code HubConnection.setMyDeviceOrder}.
 */
public class SetMyDeviceOrderRequest extends ChannelMessage<List<String>> {

    public SetMyDeviceOrderRequest(String pin, List<String> deviceIds) {
        super("setMyDeviceOrder", "pin", pin, "deviceIds", deviceIds);
    }
}
