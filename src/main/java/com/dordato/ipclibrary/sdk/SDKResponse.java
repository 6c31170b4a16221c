package com.dordato.ipclibrary.sdk;

import org.json.JSONObject;

/**
 * A device's answer to a command: the SDK's result code (0 is success) and its JSON reply, null
 * when there was none.
 */
public class SDKResponse {
    public int result;
    public JSONObject json;
}
