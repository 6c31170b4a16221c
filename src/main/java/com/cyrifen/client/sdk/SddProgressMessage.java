package com.cyrifen.client.sdk;

/**
 * A progress report of a running operation: a state code and data that depends on it.
 */
public class SddProgressMessage {
    public int state;
    public Object data;

    public SddProgressMessage() {
    }

    public SddProgressMessage(int state, Object data) {
        this.state = state;
        this.data = data;
    }

    @Override
    public String toString() {
        return "SddProgressMessage{state=" + state + ", data=" + data + "}";
    }
}
