package com.dordato.ipclibrary.sdk;

import com.ivyio.sdk.IvyIoSdkJni;

/**
 * The SDK as a whole, one for the process.
 */
public class SDKManager {
    private static final SDKManager instance = new SDKManager();

    public static SDKManager getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        return IvyIoSdkJni.getSdkVersion();
    }
}
