package com.cyrifen.client.sdk.packet;

/**
 * The decrypted content of an event packet: its type (1 users, 3 hub info, 5 devices, 6
 * integration info, 7 remote controls, 8 current user) and the changed value as JSON text.
 */
public class HubEvent {
    public int type;
    public String data;
}
