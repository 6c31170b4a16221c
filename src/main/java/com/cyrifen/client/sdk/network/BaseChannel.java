package com.cyrifen.client.sdk.network;

import com.google.gson.JsonObject;
import com.cyrifen.client.sdk.AvailableState;
import com.cyrifen.client.sdk.ConnectedState;
import com.cyrifen.client.sdk.api.ChannelMessage;
import com.cyrifen.client.sdk.model.HubRequest;
import com.cyrifen.client.sdk.rsa.CredentialEntry;

/**
 * A way to reach the hub: the LAN or the cloud. A channel finds out whether the hub can be reached
 * (availableState), keeps a polling session with it (connectedState), posts messages and hands
 * everything the hub sends back to its listener.
 */
public abstract class BaseChannel {

    /**
     * Receives the state changes, errors and incoming packets of a channel.
     */
    public interface ChannelListener {
        void onStateChanged(BaseChannel channel);

        void onChannelError(BaseChannel channel, int errorCode);

        /**
         * A JSON object from the hub: a response packet (with "response") or an event packet
         * (with "event").
         */
        void onMessageReceived(BaseChannel channel, JsonObject message);
    }

    public interface ConnectCallback {
        void onConnected();

        void onError(int error);
    }

    public interface DisconnectCallback {
        void onDisconnected();

        void onError(int error);
    }

    protected final ChannelListener listener;

    protected BaseChannel(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Starts (or restarts) the availability checks.
     */
    public abstract void start();

    /**
     * Stops the availability checks and polling; the state goes back to DISCOVERING.
     */
    public abstract void stop();

    /**
     * Takes the credentials the next requests are built with.
     */
    public abstract void setCredentials(CredentialEntry credentials);

    public abstract void connect(ConnectCallback callback);

    /**
     * A null callback disconnects without reporting.
     */
    public abstract void disconnect(DisconnectCallback callback);

    /**
     * Posts a message. The hub's answer arrives as a packet through the listener; a transport
     * failure fails the message with its code.
     */
    public abstract void send(ChannelMessage message);

    /**
     * Brings the channel's clock back in line with the hub's, after a packet was refused for its
     * time (57, 59).
     */
    public abstract void resync();

    /**
     * The hub's time as this channel estimates it, in milliseconds.
     */
    public abstract long getCurrentTime();

    public abstract AvailableState getAvailableState();

    public abstract ConnectedState getConnectedState();

    public boolean isAvailable() {
        return getAvailableState() == AvailableState.AVAILABLE;
    }

    public boolean isConnected() {
        return getConnectedState() == ConnectedState.CONNECTED;
    }

    /**
     * An envelope with no command and no payload, as the poll, disconnect and hub info requests
     * send.
     */
    public static HubRequest buildRequest(CredentialEntry credentials, long time) throws Exception {
        return buildRequest(credentials, "", "", time);
    }

    /**
     * The envelope of one request. The payload is encrypted under the phone secret with the time,
     * as decimal text, for salt. The signed text joins hubId, phoneId, time, command and the
     * encrypted payload with ':', as the hub signs its responses; it is signed with the phone's
     * private key and authenticated with the session token (mac is null before a login).
     */
    public static HubRequest buildRequest(CredentialEntry credentials, String command, String payload, long time) throws Exception {
        HubRequest request = new HubRequest();
        request.hubId = credentials.getHubId();
        request.phoneId = credentials.getPhoneId();
        request.time = time;
        request.command = command;
        request.payload = credentials.encrypt(Long.toString(time), payload);
        String data = String.format("%s:%s:%s:%s:%s", request.hubId, request.phoneId,
                Long.toString(time), command, request.payload);
        request.signature = credentials.sign(data);
        request.mac = credentials.mac(data);
        return request;
    }
}
