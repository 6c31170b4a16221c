/*
 * Sends setHubInfoTimeZone with the time zone written as its id string by the GsonProvider
 * adapter, e.g. "Europe/Berlin", and reads back a HubInfo.
 */
package com.cyrifen.client.sdk.api.hub;

import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.hub.HubInfo;

import java.util.TimeZone;

/**
 * The request behind {@code HubConnection.setHubInfoTimeZone}.
 */
public class SetHubInfoTimeZoneRequest extends ChannelMessage<HubInfo> {

    public SetHubInfoTimeZoneRequest(TimeZone timeZone) {
        super("setHubInfoTimeZone", "timeZone", timeZone);
    }
}
