/*
 * Sends getRemoteControlCodesetOptions with only the requestId and reads the result as a JSON
 * object whose values are integer arrays, e.g. {"a":[1,2]}.
 */
package com.cyrifen.client.sdk.api.device;

import com.cyrifen.client.sdk.api.ChannelMessage;

import java.util.List;
import java.util.Map;

/**
 * The request behind {@code HubConnection.getRemoteControlCodesetOptions}.
 */
public class GetRemoteControlCodesetOptionsRequest extends ChannelMessage<Map<String, List<Integer>>> {

    public GetRemoteControlCodesetOptionsRequest() {
        super("getRemoteControlCodesetOptions");
    }
}
