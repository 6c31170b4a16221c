package com.cyrifen.client.sdk;

import com.cyrifen.client.sdk.network.BaseChannel;

import java.util.HashMap;

/**
 * A snapshot of a hub connection's state: that of the selected channel (0 none, 1 LAN, 2 web),
 * whether the phone is logged in, and the state of each channel by the same keys.
 */
public class HubConnectionState {
    public AuthenticationState authenticationState = AuthenticationState.NOT_AUTHENTICATED;
    public AvailableState availableState = AvailableState.NOT_AVAILABLE;
    public ConnectedState connectedState = ConnectedState.NOT_CONNECTED;
    public Integer selectedChannel;
    public HashMap<Integer, ChannelState> channelStates = new HashMap<>();

    @Override
    public String toString() {
        return SdkUtils.describeConnectionState(this) + "SelectedChannel=" + selectedChannel;
    }

    public static class ChannelState {
        public AvailableState availableState;
        public ConnectedState connectedState;

        public ChannelState(BaseChannel channel) {
            this(channel.getAvailableState(), channel.getConnectedState());
        }

        public ChannelState(AvailableState availableState, ConnectedState connectedState) {
            this.availableState = availableState;
            this.connectedState = connectedState;
        }
    }
}
