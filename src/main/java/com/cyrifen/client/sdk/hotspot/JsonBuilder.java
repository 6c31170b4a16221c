package com.cyrifen.client.sdk.hotspot;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose put methods do not throw, for building request bodies. A value that
 * JSONObject refuses (such as NaN) is left out.
 */
public class JsonBuilder extends JSONObject {

    @Override
    public JsonBuilder put(String name, boolean value) {
        try {
            super.put(name, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public JsonBuilder put(String name, double value) {
        try {
            super.put(name, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public JsonBuilder put(String name, int value) {
        try {
            super.put(name, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    @Override
    public JsonBuilder put(String name, long value) {
        try {
            super.put(name, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * A null value removes the name, as in JSONObject.
     */
    @Override
    public JsonBuilder put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * Puts the value only when both name and value are non-null.
     */
    @Override
    public JsonBuilder putOpt(String name, Object value) {
        try {
            super.putOpt(name, value);
        } catch (JSONException ignored) {
        }
        return this;
    }
}
