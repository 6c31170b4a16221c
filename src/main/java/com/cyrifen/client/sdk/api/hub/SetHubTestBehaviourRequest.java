/*
 * Sends setHubTestBehaviour with the integer timeout and the booleans simulatePause and
 * simulateResume, all passed as given; T is Void, so only success or an error code matters.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;

/**
 * The request behind {@code HubConnection.setHubTestBehaviour}.
 */
public class SetHubTestBehaviourRequest extends ChannelMessage<Void> {

    public SetHubTestBehaviourRequest(int timeout, boolean simulatePause, boolean simulateResume) {
        super("setHubTestBehaviour", "timeout", timeout, "simulatePause", simulatePause, "simulateResume", simulateResume);
    }
}
