/*
 * Sends getCameraSetupWifiInfo with a payload holding only the requestId and reads the result as a
 * String.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.getCameraSetupWifiInfo}.
 */
public class GetCameraSetupWifiInfoRequest extends ChannelMessage<String> {

    public GetCameraSetupWifiInfoRequest() {
        super("getCameraSetupWifiInfo");
    }
}
