/*
 * Sends getHubWifiDiagnostics with a payload holding just the requestId and parses the answer's
 * result array into a list of WifiDiagnostic.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.hub.WifiDiagnostic;

import java.util.List;

/**
 * The request behind {@code HubConnection.getHubWifiDiagnostics}.
 */
public class GetHubWifiDiagnosticsRequest extends ChannelMessage<List<WifiDiagnostic>> {

    public GetHubWifiDiagnosticsRequest() {
        super("getHubWifiDiagnostics");
    }
}
