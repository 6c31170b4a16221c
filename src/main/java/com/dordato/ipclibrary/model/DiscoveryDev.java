package com.dordato.ipclibrary.model;

/**
 * A device found on the local network.
 */
public class DiscoveryDev {
    public int type;
    public String version;
    public int port;
    public int state;
    public String ip;
    public String name;
    public String mask;
    public String dns;
    public String mac;
    public String uid;
}
