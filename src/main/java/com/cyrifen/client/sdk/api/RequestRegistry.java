package com.cyrifen.client.sdk.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests waiting for the hub's answer, by requestId.
 */
public class RequestRegistry {

    private static RequestRegistry instance;

    private final Map<String, ChannelMessage<?>> pending = new HashMap<>();

    private RequestRegistry() {
    }

    public static synchronized RequestRegistry getInstance() {
        if (instance == null) {
            instance = new RequestRegistry();
        }
        return instance;
    }

    synchronized void add(ChannelMessage<?> message) {
        pending.put(message.getRequestId(), message);
    }

    synchronized void remove(ChannelMessage<?> message) {
        pending.remove(message.getRequestId());
    }

    /**
     * Returns null for an unknown or finished request.
     */
    public synchronized ChannelMessage find(String requestId) {
        return pending.get(requestId);
    }

    /**
     * Fails every pending request of the hub with 33, since the session they were sent in is gone.
     */
    public void clearHub(String hubId) {
        List<ChannelMessage<?>> cleared = new ArrayList<>();
        synchronized (this) {
            for (ChannelMessage<?> message : pending.values()) {
                if (hubId.equals(message.getHubId())) {
                    cleared.add(message);
                }
            }
        }
        for (ChannelMessage<?> message : cleared) {
            message.fail(33);
        }
    }
}
