package com.cyrifen.client.sdk.packet;

/**
 * A response packet from the hub, answering the request with the same requestId. The response is
 * encrypted; signature and mac cover "hubId:phoneId:time:requestId:response".
 */
public class HubPacket {
    public String hubId;
    public String phoneId;
    public String requestId;
    public String response;
    public long time;
    public String signature;
    public String mac;
}
