/*
 * Sends setHubInfoName with the name as a string, a null one as JSON null, and reads the result as
 * a HubInfo.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.hub.HubInfo;

/**
 * The request behind {@code HubConnection.setHubInfoName}.
 */
public class SetHubInfoNameRequest extends ChannelMessage<HubInfo> {

    public SetHubInfoNameRequest(String name) {
        super("setHubInfoName", "name", name);
    }
}
