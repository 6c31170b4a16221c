package com.cyrifen.client.sdk.model.legacy;

/**
 * What a hub on legacy firmware tells of itself.
 */
public class LegacyData {
    public String name;
    public boolean admin;
    public int productType;
}
