/*
 * Sends getHubInfo with only the requestId in its payload and parses the result as a HubInfo.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.hub.HubInfo;

/**
 * The request behind {@code HubConnection.getHubInfo}.
 */
public class GetHubInfoRequest extends ChannelMessage<HubInfo> {

    public GetHubInfoRequest() {
        super("getHubInfo");
    }
}
