package com.cyrifen.client.sdk.network;

import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.ConnectedState;

/**
 * A way to reach the hub: the LAN or the cloud.
 */
public abstract class BaseChannel {

    public abstract AvailableState getAvailableState();

    public abstract ConnectedState getConnectedState();
}
