package com.cyrifen.client.sdk.model;

/**
 * The JSON body of every v3 request posted to the hub (sdk/message, sdk/poll, sdk/disconnect on
 * LAN; appv3/message, appv3/poll, appv3/hubinfo on the web). Built by BaseChannel.buildRequest.
 */
public class HubRequest {
    public String hubId;
    public String phoneId;
    /**
     * The channel's estimate of the hub's time in milliseconds; also the encryption salt.
     */
    public long time;
    /**
     * The request's command, "" for a poll, disconnect or hub info request.
     */
    public String command;
    /**
     * The encrypted payload JSON, which carries the requestId.
     */
    public String payload;
    public String signature;
    public String mac;
}
