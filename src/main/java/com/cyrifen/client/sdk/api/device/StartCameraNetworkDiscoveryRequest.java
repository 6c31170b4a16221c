/*
 * Sends startCameraNetworkDiscovery with no arguments; progress answers leave the request pending,
 * and the final result is parsed as a list of CameraDiscoveryInfo.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.device.CameraDiscoveryInfo;

import java.util.List;

/**
 * The request behind {@code HubConnection.startCameraNetworkDiscovery}.
 */
public class StartCameraNetworkDiscoveryRequest extends ChannelMessage<List<CameraDiscoveryInfo>> {

    public StartCameraNetworkDiscoveryRequest() {
        super("startCameraNetworkDiscovery");
    }
}
