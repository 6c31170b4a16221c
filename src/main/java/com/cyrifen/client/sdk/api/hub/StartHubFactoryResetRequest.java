/*
 * Sends startHubFactoryReset with no arguments beside the requestId, using Void as its result
 * type.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.startHubFactoryReset}.
 */
public class StartHubFactoryResetRequest extends ChannelMessage<Void> {

    public StartHubFactoryResetRequest() {
        super("startHubFactoryReset");
    }
}
